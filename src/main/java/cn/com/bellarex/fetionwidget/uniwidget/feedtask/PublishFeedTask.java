/*
 * Posts the user's message as a new feed entry in the background and reports the result through
 * the caller's Handler. It gets the token the same way as the feed fetch, but decompresses the
 * token response with GzipDecompressingEntity and reads it with EntityUtils. sendFeed sends
 * message 1 when the status is not 200, and message 0 after reading a successful body. When the
 * post throws an I/O error or a 200 response has no entity, no message is sent. The handler must
 * handle that case too.
 */
package cn.com.bellarex.fetionwidget.uniwidget.feedtask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import cn.com.bellarex.fetionwidget.uniwidget.net.HttpClientManager;
import cn.com.bellarex.store.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.util.EntityUtils;

public class PublishFeedTask extends AsyncTask<Void, Void, Void> {

	private String oauthToken = "";
	private String tokenSecret = "";
	private HttpClientManager client = HttpClientManager.getInstance();
	private Context context = null;
	private Handler handler = null;
	private String message = "";
	public PublishFeedTask(Context con, String msg, Handler h){
		
		Log.e("aaron", "PublishFeedTask init ...");
		
		context = con;
		message = msg;
		handler = h;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		Log.e("aaron", "doInBackground ...");
		
		try {
			oauthToken = Config.GlobalConfig.getString2("uni_oauth_token","");
			tokenSecret = Config.GlobalConfig.getString2("uni_oauth_token_secret","");
			if(oauthToken.isEmpty() || tokenSecret.isEmpty()){
				HttpResponse response = client.getClient().execute(client.accessTokenRequest());
				if(response.getStatusLine().getStatusCode() != 200){
					Log.e("aaron", "response.Code ..." + response.getStatusLine().getStatusCode());
				}
				else{
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						// This reads the whole decompressed token response as one string, then
						// cuts the token and secret at the same 12- and 20-character offsets as
						// the feed fetch.
						String result = EntityUtils.toString(new GzipDecompressingEntity(entity));
						Log.e("aaron", "oauth token response received");
						
						oauthToken = result.substring(result.indexOf("oauth_token=") + 12, result.indexOf("&oauth_token_secret="));
						tokenSecret = result.substring(result.indexOf("&oauth_token_secret=")+20, result.indexOf("&userid"));
						
						Config.GlobalConfig.putString2("uni_oauth_token", oauthToken);
						Config.GlobalConfig.putString2("uni_oauth_token_secret", tokenSecret);
						
						Log.e("aaron", "oauth_token : ***");
						Log.e("aaron", "oauth_token_secret : ***");
					}
				}				
			}
			// The post is sent even when getting the token failed, using whatever values are set,
			// which may be empty.
			sendFeed();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void sendFeed(){
			
			try {
				HttpResponse response = client.getClient().execute(client.buildFeedPost(message, oauthToken, tokenSecret));
				Log.e("aaron","response.Code ..." + response.getStatusLine().getStatusCode());
				if(response.getStatusLine().getStatusCode() != 200){
					// A what value of 1 tells the handler the post was rejected. The response body
					// is not read.
					handler.sendEmptyMessage(1);
				}
				else{
					HttpEntity entity = response.getEntity();
					if(entity != null){
						StringBuilder sb = new StringBuilder();
						BufferedReader br = new BufferedReader(new InputStreamReader(new GZIPInputStream(entity.getContent()), "utf-8"));
						String line = br.readLine();
						while (line != null) {
							sb.append(line);
							line = br.readLine();
						}
						br.close();
						Log.e("aaron", sb.toString());

						// A what value of 0 is sent only after the whole gzip body has been read.
						// The body is logged and not parsed.
						handler.sendEmptyMessage(0);
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
}
