/*
 * A test-side client that connects to the replacement server's socket and signs an account in
 * using the app's own framing and entities, then exchanges frames as a second phone would. The
 * constructor starts a daemon reader thread before it sends the login. That thread sorts every
 * incoming frame: answers go to the queue that request registered for their sequence number, and
 * everything else goes to the push queue read by awaitPush and pollPush. The credential from the
 * login is then used for the HTTP downloads, and closing the socket ends the reader.
 */
package replacement;

import cn.com.bellarex.protobuf.ClientInfoMap;
import cn.com.bellarex.protobuf.PBObject;
import cn.com.bellarex.protobuf.ProtocolInferface;
import cn.com.bellarex.protobuf.account.Reg2V5ReqArgs;

import com.feinno.serialization.protobuf.ProtoEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A second account on the replacement server, driven over its own socket with the project's framing
 * and entities, as another phone would be.
 */
public final class PeerClient implements AutoCloseable {
    private final Socket socket;
    private final OutputStream out;
    private final int userId;
    /**
     * Maps a sequence number to the queue of the one request waiting for it; each entry lives only
     * while request waits.
     */
    private final Map<Integer, BlockingQueue<PBObject>> answers = new ConcurrentHashMap<>();
    /**
     * Frames that answer no waiting request, in arrival order; a late answer also lands here.
     */
    private final BlockingQueue<PBObject> pushes = new LinkedBlockingQueue<>();
    /**
     * One frame is reused for every request, with its command and entity overwritten each time, so
     * request is synchronized.
     */
    private final PBObject frame;
    private final ReplacementServer server;
    /** The credential the server gave at sign-in, for its HTTP services. */
    private final String credential;

    /** Connects and signs in with the account's password. */
    public PeerClient(ReplacementServer server, Account account, String password) throws Exception {
        // socketAddress gives "host:port", and the port part is parsed as an int.
        String[] address = server.socketAddress().split(":");
        this.server = server;
        socket = new Socket(address[0], Integer.parseInt(address[1]));
        out = socket.getOutputStream();
        userId = account.userId;
        // The client identifies itself as Android version 5.2.3, and the user id is set once for
        // all requests.
        frame = new PBObject((byte) 1, true, ClientInfoMap.TYPE_ANDROID, "5.2.3");
        frame.setUserId(userId);
        // The reader must be running before the login request, or its answer would never be taken
        // off the socket; as a daemon thread it does not keep the test JVM alive.
        Thread reader = new Thread(this::read, "peer-" + userId);
        reader.setDaemon(true);
        reader.start();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Reg2V5ReqArgs login = new Reg2V5ReqArgs();
        login.setRegType(0);
        // The response is the time, a semicolon, then the MD5 of
        // "userId:messenger.example:password:time", with the same time string in both places.
        login.setResponse(time + ";" + AccountService.md5(userId + ":messenger.example:" + password + ":" + time));
        Object answer = request(10102, login);
        // Any status but 200 aborts construction, with the code in the message.
        if ((int) Entities.get(answer, "statusCode") != 200) {
            throw new IllegalStateException("peer login refused: " + Entities.get(answer, "statusCode"));
        }
        credential = Entities.get(answer, "credentialKernel");
    }

    /** Sends a request and waits for its answer (same seq). */
    public synchronized Object request(int cmd, ProtoEntity entity) throws Exception {
        frame.setCMD(cmd);
        frame.setEntity(entity);
        byte[] bytes = ProtocolInferface.wrapper(frame);
        // The sequence number written by wrapper sits little-endian in bytes 11 and 12, e.g. 0x34
        // and 0x12 give 0x1234.
        int seq = (bytes[11] & 0xff) | (bytes[12] & 0xff) << 8;
        BlockingQueue<PBObject> answer = new LinkedBlockingQueue<>();
        // The queue is registered before the bytes go out, so an answer that arrives at once is
        // not taken for a push.
        answers.put(seq, answer);
        out.write(bytes);
        out.flush();
        // Waits at most ten seconds; the entry is removed either way, and a missing answer raises
        // IllegalStateException naming the command.
        PBObject reply = answer.poll(10, TimeUnit.SECONDS);
        answers.remove(seq);
        if (reply == null) {
            throw new IllegalStateException("no answer to " + cmd);
        }
        return reply.getEntity();
    }

    /** Fetches what the server keeps at the address for this account (its credential in the "ssic" cookie). */
    public byte[] download(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // The credential goes in the ssic cookie; an error status makes getInputStream throw an
        // IOException.
        connection.setRequestProperty("Cookie", "ssic=" + credential);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The next push of the given command within ten seconds; other pushes are skipped. */
    public Object awaitPush(int cmd) throws InterruptedException {
        // The ten seconds cover the whole wait, not each push; once they pass, poll gets a zero or
        // negative wait and returns null at once. Skipped pushes are gone for good.
        long end = System.currentTimeMillis() + 10000;
        PBObject push;
        while ((push = pushes.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (push.getCMD() == cmd) {
                return push.getEntity();
            }
        }
        throw new IllegalStateException("no push " + cmd);
    }

    /** The account's portrait as this phone asks the portrait service for a contact's; null when it has none. */
    public byte[] portrait(Account account) throws IOException {
        // Built from the server's HTTP base and the portrait-url entry of the account service's
        // server list, then a query with the account's URI encoded as UTF-8 and the credential as
        // the c parameter rather than a cookie.
        URL address = new URL(server.httpBase() + server.accountService.servers.get("portrait-url")
                + "hds/GetPortrait.aspx?Uri=" + URLEncoder.encode(account.uri(), "UTF-8") + "&Size=96&c=" + credential);
        HttpURLConnection connection = (HttpURLConnection) address.openConnection();
        // Any status but 200 means no portrait and gives null rather than an exception.
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The next push of the given command that has come, or null; other pushes before it are skipped. */
    public Object pollPush(int cmd) {
        PBObject push;
        // Never blocks: it drains the queue up to the first match, and if there is none it returns
        // null with every queued push consumed.
        while ((push = pushes.poll()) != null) {
            if (push.getCMD() == cmd) {
                return push.getEntity();
            }
        }
        return null;
    }

    private void read() {
        try (InputStream in = socket.getInputStream()) {
            ProtocolInferface.ProtocolEntity entity;
            // A null entity ends the loop, as does any exception, including the one a closed
            // socket raises; either way the thread ends silently.
            while ((entity = ProtocolInferface.parserProtocolEntity(in)) != null) {
                PBObject object = ProtocolInferface.parserBody(entity);
                // Frames whose body does not parse are skipped.
                if (object == null) {
                    continue;
                }
                // Only frames with format 0x80 are matched to waiting requests by sequence number;
                // one that no request is waiting for, e.g. arriving after its request timed out,
                // is queued as a push.
                BlockingQueue<PBObject> answer = entity.format == 0x80 ? answers.get(entity.seq) : null;
                if (answer != null) {
                    answer.add(object);
                } else {
                    pushes.add(object);
                }
            }
        } catch (Exception e) {
            // closed
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
