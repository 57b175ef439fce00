/*
 * A home-screen search bar that styles its search icon, voice button and background from a saved
 * theme, and opens QuickSearchBox when tapped. onFinishInflate wires the listeners, reads the
 * screen width used for padding, and applies the theme named in the "theme" preferences. Taps on
 * the voice button start a voice search, and taps on the icon or the background start a normal
 * search. Both are tagged with layout id "search1" and animated as scaling up from this view. Long
 * presses on any child are passed up to the container itself.
 */
package cn.com.bellarex.fetionwidget.searchwidget;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.R;
import cn.com.bellarex.launcher.util.LauncherQueries;
import cn.com.bellarex.launcher.bitmap.StateDrawableFactory;
import cn.com.bellarex.theme.update.data.model.ThemeSkinInfo;
import cn.com.bellarex.theme.update.ThemeUpdateHelper.ThemeDirectory;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.QuickSearchBox;

public class SearchWidgetView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener{
	
    private ImageButton 	voiceSearch;
    private ImageButton 	normalSearch;
    private RelativeLayout  relativeLayout;
    private SharedPreferences sp;
    private ThemeSkinInfo widgetSearch;
    private String theme;
    
    private Context mContext;
    /**
     * Screen width in pixels, set by getScreenDensity and read by computeScreenValue. It is zero
     * until getScreenDensity runs.
     */
    private int displayWidth;

     
    public SearchWidgetView(Context context) {
        this(context, null);
    }

    public SearchWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        setWillNotCacheDrawing(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnLongClickListener(this);
        setOnClickListener(this);
        // This must run before setThemePic, which scales padding by the stored width. The context
        // must be an Activity, or the cast in getScreenDensity fails.
        getScreenDensity();
        voiceSearch=(ImageButton)findViewById(R.id.voice_search);
        normalSearch=(ImageButton)findViewById(R.id.normal_search);
        relativeLayout=(RelativeLayout)findViewById(R.id.search_layout);
        
        voiceSearch.setOnClickListener(this);
        normalSearch.setOnClickListener(this);
        relativeLayout.setOnClickListener(this);
        voiceSearch.setOnLongClickListener(this);
        normalSearch.setOnLongClickListener(this);
        relativeLayout.setOnLongClickListener(this);
        
       //读取主题风格
       sp = mContext.getSharedPreferences("theme", Context.MODE_PRIVATE);
       
       // A missing value falls back to "default". A value other than default, current or card
       // changes none of the backgrounds, so the layout's own ones remain.
       theme = sp.getString("theme", "default");
       setThemePic(theme);
    }

	public static SearchWidgetView 
                createSearchWidgetView(Context context,ViewGroup root,LayoutInflater inflater) {
        // attachToRoot is false, so the caller adds the returned view itself. The layout's root
        // must be a SearchWidgetView for the cast to succeed.
        return (SearchWidgetView)inflater.inflate(R.layout.widget_default_search_parent, root, false);
    }


	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.voice_search:
			
			//第一步 ：创建要跳转到 哪去的 Intent
	        Intent intent = new Intent(mContext,QuickSearchBox.class);
	        // The launch animation scales up from the whole widget (origin 0,0 at its measured
	        // width and height), not from the tapped button.
	        intent.setAction("cn.com.bellarex.widget.action.VOICE_SEARCH");
	        intent.putExtra("layoutID", "search1");
	        //第二步：创建缩放动画的 ActivityOptions 对象
	        ActivityOptions activityOptions = ActivityOptions.
	        		makeScaleUpAnimation(SearchWidgetView.this, 0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());  
	        //第三步：启动带有 ActivityOptions 对象的 Activity 
	        mContext.startActivity(intent, activityOptions.toBundle());
			
			break;
		// The background and the search icon share the normal-search path. Ids not listed here do
		// nothing.
		case R.id.search_layout:
		case R.id.normal_search:
			//第一步 ：创建要跳转到 哪去的 Intent
	        intent = new Intent(mContext,QuickSearchBox.class);
	        intent.setAction("cn.com.bellarex.widget.action.NORMAL_SEARCH");
	        intent.putExtra("layoutID", "search1");
	        //第二步：创建缩放动画的 ActivityOptions 对象
	        activityOptions = ActivityOptions.
	        	    makeScaleUpAnimation(SearchWidgetView.this, 0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());  
	        //第三步：启动带有 ActivityOptions 对象的 Activity 
	        mContext.startActivity(intent, activityOptions.toBundle());
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press on the container is left unhandled by this listener. A long press on a
		// child is re-issued on the container through performLongClick, so the whole widget reacts
		// as one.
		if (v == this) {
			return false;
		}
		return performLongClick();
	}
	
	/**
	 * 设置区域主题
	 * @param t
	 */
	private void setThemePic(String t) {

		// Default theme: bundled images plus horizontal padding scaled from 42. This is the only
		// theme that sets padding.
		if (t.equals("default")) {
			normalSearch.setBackgroundResource(R.drawable.widget_search_icon_default);
			voiceSearch.setBackgroundResource(R.drawable.widget_search_vocie_icon_default);
			relativeLayout.setBackgroundResource(R.drawable.widget_search_bg_default);
			this.setPadding(computeScreenValue(42), 0, computeScreenValue(42), 0);
		}

		if ( t.equals("current")) {

			try {
				// Each image is read from the theme directory as path + name + ".png". A null
				// bitmap falls back to the bundled image for that part only, so one missing file
				// does not affect the others.
				widgetSearch = LauncherApplication.themeUpdater.getSkinInfo();
				
				/**
				 * 搜索图标
				 */
				String icon= LauncherApplication.themeUpdater.getSkinInfo().getNormalIconName();
				String path = ThemeDirectory.getThemeDir(mContext);
				Bitmap iconBitmap = LauncherQueries.loadBitmap(path+icon+".png");
				if(iconBitmap!=null){
					
					normalSearch.setBackgroundDrawable(new BitmapDrawable(iconBitmap));
				}else{
					normalSearch.setBackgroundResource(R.drawable.widget_search_selector);
				}
				
				/**
				 * 搜索框背景
				 */
				
				String bgString=LauncherApplication.themeUpdater.getSkinInfo().getBackgroundName();
				
				Bitmap bgBitmap = LauncherQueries.loadBitmap(path+bgString+".png");
				if(bgBitmap!=null){	
					relativeLayout.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
				}else{
					relativeLayout.setBackgroundResource(R.drawable.widget_search_bg_default);
				}
				/**
				 * 语音按钮（普通与按下状态）
				 */
				String voiceNormal=LauncherApplication.themeUpdater.getSkinInfo().getVoiceNormalName();
				String voicePress=LauncherApplication.themeUpdater.getSkinInfo().getVoicePressedName();
			
			// The state drawable pairs the normal and pressed voice images. When it comes back
			// null, the bundled voice selector is used.
			StateListDrawable voiceStateListDrawable=StateDrawableFactory.createStateDrawable(path+voiceNormal+".png",path+voicePress+".png",320);
				if(voiceStateListDrawable!=null){
					voiceSearch.setBackgroundDrawable(voiceStateListDrawable);
				}else{
					voiceSearch.setBackgroundResource(R.drawable.widget_search_voice_selector);
				}
				
			} catch (Exception e) {
				// Any exception resets all three parts to the bundled images, overwriting parts
				// already set from the theme.
				Log.e("CJY", e.toString());
				//加载主题失败时使用默认图片
				setDefaultCurrentValue();	
			}

		}

		if (t.equals("card")) {
			// Card theme uses only bundled card images and keeps the layout's padding.
			relativeLayout.setBackgroundResource(R.drawable.widget_search_bg_card);
			normalSearch.setBackgroundResource(R.drawable.widget_search_icon_card);
			voiceSearch.setBackgroundResource(R.drawable.widget_search_voice_card_selector);
		}
		
	}
	
	//默认值
	private void setDefaultCurrentValue() {
		normalSearch.setBackgroundResource(R.drawable.widget_search_selector);
		voiceSearch.setBackgroundResource(R.drawable.widget_search_voice_selector);
		relativeLayout.setBackgroundResource(R.drawable.widget_search_bg_default);
	}
	
	
	public void getScreenDensity(){
		 // Stores only the width of the default display in pixels.
		 DisplayMetrics metrics = new DisplayMetrics();
		 ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		  
		 displayWidth = metrics.widthPixels;
	}
	
	/**
	 * Scales a value for three width bands using integer division. Below 720 px it becomes two
	 * thirds (42 -> 28), from 1080 px it becomes one and a half times (42 -> 63), and between
	 * those it is unchanged (42).
	 */
	public int computeScreenValue(int v){
		
		if(displayWidth<720){
			v = (v*2)/3;
		}else if(displayWidth >= 1080){
			v = (v*3)/2;
		}
		return v;
	}

}
