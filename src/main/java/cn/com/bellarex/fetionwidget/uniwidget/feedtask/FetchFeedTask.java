/*
 * Fetches the feed list from the remote service in the background and saves it locally.
 * doInBackground reuses the OAuth token and secret saved in Config. If either is empty, it
 * requests new ones, cuts them out of the gzip-compressed response and saves them. requestFeeds
 * then asks for the feeds with those values, parseFeeds turns the JSON into FeedItems, and
 * FeedStore stores them and notifies the widget. Protocol and I/O errors are printed and end the
 * task with nothing saved.
 */
package cn.com.bellarex.fetionwidget.uniwidget.feedtask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.com.bellarex.fetionwidget.uniwidget.FeedItem;
import cn.com.bellarex.fetionwidget.uniwidget.feedstore.FeedStore;
import cn.com.bellarex.fetionwidget.uniwidget.net.HttpClientManager;
import cn.com.bellarex.store.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchFeedTask extends AsyncTask<Void, Void, Void> {

	private String oauthToken = "";
	private String tokenSecret ="";
	private HttpClientManager client = HttpClientManager.getInstance();
	private Context context;
	
	public FetchFeedTask(Context con){
		
		Log.e("aaron", "GetFeedTask init ...");
		
		context = con;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		Log.e("aaron", "doInBackground ...");
		
		try {
			oauthToken = Config.GlobalConfig.getString2("uni_oauth_token","");
			tokenSecret = Config.GlobalConfig.getString2("uni_oauth_token_secret","");
			
			// If the token request answers with a status other than 200, the code only logs it and
			// still requests feeds with the empty values.
			if(oauthToken.isEmpty() || tokenSecret.isEmpty()){
				HttpResponse response = client.getClient().execute(client.accessTokenRequest());
				if(response.getStatusLine().getStatusCode() != 200){
					Log.e("aaron", "response.Code ..." + response.getStatusLine().getStatusCode());
				}
				else{
					HttpEntity entity = response.getEntity();
					if (entity != null) {

						StringBuilder sb = new StringBuilder();
						// The body must be gzip-compressed; any other body throws an IOException,
						// which the handler below catches.
						BufferedReader br = new BufferedReader(new InputStreamReader(new GZIPInputStream(
								entity.getContent()), "utf-8"));
						String line = br.readLine();
						while (line != null) {
							sb.append(line);
							line = br.readLine();
						}
						br.close();
						
						Log.e("aaron", "oauth token response received");
						
						// For the body "oauth_token=abc&oauth_token_secret=xyz&userid=7", the
						// token starts 12 characters (the length of "oauth_token=") after the
						// match and ends at "&oauth_token_secret=", giving "abc". The secret
						// starts 20 characters later and ends at "&userid", giving "xyz". A
						// missing marker gives index -1 and a StringIndexOutOfBoundsException that
						// is not caught here.
						oauthToken = sb.substring(sb.indexOf("oauth_token=") + 12, sb.indexOf("&oauth_token_secret="));
						tokenSecret = sb.substring(sb.indexOf("&oauth_token_secret=")+20, sb.indexOf("&userid"));

						Config.GlobalConfig.putString2("uni_oauth_token", oauthToken);
						Config.GlobalConfig.putString2("uni_oauth_token_secret", tokenSecret);
						
						Log.e("aaron", "oauth_token : ***");
						Log.e("aaron", "oauth_token_secret : ***");
					}
				}
			}
			ArrayList<FeedItem> feeds = requestFeeds();
			// Null means the request failed. A parse error still gives a list, which may be
			// partial or empty, and saving an empty list clears the stored feeds.
			if(feeds != null){
				FeedStore store = new FeedStore(context);
				store.saveFeeds(feeds);
				
				Intent intent = new Intent("cn.com.bellarex.widget.action.feedlist.update");
				context.sendBroadcast(intent);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns null when the status is not 200, the response has no entity, or reading it fails.
	 * Otherwise it returns the parsed list.
	 */
	private ArrayList<FeedItem> requestFeeds(){
		
		try {
			HttpResponse response = client.getClient().execute(client.feedRequest(oauthToken, tokenSecret));
			Log.e("aaron","response.Code ..." + response.getStatusLine().getStatusCode());
			if(response.getStatusLine().getStatusCode() != 200){
				Log.e("aaron","request feed failed ... ");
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
					
					return parseFeeds(sb.toString());
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The expected shape is
	 * {"feeds":[{"author":{"name","portrait","id"},"object":{...},"summary"?}]}. Empty or null
	 * text returns an empty list. A JSONException stops the loop, but the entries parsed before it
	 * are kept.
	 */
	protected ArrayList<FeedItem> parseFeeds(String text){
		ArrayList<FeedItem> item=new ArrayList<FeedItem>();
		if(!TextUtils.isEmpty(text)&&text!=null)
		try {
			JSONObject object=new JSONObject(text);
			JSONArray array=object.getJSONArray("feeds");
			
			for(int i=0;i<array.length();i++){
				FeedItem fitem=new FeedItem();
				object=array.getJSONObject(i);
				JSONObject o=object.getJSONObject("author");
				fitem.name=o.getString("name");
				fitem.time=o.getString("portrait");
				fitem.feedId=o.getString("id");
				
				o=object.getJSONObject("object");
				// The summary comes from the inner "object" when it has one, otherwise from the
				// entry itself. If both lack it, a JSONException ends parsing at this entry.
				if(o.has("summary")){
					fitem.summary=o.getString("summary");
				}
				else{
					fitem.summary=object.getString("summary");
				}
				
				item.add(fitem);
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

}
