// Part of the replacement server (stand-in for the messaging servers): navigation, registration
// with SMS codes, login (password and SMS), keep-alive and logout.
package replacement;

import cn.com.bellarex.protobuf.account.ExchangeRandomKeyV5RspArgs;
import cn.com.bellarex.protobuf.account.KeepAliveRspArgs;
import cn.com.bellarex.protobuf.account.Reg2V5RspArgs;
import cn.com.bellarex.protobuf.account.RequestGetSessionCodeRspArgs;
import cn.com.bellarex.protobuf.account.RequestSMSVerifyCodeRspArgs;
import cn.com.bellarex.protobuf.account.UnRegRspArgs;
import cn.com.bellarex.protobuf.receiver.NTFCrdentialRspArgs;
import cn.com.bellarex.protobuf.receiver.Personal;
import cn.com.bellarex.util.ByteUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AccountService {
    private static final String[] DOMAINS = { "messenger.example", "staging.messenger.example" };
    private static final long MAX_CLOCK_SKEW_MS = 10 * 60 * 1000;
    private static final int KEEP_ALIVE_SECONDS = 240;

    private final ReplacementServer server;
    private final SecureRandom random = new SecureRandom();
    /** The navigation config's "servers" keys, each an address path under the HTTP base. */
    final Map<String, String> servers = new LinkedHashMap<>();
    /** The navigation config's "parameters". */
    final Map<String, String> parameters = new LinkedHashMap<>();
    /** The newest client version the navigation config offers. */
    volatile String highestVersion = "5.2.3";
    /** The last SMS the server sent to each number. */
    final Map<String, String> smsOutbox = new ConcurrentHashMap<>();
    /** Registration codes by number. */
    private final Map<String, String> registrationCodes = new ConcurrentHashMap<>();
    /** SMS login secrets by number: the client's half (ka or guid) and the server's (code or key). */
    private final Map<String, String[]> smsLogins = new ConcurrentHashMap<>();
    /** One-key login sessions: session id to the connection that asked. */
    private final Map<String, ReplacementServer.Session> loginSessions = new ConcurrentHashMap<>();

    AccountService(ReplacementServer server) {
        this.server = server;
        servers.put("get-svc-order-status", "svc/order-status");
        servers.put("get-sms-code-2-url", "svc/sms-code");
        servers.put("net-sub-service", "svc/sub-service");
        servers.put("sub-service", "svc/sub-service");
        parameters.put("max-msg-length", "400");
        parameters.put("max-sms-length", "350");
        parameters.put("max-join-discussgroup-count", "50");
        server.http("/mnav/getnetsystemconfig.aspx", this::navigation);
        server.http("/svc/order-status", this::orderStatus);
        server.http("/svc/sms-code", this::registrationCode);
        server.http("/svc/sub-service", this::subscribe);
        server.commands.put(10102, this::login);
        server.commands.put(10103, this::keepAlive);
        server.commands.put(10105, this::logout);
        server.commands.put(10108, this::smsVerifyCode);
        server.commands.put(10109, this::exchangeRandomKey);
        server.commands.put(10110, this::sessionCode);
    }

    /** The last SMS the server sent to the number, as the phone would show it. */
    public String smsTo(String mobile) {
        return smsOutbox.get(mobile);
    }

    private String sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        // The code comes first: the screens take the first six characters of an SMS from 12520
        // whose text names the code (验证码).
        smsOutbox.put(mobile, code + "（验证码），请勿告诉他人");
        return code;
    }

    private ReplacementServer.Reply navigation(ReplacementServer.Request request) {
        String body = request.text();
        StringBuilder xml = new StringBuilder("<config");
        Matcher user = Pattern.compile("<user (mobile-no|sid|email)=\"([^\"]*)\"").matcher(body);
        if (user.find()) {
            Account account = server.byMobile(user.group(2));
            if (account != null) {
                xml.append(" uid=\"").append(account.userId).append('"');
            }
        }
        xml.append("><servers version=\"1\"><smartphone-adapter-v5>").append(server.socketAddress())
                .append("</smartphone-adapter-v5>");
        for (Map.Entry<String, String> each : servers.entrySet()) {
            xml.append('<').append(each.getKey()).append('>').append(server.httpBase()).append(each.getValue())
                    .append("</").append(each.getKey()).append('>');
        }
        xml.append("</servers><parameters version=\"1\">");
        for (Map.Entry<String, String> each : parameters.entrySet()) {
            xml.append('<').append(each.getKey()).append('>').append(each.getValue()).append("</")
                    .append(each.getKey()).append('>');
        }
        xml.append("</parameters><client version=\"1\"><highest>").append(highestVersion)
                .append("</highest><compatible>5.0.0</compatible><desc>").append("版本 ").append(highestVersion)
                .append("</desc><install-uri>").append(server.httpBase()).append("download/client.apk")
                .append("</install-uri></client></config>");
        return ReplacementServer.Reply.of(200, xml.toString());
    }

    private ReplacementServer.Reply orderStatus(ReplacementServer.Request request) {
        return ReplacementServer.Reply.of(200, server.byMobile(request.query.get("MobileNo")) != null ? "101" : "100");
    }

    private ReplacementServer.Reply registrationCode(ReplacementServer.Request request) {
        String mobile = request.form().get("MobileNo");
        if (server.byMobile(mobile) != null) {
            return ReplacementServer.Reply.of(202, "<results error-code=\"430\"/>");
        }
        registrationCodes.put(mobile, sendCode(mobile));
        return ReplacementServer.Reply.of(200, "<results/>");
    }

    private ReplacementServer.Reply subscribe(ReplacementServer.Request request) {
        Map<String, String> form = request.form();
        String mobile = form.get("MobileNo");
        if (server.byMobile(mobile) != null) {
            return ReplacementServer.Reply.of(409, "");
        }
        String code = registrationCodes.get(mobile);
        if (code == null || !code.equals(form.get("ValidateCode"))) {
            return ReplacementServer.Reply.of(200, "<results><error code=\"-104\"/></results>");
        }
        registrationCodes.remove(mobile);
        Account account = server.createAccount(mobile, form.get("Password"));
        return ReplacementServer.Reply.of(200,
                "<results><user sid=\"" + account.sid + "\" uri=\"" + account.uri() + "\"/></results>");
    }

    private Object login(ReplacementServer.Session session, Object request) throws Exception {
        int regType = Entities.get(request, "regType");
        long mobileno = Entities.get(request, "mobileno");
        String proof = Entities.get(request, "response");
        Account account = server.accounts.get(session.userId);
        if (account == null && mobileno > 0) {
            account = server.byMobile(String.valueOf(mobileno));
        }
        if (account == null) {
            return Entities.build(Reg2V5RspArgs.class, "statusCode", 404);
        }
        int semicolon = proof == null ? -1 : proof.indexOf(';');
        if (semicolon < 0) {
            return Entities.build(Reg2V5RspArgs.class, "statusCode", 401);
        }
        String time = proof.substring(0, semicolon);
        String digest = proof.substring(semicolon + 1);
        if (!fresh(time)) {
            return Entities.build(Reg2V5RspArgs.class, "statusCode", 403, "serverTime", ReplacementServer.now());
        }
        boolean valid = false;
        String smsSecret = null;
        if (regType == 0) {
            for (String domain : DOMAINS) {
                valid |= digest.equals(md5(account.userId + ":" + domain + ":" + account.password + ":" + time));
            }
        } else if (mobileno > 0) {
            String[] sms = smsLogins.get(account.mobile);
            if (sms != null) {
                valid = digest.equals(md5(md5(sms[0] + ":" + sms[1]) + ":" + time));
                smsSecret = regType == 1 ? sms[1] : sms[0];
            }
        } else if (account.smsKey != null) {
            valid = digest.equals(md5(account.smsKey + ":" + time));
        }
        if (!valid) {
            return Entities.build(Reg2V5RspArgs.class, "statusCode", 401);
        }
        if (smsSecret != null) {
            smsLogins.remove(account.mobile);
            smsLogins.put("key:" + account.userId, new String[] { smsSecret });
        }
        session.userId = account.userId;
        ReplacementServer.Session old = server.sessions.put(account.userId, session);
        if (old != null && old != session) {
            old.close();
        }
        account.credential = ReplacementServer.token();
        final Account online = account;
        session.after(() -> server.signedIn(online));
        return Entities.build(Reg2V5RspArgs.class, "statusCode", 200, "timeOut", KEEP_ALIVE_SECONDS,
                "epid", "ep-" + account.userId, "credentialKernel", account.credential, "personal", personal(account));
    }

    Personal personal(Account account) {
        return Entities.build(Personal.class, "userId", account.userId, "sid", account.sid, "version", account.version,
                "mobileNo", account.mobile, "uri", account.uri(), "nickname", account.nickname,
                "impresa", account.impresa, "gender", account.gender, "birthDate", account.birthDate,
                "userRegion", account.region, "carrier", "CMCC", "smsOnlineStatus", "0.0:0:0");
    }

    private Object keepAlive(ReplacementServer.Session session, Object request) {
        Account account = session.account();
        if (account == null || server.sessions.get(account.userId) != session) {
            return Entities.build(KeepAliveRspArgs.class, "statusCode", 401);
        }
        return Entities.build(KeepAliveRspArgs.class, "statusCode", 200, "expires", KEEP_ALIVE_SECONDS,
                "credentialKernel", account.credential);
    }

    private Object logout(ReplacementServer.Session session, Object request) {
        server.sessions.remove(session.userId, session);
        return Entities.build(UnRegRspArgs.class, "statusCode", 200);
    }

    private Object smsVerifyCode(ReplacementServer.Session session, Object request) {
        String mobile = String.valueOf((long) Entities.get(request, "mobileno"));
        if (server.byMobile(mobile) == null) {
            return Entities.build(RequestSMSVerifyCodeRspArgs.class, "statusCode", 404);
        }
        smsLogins.put(mobile, new String[] { Entities.get(request, "randomKa"), sendCode(mobile) });
        // 285: the code has been sent.
        return Entities.build(RequestSMSVerifyCodeRspArgs.class, "statusCode", 285);
    }

    private Object sessionCode(ReplacementServer.Session session, Object request) {
        String sessionId = new BigInteger(64, random).toString(16);
        loginSessions.put(sessionId, session);
        return Entities.build(RequestGetSessionCodeRspArgs.class, "statusCode", 200, "sessionId", sessionId);
    }

    /**
     * An SMS from a phone to the server's number, as the operator hands it on: "sessionId;guid" of
     * a one-key login. The server makes a login key for the number and tells the asking connection.
     */
    public void receiveSms(String fromMobile, String text) {
        String[] parts = text.split(";");
        ReplacementServer.Session session = parts.length == 2 ? loginSessions.remove(parts[0]) : null;
        if (session == null || server.byMobile(fromMobile) == null) {
            return;
        }
        String key = new BigInteger(64, random).toString(16);
        smsLogins.put(fromMobile, new String[] { parts[1], key });
        session.send(90118, 0, Entities.build(NTFCrdentialRspArgs.class, "mobileno", fromMobile, "randomkey", key),
                false);
    }

    private Object exchangeRandomKey(ReplacementServer.Session session, Object request) {
        Account account = session.account();
        String[] secret = account == null ? null : smsLogins.remove("key:" + account.userId);
        if (secret == null) {
            return Entities.build(ExchangeRandomKeyV5RspArgs.class, "statusCode", 401);
        }
        String keyC = Entities.get(request, "randomKeyC");
        String keyD = ReplacementServer.token();
        account.smsKey = md5(keyC + ":" + md5(keyD + ":" + keyC + ":" + secret[0] + ":" + account.userId));
        return Entities.build(ExchangeRandomKeyV5RspArgs.class, "statusCode", 200, "randomKeyD", keyD);
    }

    private static boolean fresh(String time) {
        try {
            long t = new SimpleDateFormat(ReplacementServer.DATE_FORMAT).parse(time).getTime();
            return Math.abs(System.currentTimeMillis() - t) <= MAX_CLOCK_SKEW_MS;
        } catch (ParseException e) {
            return false;
        }
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The MD5 of the parts one after another, in lower-case hex. */
    static String md5(byte[]... parts) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            for (byte[] each : parts) {
                md5.update(each);
            }
            return ByteUtils.bytesToHex(md5.digest());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
