/*
 * Builds and caches one FetionAppWidgetProviderInfo per built-in widget kind, setting a preview
 * drawable, a provider ComponentName in the app's own package, a label, a sortOrder and a grid
 * span. Each accessor creates its object on the first call and returns the same static instance
 * afterward. Because of this, the Context and the "theme" preference are consulted only once, and
 * later theme changes do not alter a preview that was already chosen. addAll gathers seven of
 * these shared instances into a caller's list.
 */
package cn.com.bellarex.fetionwidget;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import cn.com.bellarex.R;

import java.util.ArrayList;

public class FetionWidgetInfos
{    
    /**
     * Each field stays null until its accessor first runs, and from then on it is shared by every
     * caller in the process.
     */
    private static FetionAppWidgetProviderInfo conversationList = null;
    private static FetionAppWidgetProviderInfo spareB = null;
    private static FetionAppWidgetProviderInfo time = null;
    private static FetionAppWidgetProviderInfo portrait = null;
    private static FetionAppWidgetProviderInfo weather = null;
    private static FetionAppWidgetProviderInfo home = null;
    private static FetionAppWidgetProviderInfo spareG = null;
    private static FetionAppWidgetProviderInfo search = null;
    private static FetionAppWidgetProviderInfo spareI = null;
    private static FetionAppWidgetProviderInfo feedList = null;

    /**
     * With theme "card" the preview is widget_conversationlist_card. Any other value, including
     * the "default" returned when the key is missing, gives widget_conversationlist. The widget
     * spans 4x3 with sortOrder 22.
     */
    public static FetionAppWidgetProviderInfo conversationList(Context c){
        if(conversationList == null){
            conversationList = new FetionAppWidgetProviderInfo();
            // This value is always replaced by one of the two branches below.
            conversationList.previewImage = R.drawable.widget_conversationlist;
            // The class part is a bare name, not a fully qualified class name, and ComponentName
            // keeps it exactly as given.
            conversationList.provider = new ComponentName(c.getPackageName(),"ConversationListWidgetProviderInfo");
            conversationList.label="飞信消息";
            // The theme is read only when the object is first built, so a theme switch after that
            // does not take effect here.
            SharedPreferences sp = c.getSharedPreferences("theme", Context.MODE_PRIVATE);
            String n = sp.getString("theme", "default");
            if (n.equals("card")){
            	conversationList.previewImage = R.drawable.widget_conversationlist_card;
            }else {
            	conversationList.previewImage = R.drawable.widget_conversationlist;
            }
            
            conversationList.sortOrder = 22;
            conversationList.spanX = 4;
            conversationList.spanY = 3;
        }
        return conversationList;
    }

    /**
     * The preview does not depend on the theme. The widget spans 4x3 with sortOrder 24.
     */
    public static FetionAppWidgetProviderInfo feedList(Context c){
        if(feedList == null){
        	feedList = new FetionAppWidgetProviderInfo();
        	feedList.previewImage = R.drawable.widget_preview_uni;
        	feedList.provider = new ComponentName(c.getPackageName(), "FeedListWidgetProviderInfo");
        	feedList.label="飞信同窗";
            
        	feedList.sortOrder = 24;
        	feedList.spanX = 4;
        	feedList.spanY = 3;
        }
        return feedList;
    }
    
    /**
     * The preview does not depend on the theme. The widget spans 2x1 with sortOrder 25.
     */
    public static FetionAppWidgetProviderInfo time(Context c){
        if(time == null){
            time = new FetionAppWidgetProviderInfo();
            time.previewImage = R.drawable.widget_time;
            time.provider = new ComponentName(c.getPackageName(),"TimeWidgetProviderInfo");
            time.label="时间";
            
            time.sortOrder = 25;
            time.spanX = 2;
            time.spanY = 1;
        }
        return time;
    }
    
    /**
     * The widget spans 2x1 with sortOrder 26.
     */
    public static FetionAppWidgetProviderInfo portrait(Context c){
        if(portrait == null){
            portrait = new FetionAppWidgetProviderInfo();
            portrait.previewImage = R.drawable.widget_portrait;
            portrait.provider = new ComponentName(c.getPackageName(),"PortraitWidgetProviderInfo");
            portrait.label="飞信头像";
           
            portrait.sortOrder = 26;
            portrait.spanX = 2;
            portrait.spanY = 1;
        }
        return portrait;
    }
    
    /**
     * The widget spans 2x2 with sortOrder 21.
     */
    public static FetionAppWidgetProviderInfo weather(Context c){
        if(weather == null){
            weather = new FetionAppWidgetProviderInfo();
            weather.previewImage = R.drawable.widget_weather;
            weather.provider = new ComponentName(c.getPackageName(),"WeatherWidgetProviderInfo");
            weather.label="天气";
            
            weather.sortOrder = 21;
            weather.spanX = 2;
            weather.spanY = 2;
        }
        return weather;
    }
    
    public static FetionAppWidgetProviderInfo home(Context c){
        if(home == null){
            home = new FetionAppWidgetProviderInfo();
            home.previewImage = R.drawable.widget_home;
            home.provider = new ComponentName(c.getPackageName(),"HomeWidgetProviderInfo");
            home.label="飞信Home";
            // These are three separate checks, not an else chain. "card" gives widget_home_2,
            // while "default" and "current" give widget_home. Any other theme keeps the
            // widget_home that was set just above.
            SharedPreferences sp = c.getSharedPreferences("theme", Context.MODE_PRIVATE);
            String n = sp.getString("theme", "default");
            if (n.equals("default")){
            	home.previewImage = R.drawable.widget_home;
            }
            if (n.equals("card")){
            	home.previewImage = R.drawable.widget_home_2;
            }
            if (n.equals("current")){
            	home.previewImage = R.drawable.widget_home;
            }
            
            home.sortOrder = 16;
            home.spanX = 4;
            home.spanY = 2;
        }
        return home;
    }
    
    /**
     * Unlike the other accessors, previewImage is not set before the theme checks. A theme other
     * than default, card or current therefore leaves it at 0.
     */
    public static FetionAppWidgetProviderInfo search(Context c){
        if(search == null){
            search = new FetionAppWidgetProviderInfo();
            search.provider = new ComponentName(c.getPackageName(),"SearchWidgetProviderInfo");
            search.label="搜索";
            SharedPreferences sp = c.getSharedPreferences("theme", Context.MODE_PRIVATE);
            String n = sp.getString("theme", "default");
            if (n.equals("default")){
            	search.previewImage = R.drawable.widget_search;
            }
            if (n.equals("card")){
            	search.previewImage = R.drawable.widget_search_2;
            }
            if (n.equals("current")){
            	search.previewImage = R.drawable.widget_search;
            }
            
            // The widget spans 4x1 with sortOrder 19. The sortOrder values differ across all seven
            // accessors: 16, 19, 21, 22, 24, 25 and 26.
            search.sortOrder = 19;
            search.spanX = 4;
            search.spanY = 1;
        }
        return search;
    }
    
    /**
     * The entries are appended in call order (conversationList, time, portrait, weather, home,
     * search, feedList), not by sortOrder. A null list is skipped without error. Calling this
     * twice on the same list adds the same instances a second time.
     */
    public static void addAll(ArrayList<Object> arrayList, Context c){
        if(arrayList != null){
        	arrayList.add(FetionWidgetInfos.conversationList(c));
        	arrayList.add(FetionWidgetInfos.time(c));
        	arrayList.add(FetionWidgetInfos.portrait(c));
        	arrayList.add(FetionWidgetInfos.weather(c));
        	arrayList.add(FetionWidgetInfos.home(c));
        	arrayList.add(FetionWidgetInfos.search(c));
        	arrayList.add(FetionWidgetInfos.feedList(c));
        }
    }
}
