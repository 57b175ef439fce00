/*
 * Moves files between the device and HTTP servers in fixed-size chunks, on two background
 * executors that each run at most one task at a time, and reports results through UploadCallback
 * or DownloadCallback. Uploads either post multipart slices whose server replies name the next
 * start position, or first ask the server (fetchFileUrl) whether a file with the same MD5-based id
 * exists and only then send raw chunks. Downloads issue repeated ranged GETs and hand each body to
 * onChunk with its offset. Every request goes through the callback's execute method, and each
 * task's FutureTask turns exceptions and cancellation into onFailed. cancelAll shuts both
 * executors down, so later transfers on the same instance fail at once through the rejection
 * handlers.
 */
package cn.com.bellarex.navigation;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.util.Md5Util;
import cn.com.bellarex.util.PausableThreadPoolExecutor;
import cn.com.bellarex.util.PriorityThreadFactory;
import cn.com.bellarex.util.RegexUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FileTransfer {

    /**
     * Log tag shared by the rejection handlers and every task's done() method.
     */
    private final String tag = "UpDownloader";

    /**
     * 64 boundary characters: letters, digits, '-' and '_'. None of them needs quoting inside the
     * multipart Content-Type header.
     */
    private static final char[] ALPHABET = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * A negative value disables the size check. Only upload() consults it, through
     * isWithinSizeLimit.
     */
    private long sizeLimit = -1;
    /**
     * Null means no extension check. Only upload() consults it, through isAllowedExtension.
     */
    private String[] allowedExtensions;

    /**
     * With a core size of 0, a maximum of 1 and an unbounded queue, at most one worker thread
     * exists. Uploads therefore run one after another in submission order, and the idle thread
     * ends after 5 seconds. Because the queue never fills, rejection happens only once the
     * executor has been shut down.
     */
    private final ThreadPoolExecutor uploadExecutor = new PausableThreadPoolExecutor(
            0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            new PriorityThreadFactory("ExecutorUpload"), new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // Cancelling goes through the task's overridden cancel, which calls onFailed. A task
            // submitted after cancelAll therefore reports failure instead of vanishing silently.
            if (r instanceof FutureTask) {
                ((FutureTask<?>) r).cancel(true);
            }

            if (DebugLog.enabled) DebugLog.log(tag, "mExecutorUpload.rejectedExecution.r = " + r);
        }
    });

    /**
     * Same one-thread, unbounded-queue shape as the upload executor. It is typed as
     * PausableThreadPoolExecutor so the download methods can call isActive on it.
     */
    private final PausableThreadPoolExecutor downloadExecutor = new PausableThreadPoolExecutor(
            0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            new PriorityThreadFactory("ExecutorDownload"), new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            if (r instanceof FutureTask) {
                ((FutureTask<?>) r).cancel(true);
            }

            if (DebugLog.enabled) DebugLog.log(tag, "mExecutorDownload.rejectedExecution.r = " + r);
        }
    });

    public FileTransfer() {
    }

    /**
     * Limit in bytes: 0 admits only empty files, and any negative value turns the check off.
     */
    public void setSizeLimit(long sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /**
     * The array is kept by reference; see isAllowedExtension for how entries are matched.
     */
    public void setAllowedExtensions(String[] extensions) {
        allowedExtensions = extensions;
    }

    private boolean isWithinSizeLimit(File file) {
        // Example: with a limit of 1000, a 1000-byte file passes and a 1001-byte file fails. A
        // null file fails whenever a limit is set.
        return sizeLimit < 0 || (file != null && sizeLimit >= file.length());
    }

    /**
     * Returns false as soon as the file's extension equals an entry, ignoring case, and true
     * otherwise. The entries therefore name the extensions that upload() turns away. Example: with
     * entries {"exe"}, "A.EXE" gives false and "a.png" gives true. A file with no extension always
     * gives true, as does a null array.
     */
    private boolean isAllowedExtension(File file) {
        if (allowedExtensions != null) {
            final String extension = FileUtils.getExtension(file.getName());
            for (String allowedExtension : allowedExtensions) {
                if (!TextUtils.isEmpty(extension) && extension.equalsIgnoreCase(allowedExtension)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Draws 30 characters uniformly from ALPHABET with a fresh Random, so each multipart part gets
     * its own separator.
     */
    private String randomBoundary() {
        StringBuffer stringBuffer = new StringBuffer();
        Random random = new Random();
        for (int i = 0; i < 30; i++) {
            stringBuffer.append(ALPHABET[random.nextInt(ALPHABET.length)]);
        }
        return stringBuffer.toString();
    }

    // 转义 XML 属性值中的特殊字符
    private static String escapeXmlAttribute(String value) {
        // Null input comes back as null; fetchFileUrl relies on this for the id and the extension.
        if (value == null) {
            return null;
        }
        // '&' must be replaced first, or the '&' inside the later "&lt;" and "&quot;" would be
        // escaped again. Example: a"b&c becomes a&quot;b&amp;c.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    // 替换文件名中会破坏 multipart 头部的字符
    private static String escapeHeaderFilename(String value) {
        if (value == null) {
            return null;
        }
        // Percent-encoding the quote, CR and LF keeps the name inside its quoted filename value
        // and on one header line. Example: a"b.txt becomes a%22b.txt.
        return value.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
    }

    /**
     * Checks run on the caller's thread: a missing argument or file, a file over the size limit or
     * a file with a rejected extension calls onFailed there and queues nothing. Otherwise one task
     * goes onto uploadExecutor and every later callback comes from that task. The callback itself
     * must not be null.
     */
    public void upload(String requestID, String url, File file, String ssic, UploadCallback callback) {
        if (url == null || file == null || (file != null && !file.exists()) || !isWithinSizeLimit(file)
                || !isAllowedExtension(file) || ssic == null) {
            callback.onFailed();
            return;
        }

        // Final copies so the anonymous Callable and FutureTask can capture the arguments.
        final String url0 = url;
        final File file0 = file;
        final String ssic0 = ssic;
        final UploadCallback callback0 = callback;

        FutureTask<Void> ftTask = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception { // doInBackground
                return uploadTask();
            }

            // Sends the file in 32768-byte slices through uploadPart. The server's reply to each
            // slice names where the next slice starts, so the loop follows the server rather than
            // counting bytes itself.
            public Void uploadTask() throws Exception {
                String nextUrl = url0;
                long nextStart = 0;
                String downloadUrl = null;

                // mimeType stays null when the name has no extension or the platform map does not
                // know it. It is then written into the part header as text.
                String extension = FileUtils.getExtension(file0.getName());
                String mimeType = null;
                if (!TextUtils.isEmpty(extension)) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                }

                // Records one statistics event per size bucket. Example: a 120000-byte file is
                // below 153600 but at least 102400, so only the third event fires. An empty file
                // fires none.
                if (file0.length() >= 204800L) {
                    EventStats.onEvent(11522010005L);
                } else if (file0.length() >= 153600L) {
                    EventStats.onEvent(11522010004L);
                } else if (file0.length() >= 102400L) {
                    EventStats.onEvent(11522010003L);
                } else if (file0.length() >= 51200L) {
                    EventStats.onEvent(11522010002L);
                } else if (file0.length() > 0) {
                    EventStats.onEvent(11522010001L);
                }

                if(DebugLog.enabled) DebugLog.log(tag, "upload downloadUrl ============= " + downloadUrl);

                if (TextUtils.isEmpty(downloadUrl)) {
                    // An empty file never enters the loop, so this method makes no callback for
                    // it.
                    while (nextStart < file0.length()) {
                        // Computes the inclusive last byte of the slice. Example for a 50000-byte
                        // file: the first slice is 0..32767, and if the server answers 32768, the
                        // next end is 32768 + (50000 - 32768) - 1 = 49999.
                        long end = nextStart + (nextStart + 32768L <= file0.length() ? 32768L : file0.length() - nextStart) - 1;
                        byte[] data = FileUtils.readBytes(file0, nextStart, end);

                        String[] result = uploadPart(nextUrl, file0.getName(), ssic0, mimeType, nextStart, data, callback0);
                        // A null or malformed reply from uploadPart ends the upload with onFailed.
                        if (result == null || result.length != 3) {
                            callback0.onFailed();
                            return null;
                        }

                        // Only the first reply supplies the URLs: later slices are posted to the
                        // server's "upload" URL, and the "download" URL is kept to hand to
                        // onFinished.
                        if (nextStart == 0) {
                            nextUrl = result[0];
                            downloadUrl = result[1];
                        }

                        String next = result[2];
                        // "accomplished" ends the transfer; progress is reported as complete
                        // before the URL is delivered.
                        if ("accomplished".equals(next)) {
                            callback0.onProgress(file0.length(), file0.length());
                            callback0.onFinished(downloadUrl);
                            return null;
                        }

                        // A numeric value becomes the next start. Any other value leaves nextStart
                        // unchanged, so the same slice is sent again.
                        if (RegexUtil.isNumeric(next)) {
                            nextStart = Long.parseLong(next);
                            callback0.onProgress(nextStart, file0.length());
                        }
                    }
                } else {
                    callback0.onFinished(downloadUrl);
                    return null;
                }

                return null;
            }
        }) { // onPostExecute
            @Override
            protected void done() {
                try {
                    get();
                } catch (InterruptedException ie) {
                    if (DebugLog.enabled)
                        DebugLog.error(tag, "upload.FutureTask.done.InterruptedException : " + ie.getCause() + " " + ie.getMessage());
                    callback0.onFailed();
                } catch (ExecutionException ee) {
                    if (DebugLog.enabled)
                        DebugLog.error(tag, "upload.FutureTask.done.ExecutionException : " + ee.getCause() + " " + ee.getMessage());
                    callback0.onFailed();
                } catch (CancellationException ce) {
                    if (DebugLog.enabled)
                        DebugLog.error(tag, "upload.FutureTask.done.CancellationException : " + ce.getCause() + " " + ce.getMessage());
                    callback0.onFailed();
                }
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                callback0.onFailed();
                return super.cancel(mayInterruptIfRunning);
            }

            @Override
            public int hashCode() {
                return file0.hashCode();
            }

            @Override
            public boolean equals(Object o) {
                if (o == null) {
                    return false;
                }

                return hashCode() == o.hashCode();
            }
        };

        uploadExecutor.execute(ftTask);
    }

    /**
     * Unlike upload(), this path applies no size or extension rules; it only requires every
     * argument to be non-null and the file to exist.
     */
    public void uploadForGroup(String url, String uploadUrl, String agentID, String agentVer, File file, String ssic, UploadCallback callback) {
        if (url == null || uploadUrl == null || agentID == null || agentVer == null || file == null || (file != null && !file.exists()) || ssic == null) {
            callback.onFailed();
            return;
        }

        final String url0 = url;
        final String uploadUrl0 = uploadUrl;
        final String agentID0 = agentID;
        final String agentVer0 = agentVer;
        final File file0 = file;
        final String ssic0 = ssic;
        final UploadCallback callback0 = callback;

        FutureTask<Void> ftTask = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception { // doInBackground
                return uploadGroupTask();
            }

            public Void uploadGroupTask() throws Exception {
                // The MD5 from Md5Util.fileMd5 serves as the file id, both in the existence query
                // and in every chunk URL.
                final String id = Md5Util.fileMd5(file0);
                final long size = file0.length();
                final String extension = FileUtils.getExtension(file0.getName());
                // The extension is lowercased for the MIME lookup and the id; a null or empty
                // extension is passed through unchanged.
                final String extension0 = TextUtils.isEmpty(extension) ? extension : extension.toLowerCase();

                // When the server already knows a file with this id and extension, its URL is
                // reported through onFinished and no bytes are sent.
                String downloadUrl = fetchFileUrl(url0, ssic0, agentID0, agentVer0, id, extension0, callback0);

                if (TextUtils.isEmpty(downloadUrl)) {
                    long offset = 0;
                    // The MIME type becomes the Content-Type of each raw chunk body in
                    // uploadChunk.
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension0);

                    while (offset < file0.length()) {
                        // Same inclusive slice arithmetic as in upload(); with a 50000-byte file
                        // the first slice ends at 32767.
                        long end = offset + ((offset + 32768L) <= file0.length() ? 32768L : file0.length() - offset) - 1;
                        byte[] bytes = FileUtils.readBytes(file0, offset, end);

                        // The URL carries the id and the full size on every chunk. Example: id X
                        // and size 50000 give uploadUrl?id=X&filesize=50000.
                        String[] result = uploadChunk(uploadUrl0 + "?id=" + id + "&filesize=" + size, id, ssic0, agentID0, agentVer0, mimeType, offset, bytes, callback0);
                        if (result == null || result.length != 2) {
                            callback0.onFailed();
                            return null;
                        }

                        String next = result[1];
                        // "fin" marks the last chunk; result[0] is the file URL already joined
                        // with its id by uploadChunk.
                        if ("fin".equals(next)) {
                            callback0.onFinished(result[0]);
                            return null;
                        }

                        // The server's "next" value becomes the next offset. A non-numeric value
                        // resends the same range.
                        if (RegexUtil.isNumeric(next)) {
                            offset = Long.parseLong(next);
                            callback0.onProgress(offset, file0.length());
                        }
                    }

                } else {
                    callback0.onFinished(downloadUrl);
                    return null;
                }
                return null;
            }
        }) {
            @Override
            protected void done() {
                try {
                    get();
                } catch (InterruptedException ie) {
                    if (DebugLog.enabled)
                        DebugLog.error(tag, "uploadForGroup.FutureTask.done.InterruptedException : " + ie.getCause() + " " + ie.getMessage());
                    callback0.onFailed();
                } catch (ExecutionException ee) {
                    if (DebugLog.enabled)
                        DebugLog.error(tag, "uploadForGroup.FutureTask.done.ExecutionException : " + ee.getCause() + " " + ee.getMessage());
                    callback0.onFailed();
                } catch (CancellationException ce) {
                    if (DebugLog.enabled)
                        DebugLog.error(tag, "uploadForGroup.FutureTask.done.CancellationException : " + ce.getCause() + " " + ce.getMessage());
                    callback0.onFailed();
                }
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                callback0.onFailed();
                return super.cancel(mayInterruptIfRunning);
            }

            @Override
            public int hashCode() {
                return file0.hashCode();
            }

            @Override
            public boolean equals(Object o) {

                if (o == null) {

                    return false;
                }

                return hashCode() == o.hashCode();
            }
        };

        uploadExecutor.execute(ftTask);
    }

    // private

    // upload

    private String[] uploadPart(String url, String name, String ssic, String mimeType, long offset, byte[] bytes, UploadCallback callback) {


        // Posts one multipart slice and returns {upload URL, download URL, next start position}
        // taken from the last <uri> element of the XML reply. It returns null when bytes is null,
        // when the response is missing, not 200 or has no body, or when no <uri> element appears.
        String[] result = null;

        if (bytes == null) {
            return result;
        }

        final HttpRequest2 httpRequest = new HttpRequest2(url, HttpRequest2.METHOD_POST);

        // A new boundary for each slice, so every request body has its own separator.
        String boundary = randomBoundary();
        httpRequest.addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Inclusive byte range: a 32768-byte slice at offset 32768 gives bytes=32768-65535.
        httpRequest.addHeader("Range", "bytes=" + offset + "-" + (offset + bytes.length - 1));
        httpRequest.addHeader("Cookie", "ssic=" + ssic);

        ByteArrayOutputStream baos = null;
        try {
            // Body layout: boundary line, Content-Disposition with the field name UploadFile and
            // the escaped file name, Content-Type, a blank line, the raw bytes, then the closing
            // boundary.
            StringBuffer formstr = new StringBuffer();
            formstr.append("--").append(boundary).append("\r\n");
            formstr.append("Content-Disposition: form-data; name=\"UploadFile\"; filename=\"").append(escapeHeaderFilename(name)).append("\"\r\n");
            formstr.append("Content-Type: ").append(mimeType).append("\r\n\r\n");


            baos = new ByteArrayOutputStream();
            // The part headers are encoded as UTF-8 so that non-ASCII file names survive.
            baos.write(formstr.toString().getBytes("UTF-8"));
            baos.write(bytes);
            formstr.setLength(0);
            // The trailing "--" after the boundary marks the end of the multipart body.
            formstr.append("\r\n--").append(boundary).append("--\r\n");
            baos.write(formstr.toString().getBytes("UTF-8"));
            formstr.setLength(0);
            baos.flush();
            // The body is set only if every write succeeded; after an exception the request is
            // sent without it.
            httpRequest.setBody(baos.toByteArray());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 6-second connect and 60-second read timeouts, the same values every request in this
        // class uses.
        httpRequest.setConnectTimeout(6000);
        httpRequest.setReadTimeout(60 * 1000);

        // The callback performs the HTTP call on the task's thread. A null response counts as
        // failure, as does any status other than 200.
        HttpResponse2 response = callback.execute(httpRequest);
        if (response == null || 200 != response.getResponseCode()) {
            return result;
        }

        byte[] body = response.getBody();
        if (body == null) {
            return result;
        }

        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new ByteArrayInputStream(body, 0, body.length), "UTF-8");

            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        // Each <uri> element replaces the previous result, so the last one in the
                        // reply wins. Attributes the element lacks come back as null.
                        if ("uri".equals(parser.getName())) {
                            result = new String[3];
                            result[0] = parser.getAttributeValue(null, "upload");
                            result[1] = parser.getAttributeValue(null, "download");
                            result[2] = parser.getAttributeValue(null, "next-start-position");
                        }
                        break;
                }

                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    private String fetchFileUrl(String url, String ssic, String agentID, String agentVer, String id, String extension, UploadCallback callback) {

        String downloadUrl = null;

        final HttpRequest2 httpRequest = new HttpRequest2(url, HttpRequest2.METHOD_POST);

        httpRequest.addHeader("Content-Type", "text/xml");
        httpRequest.addHeader("Cookie", "ssic=" + ssic);
        // The agent header is the agent id and version separated by one space, the same format the
        // chunk requests use.
        httpRequest.addHeader("x-feinno-agent", agentID + " " + agentVer);

        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        xml.append("<args>");
        xml.append("<files>");
        xml.append("<file id=\"").append(escapeXmlAttribute(id)).append('.').append(escapeXmlAttribute(extension)).append("\"/>");
        xml.append("</files>");
        xml.append("</args>");

        try {
            httpRequest.setBody(xml.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The XML has already been copied into the request as bytes, so the buffer can be reset.
        xml.setLength(0);

        HttpResponse2 response = callback.execute(httpRequest);
        if (response == null || 200 != response.getResponseCode()) {
            return downloadUrl;
        }

        byte[] body = response.getBody();
        if (body == null) {
            return downloadUrl;
        }

        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new ByteArrayInputStream(body, 0, body.length), "UTF-8");

            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("file".equals(parser.getName())) {
                            String status = parser.getAttributeValue(null, "status");
                            // The status must parse as a number equal to 1; other statuses leave
                            // the result null.
                            if (RegexUtil.isNumeric(status) && 1 == Integer.parseInt(status)) {
                                // Example: url U and id X give U?id=X.
                                downloadUrl = parser.getAttributeValue(null, "url") + "?id=" + parser.getAttributeValue(null, "id");
                            }
                        }
                        break;
                }

                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return downloadUrl;

    }

    private String[] uploadChunk(String url, String id, String ssic, String agentID, String agentVer, String mimeType, long offset, byte[] bytes, UploadCallback callback) {

        String[] result = null;

        if (bytes == null) {

            return result;
        }

        final HttpRequest2 httpRequest = new HttpRequest2(url, HttpRequest2.METHOD_POST);

        httpRequest.addHeader("Content-Type", mimeType);
        httpRequest.addHeader("Cookie", "ssic=" + ssic);
        httpRequest.addHeader("x-feinno-agent", agentID + " " + agentVer);
        // Unlike uploadPart, the range end here is offset plus length, not minus one: 32768 bytes
        // at offset 0 give bytes=0-32768.
        httpRequest.addHeader("x-feinno-range", "bytes=" + offset + "-" + (offset + bytes.length));

        httpRequest.setBody(bytes);

        httpRequest.setConnectTimeout(6000);
        httpRequest.setReadTimeout(60 * 1000);

        HttpResponse2 response = callback.execute(httpRequest);
        if (response == null || 200 != response.getResponseCode()) {
            return result;
        }

        byte[] body = response.getBody();
        if (body == null) {
            return result;
        }

        String status = null;

        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new ByteArrayInputStream(body, 0, body.length), "UTF-8");

            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if ("results".equals(tag)) {
                            status = parser.getAttributeValue(null, "status");
                        } else if ("file".equals(tag) && RegexUtil.isNumeric(status) && (1 == Integer.parseInt(status) || 4007 == Integer.parseInt(status))) {
                            result = new String[2];
                            result[0] = parser.getAttributeValue(null, "url") + "?id=" + parser.getAttributeValue(null, "id");
                            result[1] = parser.getAttributeValue(null, "next");
                        }
                        break;
                }

                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    // download

    public void download(String url, long size, String ssic, DownloadCallback callback) {

        // Only url and ssic are checked here. A size of 0 or less passes this check, but the task
        // then makes no request.
        if (url == null || ssic == null) {

            callback.onFailed();
            return;
        }

        final String url0 = url;
        final long size0 = size;
        final String ssic0 = ssic;
        final DownloadCallback callback0 = callback;

        FutureTask<Void> ftTask = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception { // doInBackground
                return downloadTask();
            }

            // Fetches the file in inclusive 32768-byte ranges with a plain Range header and hands
            // each body to onChunk along with its start offset.
            public Void downloadTask() throws Exception {


                // The end is inclusive and capped at the first 32768 bytes. Because the loop needs
                // begin <= end, a size of 0 or less makes no request and reports nothing.
                long end = (size0 < 32768L ? size0 : 32768L) - 1;
                String contentType = null;
                String filename = null;

                long begin = 0;
                // Trace for a size of 70000: the ranges are 0-32767, 32768-65535 and 65536-69999.
                // Then begin becomes 70000 while end is recomputed as 69999, so the loop stops.
                while (begin <= end && begin < size0 && end < size0) {

                    final HttpRequest2 httpRequest = new HttpRequest2(url0, HttpRequest2.METHOD_GET);

                    httpRequest.addHeader("Cookie", "ssic=" + ssic0);
                    // Standard HTTP Range with an inclusive end.
                    httpRequest.addHeader("Range", "bytes=" + begin + "-" + end);
                    httpRequest.setConnectTimeout(6000);
                    httpRequest.setReadTimeout(60 * 1000);

                    HttpResponse2 response = callback0.execute(httpRequest);
                    // Only 200 counts as success. A 404 is reported as onNotFound, and any other
                    // status or a null response as onFailed; either way the loop ends.
                    if (response == null || 200 != response.getResponseCode()) {

                        if (response != null && 404 == response.getResponseCode()) {

                            callback0.onNotFound();
                        } else {

                            callback0.onFailed();
                        }
                        break;
                    }

                    byte[] body = response.getBody();
                    if (body == null) {

                        callback0.onFailed();
                        break;
                    }

                    Map<String, List<String>> headers = response.getHeaders();

                    // contentType and filename persist across iterations, so a chunk without these
                    // headers reuses the values from an earlier one.
                    List<String> contentTypes = headers.get("Content-Type");
                    if (contentTypes != null && !contentTypes.isEmpty()) {

                        String contentType0 = contentTypes.get(0);
                        if (!TextUtils.isEmpty(contentType0)) {
                            contentType = contentType0;
                        }
                    }

                    List<String> dispositions = headers.get("Content-Disposition");
                    if (dispositions != null && !dispositions.isEmpty()) {

                        String disposition = dispositions.get(0);
                        if (!TextUtils.isEmpty(disposition)) {
                            disposition = disposition.trim();
                            if (disposition.contains("filename=\"") && disposition.contains("\"")) {
                                // Takes the text between filename=" and the next quote. Example:
                                // attachment; filename="a.txt" yields a.txt.
                                int start = disposition.indexOf("filename=\"") + "filename=\"".length();
                                int endIndex = disposition.indexOf("\"", start);
                                filename = disposition.substring(start, endIndex);
                            }
                        }
                    }

                    // begin is the file offset of these bytes, which lets the callback write each
                    // chunk in place.
                    callback0.onChunk(contentType, filename, body, begin);

                    // The next range starts right after the last one and ends at the smaller of
                    // begin + 32768 and the size, minus one.
                    begin = end + 1;
                    end = begin + 32768L <= size0 ? (begin + 32768L) : size0;
                    end -= 1;

                    // begin now equals the number of bytes delivered so far.
                    callback0.onProgress(begin, size0);
                }

                return null;
            }
        }) { // onPostExecute
            @Override
            protected void done() {
                try {
                    get();
                } catch (InterruptedException ie) {
                    if (DebugLog.enabled)
                        DebugLog.error(tag, "download.FutureTask.done.InterruptedException : " + ie.getCause() + " " + ie.getMessage());
                    callback0.onFailed();
                } catch (ExecutionException ee) {
                    if (DebugLog.enabled)
                        DebugLog.error(tag, "download.FutureTask.done.ExecutionException : " + ee.getCause() + " " + ee.getMessage());
                    callback0.onFailed();
                } catch (CancellationException ce) {
                    if (DebugLog.enabled)
                        DebugLog.error(tag, "download.FutureTask.done.CancellationException : " + ce.getCause() + " " + ce.getMessage());
                    callback0.onFailed();
                }
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                callback0.onFailed();
                return super.cancel(mayInterruptIfRunning);
            }

            @Override
            public int hashCode() {

                return url0.hashCode();
            }

            @Override
            public boolean equals(Object o) {

                if (o == null) {

                    return false;
                }

                return hashCode() == o.hashCode();
            }
        };

        // Downloads still waiting in the queue are removed without running, leaving the newest
        // request next in line.
        if (!downloadExecutor.getQueue().isEmpty()) {

            downloadExecutor.getQueue().clear();
        }

        // 判断该任务是否正在下载
        if (!downloadExecutor.isActive(ftTask)) {

            // The task is submitted only when isActive reports it is not active; otherwise this
            // call starts nothing.
            downloadExecutor.execute(ftTask);
        }

    }

    /**
     * Requires a positive size along with non-null url, ssic, agent id and version. name is not
     * checked; it supplies the MIME type and the file name passed to onChunk.
     */
    public void downloadForGroup(String url, long size, String name, String ssic, String agentID, String agentVer, final DownloadCallback callback) {

        if (url == null || !(size > 0) || ssic == null || agentID == null || agentVer == null) {

            callback.onFailed();
            return;
        }

        final String url0 = url;
        final long size0 = size;
        final String name0 = name;
        final String ssic0 = ssic;
        final String agentID0 = agentID;
        final String agentVer0 = agentVer;
        final DownloadCallback callback0 = callback;

        FutureTask<Void> ftTask = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception { // doInBackground
                return downloadGroupTask();
            }

            public Void downloadGroupTask() throws Exception {
                String extension = FileUtils.getExtension(name0);
                // The MIME type comes from the given name, not from the server's headers.
                String mimeType = TextUtils.isEmpty(extension) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                long begin = 0;
                // Here end is exclusive in effect: each range covers begin up to end, and the next
                // one starts at end.
                long end = size0 < 32768L ? size0 : 32768L;

                // Trace for a size of 40000: the ranges are 0-32768 and then 32768-40000. After
                // that begin and end both equal 40000, so the loop stops.
                while (begin < end && begin < size0 && end <= size0) {

                    final HttpRequest2 httpRequest = new HttpRequest2(url0, HttpRequest2.METHOD_GET);
                    httpRequest.addHeader("Cookie", "ssic=" + ssic0);
                    httpRequest.addHeader("x-feinno-agent", agentID0 + " " + agentVer0);
                    // The range goes in the x-feinno-range header rather than the standard Range
                    // header.
                    httpRequest.addHeader("x-feinno-range", "bytes=" + (begin) + "-" + end);
                    httpRequest.setConnectTimeout(6000);
                    httpRequest.setReadTimeout(60 * 1000);

                    HttpResponse2 response = callback0.execute(httpRequest);
                    if (response != null && 200 == response.getResponseCode()) {

                        byte[] body = response.getBody();
                        if (body == null) {

                            callback0.onFailed();
                            break;
                        }

                        // The chunk is passed to onChunk with its start offset.
                        callback0.onChunk(mimeType, name0, body, begin);

                        // The next range starts where this one ended and is capped at the size.
                        begin = end;
                        end = begin + 32768L <= size0 ? (begin + 32768L) : size0;

                        callback0.onProgress(begin, size0);

                    } else if (response != null && 250 == response.getResponseCode()) {

                        // A 250 reply carries an XML <results> element instead of file data. A
                        // status of 2001 means onNotFound, and the loop ends whatever the status.
                        byte[] body = response.getBody();
                        if (body == null) {

                            callback0.onFailed();
                            break;
                        }

                        String status = null;

                        try {
                            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                            parser.setInput(new ByteArrayInputStream(body, 0, body.length), "UTF-8");

                            int type = parser.getEventType();
                            while (type != XmlPullParser.END_DOCUMENT) {
                                switch (type) {
                                    case XmlPullParser.START_TAG:
                                        if ("results".equals(parser.getName())) {
                                            status = parser.getAttributeValue(null, "status");
                                        }
                                        break;
                                }

                                type = parser.next();
                            }
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Any other status ends the download here without a further callback.
                        if (RegexUtil.isNumeric(status) && 2001 == Integer.parseInt(status)) {
                            callback0.onNotFound();
                        }
                        break;

                    } else {

                        // A null response, or any status other than 200 or 250, ends the download
                        // with onFailed.
                        callback0.onFailed();
                        break;
                    }
                }

                return null;
            }
        }) {
            @Override
            protected void done() {
                try {
                    get();
                } catch (InterruptedException ie) {
                    if (DebugLog.enabled)
                        DebugLog.error(tag, "downloadForGroup.FutureTask.done.InterruptedException : " + ie.getCause() + " " + ie.getMessage());
                    callback0.onFailed();
                } catch (ExecutionException ee) {
                    if (DebugLog.enabled)
                        DebugLog.error(tag, "downloadForGroup.FutureTask.done.ExecutionException : " + ee.getCause() + " " + ee.getMessage());
                    callback0.onFailed();
                } catch (CancellationException ce) {
                    if (DebugLog.enabled)
                        DebugLog.error(tag, "downloadForGroup.FutureTask.done.CancellationException : " + ce.getCause() + " " + ce.getMessage());
                    callback0.onFailed();
                }
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                callback0.onFailed();
                return super.cancel(mayInterruptIfRunning);
            }

            @Override
            public int hashCode() {

                return url0.hashCode();
            }

            @Override
            public boolean equals(Object o) {

                if (o == null) {

                    return false;
                }

                return hashCode() == o.hashCode();
            }
        };

        // Waiting downloads are discarded so that this request runs next.
        if (!downloadExecutor.getQueue().isEmpty()) {

            downloadExecutor.getQueue().clear();
        }

        // 判断该任务是否正在下载
        if (!downloadExecutor.isActive(ftTask)) {

            downloadExecutor.execute(ftTask);
        }

    }

    /**
     * shutdownNow interrupts the running task and returns those never started. Each returned task
     * is cancelled, which through its overridden cancel calls onFailed. The cast holds because
     * every task this class submits is a FutureTask. After this call the executor rejects new
     * work.
     */
    private void shutdownExecutor(ThreadPoolExecutor executor) {
        List<Runnable> unfinishedTasks = executor.shutdownNow();

        if (unfinishedTasks != null) {
            for (Runnable r : unfinishedTasks) {
                ((FutureTask<?>) r).cancel(true);
            }

            unfinishedTasks.clear();
        }
    }

    /**
     * Turns each byte into two hexadecimal digits and uppercases the result. Example: byte -1
     * becomes 255, which gives "ff" and then "FF", while byte 5 gives "05".
     */
    public static void bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255.
            if (digital < 0) {
                digital += 256;
            }
            // Values below 16 have a single hex digit, so a leading zero keeps every byte at two
            // characters.
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        String keyCode = md5str.toString().toUpperCase();
    }

    /**
     * 上传一段数据，请求头中附带 x-feinno-action
     */
    private String[] uploadChunkWithAction(String url, String id, String ssic, String agentID, String agentVer, String mimeType, long offset, byte[] bytes, UploadCallback callback, long fileSize) {

        String[] result = null;

        bytesToHex(bytes);

        if (bytes == null) {

            return result;
        }

        final HttpRequest2 httpRequest = new HttpRequest2(url, HttpRequest2.METHOD_POST);

        httpRequest.addHeader("Content-Type", mimeType);
        httpRequest.addHeader("Cookie", "ssic=" + ssic);

        String action = "Action-Upload";
        // The header value is Md5Util.md5 of a fixed text, so it is the same on every call.
        String fianlAction = Md5Util.md5(action);
        httpRequest.addHeader("x-feinno-action", fianlAction);

        httpRequest.addHeader("x-feinno-agent", agentID + " " + agentVer);
        // The range end is offset plus length, matching uploadChunk.
        httpRequest.addHeader("x-feinno-range", "bytes=" + offset + "-" + (offset + bytes.length));


        httpRequest.setBody(bytes);
        httpRequest.setConnectTimeout(6000);
        httpRequest.setReadTimeout(60 * 1000);

        HttpResponse2 response = callback.execute(httpRequest);
        if (response == null || 200 != response.getResponseCode()) {
            return result;
        }

        byte[] body = response.getBody();
        if (body == null) {
            return result;
        }

        String status = null;

        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // With debug logging enabled, the raw reply is logged, decoded with the platform
            // default charset.
            if (DebugLog.enabled)
                DebugLog.log(tag, "response.getBytes()转换的字符：" + new String(body));
            parser.setInput(new ByteArrayInputStream(body, 0, body.length), "UTF-8");

            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if ("results".equals(tagName)) {
                            status = parser.getAttributeValue(null, "status");
                        } else if ("file".equals(tagName) && RegexUtil.isNumeric(status) && (1 == Integer.parseInt(status) || 4007 == Integer.parseInt(status))) {
                            result = new String[2];
                            result[0] = parser.getAttributeValue(null, "url") + "?id=" + parser.getAttributeValue(null, "id");
                            result[1] = parser.getAttributeValue(null, "next");
                        }
                        break;
                }

                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same existence check and chunk loop as uploadForGroup, except that the first 6 bytes of the
     * file are not sent, the reported size is 6 less, and every chunk URL also carries a range and
     * type=audio. Chunks go through uploadChunkWithAction.
     */
    public void uploadAudioForGroup(String url, String uploadUrl, String agentID, String agentVer, File file, String ssic, UploadCallback callback) {
        if (url == null || uploadUrl == null || agentID == null || agentVer == null || file == null || (file != null && !file.exists()) || ssic == null) {
            callback.onFailed();
            return;
        }

        final String url0 = url;
        final String uploadUrl0 = uploadUrl;
        final String agentID0 = agentID;
        final String agentVer0 = agentVer;
        final File file0 = file;
        final String ssic0 = ssic;
        final UploadCallback callback0 = callback;

        FutureTask<Void> ftTask = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception { // doInBackground
                return uploadAudioTask();
            }

            public Void uploadAudioTask() throws Exception {
                // The id comes from Md5Util.fileMd5 over file0 as given.
                final String id = Md5Util.fileMd5(file0);
                // The size the server is told excludes the 6 leading bytes that are never sent.
                final long size = file0.length() - 6;
                // The extension is used here for both the file id's
                // extension and the MIME type.
                final String extension = FileUtils.getExtension(file0.getName());
                final String extension0 = TextUtils.isEmpty(extension) ? extension : extension.toLowerCase();

                // When the server already knows this id and extension, its URL is reported through
                // onFinished and no chunk is sent.
                String downloadUrl = fetchFileUrl(url0, ssic0, agentID0, agentVer0, id, extension0, callback0);

                if (TextUtils.isEmpty(downloadUrl)) {
                    long offset = 0;
                    // The MIME type becomes the Content-Type of each chunk.
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension0);

                    // The loop compares the offset with the full file length, including the 6
                    // skipped bytes.
                    while (offset < file0.length()) {
                        // Trace for a 1006-byte file: 0 + 32768 exceeds 1006, so end = 0 + 1006 -
                        // 0 - 1 = 1005. The read then starts at 6 and ends at 1005, and the URL
                        // range is 0-999.
                        long end = offset + ((offset + 32768L) <= file0.length() ? 32768L : file0.length() - offset - 1);
                        // 文件开头的6个字节不上传
                        byte[] bytes = FileUtils.readBytes(file0, offset + 6, end);

                        // Example URL for that trace:
                        // uploadUrl?id=X&filesize=1000&range=0-999&type=audio.
                        String[] result = uploadChunkWithAction(uploadUrl0 + "?id=" + id + "&filesize=" + size + "&range=" + offset + "-" + (end - 6) + "&type=audio", id, ssic0, agentID0, agentVer0, mimeType, offset, bytes, callback0, size);
                        if (result == null || result.length != 2) {
                            //上传失败
                            callback0.onFailed();
                            return null;
                        }

                        String next = result[1]; //获得下一次偏移的位置
                        if ("fin".equals(next)) {// 如果上传完成 fin 就结束上传并返回downloadUrl
                            callback0.onFinished(result[0]);
                            return null;
                        }

                        // A numeric next value becomes the new offset; anything else repeats the
                        // same range.
                        if (RegexUtil.isNumeric(next)) {
                            offset = Long.parseLong(next);
                            callback0.onProgress(offset, file0.length());
                        }
                    }
                } else {
                    callback0.onFinished(downloadUrl);
                    return null;
                }
                return null;
            }
        }) { // onPostExecute
            @Override
            protected void done() {
                try {
                    get();
                } catch (InterruptedException ie) {
                    if (DebugLog.enabled)
                        DebugLog.error(tag, "uploadForGroup.FutureTask.done.InterruptedException : " + ie.getCause() + " " + ie.getMessage());
                    callback0.onFailed();
                } catch (ExecutionException ee) {
                    if (DebugLog.enabled)
                        DebugLog.error(tag, "uploadForGroup.FutureTask.done.ExecutionException : " + ee.getCause() + " " + ee.getMessage());
                    callback0.onFailed();
                } catch (CancellationException ce) {
                    if (DebugLog.enabled)
                        DebugLog.error(tag, "uploadForGroup.FutureTask.done.CancellationException : " + ce.getCause() + " " + ce.getMessage());
                    callback0.onFailed();
                }
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                callback0.onFailed();
                return super.cancel(mayInterruptIfRunning);
            }

            @Override
            public int hashCode() {
                return file0.hashCode();
            }

            @Override
            public boolean equals(Object o) {

                if (o == null) {

                    return false;
                }

                return hashCode() == o.hashCode();
            }
        };

        uploadExecutor.execute(ftTask);
    }


    /**
     * Like downloadForGroup, but it uses 102400-byte ranges and an action header, and it appends
     * the range to the URL with '&'. The given url must therefore already contain a query string.
     */
    public void downloadAudio(String url, long size, String name, String ssic, String agentID, String agentVer, final DownloadCallback callback) {
        if (url == null || !(size > 0) || ssic == null || agentID == null || agentVer == null) {
            callback.onFailed();
            return;
        }

        final String url0 = url;
        final long size0 = size;
        final String name0 = name;
        final String ssic0 = ssic;
        final String agentID0 = agentID;
        final String agentVer0 = agentVer;
        final DownloadCallback callback0 = callback;

        FutureTask<Void> ftTask = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception { // doInBackground
                return downloadAudioTask();
            }

            public Void downloadAudioTask() throws Exception {
                String extension = FileUtils.getExtension(name0);
                String mimeType = TextUtils.isEmpty(extension) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

                long begin = 0;
                // Same exclusive-end stepping as downloadForGroup, in 102400-byte steps: a size of
                // 250000 gives 0-102400, 102400-204800 and 204800-250000.
                long end = size0 < 102400L ? size0 : 102400L;

                while (begin < end && begin < size0 && end <= size0) {

                    // Example: url U?id=X with begin 0 and end 102400 requests
                    // U?id=X&range=0-102400&type=audio.
                    final HttpRequest2 httpRequest = new HttpRequest2(url0 + "&range=" + begin + "-" + end + "&type=audio", HttpRequest2.METHOD_GET);
                    httpRequest.addHeader("Cookie", "ssic=" + ssic0);
                    String action = "Action-Download";
                    // Md5Util.md5 of a fixed text, so the header value is the same for every
                    // request.
                    String fianlAction = Md5Util.md5(action);
                    httpRequest.addHeader("x-feinno-action", fianlAction);
                    httpRequest.addHeader("x-feinno-agent", agentID0 + " " + agentVer0);
                    httpRequest.addHeader("x-feinno-range", "bytes=" + (begin) + "-" + end);
                    httpRequest.setConnectTimeout(6000);
                    httpRequest.setReadTimeout(60 * 1000);

                    HttpResponse2 response = callback0.execute(httpRequest);
                    if (response != null && 200 == response.getResponseCode()) {

                        byte[] body = response.getBody();
                        if (body == null) {

                            callback0.onFailed();
                            break;
                        }

                        // Each body is run through bytesToHex before it is passed to onChunk.
                        bytesToHex(body);

                        callback0.onChunk(mimeType, name0, body, begin);

                        // The next range starts at the old end and is capped at the size.
                        begin = end;
                        end = begin + 102400L <= size0 ? (begin + 102400L) : size0;

                        callback0.onProgress(begin, size0);

                    } else if (response != null && 250 == response.getResponseCode()) {

                        // A 250 reply is parsed for its <results> status: 2001 means onNotFound,
                        // and any status ends the loop.
                        byte[] body = response.getBody();
                        if (body == null) {

                            callback0.onFailed();
                            break;
                        }

                        String status = null;

                        try {
                            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                            parser.setInput(new ByteArrayInputStream(body, 0, body.length), "UTF-8");

                            int type = parser.getEventType();
                            while (type != XmlPullParser.END_DOCUMENT) {
                                switch (type) {
                                    case XmlPullParser.START_TAG:
                                        if ("results".equals(parser.getName())) {
                                            status = parser.getAttributeValue(null, "status");
                                        }
                                        break;
                                }

                                type = parser.next();
                            }
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (RegexUtil.isNumeric(status) && 2001 == Integer.parseInt(status)) {
                            callback0.onNotFound();
                        }
                        break;

                    } else {

                        // A null response, or any status other than 200 or 250, ends the download
                        // with onFailed.
                        callback0.onFailed();
                        break;
                    }
                }
                return null;
            }
        }) {
            @Override
            protected void done() {
                try {
                    get();
                } catch (InterruptedException ie) {
                    if (DebugLog.enabled)
                        DebugLog.error(tag, "downloadForGroup.FutureTask.done.InterruptedException : " + ie.getCause() + " " + ie.getMessage());
                    callback0.onFailed();
                } catch (ExecutionException ee) {
                    if (DebugLog.enabled)
                        DebugLog.error(tag, "downloadForGroup.FutureTask.done.ExecutionException : " + ee.getCause() + " " + ee.getMessage());
                    callback0.onFailed();
                } catch (CancellationException ce) {
                    if (DebugLog.enabled)
                        DebugLog.error(tag, "downloadForGroup.FutureTask.done.CancellationException : " + ce.getCause() + " " + ce.getMessage());
                    callback0.onFailed();
                }
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                callback0.onFailed();
                return super.cancel(mayInterruptIfRunning);
            }

            @Override
            public int hashCode() {

                return url0.hashCode();
            }

            @Override
            public boolean equals(Object o) {

                if (o == null) {

                    return false;
                }

                return hashCode() == o.hashCode();
            }
        };

        // Waiting downloads are dropped so that this one runs next.
        if (!downloadExecutor.getQueue().isEmpty()) {

            downloadExecutor.getQueue().clear();
        }

        // 判断该任务是否正在下载
        if (!downloadExecutor.isActive(ftTask)) {

            downloadExecutor.execute(ftTask);
        }
    }

    /**
     * Stops both executors for good. Queued and running transfers are cancelled and report
     * onFailed, and any transfer started later on this instance fails through the rejection
     * handlers.
     */
    public void cancelAll() {
        shutdownExecutor(uploadExecutor);
        shutdownExecutor(downloadExecutor);
    }

    /**
     * Performs the HTTP requests and receives the outcome of an upload. execute is called
     * synchronously on the task's thread and may return null, which the code treats as failure.
     */
    public interface UploadCallback {
        HttpResponse2 execute(HttpRequest2 request);

        /**
         * progress is the server-confirmed offset, or the full length at the end; size is the full
         * file length.
         */
        void onProgress(long progress, long size);

        /**
         * Receives the file URL reported by the server.
         */
        void onFinished(String url);

        void onFailed();
    }

    /**
     * Performs the HTTP requests and receives the downloaded data. execute runs synchronously on
     * the download thread, once per range.
     */
    public interface DownloadCallback {
        HttpResponse2 execute(HttpRequest2 request);

        void onProgress(long progress, long size);

        /**
         * begin is the offset of bytes within the whole file; contentType and filename may be
         * null.
         */
        void onChunk(String contentType, String filename, byte[] bytes, long begin);

        /**
         * Called on a 404 in download(), or on status 2001 in a 250 reply in the group and audio
         * downloads.
         */
        void onNotFound();

        void onFailed();
    }
}
