/*
 * Runs blocking HTTP GETs with Apache's DefaultHttpClient, keeping the latest request's client in
 * a static field so that closeClient can shut its connection manager down.
 */
package cn.com.bellarex.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP get辅助器
 */
public class HttpHelper {

    private static HttpClient httpClient = null;

    public static void closeClient() {
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }

    public static HttpResponse executeGet(String url) throws ClientProtocolException, IOException {
        // Each call builds a fresh client and replaces the stored one.
        httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);
        return httpClient.execute(request);
    }
}
