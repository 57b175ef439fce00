/*
 * Sends one HTTP request through HttpURLConnection and wraps the status code, headers and body in
 * an HttpResponse2. Each send method takes an HttpRequest2 and follows the same steps: build a
 * URL, open a plain, proxied or HTTPS connection, apply timeouts, method and headers, write a POST
 * body, then read the response. Client-wide settings (Accept-Charset, Accept-Language, default
 * timeouts) are instance fields that apply to every later request. The request's canRetry flag
 * decides the ending: when false, the body is read into a byte array and everything is closed;
 * when true, the open stream goes back to the caller and nothing is closed.
 */
package cn.com.bellarex.http;

import android.text.TextUtils;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class HttpClient2 {
    private final String TAG = "HttpClient";

    private static final Proxy proxy;

    static {
        // Built once when the class loads and shared by all instances; only plain http requests
        // sent with isAsync true go through this fixed HTTP proxy on port 80.
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
    }

    /**
     * Used to split the multi-line debug log entries for request and response headers.
     */
    private final String lineSeparator = System.getProperties().getProperty("line.separator");

    private String acceptLanguage;
    private String acceptCharset;

    /**
     * Chunk size for draining a response stream: each read copies at most 8192 bytes into the
     * output buffer.
     */
    private int bufferSize = 1024 * 8;

    /**
     * Connect timeout in milliseconds
     */
    private int connectTimeout = 10000;

    /**
     * Read timeout in milliseconds
     */
    private int readTimeout = 60000;

    public void setAcceptLanguage(String acceptLanguage) {
        this.acceptLanguage = acceptLanguage;
    }

    public void setAcceptCharset(String acceptCharset) {
        this.acceptCharset = acceptCharset;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public HttpClient2() {
        // Sets a JVM-wide system property on every construction, so it affects every
        // HttpURLConnection in the process and not just this client's.
        System.setProperty("http.keepAlive", "false");
    }

    /**
     * Returns null when there is no "://", and then sendRequest returns null without sending; a
     * URL with no "/" after the host gets an empty path, and a non-numeric port throws
     * NumberFormatException.
     */
    private URL parseUrl(String url) {
        URL ret = null;
        url = url.trim();
        int index = url.indexOf("://");
        if (index != -1) {
            String protocol = url.substring(0, index);
            String other = url.substring(index + 3);

            int slashIndex = other.indexOf("/");
            if (slashIndex == -1) {
                slashIndex = other.length();
            }
            String domain = other.substring(0, slashIndex);
            String file = other.substring(slashIndex);

            String host = null;
            int port = -1;

            // Splits at the first ":" in the host part, so "h:8080" gives host "h" and port 8080;
            // with no colon the port stays -1 and URL uses the protocol's default port.
            index = domain.indexOf(":");
            if (index == -1) {
                host = domain;
                port = -1;
            } else {
                host = domain.substring(0, index);
                String portStr = domain.substring(index + 1);
                port = Integer.parseInt(portStr);
            }

            try {
                // Fails for a protocol with no URL handler, for example; the error is only logged
                // and ret stays null.
                ret = new URL(protocol, host, port, file);
            } catch (MalformedURLException e) {
                DebugLog.error(TAG, e.toString());
            }
        }
        return ret;
    }

    private HttpURLConnection openConnection(URL url, boolean isAsync) throws IOException {
        HttpURLConnection conn;
        // The scheme is compared in lower case, so "HTTP" and "http" match alike; https never uses
        // the proxy, whatever isAsync is, and http with isAsync false falls to the plain branch.
        if("http".equals(url.getProtocol().toLowerCase()) && isAsync){
            conn = (HttpURLConnection) url.openConnection(proxy);
            conn.setRequestProperty("Accept", "*/*");
        } else if("https".equals(url.getProtocol().toLowerCase())){
            // Installs a fresh default SSL socket factory before the connection is opened, so the
            // new HttpsURLConnection picks it up.
            setupSslContext();
            HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
            httpsConn.setHostnameVerifier(hostnameVerifier);
            conn = httpsConn;
        }else{
            conn = (HttpURLConnection) url.openConnection();
        }
        return conn;
    }

    /**
     * Returns null without touching the network when parseUrl cannot find "://"; otherwise returns
     * a response whose body is filled only for codes below 400 with canRetry false.
     */
    public HttpResponse2 sendRequest(HttpRequest2 httpRequest, boolean isAsync) throws IOException {
        HttpURLConnection conn = null;
        InputStream rin = null;
        ByteArrayOutputStream rout = null;
        OutputStream out = null;
        try {
            URL url = parseUrl(httpRequest.getUrl());
            if (url != null) {
                conn = openConnection(url, isAsync);

                // A request value of 0 means the client default: with a read timeout of 0 on the
                // request, the connection gets this client's readTimeout, 60000 ms unless
                // setReadTimeout changed it.
                conn.setConnectTimeout(httpRequest.getConnectTimeout() == 0 ? connectTimeout
						: httpRequest.getConnectTimeout());
                conn.setReadTimeout(httpRequest.getReadTimeout() == 0 ? readTimeout
                        : httpRequest.getReadTimeout());
                conn.setRequestMethod(httpRequest.getRequestMethod());
                conn.setDoInput(true);

                byte[] b = null;
                // The method is read back from the connection after setRequestMethod, and only
                // POST sends a body; a GET built with a body leaves b null and the body is never
                // written.
                if(HttpRequest2.METHOD_POST.equals(conn.getRequestMethod())){
                    conn.setDoOutput(true);
                    b = httpRequest.getBody();
                    // An empty but non-null array gets no Content-Length here, yet b is still
                    // non-null, so the output stream is opened below and zero bytes are written.
                    if(b != null && b.length > 0){
                        conn.setRequestProperty("Content-Length", String.valueOf(b.length));

                    }
                }

                // Accept-Charset: GBK, ISO-8859-1;q=0.8, UTF-8;q=0.8
                if(!TextUtils.isEmpty(acceptCharset)){
                    conn.setRequestProperty("Accept-Charset", acceptCharset);
                }

                // Accept-Language: zh-cn, zh;q=0.5
                if(!TextUtils.isEmpty(acceptLanguage)){
                    conn.setRequestProperty("Accept-Language", acceptLanguage);
                }

                // Applied after the Accept-Charset and Accept-Language headers, and
                // setRequestProperty replaces an existing value, so a request header with the same
                // name wins over the client-wide one.
                Map<String, String> headers = httpRequest.getHeaders();
                if(headers != null && !headers.isEmpty()){
                    for(Map.Entry<String, String> entry : headers.entrySet()){
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                // Runs before the output stream is opened because getRequestProperties may only be
                // called before the connection is made.
                if(DebugLog.enabled){
                    StringBuffer buff = new StringBuffer();
                    buff.append("send.url = ").append(conn.getURL().toString())
                        .append(", requestMethod = ").append(conn.getRequestMethod())
                        .append(", connectTimeout = ").append(conn.getConnectTimeout())
                        .append(", readTimeout = ").append(conn.getReadTimeout());

                    Map<String, List<String>> rHeaders = conn.getRequestProperties();
                    if(!rHeaders.isEmpty()){
                        buff.append(lineSeparator);
                    }

                    for(Map.Entry<String, List<String>> entry : rHeaders.entrySet()){
                        buff.append("    ");
                        if(entry.getKey() != null){
                            buff.append(entry.getKey()).append(": ");
                        }
                        for(String value : entry.getValue()){
                            buff.append(value);
                        }
                        buff.append(lineSeparator);
                    }

                    if(b != null){
                        buff.append(lineSeparator);
                        // The logged body is decoded with acceptCharset when one is set; an
                        // unknown charset name throws UnsupportedEncodingException, which leaves
                        // sendRequest before the body is sent.
                        String entity = FileUtils.formatSize(b.length) + ", bytes = "
                                + (TextUtils.isEmpty(acceptCharset)
                                ? new String(b) : new String(b, acceptCharset));
                        buff.append("bytes.length = ").append(entity);
                    }
                    DebugLog.log(TAG, buff.toString());
                    buff.setLength(0);
                }

                // Opening the output stream makes the connection, so all request properties must
                // already be set by this point.
                if(b != null){
                    out = conn.getOutputStream();
                    out.write(b);
                    out.flush();
                }

                HttpResponse2 httpResponse = new HttpResponse2();
                // Sends the request if it has not gone out yet and blocks until the status line
                // arrives or the read timeout expires.
                int responseCode = conn.getResponseCode();
                httpResponse.setResponseCode(responseCode);
                byte[] rb = null;
                // For 400 and above the body and input stream stay null and only the code and
                // headers are returned, since getInputStream throws for error codes.
                if(HttpURLConnection.HTTP_BAD_REQUEST <= responseCode){
                    // error response: the body is not read
                } else {
                    // normal stream
                    rin = conn.getInputStream();

                    // With canRetry false the whole body is buffered here; with canRetry true the
                    // live stream is handed to the response and the finally block leaves it and
                    // the connection open for the caller.
                    if(!httpRequest.isCanRetry()){
                        rout = new ByteArrayOutputStream();
                        int i;
                        // Reuses b as the read buffer; the request body it held has already been
                        // written and logged.
                        b = new byte[bufferSize];
                        while ((i = rin.read(b, 0, bufferSize)) != -1){
                            rout.write(b, 0, i);
                        }
                        rout.flush();
                        rb = rout.toByteArray();
                        httpResponse.setBody(rb);
                    } else {
                        httpResponse.setInputStream(rin);
                    }
                }

                // For HttpURLConnection the status line appears under a null key, which is why the
                // log loops below check for a null key.
                Map<String, List<String>> responseHeaders = conn.getHeaderFields();
                if(DebugLog.enabled){
                    StringBuffer buff = new StringBuffer();
                    buff.append("send.responseCode = ").append(responseCode)
                        .append(", url = ").append(conn.getURL().toString());
                    if(!responseHeaders.isEmpty()){
                        buff.append(lineSeparator);
                    }

                    for(Map.Entry<String, List<String>> entry : responseHeaders.entrySet()){
                        buff.append("    ");
                        if(entry.getKey() != null){
                            buff.append(entry.getKey()).append(": ");
                        }
                        for(String value : entry.getValue()){
                            buff.append(value);
                        }
                        buff.append(lineSeparator);
                    }

                    if(rb != null){
                        buff.append(lineSeparator);
                        // The response body is decoded with the platform default charset, whatever
                        // acceptCharset is.
                        String result = FileUtils.formatSize(rb.length) + ", result = " + new String(rb);
                        buff.append("result.length = " + result);
                    }
                    DebugLog.log(TAG, buff.toString());
                    buff.setLength(0);
                }

                httpResponse.setHeaders(responseHeaders);

                return httpResponse;
            }

            // Reached only when parseUrl returned null.
            return null;
        } finally {
            // Cleanup runs only for canRetry false, on both normal return and exception; with
            // canRetry true nothing is closed here.
            if(!httpRequest.isCanRetry()){
                if(out != null){
                    out.close();
                }
                if(rout != null){
                    rout.close();
                }
                if(rin != null){
                    rin.close();
                }
                if(conn != null){
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Follows the same steps as sendRequest with three differences: toUrl throws instead of
     * returning null, http never goes through the proxy or gets the Accept header, and a non-text
     * response body is masked in the debug log.
     */
    public HttpResponse2 sendRequestDirect(HttpRequest2 httpRequest) throws IOException {
        HttpURLConnection conn = null;
        InputStream rin = null;
        ByteArrayOutputStream rout = null;
        OutputStream out = null;
        try {
            // toUrl either returns a URL or throws MalformedURLException, so url is never null
            // here.
            URL url = toUrl(httpRequest.getUrl());
            if("https".equals(url.getProtocol().toLowerCase())){
                setupSslContext();
                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                httpsConn.setHostnameVerifier(hostnameVerifier);
                conn = httpsConn;
            }else{
                conn = (HttpURLConnection) url.openConnection();
            }

            conn.setConnectTimeout(httpRequest.getConnectTimeout() == 0 ? connectTimeout
					: httpRequest.getConnectTimeout());
            conn.setReadTimeout(httpRequest.getReadTimeout() == 0 ? readTimeout
                    : httpRequest.getReadTimeout());
            conn.setRequestMethod(httpRequest.getRequestMethod());
            conn.setDoInput(true);

            byte[] b = null;
            if(HttpRequest2.METHOD_POST.equals(conn.getRequestMethod())){
                conn.setDoOutput(true);
                b = httpRequest.getBody();
                if(b != null && b.length > 0){
                    conn.setRequestProperty("Content-Length", String.valueOf(b.length));

                }
            }

            // Accept-Charset: GBK, ISO-8859-1;q=0.8, UTF-8;q=0.8
            if(!TextUtils.isEmpty(acceptCharset)){
                conn.setRequestProperty("Accept-Charset", acceptCharset);
            }

            // Accept-Language: zh-cn, zh;q=0.5
            if(!TextUtils.isEmpty(acceptLanguage)){
                conn.setRequestProperty("Accept-Language", acceptLanguage);
            }

            Map<String, String> headers = httpRequest.getHeaders();
            if(headers != null && !headers.isEmpty()){
                for(Map.Entry<String, String> entry : headers.entrySet()){
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if(DebugLog.enabled){
                StringBuffer buff = new StringBuffer();
                buff.append("send.url = ").append(conn.getURL().toString())
                    .append(", requestMethod = ").append(conn.getRequestMethod())
                    .append(", connectTimeout = ").append(conn.getConnectTimeout())
                    .append(", readTimeout = ").append(conn.getReadTimeout());

                Map<String, List<String>> rHeaders = conn.getRequestProperties();
                if(!rHeaders.isEmpty()){
                    buff.append(lineSeparator);
                }

                for(Map.Entry<String, List<String>> entry : rHeaders.entrySet()){
                    buff.append("    ");
                    if(entry.getKey() != null){
                        buff.append(entry.getKey()).append(": ");
                    }
                    for(String value : entry.getValue()){
                        buff.append(value);
                    }
                    buff.append(lineSeparator);
                }

                if(b != null){
                    buff.append(lineSeparator);
                    String entity = FileUtils.formatSize(b.length) + ", bytes = "
                            + (TextUtils.isEmpty(acceptCharset)
                            ? new String(b) : new String(b, acceptCharset));
                    buff.append("bytes.length = ").append(entity);
                }
                DebugLog.log(TAG, buff.toString());
                buff.setLength(0);
            }

            if(b != null){
                out = conn.getOutputStream();
                out.write(b);
                out.flush();
            }

            HttpResponse2 httpResponse = new HttpResponse2();
            int responseCode = conn.getResponseCode();
            httpResponse.setResponseCode(responseCode);
            byte[] rb = null;
            // Same rule as in sendRequest: an error status returns only the code and headers.
            if(HttpURLConnection.HTTP_BAD_REQUEST <= responseCode){
                // error response: the body is not read
            } else {
                // normal stream
                rin = conn.getInputStream();

                // canRetry true hands the unread stream to the caller and skips the close steps in
                // the finally block.
                if(!httpRequest.isCanRetry()){
                    rout = new ByteArrayOutputStream();
                    int i;
                    b = new byte[bufferSize];
                    while ((i = rin.read(b, 0, bufferSize)) != -1){
                        rout.write(b, 0, i);
                    }
                    rout.flush();
                    rb = rout.toByteArray();
                    httpResponse.setBody(rb);
                } else {
                    httpResponse.setInputStream(rin);
                }
            }

            Map<String, List<String>> responseHeaders = conn.getHeaderFields();
            if(DebugLog.enabled){
                StringBuffer buff = new StringBuffer();
                buff.append("send.responseCode = ").append(responseCode)
                    .append(", url = ").append(conn.getURL().toString());
                if(!responseHeaders.isEmpty()){
                    buff.append(lineSeparator);
                }

                for(Map.Entry<String, List<String>> entry : responseHeaders.entrySet()){
                    buff.append("    ");
                    if(entry.getKey() != null){
                        buff.append(entry.getKey()).append(": ");
                    }
                    for(String value : entry.getValue()){
                        buff.append(value);
                    }
                    buff.append(lineSeparator);
                }

                if(rb != null){
                    buff.append(lineSeparator);
                    String result = new String(rb);
                    // Non-text bodies are not written to the log
                    if(responseHeaders != null && responseHeaders.containsKey("Content-Type")){
                        List<String> contentTypes = responseHeaders.get("Content-Type");
                        for(String contentType : contentTypes){
                            if(!contentType.startsWith("text/") || contentType == null || contentType.length() == 0){
                                result = "[..................]";
                                break;
                            }
                        }
                    }
                    String resultStr = FileUtils.formatSize(rb.length) + ", result = " + result;
                    buff.append("result.length = " + resultStr);
                }
                DebugLog.log(TAG, buff.toString());
                buff.setLength(0);
            }

            httpResponse.setHeaders(responseHeaders);

            return httpResponse;
        } finally {
            if(!httpRequest.isCanRetry()){
                if(out != null){
                    out.close();
                }
                if(rout != null){
                    rout.close();
                }
                if(rin != null){
                    rin.close();
                }
                if(conn != null){
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Builds a URL from scheme, host, port and path when the string has a scheme, and otherwise
     * hands the whole string to new URL, which throws MalformedURLException on failure.
     */
    private URL toUrl(String url) throws MalformedURLException {
        URL ret = null;
        if (url != null) {
            url = url.trim();
            // If there is no "://", sfIs is -1, the slash search starts at index 2, and the check
            // below sends the string to the fallback.
            int sfIs = url.indexOf("://");
            int pfIs = url.indexOf("/", sfIs + 3);
            if (pfIs < 0) {
                pfIs = url.length();
            }

            // sfIs must be above 0, so a string that starts with "://" also goes to the fallback
            // parse.
            if(sfIs > 0 && pfIs > 0){
                String protocol = url.substring(0, sfIs);
                String domain = url.substring(sfIs + 3, pfIs);
                String host = domain;
                int port = -1;

                // Splits at the last ":", and parseInt runs before host is set, so a non-numeric
                // port such as "h:abc" keeps host "h:abc" and port -1.
                if(domain.contains(":")){
                    try {
                        port = Integer.parseInt(domain.substring(domain.lastIndexOf(':') + 1));
                        host = domain.substring(0, domain.lastIndexOf(':'));
                    } catch (NumberFormatException e) {
                    }
                }

                // With no "/" after the host, pfIs is the string length and the path is empty.
                String file = url.substring(pfIs);
                ret = new URL(protocol, host, port, file);
            }
        }

        if(ret == null){
            ret = new URL(url);
        }

        return ret;
    }

    /**
     * Passes each check to the platform default verifier, fetched anew at every call.
     */
    private final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Uses the platform's trusted certificates for HTTPS connections.
     */
    private void setupSslContext() {
        try {
            // A null KeyStore makes the factory use the platform's default trust store.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            TrustManager[] trustManagers = factory.getTrustManagers();

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            // Replaces the process-wide default factory on every HTTPS request, so it also applies
            // to HttpsURLConnection objects opened elsewhere after this call.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            // On failure the connection goes ahead with whatever default factory was already
            // installed; the error is logged only when debug logging is on.
            if(DebugLog.enabled){
                DebugLog.log(TAG, "trustAllHosts.Exception : ", e);
            }
        }
    }
}
