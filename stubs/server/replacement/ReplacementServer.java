// The replacement server: a stand-in for the messaging servers, their navigation service and their
// HTTP services, which can't be had. One program on loopback (an HTTP port and a socket port) that
// keeps real state: accounts, SMS codes, contacts, messages and files. It answers each socket
// command the client sends with the same cmd and seq (format 0x80) and pushes 90xxx notifications
// to the connection of the account they are for. The services are split by area (AccountService,
// ...); each registers its commands and HTTP paths here.
package replacement;

import cn.com.bellarex.protobuf.ClientInfoMap;
import cn.com.bellarex.protobuf.PBObject;
import cn.com.bellarex.protobuf.ProtocolInferface;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReplacementServer {

    /** A socket command: the answer to send back with the request's cmd and seq, or null for none. */
    interface Command {
        Object handle(Session session, Object request) throws Exception;
    }

    /** An HTTP service: the status and body to answer. */
    interface Service {
        Reply handle(Request request) throws Exception;
    }

    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = ReplacementServer.form(exchange.getRequestURI().getRawQuery());
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            body = exchange.getRequestBody().readAllBytes();
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        Map<String, String> form() {
            return ReplacementServer.form(text());
        }
    }

    static final class Reply {
        final int status;
        final byte[] body;

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        static Reply of(int status, String body) {
            return new Reply(status, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    final Map<Integer, Command> commands = new ConcurrentHashMap<>();
    /** What the services do once an account has signed in and its login answer has gone out. */
    final List<Consumer<Account>> onSignIn = new CopyOnWriteArrayList<>();
    final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
    final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Service> services = new ConcurrentHashMap<>();
    /** Shared by all servers in the process, so that no two accounts anywhere get one id. */
    private static final AtomicInteger nextUserId = new AtomicInteger(100001);
    private static final SecureRandom random = new SecureRandom();
    /** How the server writes a date and time, and reads the time of a login proof. */
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private HttpServer http;
    private ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    final AccountService accountService;
    final FeedService feedService;
    final GroupService groupService;
    final HttpServices httpServices;

    public ReplacementServer() {
        accountService = new AccountService(this);
        new ContactService(this);
        new MessageService(this);
        feedService = new FeedService(this);
        new WallpaperService(this);
        groupService = new GroupService(this);
        httpServices = new HttpServices(this);
    }

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        socket = new ServerSocket(0, 50, loopback);
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    pool.execute(new Session(socket.accept()));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public void stop() {
        http.stop(0);
        try {
            socket.close();
            for (Session each : sessions.values()) {
                each.socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
        pool.shutdownNow();
        timer.shutdownNow();
    }

    /** Where the client asks for its navigation config (the "nav-url" setting). */
    public String navUrl() {
        return httpBase() + "mnav/";
    }

    /** The base of the server's HTTP services: the "wallpaper-url" and, with "uni/", the "uni-url" setting. */
    public String httpBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The socket address the navigation config hands out, host:port. */
    public String socketAddress() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    void http(String path, Service service) {
        services.put(path, service);
    }

    /** A new account with a mobile number and password, as a finished registration leaves it. */
    public Account createAccount(String mobile, String password) {
        int userId = nextUserId.getAndIncrement();
        Account account = new Account(userId, 500000000 + userId, mobile, password);
        accounts.put(userId, account);
        return account;
    }

    /** Whether the account is signed in on a connection. */
    public boolean accountOnline(int userId) {
        return sessions.containsKey(userId);
    }

    /** The last SMS the server sent to the number, as the phone shows it. */
    public String smsTo(String mobile) {
        return accountService.smsTo(mobile);
    }

    /** An SMS that the phone with the number sent to the server's number, as the operator hands it on. */
    public void receiveSms(String fromMobile, String text) {
        accountService.receiveSms(fromMobile, text);
    }

    /** Where the weather widget asks for the weather (the "weather-url" setting). */
    public String weatherUrl() {
        return httpBase() + HttpServices.WEATHER;
    }

    /**
     * A new private group that the owner made elsewhere (no client command makes one), with the
     * given members; its uri.
     */
    public String createPrivateGroup(Account owner, String name, String introduce, Account... members) {
        return groupService.createPrivate(owner, name, introduce, members);
    }

    /** The owner invites the account into its private group. */
    public void inviteToPrivateGroup(String uri, Account owner, Account invitee) {
        groupService.inviteToPrivate(uri, owner, invitee);
    }

    /** The owner gives a member a new identity (2 admin, 3 member). */
    public void setPrivateIdentity(String uri, Account member, int identity) {
        groupService.setIdentity(uri, member, identity);
    }

    /** The owner gives the group a new name, bulletin and portrait (null: none). */
    public void editPrivateGroup(String uri, String name, String bulletin, byte[] portrait) {
        groupService.edit(uri, name, bulletin, portrait);
    }

    /** The owner puts a member out of the group. */
    public void removeFromPrivateGroup(String uri, Account member) {
        groupService.remove(uri, member);
    }

    /** The operator puts up one more AMS banner, linking to the url. */
    public void addBanner(String url) {
        httpServices.addBanner(url);
    }

    /** The last feedback the account sent, "title\ncontent", or null. */
    public String feedbackFrom(Account account) {
        return httpServices.feedback.get(account.userId);
    }

    void signedIn(Account account) {
        for (Consumer<Account> each : onSignIn) {
            each.accept(account);
        }
    }

    Account byMobile(String mobile) {
        for (Account each : accounts.values()) {
            if (each.mobile.equals(mobile) || String.valueOf(each.sid).equals(mobile)) {
                return each;
            }
        }
        return null;
    }

    /** The account whose credential the request's "ssic" cookie carries. */
    Account byCredential(Request request) {
        Matcher ssic = Pattern.compile("ssic=([^;\\s]+)").matcher(request.headers.getOrDefault("cookie", ""));
        return ssic.find() ? byCredential(ssic.group(1)) : null;
    }

    Account byCredential(String credential) {
        for (Account each : accounts.values()) {
            if (credential.equals(each.credential)) {
                return each;
            }
        }
        return null;
    }

    /** Sends a notification to the account's connection; false when it is not online. */
    boolean push(int userId, int cmd, ProtoEntity entity) {
        Session session = sessions.get(userId);
        if (session == null) {
            return false;
        }
        session.send(cmd, 0, entity, false);
        return true;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Service service = services.get(exchange.getRequestURI().getPath());
            reply = service == null ? Reply.of(404, "") : service.handle(new Request(exchange));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.of(500, String.valueOf(e));
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Runs the action after the delay, as a notice from another of the real servers comes a moment later. */
    void later(Runnable action, long millis) {
        timer.schedule(action, millis, TimeUnit.MILLISECONDS);
    }

    static String now() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    /** A new random token: 64 bits, in hex. */
    static String token() {
        return new BigInteger(64, random).toString(16);
    }

    static Map<String, String> form(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** One client connection: reads framed requests, answers them, and carries the pushes. */
    final class Session implements Runnable {
        final Socket socket;
        private OutputStream out;
        /** The account the connection belongs to, from the frames' user id. */
        int userId;
        /** What to do once the answer being made has gone out. */
        private final List<Runnable> after = new ArrayList<>();

        Session(Socket socket) {
            this.socket = socket;
        }

        Account account() {
            return accounts.get(userId);
        }

        @Override
        public void run() {
            try (InputStream in = socket.getInputStream()) {
                out = socket.getOutputStream();
                ProtocolInferface.ProtocolEntity frame;
                while ((frame = ProtocolInferface.parserProtocolEntity(in)) != null) {
                    if (frame.userId > 0) {
                        userId = frame.userId;
                    }
                    ProtoEntity request = null;
                    if (ClientInfoMap.getReqProtoEntityFromCmd(frame.cmd) != null) {
                        request = ProtocolInferface.parserBody(frame).getEntity();
                    }
                    Command command = commands.get(frame.cmd);
                    if (command == null) {
                        System.err.println("ReplacementServer: no command " + frame.cmd);
                        continue;
                    }
                    Object answer = command.handle(this, request);
                    if (answer != null) {
                        send(frame.cmd, frame.seq, (ProtoEntity) answer, true);
                    }
                    for (Runnable each : after) {
                        each.run();
                    }
                    after.clear();
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            } finally {
                sessions.remove(userId, this);
            }
        }

        /** Frames the entity as the client does; a response carries the seq it answers. */
        synchronized void send(int cmd, int seq, ProtoEntity entity, boolean response) {
            try {
                PBObject frame = new PBObject(cmd, PBObject.FROM_SERVER, !response, userId, ClientInfoMap.TYPE_ANDROID, "5.2");
                frame.setEntity(entity);
                frame.setMsgId((short) seq);
                out.write(ProtocolInferface.wrapper(frame));
                out.flush();
            } catch (Exception e) {
                System.err.println("ReplacementServer: send " + cmd + " failed: " + e);
            }
        }

        void after(Runnable action) {
            after.add(action);
        }

        void close() throws IOException {
            socket.close();
        }
    }
}
