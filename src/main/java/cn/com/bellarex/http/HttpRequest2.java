/*
 * Holds the settings for one HTTP request: URL, method, optional headers and body, per-request
 * timeouts, a response listener and retry counters. HttpClient2 reads these fields when it sends
 * the request. A timeout of 0 tells the client to use its own default, and the canRetry flag
 * decides whether the client buffers the response body or returns the open stream.
 */
package cn.com.bellarex.http;

import cn.com.bellarex.http.NetworkManager.HttpResponseListener;
import cn.com.bellarex.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest2 {
    /**
     * Public, static and not final; HttpClient2 compares METHOD_POST with equals to decide whether
     * to write the body.
     */
    public static String METHOD_GET = "GET";
    public static String METHOD_POST = "POST";

    public static String ENCODING_UTF8 = "UTF-8";
    public static String ENCODING_GBK = "GBK";
    public static String ENCODING_BIG5 = "BIG5";

    /**
     * 请求的URL
     */
    private String url;

    /**
     * 请求方法 GET 或 POST
     */
    private String requestMethod;

    /**
     * 请求的头信息
     */
    private Map<String, String> headers;

    /**
     * 连接超时时间
     */
    private int connectTimeout;

    /**
     * 读取数据超时时间
     */
    private int readTimeout;

    /**
     * 为 true 时，响应体以未读取的输入流返回，连接不会被关闭
     */
    private boolean canRetry;

    /**
     * Sent only when the method is POST; null means no body.
     */
    private byte[] body;

    /**
     * Listener to the call back
     */
    private HttpResponseListener listener;

    public boolean isCanRetry() {
        return canRetry;
    }

    public HttpRequest2(String url, String requestMethod) {
        super();
        this.url = url;
        this.requestMethod = requestMethod;
    }

    public HttpRequest2(String url, String requestMethod, byte[] body) {
        super();
        this.url = url;
        this.requestMethod = requestMethod;
        this.body = body;
    }

    /**
     * Shows the body as a formatted size, not its bytes, so large or binary bodies stay short in
     * logs.
     */
    @Override
    public String toString(){
        StringBuilder buff = new StringBuilder();
        buff.append("HttpRequest [url=").append(url)
                .append(", requestMethod=").append(requestMethod)
                .append(", headers=").append(headers)
                .append(", connectTimeout=").append(connectTimeout)
                .append(", readTimeout=").append(readTimeout)
                .append(", isCanRetry=").append(hasRetriesLeft())
                .append(", body=").append(FileUtils.formatSize(body == null ? 0L : body.length))
                .append(", onHttpResponse=").append(listener)
                .append("]");
        return buff.toString();
    }

    public HttpRequest2(String url, String requestMethod, HttpResponseListener listener) {
        super();
        this.url = url;
        this.requestMethod = requestMethod;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * A null key is ignored; the map is created on the first non-null key, a repeated key replaces
     * the earlier value, and a null value is stored as given.
     */
    public void addHeader(String key, String value) {
        if(key != null){
            if(headers == null){
                headers = new HashMap<String, String>();
            }
            headers.put(key, value);
        }
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setListener(HttpResponseListener listener) {
        this.listener = listener;
    }

    public HttpResponseListener getListener() {
        return this.listener;
    }

    /**
     * Stays 0 unless set, and 0 makes HttpClient2 use its own connect timeout.
     */
    public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
    	this.readTimeout = readTimeout;
	}

	/**
	 * Both counters start at 0, so hasRetriesLeft is false until setMaxRetries gets a positive
	 * value; with maxRetries 2 it is true at counts 0 and 1 and false after two increments.
	 */
	private int retryCount;
    private int maxRetries;

    public void setMaxRetries(int maxRetries){
        this.maxRetries = maxRetries;
    }

    public void incrementRetryCount(){
        this.retryCount++;
    }

    public boolean hasRetriesLeft(){
        boolean retriesLeft = retryCount < maxRetries;
        return retriesLeft;
    }
}
