/*
 * Fetches the app configuration from a server and mirrors it into the local app table through the
 * content provider. handleIntent starts a fetch when a login notification carries status 200, or
 * when an explicit get request arrives. requestAms first makes sure the table is not empty and
 * refreshes install status, then posts an XML description of the client. The response callback
 * parses that reply using the screen width and the stored version, and only when the parser
 * reports a change does it rewrite the app and recommended-image rows and rebroadcast the request
 * intent. The static amsVersion carries the last stored version into the next request body.
 */
package cn.com.bellarex.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;
import cn.com.bellarex.http.NetworkManager.HttpResponseListener;
import cn.com.bellarex.parse.xml.AmsConfig;
import cn.com.bellarex.parse.xml.AmsConfig.AppInfo;
import cn.com.bellarex.parse.xml.AmsConfig.ImageInfo;
import cn.com.bellarex.parse.xml.AmsConfigParser;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.service.FetionService;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 功能描述：获取AMS应用配置信息
 * </p>
 */
public class AmsLogic extends BaseLogic {
    private final FetionService service;
    private final String logTag = "AMSLogic";
    /**
     * Static, so every instance shares it. It is null until a response has been handled, and
     * StringBuffer then writes the text null into the request body.
     */
    private static String amsVersion;

    /**
     * Subscribes to two things: direct get requests, and account login notifications. Both arrive
     * through handleIntent.
     */
    public AmsLogic(FetionService service) {
        super(service);
        this.service = service;
        List<String> actions = new ArrayList<String>();
        actions.add("cn.com.bellarex.logic.AMSLogic.ACTION_GETAMS");
        this.service.registerAction(this, actions);
        List<String> accountActions = new ArrayList<String>();
        accountActions.add("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN");
        this.service.registerAccountNotify(this, accountActions);
    }
    @Override
	public void handleIntent(Intent intent) {
		String action = intent.getAction();
		// The status extra defaults to -1 when it is missing, so only an explicit 200 starts a
		// fetch. A fresh GETAMS intent is built so that a changed config is later broadcast under
		// that action rather than the login one.
		if ("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN".equals(action)) {
			int stateCode = intent.getIntExtra(
					"cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
			if (200 == stateCode) {
                WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                Intent amsIntent =  new Intent("cn.com.bellarex.logic.AMSLogic.ACTION_GETAMS");
                requestAms( amsIntent,  width);
            }
        }else if ("cn.com.bellarex.logic.AMSLogic.ACTION_GETAMS".equals(action)) {
            // An explicit request reuses its own intent. That same intent is what gets rebroadcast
            // after a change.
            WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            requestAms(intent, width);
        }
		
    }
	/**
	 * Returns without touching the database when no config URL is stored for the current login
	 * name. Otherwise it prepares the table, builds the body, attaches the response handler,
	 * refreshes statuses and submits.
	 */
	private void requestAms( final Intent intent, final int width) {
        String amsConfigUrl =
                ServerConfig.getString(service, AccountState.getLoginName(),
                        "get-ams-config", null);
        Log.d("amsConfigUrl", String.valueOf(amsConfigUrl));
        if (TextUtils.isEmpty(amsConfigUrl)) {
            return;
        }
        ensureDefaultAppRow();
        StringBuffer requestBody = new StringBuffer();
        // The body looks like <config><client type="android" version="V" platform="android"
        // oemtag="O"/><user uid="S"/><vientiane version="A"/></config>. Here V is the client
        // version name, O is the OEM tag, S is the service status code and A is amsVersion.
        requestBody.append("<config>")
                .append("<client type=\"").append("android").append("\"")
                .append(" version=\"").append(ClientInfo.getVersionName(service)).append("\"")
                .append(" platform=\"").append("android").append("\"")
                .append(" oemtag=\"").append(ClientInfo.oem).append("\"")
                .append("/>")
                .append("<user uid=\"")
                .append(service.getStatusCode(-1))
                .append("\"/>")
                .append("<vientiane version=\"").append(amsVersion)
                .append("\"/>")
                .append("</config>");

        HttpRequest2 request = new HttpRequest2(amsConfigUrl,
                HttpRequest2.METHOD_POST,
                new HttpResponseListener() {
                    @Override
                    public void onResponse(HttpResponse2 response) {
                        if (DebugLog.enabled) {
                            DebugLog.log(logTag, "Get AMS " + response.getResponseCode());
                        }
                        // setInput is called only for a non-null body. Parsing runs only when the
                        // parser then exposes an input stream.
                        byte[] temp = response.getBody();
						AmsConfig config = new AmsConfig();
						
						AmsConfigParser parser = new AmsConfigParser();
						
						if(temp !=null)
						{
							Log.d("amsConfigUrl", temp.toString());
							parser.setInput(temp);
						}
						// The stored version is reloaded before parsing and passed in together
						// with the width. It also becomes the value sent in the next request.
						amsVersion = Config.UserConfig.getString3("AMS_VERSION", null);
                        if(parser.getInputStream()!=null)
						{
							config = parser.parseConfig(amsVersion, width);
						
							// When nothing changed, the table is left as it is and no broadcast is
							// sent.
							if(parser != null && parser.isChanged())
							{
                                // saveApps spares the recommended (status 2) rows and the
                                // placeholder row. saveRecommendedApps then replaces the status 2
                                // rows with the new image list.
                                saveApps(config);
								saveRecommendedApps(config);
                                service.sendBroadcast(intent);
							}
						}
                    }
                });
         // Refreshes the status of existing rows before the new request goes out.
         updateAppStatus();
         // getBytes uses the platform default charset, which is UTF-8 on Android.
         request.setBody(requestBody.toString().getBytes());
         request.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
         request.addHeader("Accept-Language", "zh-cn");
         service.submitRequest(request);
        
    }
    /**
     * Rechecks only rows whose app_status is 0. An installed package becomes status 0 with owner
     * 0. An uninstalled one that is neither the placeholder nor owner 1 becomes status 1. For
     * example, a row for an uninstalled package with owner 2 is updated to status 1. Rows without
     * a package name are never updated.
     */
    private void updateAppStatus(){
		String selection = "app_status =? ";
		String[] selectionArgs = {"0"};
		Cursor cursor = service.getContentResolver().query(ProviderUris.appUri, null, selection, selectionArgs, null);	
		if(cursor!=null && cursor.moveToFirst()){
			
			do {
				ContentValues values = new ContentValues();
				String package_name = cursor.getString(cursor.getColumnIndex("package_name"));
				String icon_url = cursor.getString(cursor.getColumnIndex("icon_url"));
				String owner = cursor.getString(cursor.getColumnIndex("owner"));
				if(!TextUtils.isEmpty(package_name) && AppUtils.isInstalled(service,package_name) ){  //如果包已经安装，需要把owner置为默认应用
					values.put("app_status", "0");
					values.put("owner", "0");
				}else
				if(!(!TextUtils.isEmpty(package_name) && AppUtils.isInstalled(service,package_name)) 
						&& !("AMS_URL_ADD".equals(icon_url) || "1".equals(owner))){ //应用没有被安装，把app_status置为1
					values.put("app_status", "1");
				}
				
				if(!TextUtils.isEmpty(package_name)){
					service.getContentResolver().update(ProviderUris.appUri, values, "package_name=?", new String[]{package_name});
				}
					
			} while (cursor.moveToNext());
		}
	}
    /**
     * If the table has no rows at all, inserts one placeholder: icon AMS_URL_ADD, status 0, owner
     * 0, and the largest possible last_operate_time. Because of its icon value, saveApps never
     * deletes this row and both status rules leave it alone.
     */
    private void ensureDefaultAppRow() { //判断数据库中是否存在app数据，如果不存在，则加入一条默认数据
        Cursor cursor = null;
        try {
            cursor = service.getContentResolver().query(ProviderUris.appUri, null, null, null, null);
            if (cursor != null && cursor.getCount() < 1) {
                ContentValues values = new ContentValues();
                ContentResolver resolver = service.getContentResolver();
                values.put("app_status", "0");
                values.put("icon_url", "AMS_URL_ADD");
				values.put("owner", "0");
				values.put("last_operate_time", Long.MAX_VALUE);
                resolver.insert(ProviderUris.appUri, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Deletes every status 2 row and inserts one per image, storing the image content as icon_url
     * and its link as app_url. An empty image list therefore clears all recommendations.
     */
    private void saveRecommendedApps(AmsConfig config){
    	ArrayList<ImageInfo> imageInfos = config.getImages();

    	service.getContentResolver().delete(ProviderUris.appUri, "app_status =? ", new String[]{"2"});
    	
    	for(int i=0; i<imageInfos.size(); i++){
    		ContentValues values = new ContentValues();
    		values.put("icon_url", imageInfos.get(i).getContent());
    		values.put("app_url", imageInfos.get(i).getUrl());
    		values.put("app_status", "2");
    		service.getContentResolver().insert(ProviderUris.appUri, values);
    	}
    }
    /**
     * Deletes every row except status 2 rows and AMS_URL_ADD rows, then inserts each app from the
     * config. Status is decided like this: an installed package gives 0 and forces owner 0; an
     * uninstalled app that is neither the placeholder nor owner 1 gives 1; anything else keeps the
     * server's status. For example, an uninstalled app with owner 1 keeps its server status.
     */
    private void saveApps(AmsConfig config) {
        String selection = "app_status !=? And icon_url !=? ";
        ArrayList<AppInfo> appInfos = config.getApps();
        service.getContentResolver().delete(ProviderUris.appUri, selection, new String[] { "2", "AMS_URL_ADD" });
        for (int i = 0; i < appInfos.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("name", appInfos.get(i).getName());
            values.put("type", appInfos.get(i).getType());
            values.put("icon_url", appInfos.get(i).getIcon());
            values.put("app_url", appInfos.get(i).getUrl());
            values.put("package_name", appInfos.get(i).getLaunch());
            values.put("owner", appInfos.get(i).getOwner());
            values.put("app_version", appInfos.get(i).getVersion());
            values.put("desc", appInfos.get(i).getDesc());
            values.put("full_screen", appInfos.get(i).getFullScreen());
            if (!TextUtils.isEmpty(appInfos.get(i).getLaunch()) && AppUtils.isInstalled(service, appInfos.get(i).getLaunch())) { //如果包已经安装，需要把owner置为默认应用
                values.put("app_status", "0");
				values.put("owner", "0");
            } else if ((TextUtils.isEmpty(appInfos.get(i).getLaunch()) || !AppUtils.isInstalled(service, appInfos.get(i).getLaunch()))
                    && !("AMS_URL_ADD".equals(appInfos.get(i).getIcon()) || "1".equals(appInfos.get(i)
                            .getOwner()))) { //应用没有被安装，把app_status置为1
                values.put("app_status", "1");
            } else
                values.put("app_status", appInfos.get(i).getStatus());
            // Stored as a string of current milliseconds. The placeholder row stores
            // Long.MAX_VALUE instead.
            values.put("last_operate_time", String.valueOf(System.currentTimeMillis()));
            service.getContentResolver().insert(ProviderUris.appUri, values);
        }
    }
}
