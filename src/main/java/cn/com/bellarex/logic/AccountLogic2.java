/*
 * Drives three account operations over HTTP: requesting an SMS verification code, registering an
 * account and querying a service order status. The service routes intents whose action matches one
 * of the three registered strings to handleIntent, which reads the extras and calls the matching
 * request builder. Each builder reads a URL from ServerConfig for the current login name,
 * URL-encodes its parameters and submits an HttpRequest2 through the service. When the response
 * arrives, the builder writes the status code and body text onto the same intent and broadcasts it
 * back.
 */
package cn.com.bellarex.logic;

import android.content.Intent;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;
import cn.com.bellarex.http.NetworkManager.HttpResponseListener;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.service.FetionService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 账号相关逻辑
 */
public class AccountLogic2 extends BaseLogic{

	/**
	 * Serves as the Context for config lookups and as the channel for submitting requests and
	 * broadcasting results.
	 */
	private final FetionService service;
	
	public AccountLogic2(FetionService service) {
		super(service);
		this.service = service;
		List<String> actions = new ArrayList<String>();
		
		actions.add("cn.com.bellarex.logic.AccountLogic.ACTION_REGISTER");
		actions.add("cn.com.bellarex.logic.AccountLogic.ACTION_ORDER_STATUS");
		actions.add("cn.com.bellarex.logic.AccountLogic.ACTION_GETSMSCODE");

		// Registering these actions makes the service deliver matching intents to handleIntent; an
		// intent with any other action falls through every branch there and is ignored.
		this.service.registerAction(this, actions);
	}

	@Override
	public void handleIntent(Intent i) {
		final String action = i.getAction();
		
		// A final copy lets the response callbacks capture the intent, which is reused as the
		// reply, so the broadcast carries the same action and the caller's extras.
		final Intent fi = i;
		if("cn.com.bellarex.logic.AccountLogic.ACTION_GETSMSCODE".equals(action)) {
			String mobile = i.getStringExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_MOBILE_NUMBER");
			String picCode = i.getStringExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_PICCODE");
			String picSessionId = i.getStringExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_PICSESSIONID");
			
			// Arguments follow requestSmsCode's order (picCode before mobile), which differs from
			// the order in which the extras are read above.
			requestSmsCode(fi, picCode, mobile, picSessionId);
		}else if("cn.com.bellarex.logic.AccountLogic.ACTION_REGISTER".equals(action)){
			String smsCode = i.getStringExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_SMSCODE");
			String inputPassword = i.getStringExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_INPUTPASSWORD");
			String mobileNo = i.getStringExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_MOBILE_NUMBER");
			registerAccount(fi,smsCode,inputPassword,mobileNo);
		}else if("cn.com.bellarex.logic.AccountLogic.ACTION_ORDER_STATUS".equals(action)){
			String mobile = i.getStringExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_MOBILE_NUMBER");
			queryOrderStatus(fi, mobile);
		}

	}

	/**
	 * URL-encodes a request parameter value; null stays null.
	 */
	private static String encode(String value) {
		if (value == null)
			return null;
		// For example "a b&c" becomes "a+b%26c", so a value containing & or = cannot split the
		// form body or query string; UTF-8 is a charset every Java platform must support, so the
		// fallback is not expected to run.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 提交图片验证码并请求短信验证码
	 */
	private void requestSmsCode(final Intent fi,String picCode,String mobileNo,String picSessionId) {
		StringBuffer sb = new StringBuffer();
		String baseUrl = ServerConfig.getString(service, AccountState.getLoginName(),"get-sms-code-2-url", null);
		// A missing extra comes back from encode as null, and StringBuffer appends it as the text
		// "null".
		sb.append("PicCertSessionId=").append(encode(picSessionId))
		.append("&PicCertCode=").append(encode(picCode))
		.append("&MobileNo=").append(encode(mobileNo));
		
		/* 向服务器发送请求*/
		final HttpRequest2 req = new HttpRequest2(baseUrl,HttpRequest2.METHOD_POST,new HttpResponseListener() {
			
			@Override
			public void onResponse(HttpResponse2 response) {
				// The body, decoded with the platform default charset, is attached whatever the
				// status code, so only the code extra separates success from failure.
				fi.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", response.getResponseCode());
				if(response.getBody()!=null)
					fi.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_ERROR_MESSAGE", new String(response.getBody()));
				service.sendBroadcast(fi);
			}
		});
	// The encoded form contains only ASCII, so getBytes with the platform charset yields the same
	// bytes the utf-8 content type announces.
	req.setBody(sb.toString().getBytes());
	req.addHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
	req.addHeader("Accept-Language","zh-cn");
	service.submitRequest(req);
	}

	/**
	 * 查询用户服务订购状态
	 */
	private void queryOrderStatus(final Intent fi,String mobileNo) {
		String baseUrl = ServerConfig.getString(service, AccountState.getLoginName(), "get-svc-order-status", null);
		StringBuffer sb = new StringBuffer();
		// Only the mobile number varies: mobile "138 00" yields "?SvcCode=Imps&MobileNo=138+00"
		// after the configured URL.
		sb.append(baseUrl).append("?SvcCode=Imps&MobileNo=").append(encode(mobileNo));
		/* 向服务器发送请求*/
		final HttpRequest2 req = new HttpRequest2(sb.toString(),HttpRequest2.METHOD_GET,new HttpResponseListener() {
			
			@Override
			public void onResponse(HttpResponse2 response) {
				fi.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", response.getResponseCode());
				if(response.getBody()!=null)
					fi.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_ERROR_MESSAGE", new String(response.getBody()));
				service.sendBroadcast(fi);
			}
		});
		req.addHeader("Content-Type","text/plain");
		service.submitRequest(req);
	}

	/**
	 * 提交用户注册请求
	 */
	private void registerAccount(final Intent fi,String smsCode,String password,String mobileNo) {
		StringBuffer sb = new StringBuffer();
		String baseUrl = ServerConfig.getString(service, AccountState.getLoginName(), "net-sub-service", null);
		
		String url = null;
		// Network type 3 selects the sub-service URL; any other value keeps net-sub-service.
		if(ClientInfo.getNetworkType(service)==3)
			url=ServerConfig.getString(service,AccountState.getLoginName(),"sub-service",null);
		else
			url = baseUrl;
		
		// The trailing fields are fixed literals that are already in encoded form and are appended
		// unchanged.
		sb.append("MobileNo=").append(encode(mobileNo))
		.append("&Password=").append(encode(password))
		.append("&ValidateCode=").append(encode(smsCode))
		.append("&RequestSource=Client.Mobile.RichClient.Android.&SendSuccessNotifySms=1&Sub139=false&ExternalOrderFlag=0");
		/* 向服务器发送请求 */
		final HttpRequest2 req = new HttpRequest2(url,HttpRequest2.METHOD_POST,new HttpResponseListener() {
			
			@Override
			public void onResponse(HttpResponse2 response) {
				fi.putExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", response.getResponseCode());
				if(response.getBody()!=null){
					String error=new String(response.getBody());
					fi.putExtra("cn.com.bellarex.logic.AccountLogic.EXTRA_ERROR_MESSAGE", error);
				}
				
				service.sendBroadcast(fi);
			}
		});
		req.setBody(sb.toString().getBytes());
		req.addHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
		req.addHeader("Accept-Language","zh-cn");

		service.submitRequest(req);
	}
}
