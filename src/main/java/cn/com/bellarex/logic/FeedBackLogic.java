/*
 * Submits user feedback. The constructor registers one submit action. Handling it POSTs an XML
 * document, with the title and content in CDATA sections, to an address read from server config,
 * then rebroadcasts the original intent with the HTTP status code attached.
 */
package cn.com.bellarex.logic;

import android.content.Intent;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;
import cn.com.bellarex.http.NetworkManager.HttpResponseListener;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.service.FetionService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class FeedBackLogic extends BaseLogic{
	private final FetionService service;
	public FeedBackLogic(FetionService service) {
		super(service);
		this.service=service;
		List<String> actions = new ArrayList<String>();
        actions.add("cn.com.bellarex.logic.FeedBackLogic.ACTION_SUBMIT");
        this.service.registerAction(this, actions);
	}
	@Override
	public void handleIntent(final Intent intent) {
		String action=intent.getAction();
		// Any other action is ignored.
		if(action.equals("cn.com.bellarex.logic.FeedBackLogic.ACTION_SUBMIT")){
			submitFeedback(intent);
		}
	}
	private void submitFeedback(final Intent intent){
		// When the current account has no address or an empty one, the config stored under a fixed
		// login name is used instead. If that is missing too, a null host is passed to the
		// request.
		String confServerHost=ServerConfig.getString(service, AccountState.getLoginName(), 
				"feedback-address", null);
		if(confServerHost==null||confServerHost.isEmpty()){
			// 当前账号未配置时，读取默认账号的配置
			confServerHost = ServerConfig.getString(service,
					"13800138000",
					"feedback-address", null);
		}
		// The response listener reuses the caller's intent, so receivers get back their own extras
		// plus the status code.
		HttpRequest2 request=new HttpRequest2(confServerHost, HttpRequest2.METHOD_POST, 
				new HttpResponseListener(){

					@Override
					public void onResponse(HttpResponse2 response) {
						intent.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", response.getResponseCode());
						service.sendBroadcast(intent);
					}
					
				});
		//put request header.
		{
			request.addHeader("feedback_domain", "127.0.0.1");
			request.addHeader("Ssic", AccountState.getCredential());
			request.addHeader("fetionId", String.valueOf(AccountState.getSid()));
			request.addHeader("actionType", "1");
			StringBuilder xmlBuilder=new StringBuilder();
			xmlBuilder.append("<feedback>");
			{//body
				xmlBuilder.append("<title>");
				xmlBuilder.append("<![CDATA[");
				xmlBuilder.append(escapeCdata(intent.getStringExtra("cn.com.bellarex.logic.FeedBackLogic.EXTRA_CONTENT_TITLE")));
				xmlBuilder.append("]]>");
				xmlBuilder.append("</title>");
				xmlBuilder.append("<content>");
				xmlBuilder.append("<![CDATA[");
				xmlBuilder.append(escapeCdata(intent.getStringExtra("cn.com.bellarex.logic.FeedBackLogic.EXTRA_CONTENT")));
				xmlBuilder.append("]]>");
				xmlBuilder.append("</content>");
			}
			xmlBuilder.append("</feedback>");
			String content=xmlBuilder.toString();
			try {
				// UTF-8 support is guaranteed on Java platforms, so the platform-default fallback
				// in the catch should not run.
				byte[] body=content.getBytes("UTF-8");
				request.setBody(body);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				byte[] body=content.getBytes();
				request.setBody(body);
			}
		}
		this.service.submitRequest(request);
	}

	// 拆分文本中的CDATA结束标记，避免提前结束CDATA段
	private static String escapeCdata(String text){
		return text==null?null:text.replace("]]>", "]]]]><![CDATA[>");
	}
}
