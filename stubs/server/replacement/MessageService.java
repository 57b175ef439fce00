// Part of the replacement server (stand-in for the messaging servers): one-to-one offline messages
// and their acknowledgements, SMS and bulk SMS to contacts, voice messages in packages, and the
// shared images and files over HTTP (one-to-one share content, group pictures and group audio).
package replacement;

import cn.com.bellarex.protobuf.message.ReceiveMessageResponseRspArgs;
import cn.com.bellarex.protobuf.message.SendBulkSmsV5RspArgs;
import cn.com.bellarex.protobuf.message.SendOfflineV5RspArgs;
import cn.com.bellarex.protobuf.message.SendSMSV5RspArgs;
import cn.com.bellarex.protobuf.multimedia.MMCreateConvRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMFinishDownloadRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMRequireDataRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendDataRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendFinishRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendImageNotifArgs;
import cn.com.bellarex.protobuf.receiver.BNMMCreateConvReqArgs;
import cn.com.bellarex.protobuf.receiver.BNMMSendDataReqArgs;
import cn.com.bellarex.protobuf.receiver.BNMMSendFinishReqArgs;
import cn.com.bellarex.protobuf.receiver.BNMMSendImageNotifyReqArsg;
import cn.com.bellarex.protobuf.receiver.BNReceiveOfflineV5ReqArgs;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MessageService {
    private static final int PACKAGE_SIZE = 1600;
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);

    private final ReplacementServer server;
    /** Offline messages by receiving user id; each stays until its receiver acknowledges it. */
    private final Map<Integer, List<Message>> inboxes = new ConcurrentHashMap<>();
    /** Voice conversations by id. */
    private final Map<String, Voice> voices = new ConcurrentHashMap<>();
    /** One-to-one shared files by id. */
    private final Map<String, Upload> shares = new ConcurrentHashMap<>();
    /** Group pictures and group audio by the MD5 of the whole file. */
    private final Map<String, Upload> groupFiles = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    /** An offline message as its sender sent it. */
    static final class Message {
        final Account from;
        final String messageId;
        final String contentType;
        final String content;
        final String event;
        final String sentDate;
        /** The notice of an image message's picture, or null. */
        final MMSendImageNotifArgs image;
        volatile boolean delivered;

        Message(Account from, Object request) {
            this.from = from;
            messageId = Entities.get(request, "messageId");
            contentType = Entities.get(request, "contentType");
            content = Entities.get(request, "content");
            event = Entities.get(request, "event");
            image = Entities.get(request, "imageInfo");
            sentDate = sentDate();
        }
    }

    /** Now, as the pushes give a message's send time. */
    static String sentDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    /** A voice message: its packages by 1-based index, and the receivers that have downloaded it. */
    static final class Voice {
        final String convId;
        final int from;
        final List<Integer> to;
        final BNMMCreateConvReqArgs create;
        final Map<Integer, byte[]> packages = new ConcurrentHashMap<>();
        final Set<Integer> downloaded = ConcurrentHashMap.newKeySet();
        volatile int pkgCount;
        volatile int length;
        volatile boolean finished;

        Voice(String convId, int from, List<Integer> to, BNMMCreateConvReqArgs create) {
            this.convId = convId;
            this.from = from;
            this.to = to;
            this.create = create;
        }
    }

    /** A file being uploaded or stored: its bytes and how many have arrived, in order. */
    static final class Upload {
        final int owner;
        final int receiver;
        final byte[] data;
        int received;

        Upload(int owner, int receiver, int size) {
            this.owner = owner;
            this.receiver = receiver;
            data = new byte[size];
        }

        boolean complete() {
            return received == data.length;
        }

        /** Takes the part when it starts where the file stands and fits in it. */
        void write(long start, byte[] part) {
            if (start == received && received + part.length <= data.length) {
                System.arraycopy(part, 0, data, received, part.length);
                received += part.length;
            }
        }
    }

    MessageService(ReplacementServer server) {
        this.server = server;
        server.accountService.servers.put("upload-share-content", "svc/share-content");
        server.accountService.servers.put("multiple-check-grouppic-url", "svc/grouppic/check");
        server.accountService.servers.put("multiple-upload-grouppic-url", "svc/grouppic/upload");
        server.accountService.parameters.put("max-share-content-size", "2097152");
        server.accountService.parameters.put("forbidden-share-content-type", "exe;apk;bat");
        server.http("/svc/share-content", this::shareUpload);
        server.http("/svc/share-content/download", this::shareDownload);
        server.http("/svc/grouppic/check", this::groupCheck);
        server.http("/svc/grouppic/upload", this::groupUpload);
        server.http("/svc/grouppic/download", this::groupDownload);
        server.commands.put(30101, this::sendOffline);
        server.commands.put(30102, this::sendBulkSms);
        server.commands.put(30103, this::sendSms);
        server.commands.put(30108, this::acknowledge);
        server.commands.put(50101, this::createConv);
        server.commands.put(50102, this::finishDownload);
        server.commands.put(50103, this::requireData);
        server.commands.put(50104, this::sendData);
        server.commands.put(50105, this::sendFinish);
        server.onSignIn.add(this::deliverMessages);
    }

    /** The connection's account when it is the account's signed-in connection, else null. */
    private Account signedIn(ReplacementServer.Session session) {
        Account account = session.account();
        return account != null && server.sessions.get(account.userId) == session ? account : null;
    }

    private Object sendOffline(ReplacementServer.Session session, Object request) {
        Account sender = signedIn(session);
        String messageId = Entities.get(request, "messageId");
        if (sender == null) {
            return Entities.build(SendOfflineV5RspArgs.class, "statusCode", 401, "messageId", messageId);
        }
        Account receiver = server.accounts.get((int) Entities.get(request, "userId"));
        if (receiver == null) {
            return Entities.build(SendOfflineV5RspArgs.class, "statusCode", 404, "reason", "no such user",
                    "messageId", messageId);
        }
        Message message = new Message(sender, request);
        inboxes.computeIfAbsent(receiver.userId, k -> new CopyOnWriteArrayList<>()).add(message);
        session.after(() -> deliver(receiver.userId, message));
        return Entities.build(SendOfflineV5RspArgs.class, "statusCode", 200, "messageId", messageId,
                "sendDatetime", message.sentDate);
    }

    /** Pushes the message, and the notice of its image, to the receiver's connection. */
    private void deliver(int userId, Message message) {
        Account from = message.from;
        boolean online = server.push(userId, 90108, Entities.build(BNReceiveOfflineV5ReqArgs.class,
                "sentdate", message.sentDate, "context", message.content, "sid", from.sid, "userId", from.userId,
                "messageId", message.messageId, "contentType", message.contentType, "event", message.event,
                "senderNickname", from.nickname, "senderUri", from.uri()));
        if (online && message.image != null) {
            MMSendImageNotifArgs image = message.image;
            server.push(userId, 90103, Entities.build(BNMMSendImageNotifyReqArsg.class,
                    "fileName", Entities.get(image, "fileName"), "fileSize", Entities.get(image, "fileSize"),
                    "fileType", Entities.get(image, "fileType"), "downloadUri", Entities.get(image, "fileUri"),
                    "imgData", Entities.get(image, "previewImage")));
        }
    }

    /** On sign-in, the offline messages the account has not acknowledged yet. */
    private void deliverMessages(Account account) {
        for (Message each : inboxes.getOrDefault(account.userId, List.of())) {
            if (!each.delivered) {
                deliver(account.userId, each);
            }
        }
    }

    private Object acknowledge(ReplacementServer.Session session, Object request) {
        Account receiver = signedIn(session);
        if (receiver != null) {
            int from = Entities.get(request, "userId");
            String messageId = Entities.get(request, "messageId");
            for (Message each : inboxes.getOrDefault(receiver.userId, List.of())) {
                if (each.from.userId == from && each.messageId.equals(messageId)) {
                    each.delivered = true;
                    return Entities.build(ReceiveMessageResponseRspArgs.class, "statusCode", 200);
                }
            }
        }
        return Entities.build(ReceiveMessageResponseRspArgs.class, "statusCode", receiver == null ? 401 : 404);
    }

    private Object sendSms(ReplacementServer.Session session, Object request) {
        int status = sms(signedIn(session), List.of((int) Entities.get(request, "userId")),
                Entities.get(request, "content"), 280);
        return Entities.build(SendSMSV5RspArgs.class, "statusCode", status);
    }

    private Object sendBulkSms(ReplacementServer.Session session, Object request) {
        List<Integer> targets = Entities.get(request, "targetUserIds");
        int status = sms(signedIn(session), targets == null ? List.of() : targets, Entities.get(request, "content"), 200);
        return Entities.build(SendBulkSmsV5RspArgs.class, "statusCode", status);
    }

    /**
     * Sends the text as an SMS to each target's phone, when every target is a contact of the
     * sender: the given success code, else 404 and nothing is sent.
     */
    private int sms(Account sender, List<Integer> targets, String content, int success) {
        if (sender == null) {
            return 401;
        }
        List<Account> receivers = new ArrayList<>();
        for (int each : targets) {
            Account receiver = sender.buddies.containsKey(each) ? server.accounts.get(each) : null;
            if (receiver == null) {
                return 404;
            }
            receivers.add(receiver);
        }
        if (receivers.isEmpty()) {
            return 400;
        }
        for (Account each : receivers) {
            server.accountService.smsOutbox.put(each.mobile, content);
        }
        return success;
    }

    private Object createConv(ReplacementServer.Session session, Object request) {
        Account sender = signedIn(session);
        if (sender == null) {
            return Entities.build(MMCreateConvRspArgs.class, "statusCode", 401);
        }
        List<Integer> to = Entities.get(request, "toUserId");
        if (to == null || to.isEmpty() || !server.accounts.keySet().containsAll(to)) {
            return Entities.build(MMCreateConvRspArgs.class, "statusCode", 404);
        }
        long now = System.currentTimeMillis();
        String convId = "mm." + sender.userId + "." + nextId.getAndIncrement();
        BNMMCreateConvReqArgs create = Entities.build(BNMMCreateConvReqArgs.class, "audioType", Entities.get(request, "audioType"),
                "bitRate", String.valueOf((short) Entities.get(request, "bitRate")), "datetime", String.valueOf(now),
                "audioChannel", String.valueOf((byte) Entities.get(request, "audioChannel")), "convId", convId,
                "toUserIds", new ArrayList<>(to));
        voices.put(convId, new Voice(convId, sender.userId, new ArrayList<>(to), create));
        return Entities.build(MMCreateConvRspArgs.class, "statusCode", 200, "convId", convId, "maxSize", PACKAGE_SIZE,
                "dateTime", now);
    }

    /** The conversation when the account sends it, or receives it when receiving is true. */
    private Voice voice(ReplacementServer.Session session, Object request, boolean receiving) {
        Account account = signedIn(session);
        String convId = Entities.get(request, "convId");
        Voice voice = convId == null ? null : voices.get(convId);
        if (account == null || voice == null) {
            return null;
        }
        return (receiving ? voice.to.contains(account.userId) : voice.from == account.userId) ? voice : null;
    }

    private Object sendData(ReplacementServer.Session session, Object request) {
        Voice voice = voice(session, request, false);
        int index = Entities.get(request, "pkgIdx");
        byte[] content = Entities.get(request, "content");
        if (voice == null || voice.finished || content == null) {
            return Entities.build(MMSendDataRspArgs.class, "statusCode", 404, "pkgIndex", index);
        }
        voice.packages.put(index, content);
        return Entities.build(MMSendDataRspArgs.class, "statusCode", 200, "pkgIndex", index, "convId", voice.convId);
    }

    /** 200 once packages 1..pkgCount are all in, and the receivers get the message; else 201 with the lacks. */
    private Object sendFinish(ReplacementServer.Session session, Object request) {
        Voice voice = voice(session, request, false);
        if (voice == null) {
            return Entities.build(MMSendFinishRspArgs.class, "statusCode", 404);
        }
        int count = Entities.get(request, "pkgCount");
        List<Integer> lacks = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            if (!voice.packages.containsKey(i)) {
                lacks.add(i);
            }
        }
        if (!lacks.isEmpty()) {
            return Entities.build(MMSendFinishRspArgs.class, "statusCode", 201, "lacks", lacks);
        }
        if (!voice.finished) {
            voice.pkgCount = count;
            voice.length = (short) Entities.get(request, "timeLength");
            voice.finished = true;
            session.after(() -> voice.to.forEach(each -> deliver(each, voice)));
        }
        return Entities.build(MMSendFinishRspArgs.class, "statusCode", 200);
    }

    /** Pushes the voice message to the receiver's connection: create, the packages in order, finish. */
    private void deliver(int userId, Voice voice) {
        if (!server.push(userId, 90102, voice.create)) {
            return;
        }
        for (int i = 1; i <= voice.pkgCount; i++) {
            server.push(userId, 90112, Entities.build(BNMMSendDataReqArgs.class, "senderUserid", voice.from,
                    "convId", voice.convId, "packageNumber", i, "data", voice.packages.get(i)));
        }
        server.push(userId, 90111, Entities.build(BNMMSendFinishReqArgs.class, "convId", voice.convId,
                "packageCount", voice.pkgCount, "length", voice.length));
    }

    private Object finishDownload(ReplacementServer.Session session, Object request) {
        Voice voice = voice(session, request, true);
        if (voice == null || !voice.finished) {
            return Entities.build(MMFinishDownloadRspArgs.class, "statusCode", 404);
        }
        voice.downloaded.add(session.userId);
        return Entities.build(MMFinishDownloadRspArgs.class, "statusCode", 200);
    }

    /**
     * One package of a conversation the account receives; without a conversation (as the client
     * asks on every login) the finished voice messages it has not downloaded are sent again.
     */
    private Object requireData(ReplacementServer.Session session, Object request) {
        Account account = signedIn(session);
        String convId = Entities.get(request, "convId");
        if (account != null && (convId == null || convId.isEmpty())) {
            for (Voice each : voices.values()) {
                if (each.finished && each.to.contains(account.userId) && !each.downloaded.contains(account.userId)) {
                    session.after(() -> deliver(account.userId, each));
                }
            }
            return Entities.build(MMRequireDataRspArgs.class, "statusCode", 200);
        }
        Voice voice = voice(session, request, true);
        int index = Entities.get(request, "pkgIdx");
        byte[] content = voice == null ? null : voice.packages.get(index);
        if (content == null) {
            return Entities.build(MMRequireDataRspArgs.class, "statusCode", 404, "pkgIdx", index, "convId", convId);
        }
        return Entities.build(MMRequireDataRspArgs.class, "statusCode", 200, "content", content, "pkgIdx", index,
                "convId", convId);
    }

    /** The two numbers of "bytes=a-b", or null. */
    private static long[] range(String header) {
        Matcher range = header == null ? null : Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(header);
        return range != null && range.find()
                ? new long[] { Long.parseLong(range.group(1)), Long.parseLong(range.group(2)) } : null;
    }

    /**
     * One-to-one upload: the first part (FileSize, To) opens the file, the later parts go to the
     * upload address the answer names. Each part is a multipart form with an inclusive Range.
     */
    private ReplacementServer.Reply shareUpload(ReplacementServer.Request request) {
        Account account = server.byCredential(request);
        if (account == null) {
            return ReplacementServer.Reply.of(401, "");
        }
        String id = request.query.get("id");
        Upload upload;
        if (id == null) {
            Account receiver = server.byMobile(String.valueOf(request.query.get("To")));
            String size = request.query.getOrDefault("FileSize", "");
            if (receiver == null || !size.matches("\\d+")) {
                return ReplacementServer.Reply.of(404, "");
            }
            if (Long.parseLong(size) > Long.parseLong(server.accountService.parameters.get("max-share-content-size"))) {
                return ReplacementServer.Reply.of(413, "");
            }
            id = String.valueOf(nextId.getAndIncrement());
            upload = new Upload(account.userId, receiver.userId, Integer.parseInt(size));
            shares.put(id, upload);
        } else {
            upload = shares.get(id);
            if (upload == null || upload.owner != account.userId) {
                return ReplacementServer.Reply.of(404, "");
            }
        }
        long[] range = range(request.headers.get("range"));
        byte[] part = formFile(request);
        if (range != null && part != null && range[1] - range[0] + 1 == part.length) {
            upload.write(range[0], part);
        }
        String next = upload.complete() ? "accomplished" : String.valueOf(upload.received);
        String address = server.httpBase() + "svc/share-content";
        return ReplacementServer.Reply.of(200, "<uri upload=\"" + address + "?id=" + id + "\" download=\"" + address
                + "/download?id=" + id + "\" next-start-position=\"" + next + "\"/>");
    }

    /** The file part of a multipart form body, or null. */
    private static byte[] formFile(ReplacementServer.Request request) {
        Matcher boundary = Pattern.compile("boundary=([^;\\s]+)").matcher(request.headers.getOrDefault("content-type", ""));
        if (!boundary.find()) {
            return null;
        }
        int start = indexOf(request.body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), 0);
        int end = start < 0 ? -1
                : indexOf(request.body, ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.US_ASCII), start + 4);
        return end < 0 ? null : Arrays.copyOfRange(request.body, start + 4, end);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
        return -1;
    }

    /** One-to-one download with an inclusive Range, for the sender and the receiver. */
    private ReplacementServer.Reply shareDownload(ReplacementServer.Request request) {
        Account account = server.byCredential(request);
        Upload upload = shares.get(String.valueOf(request.query.get("id")));
        if (upload == null || !upload.complete()) {
            return ReplacementServer.Reply.of(404, "");
        }
        if (account == null || (account.userId != upload.owner && account.userId != upload.receiver)) {
            return ReplacementServer.Reply.of(403, "");
        }
        long[] range = range(request.headers.get("range"));
        return range == null ? part(upload.data, 0, upload.data.length) : part(upload.data, range[0], range[1] + 1);
    }

    /** The bytes from..to (exclusive) that the data holds, as a 200 answer. */
    private static ReplacementServer.Reply part(byte[] data, long from, long to) {
        int start = (int) Math.min(from, data.length);
        return new ReplacementServer.Reply(200, Arrays.copyOfRange(data, start, (int) Math.max(start, Math.min(to, data.length))));
    }

    /** A group file's key: the MD5 of the id, without the extension. */
    private static String key(String id) {
        int dot = id.indexOf('.');
        return (dot < 0 ? id : id.substring(0, dot)).toLowerCase();
    }

    /** Which of the listed files are stored already (status 1, with their address). */
    private ReplacementServer.Reply groupCheck(ReplacementServer.Request request) {
        if (server.byCredential(request) == null) {
            return ReplacementServer.Reply.of(401, "");
        }
        StringBuilder xml = new StringBuilder("<results><files>");
        Matcher file = Pattern.compile("<file id=\"([^\"]+)\"").matcher(request.text());
        while (file.find()) {
            Upload stored = groupFiles.get(key(file.group(1)));
            xml.append("<file id=\"").append(file.group(1)).append("\" status=\"")
                    .append(stored != null && stored.complete() ? 1 : 0).append("\" url=\"").append(server.httpBase())
                    .append("svc/grouppic/download\"/>");
        }
        return ReplacementServer.Reply.of(200, xml.append("</files></results>").toString());
    }

    /**
     * Group upload: raw parts with an exclusive x-feinno-range, under the MD5 id of the whole file
     * (for audio, the file with its AMR header, which is not sent). The last part is checked
     * against the id.
     */
    private ReplacementServer.Reply groupUpload(ReplacementServer.Request request) throws Exception {
        Account account = server.byCredential(request);
        String id = request.query.get("id");
        String size = request.query.getOrDefault("filesize", "");
        if (account == null || id == null || !size.matches("\\d+")) {
            return ReplacementServer.Reply.of(account == null ? 401 : 400, "");
        }
        String key = key(id);
        Upload upload = groupFiles.computeIfAbsent(key, k -> new Upload(account.userId, 0, Integer.parseInt(size)));
        long[] range = range(request.headers.get("x-feinno-range"));
        if (range != null && range[1] - range[0] == request.body.length) {
            upload.write(range[0], request.body);
        }
        String next = String.valueOf(upload.received);
        if (upload.complete()) {
            String md5 = "audio".equals(request.query.get("type")) ? AccountService.md5(AMR_HEADER, upload.data)
                    : AccountService.md5(upload.data);
            if (!md5.equals(key)) {
                groupFiles.remove(key);
                return ReplacementServer.Reply.of(200, "<results status=\"4001\"/>");
            }
            next = "fin";
        }
        return ReplacementServer.Reply.of(200, "<results status=\"1\"><file url=\"" + server.httpBase()
                + "svc/grouppic/download\" id=\"" + key + "\" next=\"" + next + "\"/></results>");
    }

    /** Group download with an exclusive x-feinno-range; 250 with status 2001 when not stored. */
    private ReplacementServer.Reply groupDownload(ReplacementServer.Request request) {
        if (server.byCredential(request) == null) {
            return ReplacementServer.Reply.of(401, "");
        }
        Upload stored = groupFiles.get(key(String.valueOf(request.query.get("id"))));
        if (stored == null || !stored.complete()) {
            return ReplacementServer.Reply.of(250, "<results status=\"2001\"/>");
        }
        long[] range = range(request.headers.get("x-feinno-range"));
        return range == null ? part(stored.data, 0, stored.data.length) : part(stored.data, range[0], range[1]);
    }
}
