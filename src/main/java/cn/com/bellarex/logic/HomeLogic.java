/*
 * Keeps the home screen supplied with weather, a background image and greeting messages: each is
 * fetched over HTTP, cached as a file in the private home directory, and handed back to the UI by
 * rebroadcasting the incoming intent with result extras. handleIntent dispatches the four
 * registered actions, and every network call is asynchronous, so results reach the UI only from
 * response listeners, never from the request methods themselves. Weather also drives alarms. Each
 * weather response arms a one-shot refresh two hours out, and each handled weather action arms
 * repeating alarms at 08:15 and 20:15. All of these fire a private broadcast that the inner
 * receiver turns into a fresh weather request while a user is logged in. The alarm manager,
 * pending intents and receiver are created lazily, shared by both scheduling methods, and released
 * in onDestroy.
 */
package cn.com.bellarex.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.http.NetworkManager.HttpResponseListener;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;
import cn.com.bellarex.parse.xml.GreetingConfig;
import cn.com.bellarex.parse.xml.ResolutionSlot;
import cn.com.bellarex.parse.xml.WeatherInfo;
import cn.com.bellarex.parse.xml.XmlConfigReader;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.BitmapUtils2;
import cn.com.bellarex.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class HomeLogic extends BaseLogic{

    /**2 hours*/
    private final long autoRefreshInterval = 7200000;
    
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used as the repeat period of the 08:15 and
     * 20:15 weather alarms.
     */
    private final long dayInterval = 86400000;
    
    private final String logTag = "HomeLogic";
    
    /**for response content log*/
    private final String contentTag = "content";
    
    /**
     * Cached weather reply: the weather listener writes it and parseWeatherXml reads it back, both
     * under the private home directory.
     */
    private final String weatherFileName = "weather.xml";
    
    /**
     * Cached background-image configuration. Its first matching slot's resolution id is sent as
     * the version in the next request, and loadLocalImage picks the image URL from it.
     */
    private final String backgroundFileName = "home_bg.xml";

    /**
     * Greeting file that is replaced only when a server reply parses to a non-empty greeting set;
     * loadLocalGreeting falls back to it otherwise.
     */
    private final String greetingFileName = "greeting.xml";
    
    /**
     * Final name of the decoded background PNG; each download is first saved under this name plus
     * .tmp and then renamed onto it.
     */
    private final String backgroundImageName = "home_bg.png";
    
    private final FetionService service;
    
    /**
     * Created lazily by whichever scheduling method runs first and shared by both;
     * cancelWeatherAlarms uses the same objects to undo the alarms.
     */
    private AlarmManager alarmManager;
    
    /**
     * One-shot alarm with request code 0, re-armed after every weather response.
     */
    private PendingIntent autoWeatherIntent;
    
    /**
     * Request codes 1 and 2 keep the day and night alarms as separate pending intents, because
     * intents that differ only in the text extra would otherwise be treated as the same pending
     * intent.
     */
    private PendingIntent dayWeatherIntent;
    
    private PendingIntent nightWeatherIntent;
    
    /**
     * Registered at most once, and set back to null on unregister, so a later scheduling call
     * registers it again.
     */
    private WeatherReceiver weatherReceiver;
    
    /**
     * Set only by a weather response with code 200: true when its body was saved, false when
     * saving failed. Other codes leave it unchanged, and it stays false until the first save.
     */
    private boolean weatherUpdated = false;
    
    /**
     * Subscribes to the four home actions dispatched in handleIntent, and passes the two login
     * action names to registerAccountNotify.
     */
    public HomeLogic(FetionService service){
        super(service);
        this.service = service;
        List<String> actions = new ArrayList<String>();
        actions.add("cn.com.bellarex.logic.HomeLogic.ACTION_GET_HOME_WEATHER");
        actions.add("cn.com.bellarex.logic.HomeLogic.ACTION_GET_HOME_IMAGE");
        actions.add("cn.com.bellarex.logic.HomeLogic.ACTION_GET_HOME_GREETING");
        actions.add("cn.com.bellarex.logic.HomeLogic.ACTION_GET_HOME_WEATHER_UPDATE");
        this.service.registerAction(this, actions);
        List<String> accountActions = new ArrayList<String>();
        accountActions.add("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN");
        accountActions.add("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE");
        service.registerAccountNotify(this, accountActions);
    }
    
    
    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if(DebugLog.enabled){
            DebugLog.log(logTag,"------homelogic action = " + action);
        }
        // A UI weather request both fetches now and re-arms the twice-daily alarms; requests
        // started by the alarm receiver call requestWeather directly and do not re-arm them.
        if("cn.com.bellarex.logic.HomeLogic.ACTION_GET_HOME_WEATHER".equals(action)){
            requestWeather(intent);
            scheduleDailyWeather();
        }else if("cn.com.bellarex.logic.HomeLogic.ACTION_GET_HOME_IMAGE".equals(action)){
            requestBackgroundImage(intent);
        }else if("cn.com.bellarex.logic.HomeLogic.ACTION_GET_HOME_GREETING".equals(action)){
            requestGreeting(intent);
        }else if("cn.com.bellarex.logic.HomeLogic.ACTION_GET_HOME_WEATHER_UPDATE".equals(action)){
            broadcastWeatherUpdate(intent);
        }
    }

    /**
     * Echoes the intent back with the flag from the latest weather response, without making any
     * network call.
     */
    private void broadcastWeatherUpdate(Intent intent) {
        intent.putExtra("cn.com.bellarex.logic.HomeLogic.EXTRA_GET_HOME_WEATHER_UPDATE", weatherUpdated);
        service.sendBroadcast(intent);
    }
    
    /**
     * Parses the cached file rather than response bytes. Only a non-null result is added to the
     * intent and broadcast; a null parse sends nothing.
     */
    private WeatherInfo parseWeatherXml(Intent intent){
        if(DebugLog.enabled){
            DebugLog.log(logTag, "begin parse weather xml");
        }
        File xmlFile = new File(Config.getPrivateDir(Config.homeDir),weatherFileName);
        XmlConfigReader reader = new XmlConfigReader(xmlFile);
        WeatherInfo info = reader.parseWeather();
        if(DebugLog.enabled){
            DebugLog.log(logTag, "parse weather result = " + info);
        }
        if(info != null){     
            intent.putExtra("cn.com.bellarex.logic.HomeLogic.EXTRA_GET_HOME_WEATHER_RESULT", info);
            service.sendBroadcast(intent);
        }
        return info;
    }
    
    /**
     * Resolves the user's region, builds the weather URL, and submits an asynchronous GET. The
     * listener later stores, parses and broadcasts the reply under the same intent.
     */
    private void requestWeather(final Intent intent){
        //get the region code
        String regionCode = null;
        Cursor cursor = null;
        try{
            // The row id is service.getStatusCode(-1), and only the first row's two region columns
            // are read.
            cursor = 
                service.getContentResolver().query(
                        ContentUris.withAppendedId(ProviderUris.userUri, service.getStatusCode(-1)),
                        new String[]{
                                "carrier_region",
                                "user_region"},
                        null, 
                        null, 
                        null);
            if(cursor != null && cursor.moveToFirst()){
                String tmpCode = cursor.getString(0);
                String userCode = cursor.getString(1);
                // The carrier region wins, and the user region is used only when the carrier
                // column is null. With no row at all, regionCode keeps its initial null.
                if(tmpCode == null){
                    regionCode = userCode;
                }else{
                    regionCode = tmpCode;
                }
            }
        }finally{
            // Closed in finally so the cursor is released even if reading the row throws.
            if(cursor != null)
                cursor.close();
        }
        // The base URL comes from per-login server config with an empty default, and is followed
        // by the fixed page name and query string.
        String url = 
            ServerConfig.getString(
                    service,
                    AccountState.getLoginName(),
                    "weather-info-url", "")
                    +"GetWeatherInfo.aspx?Version=2"+ "&Region=" + regionCode;
        if(!(TextUtils.isEmpty(url))){
            HttpRequest2 request = new HttpRequest2(url,HttpRequest2.METHOD_GET,
                    new HttpResponseListener(){
                    @Override
                    public void onResponse(HttpResponse2 response) {
                        int code  = response.getResponseCode();
                        // Armed before the code check, so a failed or non-200 response still
                        // schedules the next refresh; for example, a response at 10:00 sets it for
                        // 12:00.
                        scheduleAutoWeather();
                        if(DebugLog.enabled){
                            DebugLog.log(logTag, "weather resp code = " + code);
                        }
                        if(code == 200){
                            byte[] result = response.getBody();
                            File xmlFile = new File(Config.getPrivateDir(Config.homeDir),weatherFileName);
                            // The save must succeed before parsing, because parseWeatherXml reads
                            // the file, not these bytes.
                            boolean writeResult = FileUtils.writeBytes(xmlFile, result, false);
                            if(writeResult){
                                String content = new String(result);
                                if(DebugLog.enabled){
                                    DebugLog.log(contentTag, "weather result = " + content);
                                }
                                //send here to ui
                                parseWeatherXml(intent);
                                weatherUpdated = true;
                            } else {
                                weatherUpdated = false;
                            }
                        }
                    }
            });
            if(DebugLog.enabled){
                DebugLog.log(logTag, "weather request url = " + url);
            }
            request.setMaxRetries(2);
            service.submitRequest(request);
        }
    }
    
    /**
     * Sets a single RTC_WAKEUP alarm two hours from now. Because the same pending intent object is
     * reused, each call moves the pending alarm instead of adding another.
     */
    private void scheduleAutoWeather(){
        if(alarmManager == null)
            alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        if(autoWeatherIntent == null)
            autoWeatherIntent = 
                PendingIntent.getBroadcast(
                        service, 
                        0, 
                        new Intent("cn.com.bellarex.logic.HomeLogic.ACTION_GET_HOME_WEATHER_AUTO"), 
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Registered at runtime, so alarm broadcasts are handled only while this receiver stays
        // registered, until onDestroy unregisters it.
        if(weatherReceiver == null) {
            weatherReceiver = new WeatherReceiver();
            service.registerReceiver(weatherReceiver, new IntentFilter("cn.com.bellarex.logic.HomeLogic.ACTION_GET_HOME_WEATHER_AUTO"));
        }
        long triggerTime = System.currentTimeMillis() + autoRefreshInterval;
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, autoWeatherIntent);
    }
    
    /**
     * Arms two repeating daily alarms at today's 08:15:00 and 20:15:00 local time. Reusing the
     * same pending intents replaces earlier schedules rather than stacking them. A call at 14:00
     * gives an 08:15 trigger already in the past, which AlarmManager fires promptly before
     * repeating daily, while the 20:15 alarm waits 6h15m.
     */
    private void scheduleDailyWeather(){
        if(alarmManager == null)
            alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        if(dayWeatherIntent == null){
            dayWeatherIntent = 
                    PendingIntent.getBroadcast(
                            service, 
                            1, 
                            new Intent("cn.com.bellarex.logic.HomeLogic.ACTION_GET_HOME_WEATHER_AUTO").putExtra("text", "day"), 
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        if(nightWeatherIntent == null){
            nightWeatherIntent = 
                    PendingIntent.getBroadcast(
                            service,
                            2,
                            new Intent("cn.com.bellarex.logic.HomeLogic.ACTION_GET_HOME_WEATHER_AUTO").putExtra("text", "night"),
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        if(weatherReceiver == null) {
            weatherReceiver = new WeatherReceiver();
            service.registerReceiver(weatherReceiver, new IntentFilter("cn.com.bellarex.logic.HomeLogic.ACTION_GET_HOME_WEATHER_AUTO"));
        }
        Calendar dayCalendar = Calendar.getInstance();
        // Only hour, minute and second are replaced here; the millisecond field keeps the current
        // instant's value.
        dayCalendar.set(
                dayCalendar.get(Calendar.YEAR),
                dayCalendar.get(Calendar.MONTH),
                dayCalendar.get(Calendar.DAY_OF_MONTH),
                8,
                15,
                0);
        
        Calendar nightCalendar = Calendar.getInstance();
        nightCalendar.set(
                nightCalendar.get(Calendar.YEAR),
                nightCalendar.get(Calendar.MONTH),
                nightCalendar.get(Calendar.DAY_OF_MONTH),
                20,
                15,
                0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, dayCalendar.getTimeInMillis(), dayInterval, dayWeatherIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nightCalendar.getTimeInMillis(), dayInterval, nightWeatherIntent);
    }
    
    /**
     * Each cancel needs both the manager and that pending intent, since either may never have been
     * created if scheduling never ran.
     */
    private void cancelWeatherAlarms(){
        if(alarmManager != null && autoWeatherIntent != null)
            alarmManager.cancel(autoWeatherIntent);
        if(alarmManager != null && dayWeatherIntent != null)
            alarmManager.cancel(dayWeatherIntent);
        if(alarmManager != null && nightWeatherIntent != null)
            alarmManager.cancel(nightWeatherIntent);
        if(weatherReceiver != null) {
            service.unregisterReceiver(weatherReceiver);
            weatherReceiver = null;
        }
    }
    
    /**
     * Learns the local configuration version for the requested size, posts it to the configured
     * config URL, and on a 200 reply decides whether to replace the cached file before loading the
     * image from it. Nothing is sent when that URL is empty.
     */
    private void requestBackgroundImage(final Intent intent){
        final File xmlFile = 
                new File(Config.getPrivateDir(Config.homeDir), backgroundFileName);
        String url = ServerConfig.getString(service, AccountState.getLoginName(),"get-ams-config", "");
        if(!(TextUtils.isEmpty(url))){
            XmlConfigReader reader = new XmlConfigReader();
            reader.setFile(xmlFile);
            // Missing size extras default to 0, and that value is passed on to the parser as the
            // string "0".
            int width = intent.getIntExtra("width", 0);
            int height = intent.getIntExtra("height", 0);
            String resolution = String.valueOf(width);
            String heightStr = String.valueOf(height);
            final String sizes[] = new String[2];
            sizes[0] = resolution;
            sizes[1] = heightStr;
            // The first local slot's resolution id becomes the version sent to the server; with no
            // cached slots the version stays "-1".
            final List<ResolutionSlot> localSlots = reader.parseResolutions(sizes, "-1");
            String version = "-1";
            if(localSlots != null && !(localSlots.isEmpty())){
                version = localSlots.get(0).getResolutionId();
            }
            final String finalVersion = version;
            
            // Built as a GET, but the method is switched to POST below before submission.
            HttpRequest2 request = new HttpRequest2(url,HttpRequest2.METHOD_GET,
                    new HttpResponseListener(){
                    @Override
                    public void onResponse(HttpResponse2 response) {
                        int code  = response.getResponseCode();
                        if(DebugLog.enabled){
                            DebugLog.log(logTag, "bgimage resp code = " + code);
                        }
                        if(code == 200){
                            byte[] result = response.getBody();
                            String string = new String(result);
                            if(DebugLog.enabled){
                                DebugLog.log(contentTag, "---bgimage result = " + string);
                            }
                            ByteArrayInputStream serverStream = new ByteArrayInputStream(result);
                            if(DebugLog.enabled){
                                int size = localSlots == null ? 0 : localSlots.size();
                                DebugLog.log(logTag, "bgimage parse localfile finish, result size = " + size);
                            }
                            // With a local configuration, the reply is parsed against the local
                            // version. A non-empty result replaces the cache, and an empty one
                            // keeps the cache and loads the image from the existing file.
                            if(localSlots != null && !(localSlots.isEmpty())){
                                XmlConfigReader  reader2 = new XmlConfigReader();
                                reader2.setInputStream(serverStream);
                                //parse server config
                                List<ResolutionSlot> slots2 = reader2.parseResolutions(sizes,finalVersion);
                                if(DebugLog.enabled){
                                    DebugLog.log(logTag, "bgimage parse server file finish, server size = " + (slots2 == null ? 0 : slots2.size()));
                                }
                                if(slots2 != null && !(slots2.isEmpty())){
                                    boolean writeResult = FileUtils.writeBytes(xmlFile,result, false);
                                    if(writeResult){
                                        if(DebugLog.enabled){
                                            DebugLog.log(logTag, "bgimage write date to file finished,load local image");
                                        }
                                        loadLocalImage(xmlFile,intent);
                                    }else{
                                        // A failed write removes the file, so a partly written
                                        // configuration is not parsed next time; no image is
                                        // loaded in this case.
                                        xmlFile.delete();
                                        if(DebugLog.enabled){
                                            DebugLog.log(logTag, "bgimage write date to file failed,delete file...");
                                        }
                                    }
                                }else{
                                    //nothing new from server,use local background image
                                    loadLocalImage(xmlFile,intent);
                                }
                            }else{
                                //local file does not exist,store server file locally
                                boolean writeResult = FileUtils.writeBytes(xmlFile,result, false);
                                if(writeResult){
                                    if(DebugLog.enabled){
                                        DebugLog.log(logTag, "bgimage local file is null,use server file,write success");
                                    }
                                    loadLocalImage(xmlFile,intent);
                                }else{
                                    xmlFile.delete();
                                    if(DebugLog.enabled){
                                        DebugLog.log(logTag, "bgimage local file is null,use server file,write failed,delete file...");
                                    }
                                }
                            }
                        }
                    }
            });
            if(DebugLog.enabled){
                DebugLog.log(logTag, "url = " + url);
            }
            request.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            request.setRequestMethod(HttpRequest2.METHOD_POST);
            StringBuffer content = new StringBuffer();
            // Posted body example: client version from ClientInfo, uid from getStatusCode(-1), and
            // resolutions version "-1" when nothing is cached.
            content.append("<config>"
                  + "<client type=\"android\" version=\""+ClientInfo.getVersionName(service)+"\" platform=\"android\"/>")
            .append("<user uid=\"").append(service.getStatusCode(-1)).append("\" />")
            .append("<resolutions version=\"" + version + "\" />"
                + "</config>");
            // The cookie carries the account credential from AccountState.
            request.addHeader("Cookie", " ssic=" + AccountState.getCredential());
            request.addHeader("Accept-Language", "en");
            // Connect timeout of 10000 ms, i.e. 10 seconds.
            request.setConnectTimeout(10000);
            String data = content.toString();
            if(DebugLog.enabled){
                DebugLog.log(logTag, "image content = " + data);
            }
            request.setBody(data.getBytes());
            request.setMaxRetries(2);
            service.submitRequest(request);
        }
    }
    
    /**
     * Posts the stored greeting version to the same config URL the background image uses. The
     * reply goes to a .tmp file first, so the kept greeting file is replaced only by a reply that
     * parses to a non-empty set.
     */
    private void requestGreeting(final Intent intent){
        final File xmlFile = new File(Config.getPrivateDir(Config.homeDir), greetingFileName);
        //here we depend on the image config url.
        String url = ServerConfig.getString(service, AccountState.getLoginName(),"get-ams-config", "");
        StringBuffer content = new StringBuffer();
        content.append("<config>"
              + "<client type=\"android\" version=\""+ClientInfo.getVersionName(service)+"\" platform=\"android\"/>")
        .append("<user uid=\"").append(service.getStatusCode(-1)).append("\" />")
        .append("<message version=\"" 
              + Config.UserConfig.getString3("GREETING_VERSION", null)+"\" /></config>");
        final String message = content.toString();
        HttpRequest2 request = new HttpRequest2(url,HttpRequest2.METHOD_GET,
                new HttpResponseListener(){
                @Override
                public void onResponse(HttpResponse2 response) {
                    int code  = response.getResponseCode();
                    if(DebugLog.enabled){
                        DebugLog.log(logTag, "greet resp code = " + code);
                    }
                    if(code == 200){
                        byte[] result = response.getBody();
                        // An empty or null body ends handling without any broadcast, not even of
                        // the local greeting.
                        if(result == null || result.length < 1)
                            return;
                        String string = new String(result);
                        File destFile = 
                            new File(Config.getPrivateDir(Config.homeDir),greetingFileName+".tmp");
                        boolean writeResult = FileUtils.writeBytes(destFile,result,false);
                        if(writeResult){
                            //reader the xml.
                            XmlConfigReader reader = new XmlConfigReader(destFile);
                            GreetingConfig greetings = reader.parseGreetings();
                            if(greetings != null && !(greetings.isEmpty()) ){
                                if(DebugLog.enabled){
                                    DebugLog.log(logTag, "parse server greeting result is not null,send result to UI");
                                }
                                intent.putExtra("message",greetings);
                                //send to ui server greeting message
                                service.sendBroadcast(intent);
                                //keep the server greeting file as the local one
                                destFile.renameTo(xmlFile);
                            }else{
                                if(DebugLog.enabled){
                                    DebugLog.log(logTag, "parse server greeting result is null,load local greeting");
                                }
                                // When the server reply is unusable, the cached greeting is sent
                                // instead and the temporary file is discarded.
                                loadLocalGreeting(intent);
                                destFile.delete();
                            }
                        }else{
                            // When the write failed, the temporary file is deleted and nothing is
                            // broadcast.
                            destFile.delete();
                        }
                        if(DebugLog.enabled){
                            DebugLog.log(logTag, "send greet broadcast finish..");
                            DebugLog.log(contentTag, "greeting result = " + string);
                        }
                    }
                }
        });
        request.setBody(message.getBytes());
        request.setRequestMethod(HttpRequest2.METHOD_POST);
        request.setMaxRetries(2);
        if(DebugLog.enabled){
            DebugLog.log(logTag,"greeting content = " + message);
        }
        service.submitRequest(request);
    }
    
    /**
     * Parses the cached configuration for the intent's width and height, picks the slot active
     * now, and downloads that slot's content URL. The picked slot is returned at once, but the UI
     * broadcast happens only after the download decodes and saves.
     */
    private ResolutionSlot loadLocalImage(File xmlFile,final Intent intent){
        ResolutionSlot currentImage = null;
        if(xmlFile.exists()){
            int width = intent.getIntExtra("width", 0);
            int height = intent.getIntExtra("height", 0);
            if(DebugLog.enabled){
                DebugLog.log(logTag, "load local image file,width = " + width +" height="+height);
            }
            XmlConfigReader reader = new XmlConfigReader(xmlFile);
            String sizes[] = new String[2];
            sizes[0] = String.valueOf(width);
            sizes[1] = String.valueOf(height);
            List<ResolutionSlot> slots = reader.parseResolutions(sizes,"-1");
            // A non-empty list is still needed for a download, because an empty one makes
            // pickCurrentImage return null.
            if(slots != null){
                currentImage = pickCurrentImage(slots);
                if(DebugLog.enabled){
                    DebugLog.log(logTag, "imageInfo = " + currentImage);
                }
                String imageUrl = null; 
                if(currentImage != null)
                    imageUrl = currentImage.getContent();
                if(DebugLog.enabled){
                    DebugLog.log(logTag, "----download bg image url = " + imageUrl);
                }
                if(imageUrl != null){
                    HttpRequest2 request = 
                            new HttpRequest2(imageUrl,HttpRequest2.METHOD_GET, new HttpResponseListener(){
                        @Override
                        public void onResponse(HttpResponse2 response) {
                            int code  = response.getResponseCode();
                            if(DebugLog.enabled){
                                DebugLog.log(logTag, "----download bg image response code = " + code);
                            }
                            if(code == 200){
                            byte[] result = response.getBody();
                            if(result != null){
                                // Decoding confirms the body is an image; undecodable bytes give a
                                // null bitmap and send nothing.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                                if(bitmap != null){
                                    File tmpFile = new File(Config.getPrivateDir(Config.homeDir),backgroundImageName+".tmp");
                                    // A leftover temporary file from an earlier download is
                                    // removed before saving.
                                    if(tmpFile.exists())
                                        tmpFile.delete();
                                    boolean success = 
                                            BitmapUtils2.saveBitmap(bitmap, 
                                                    Bitmap.CompressFormat.PNG, tmpFile);
                                    if(success){
                                        File bgFile = new File(Config.getPrivateDir(Config.homeDir),backgroundImageName);
                                        tmpFile.renameTo(bgFile);
                                        tmpFile.delete();
                                        // The broadcast carries the absolute path of the final
                                        // PNG, not the bitmap itself.
                                        intent.putExtra("path", bgFile.getAbsolutePath());
                                        if(DebugLog.enabled){
                                            DebugLog.log(logTag, "----send broadcast,path = " + bgFile.getAbsolutePath());
                                        }
                                        service.sendBroadcast(intent);
                                    }
                                }
                              }
                            }
                        }
                    });
                    service.submitRequest(request);
                }
            }
        }
        return currentImage;
    }
    
    /**
     * A slot qualifies when now is inside its overall start–end range and also inside the daily
     * time window formed by the time-of-day parts of start and end. Among qualifying slots, the
     * one with the highest period wins.
     */
    private ResolutionSlot pickCurrentImage(List<ResolutionSlot> slots){
        List<ResolutionSlot> nowList = new ArrayList<ResolutionSlot>();
        String startDate;
        String endDate;
        for(ResolutionSlot info : slots){
            startDate = info.getStart();
            endDate = info.getEnd();
            
                if(DebugLog.enabled){
                    DebugLog.log(logTag, "bg image, startDate = " + startDate + " endDate = " + endDate);
                }
                // Both dates must match yyyy-MM-dd HH:mm:ss. A slot whose dates fail to parse is
                // skipped through the catch, and the loop continues.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date1 = sdf.parse(startDate);
                    Date date2 = sdf.parse(endDate);
                    Date tmpDate = new Date();
                    // Range test: start strictly before now, and end not before now; the equals
                    // clause adds nothing beyond the negated before check.
                    if(date1.before(tmpDate)  &&
                            (!(date2.before(tmpDate)) || date2.equals(tmpDate))){
                        Calendar c1 = Calendar.getInstance();
                        Calendar c2 = Calendar.getInstance();

                        Calendar tmpCalendar1 = Calendar.getInstance();
                        Calendar tmpCalendar2 = Calendar.getInstance();

                        c1.setTime(date1);
                        c2.setTime(date2);

                        // today's date with the start and end time of day
                        tmpCalendar1.set(Calendar.HOUR_OF_DAY, c1.get(Calendar.HOUR_OF_DAY));  
                        tmpCalendar1.set(Calendar.MINUTE, c1.get(Calendar.MINUTE));  
                        tmpCalendar1.set(Calendar.SECOND, c1.get(Calendar.SECOND)); 
                        
                        
                        tmpCalendar2.set(Calendar.HOUR_OF_DAY, c2.get(Calendar.HOUR_OF_DAY));  
                        tmpCalendar2.set(Calendar.MINUTE, c2.get(Calendar.MINUTE));  
                        tmpCalendar2.set(Calendar.SECOND, c2.get(Calendar.SECOND));
                        
                        int result = tmpCalendar1.compareTo(tmpCalendar2);
                        Calendar realDate = Calendar.getInstance();
                        // Window within one day: for 08:00–18:00 at 12:00, 08:00 ≤ 12:00 ≤ 18:00,
                        // so the slot is added.
                        if(result < 0){
                            if(tmpCalendar1.compareTo(realDate) <= 0 && 
                                    tmpCalendar2.compareTo(realDate) >= 0){
                                nowList.add(info);
                                if(DebugLog.enabled){
                                    DebugLog.log(logTag,"---getNowImageInfo  add image " + info);
                                }
                            }
                        }else if(tmpCalendar1.compareTo(realDate) >= 0){
                            tmpCalendar1.add(Calendar.DAY_OF_MONTH, -1);
                            if(tmpCalendar1.compareTo(realDate) <= 0 && 
                                    tmpCalendar2.compareTo(realDate) >= 0){
                                nowList.add(info);
                                if(DebugLog.enabled){
                                    DebugLog.log(logTag,"---getNowImageInfo  add image " + info);
                                }
                            }
                        }else{
                            // Start time already passed today, so the end moves to tomorrow. For
                            // 22:00–06:00 at 23:00, the check is 22:00 ≤ 23:00 ≤ tomorrow 06:00.
                            // If tomorrow's 06:00 lies beyond the overall end, only that end still
                            // being ahead is required.
                            tmpCalendar2.add(Calendar.DAY_OF_MONTH, 1);
                            if(tmpCalendar2.compareTo(c2) <= 0){
                                if(tmpCalendar1.compareTo(realDate) <= 0 && 
                                        tmpCalendar2.compareTo(realDate) >= 0){
                                    nowList.add(info);
                                    if(DebugLog.enabled){
                                        DebugLog.log(logTag,"---getNowImageInfo  add image " + info);
                                    }
                                }
                            }else if(c2.compareTo(realDate) >= 0){
                                nowList.add(info);
                                if(DebugLog.enabled){
                                    DebugLog.log(logTag,"---getNowImageInfo  add image " + info);
                                }
                            }
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }    
        }
        // highest period value first
        Collections.sort(nowList,new Comparator(){

            @Override
            public int compare(Object lhs, Object rhs) {
                ResolutionSlot info1 = (ResolutionSlot)lhs;
                ResolutionSlot info2 = (ResolutionSlot)rhs;
                int period1 = Integer.parseInt(info1.getPeriod());
                int period2 = Integer.parseInt(info2.getPeriod());
                return (period1 > period2) ? -1 : (period1 == period2 ? 0 : 1);
            }
            
        });
        // Returns null when no slot is active now, which stops the image download.
        return (nowList.size() > 0) ? nowList.get(0) : null;
    }
    
    /**
     * Unlike the server path, the cached greeting is broadcast whenever it parses to a non-null
     * result, even when the set is empty.
     */
    private void loadLocalGreeting(Intent intent){
        File xmlFile = new File(Config.getPrivateDir(Config.homeDir), greetingFileName);
        XmlConfigReader reader = new XmlConfigReader(xmlFile);
        GreetingConfig greetings = reader.parseGreetings();
        if(greetings != null){
            intent.putExtra("message", greetings);
            service.sendBroadcast(intent);
        }
    }

    /**
     * Cancels all three alarms and unregisters the receiver, so no refresh fires after this logic
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        cancelWeatherAlarms();
    }

    /**
     * Turns every alarm broadcast, whether the two-hour, day or night one, into a weather request,
     * as long as a user is logged in. The day/night text extra is not read.
     */
    private class WeatherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && "cn.com.bellarex.logic.HomeLogic.ACTION_GET_HOME_WEATHER_AUTO".equals(intent.getAction())) {
                if(!Config.UserConfig.isLoggedIn()) {
                    return;
                }
                // Creates a new intent carrying the UI weather action, so the result is broadcast
                // under the same action as a UI-started request.
                Intent intentSend = new Intent("cn.com.bellarex.logic.HomeLogic.ACTION_GET_HOME_WEATHER");
                requestWeather(intentSend);
            }
        }
        
    }
}
