/*
 * Carries the result of one HTTP request: the status code, the response headers, and either a
 * fully read body or an unread input stream. HttpClient2 fills it through the setters after the
 * status code arrives, and callers read it through the getters.
 */
package cn.com.bellarex.http;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class HttpResponse2 {
    /**
     * Stays null for status codes of 400 and above, and when the response is returned as a stream
     * instead.
     */
    private byte[] body;

    private Map<String, List<String>> headers;

    /**
     * Set only when the request's canRetry is true; the stream is then still open.
     */
    private InputStream inputStream;

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * HTTP 响应码
     */
    private int responseCode;

    public HttpResponse2(Map<String, List<String>> headers, int responseCode, byte[] body) {
        super();
        this.headers = headers;
        this.responseCode = responseCode;
        this.body = body;
    }

    public HttpResponse2() {
        super();
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public byte[] getBody() {
        return body;
    }
}
