/*
 * Fetches one page of the online wallpaper list off the main thread and reports it as a broadcast.
 * doInBackground builds the URL from the configured server and the constructor's path, sends the
 * page number, and returns the body or null. onPostExecute runs on the main thread and always
 * broadcasts, turning null into the error bytes, so a receiver hears back exactly once per run.
 * Only the application context is kept, so the task holds no activity.
 */
package cn.com.bellarex.theme.update.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.com.bellarex.store.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the wallpaper server for one page of the online wallpaper list and broadcasts the reply
 * body (action "cn.com.bellarex.theme.update.network.refresh_onlinewallpaerui", byte[] "data"),
 * or the UTF-8 bytes of "出错了" when the request fails. The server is the "wallpaper-url" setting
 * (Config.GlobalConfig, e.g. "http://host:port"), to which the path is appended; the page number
 * goes as the form field "page" of a POST (execute("post")) or the query of a GET.
 */
public class WallpaperRequestTask extends AsyncTask<String, Void, byte[]> {

	public static final String ACTION_REFRESH = "cn.com.bellarex.theme.update.network.refresh_onlinewallpaerui";
	private static final String ERROR = "出错了";

	private final String path;
	private final Context context;
	private final int page;

	public WallpaperRequestTask(String path, Context context, int page) {
		this.path = path;
		this.context = context.getApplicationContext();
		this.page = page;
	}

	@Override
	protected byte[] doInBackground(String... params) {
		// An empty or missing server setting ends the run with null, which becomes the error
		// broadcast.
		String base = Config.GlobalConfig.getString2("wallpaper-url", "");
		if (TextUtils.isEmpty(base)) {
			return null;
		}
		// No argument, or any argument other than "post", means GET.
		boolean post = params.length > 0 && "post".equalsIgnoreCase(params[0]);
		String form = "page=" + page;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(base.replaceAll("/+$", "") + path + (post ? "" : "?" + form));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			// Any status other than 200 counts as a failure and gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(byte[] result) {
		Intent intent = new Intent(ACTION_REFRESH);
		intent.putExtra("data", result != null ? result : ERROR.getBytes(StandardCharsets.UTF_8));
		context.sendBroadcast(intent);
	}
}
