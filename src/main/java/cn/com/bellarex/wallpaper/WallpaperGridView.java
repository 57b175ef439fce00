/*
 * Shows wallpapers in two swipeable tabs: an online grid filled page by page from a remote XML
 * list, and a local grid built from database rows in blocks of 18. Online pages are requested by a
 * background task. The XML bytes come back in a broadcast, are parsed and deduplicated by
 * wallpaper id, then appended in parallel to wallpaperItems and onLineList, each item marked
 * downloaded or not by a database lookup. Local data is read from the database on start, on
 * pull-up, and after another screen signals a change through the static delete, deleteId, dbAdd
 * and wallpaperId fields, which onResume consumes. Pull gestures are routed to the online or local
 * handler according to the tab last selected.
 */
package cn.com.bellarex.wallpaper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.AsyncImageLoader2;
import cn.com.bellarex.theme.update.PullToRefreshView;
import cn.com.bellarex.theme.update.SDcardBroadcastReceiver;
import cn.com.bellarex.theme.update.task.WallpaperRequestTask;
import cn.com.bellarex.theme.update.util.EventLogger;
import cn.com.bellarex.view.TabScrollView;
import cn.com.bellarex.wallpaper.data.HostWallpaperItem;
import cn.com.bellarex.wallpaper.data.OnlineWallpaperItem;
import cn.com.bellarex.wallpaper.data.WallpaperDbHelper;
import cn.com.bellarex.wallpaper.xml.WallpaperItem;
import cn.com.bellarex.wallpaper.xml.WallpaperList;
import cn.com.bellarex.wallpaper.xml.WallpaperXmlParser;
import cn.com.bellarex.wallpaper.adapter.HostDataAdapter;
import cn.com.bellarex.wallpaper.adapter.OnlineDataAdapter;

import com.chinaMobile.MobileAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the click, pull-to-refresh and tab listener for its own views, and the same instance is
 * handed to the request task and both adapters.
 */
public class WallpaperGridView extends Activity implements
                           View.OnClickListener,
                           PullToRefreshView.HeaderRefreshListener,
						   PullToRefreshView.FooterRefreshListener,
                           TabScrollView.TabChangeListener,
                           Serializable {

	/**
	 * Request code for the image picker; onActivityResult does not check it, so any successful
	 * result is treated as a picked image.
	 */
	public static final int ACTIVITY_GET_IMAGE = 0;
	/**
	 * Used as the picker MIME filter; the value accepts any image type.
	 */
	public static final String MIME_TYPE_IMAGE_JPEG = "image/*";
	/**
	 * These two values also serve as the pager index of each tab, matching the order in which
	 * initView adds the pages.
	 */
	public static final int LOCAL_PAGE = 1;  //标记离线数据
	public static final int ONLINE_PAGE = 0; //标记在线数据

	/**
	 * Tab labels in pager order: online first, local second.
	 */
	public static final String[] TAB_TITLE = { "在线", "本地" };

	private WallpaperRequestTask requestTask;
	private SDcardBroadcastReceiver sDcardBroadcastReceiver;

	private GridView mGridView;
	private GridView mHostGridview = null;
	private ImageView mMenuImage = null;
	private TabScrollView mTabView;
	
	private View mNetworkLayout;
    private LinearLayout mProgressLayout;
    private Button mSettingNetwork;
    private Button mRepeatLoad;
      


	// 下面的布局分别放着在线和本地
	private ArrayList<View> mPageViews = new ArrayList<View>();

	PullToRefreshView mOnlineRefreshView;
	PullToRefreshView mHostRefreshView;

	/**
	 * onLineList and wallpaperItems grow together in refreshOnLineWallpaperDate, so index i of
	 * each refers to the same wallpaper; the online grid's click handler relies on this.
	 */
	private List<OnlineWallpaperItem> onLineList;
	private List<WallpaperItem> wallpaperItems;
	private String mResolution;
	private int currentOnLinePage;

	private String mImageSize;

    /**
     * Tab last reported by onTabSelected; it decides whether a pull gesture goes to the local or
     * the online handler.
     */
    private int mSelectePage = ONLINE_PAGE;
    
    /**
     * Total local rows at the last query; isAllLocalDataLoaded compares the size of hostList
     * against it.
     */
    private int mLocalWallPaperCount = 0;

	OnlineDataAdapter mAdapter;
	HostDataAdapter mHostAdapter;
	/**
	 * Static, so it outlives this instance; rebuilt by makeHostWallpaperData and extended 18 rows
	 * at a time by onHostFooterRefresh.
	 */
	static List<HostWallpaperItem> hostList;
    private int fromDbres = 0; // 数据库中读取的图片资源
	private String hostWallpaperId; // 本地的wallpaperId
	private WallpaperDbHelper openHelper;
	private ArrayList<Integer> reslistfromdb = new ArrayList<Integer>(); // 得到数据库中reslist
	private ArrayList<String> piclistfromdb = new ArrayList<String>(); // 得到数据库中piclist
	private String picpathfromdb;
	public static int delete = 0; //从详情页面删除回到列表页面
	/**
	 * Set to 1 elsewhere after a local wallpaper is added. onResume reloads local data while it
	 * stays 1, and onTabSelected resets it to 0 when the local tab is shown.
	 */
	public static int dbAdd = 0;
	/**
	 * Index into hostList that onResume removes when delete is 1.
	 */
	public static int deleteId = 0;
	/**
	 * Reset to 0 in onDestroy.
	 */
	public static  int pageNum =1;
	int itemSize;
	int loadCount; 
	private int onlineRefresh = 1;
	Bitmap mCurrentImage;
	private RefreshOnlineWallpaperUIBroadcast refreshUIBroadcast;
	
	private ImageView mBackWallpaper = null;
	// 从数据库查找表的数据的游标;
	Cursor cursor;
	/**
	 * Last parsed page header; its current and total page counts decide whether a pull fetches
	 * another page. It stays null until the first successful parse.
	 */
	WallpaperList wallpaperList = null;
	public static final int PIC_TYPE_RES = 0;
	public static final int PIC_TYPE_PHOTO = 1;
	
	/**
	 * Id of a wallpaper deleted elsewhere; onResume marks the matching online item undownloaded
	 * and then clears this field.
	 */
	public static String wallpaperId;

	
	/**
	 * Without a mounted SD card the activity finishes before any receiver is registered or any
	 * view is built; the null checks in onDestroy cover that path.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wallpaper_gridview_list);

		if (!AppUtils.isSdCardMounted()) {
			Toast.makeText(this, R.string.sd_cannot_found_or_full, Toast.LENGTH_LONG).show();
			finish();
		} else {
	           // This receiver takes in the downloaded list XML, so it has to be registered before
	           // initView starts the first request.
	           refreshUIBroadcast = new RefreshOnlineWallpaperUIBroadcast();
	           IntentFilter filter = new IntentFilter(RefreshOnlineWallpaperUIBroadcast.ACTION_NAME); 
	           registerReceiver(refreshUIBroadcast,filter);
	           sDcardBroadcastReceiver = new SDcardBroadcastReceiver(this);
	            
	            IntentFilter intentFilter = new IntentFilter();
	            // Ejecting or removing the card closes the screen through the listener set below.
	            intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
	            intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
	            intentFilter.addDataScheme("file");
	            sDcardBroadcastReceiver.setSdCardEjectListener(new SDcardBroadcastReceiver.SdCardEjectListener() {
	                @Override
	                public void onSdCardEject() {
	                    Toast.makeText(WallpaperGridView.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
	                    finish();
	                }
	            });
	            registerReceiver(sDcardBroadcastReceiver, intentFilter);
			initView();
		}
	}

	/**
	 * Builds both pages from one inflated layout, loads the first 18 local rows, starts the first
	 * online request if a network is available, then wires up adapters and listeners.
	 * makeOnlineWallpaperData and makeHostWallpaperData must run before the adapters are created,
	 * because the adapters are given those lists.
	 */
	private void initView() {

		LayoutInflater layoutInflater = LayoutInflater.from(this);

		View viewOnline = layoutInflater.inflate(R.layout.item_wallpaper_tabview_data, null);

		mNetworkLayout = viewOnline.findViewById(R.id.network_settings);
        mSettingNetwork = (Button) viewOnline.findViewById(R.id.setting_network_button);
        mRepeatLoad = (Button) viewOnline.findViewById(R.id.repeat_load_button);
        mProgressLayout = (LinearLayout) viewOnline.findViewById(R.id.progress_layout);
        
        mRepeatLoad.setOnClickListener(this);
        mSettingNetwork.setOnClickListener(this);
		// 添加在线的布局
		mOnlineRefreshView = (PullToRefreshView) viewOnline.findViewById(R.id.main_pull_refresh_view);
		if (mOnlineRefreshView != null) {
			// The online grid shows both pull indicators. The local one hides its header, since a
			// header pull there only ends the gesture.
			mOnlineRefreshView.setShowHeaderLoadingView(true);
			mOnlineRefreshView.setShowFooterLoadingView(true);
		}

		// 添加本地的布局
		mHostRefreshView = (PullToRefreshView) viewOnline.findViewById(R.id.host_pull_refresh_view);
		if (mHostRefreshView != null) {
			mHostRefreshView.setShowHeaderLoadingView(false);
		}

		mGridView = (GridView) viewOnline.findViewById(R.id.gridview);
		mHostGridview = (GridView) viewOnline.findViewById(R.id.gridview_host);
		mMenuImage =  (ImageView) findViewById(R.id.menu_imageview);
		
		mBackWallpaper = (ImageView) findViewById(R.id.back_imageview);
		openHelper = new WallpaperDbHelper(this);
		openHelper.open();

		cursor = openHelper.queryAll();
		// Row count taken before the first block is read; makeHostWallpaperData queries again and
		// overwrites it.
		mLocalWallPaperCount = cursor.getCount();
		makeOnlineWallpaperData();
		checkNetWorkStatur();
		makeHostWallpaperData();

		FrameLayout onlineFrame = (FrameLayout) viewOnline.findViewById(R.id.wallpager_online_view);

		// Each page goes into the pager on its own, so the local page leaves the inflated layout.
		((ViewGroup) mHostRefreshView.getParent()).removeView(mHostRefreshView);
		mPageViews.add(onlineFrame);
		mPageViews.add(mHostRefreshView);

		mTabView = (TabScrollView) findViewById(R.id.wallpaper_scroll_tab_view);
		mTabView.initTitle(TAB_TITLE);
		//获取本地总数量
		mTabView.updateText(1, getResources().getString(R.string.host_title)+"("+cursor.getCount()+")");
		// Pages come from mPageViews in the order added above: online at 0, local at 1.
		mTabView.getViewPager().setAdapter(new WallpaperPagerAdapter());
		mTabView.setTabChangeListener(this);

		mHostAdapter = new HostDataAdapter(this, hostList);
		mHostGridview.setAdapter(mHostAdapter);

		mAdapter = new OnlineDataAdapter(this, onLineList,wallpaperItems);
		mGridView.setAdapter(mAdapter);

		mBackWallpaper.setOnClickListener(this);
		mMenuImage.setOnClickListener(this);
		

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(WallpaperGridView.this, OnlineImagePreview.class);
				// Sends the tapped item, the whole list and the index; if wallpaperItems were
				// null, the preview would start with no extras.
				if(wallpaperItems != null) {
				    Bundle bundle = new Bundle();
				    bundle.putSerializable("wallpaperItems", (Serializable)wallpaperItems.get(position));
				    bundle.putSerializable("wallpaperItemsList", (Serializable)wallpaperItems);
				    intent.putExtra("position", position);
				    intent.putExtras(bundle);
				}
				startActivity(intent);				
			}
		});

		mHostGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(WallpaperGridView.this, HostImagePreview.class);
				// The grid position, not a database id, is what gets sent under the id key.
				intent.putExtra("id", position);
				startActivity(intent);
			}

		});

		// Both views share this activity as their listener. onHeaderRefresh and onFooterRefresh
		// tell them apart by mSelectePage, not by the view argument.
		mOnlineRefreshView.setOnHeaderRefreshListener(this);
		mOnlineRefreshView.setOnFooterRefreshListener(this);
		mHostRefreshView.setOnHeaderRefreshListener(this);
		mHostRefreshView.setOnFooterRefreshListener(this);

	}
	
	/**
	 * When offline, shows the network panel and hides the grid; otherwise shows the progress panel
	 * and requests page 1. The retry button calls this again, and a repeated page 1 adds nothing
	 * because refreshOnLineWallpaperDate skips ids it already holds.
	 */
	private void checkNetWorkStatur(){
        
        if(!isNetworkConnected(this)){
            mNetworkLayout.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.GONE);
            mGridView.setVisibility(View.INVISIBLE);
        }else{
            mNetworkLayout.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.VISIBLE);
	       //启动线程
	       		requestTask = new WallpaperRequestTask("/v1/launcher/wallpaperlist.xml",this,1);
	       		requestTask.execute("post");
            mGridView.setVisibility(View.VISIBLE);
        }	
		
	}
	
	 /**
     * 判断网络连接状态
     */
    public boolean isNetworkConnected(Context context) {  
        // Returns false for a null context or when there is no active network; otherwise returns
        // the active network's availability.
        if (context != null) {  
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
            if (mNetworkInfo != null) {  
                return mNetworkInfo.isAvailable();  
            }  
        }  
        return false;  
    }  
	


	@Override
	protected void onDestroy() {
		
		// Receivers are unregistered only if onCreate got far enough to create them.
		super.onDestroy();
		EventLogger.logEvent("wallpaper_vientiance", null);
		pageNum = 0;
		currentOnLinePage = 0;
		
	
		//注销广播接收者
		  if(null != refreshUIBroadcast){
              unregisterReceiver(refreshUIBroadcast);
          }
	      if (null != sDcardBroadcastReceiver) {
                unregisterReceiver(sDcardBroadcastReceiver);
            }
		
		AsyncImageLoader2.clearCache();
		if (mPageViews != null) {
			mPageViews.clear();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A relaunch carrying FLAG_ACTIVITY_CLEAR_TOP closes this screen instead of reusing it.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			finish();
		}
	}


	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		 case R.id.setting_network_button:
	            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
	            break;
	        case R.id.repeat_load_button:
	       		checkNetWorkStatur();
	            break;
			case R.id.back_imageview:
				this.finish();
			break;
			case R.id.menu_imageview:
			    PopupWindow popupwindow = makePopupWindow(this);
	            popupwindow.setAnimationStyle(R.style.PopupAnimation);
	            int[] a = new int[2];
	            mMenuImage.getLocationOnScreen(a);
	            // Anchors the popup to the top-right of the window, shifted by half the menu
	            // icon's x position and placed below the icon's top by its width plus 25 pixels.
	            popupwindow.showAtLocation(mMenuImage, Gravity.TOP|Gravity.RIGHT, -a[0]/2, a[1]+mMenuImage.getWidth() + 25 );
	            break;
	        default:
			break;
		}		
	}

	PopupWindow window;

	private LinearLayout mMenuPopFirst;
	private LinearLayout mMenuPopSecond;

	/**
	 * Builds a fresh popup on each menu tap and keeps it in window, so dissmissPopWindow can close
	 * it from the item handlers.
	 */
	private PopupWindow makePopupWindow(Context context) {
		window = new PopupWindow(context);
		View view = LayoutInflater.from(this).inflate(R.layout.wallpaper_menu_popwindow, null);
		mMenuPopFirst = (LinearLayout) view.findViewById(R.id.photo_id);
		mMenuPopSecond = (LinearLayout) view.findViewById(R.id.live_wallpaper_id);
		window.setContentView(view);
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pop_userinfo));
		// -2 is WRAP_CONTENT, so the popup sizes itself to its content.
		window.setWidth(-2);
		window.setHeight(-2);
		mMenuPopFirst.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dissmissPopWindow();
				// Opens a system picker for any openable image; the result arrives in
				// onActivityResult.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType(MIME_TYPE_IMAGE_JPEG);
				startActivityForResult(intent, ACTIVITY_GET_IMAGE);
			}
		});
		mMenuPopSecond.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				try {
					dissmissPopWindow();
					// Tries the stock live wallpaper picker first. If that activity is missing, a
					// second picker class is tried with the set-wallpaper action, and a toast
					// reports when both fail.
					intent.setClassName("com.android.wallpaper.livepicker",
							"com.android.wallpaper.livepicker.LiveWallpaperActivity");
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					try {
						intent.setAction("android.intent.action.SET_WALLPAPER");
						intent.setClassName("com.htc.home.personalize", "com.htc.home.personalize.picker.WallpaperLivePicker");
						startActivity(intent);
					} catch (Exception ex) {
						Toast.makeText(WallpaperGridView.this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		// Being focusable and outside-touchable together lets a tap outside the popup close it.
		window.setFocusable(true);
		// 设置允许在外点击消失
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		return window;
	}

	public void dissmissPopWindow() {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
	}

	@Override
	public void onBackPressed() {

		// Cancels any pending list request and allows its thread to be interrupted.
		if (null != requestTask) {
			requestTask.cancel(true);
		}
		super.onBackPressed();
		finish();
	}
	

	/*
	 * 
	 * 根据数据库查到的数据还原成Java相应的对象
	 */
	private void makeHostWallpaperData() {
		// Rebuilds hostList from scratch and resets flag, so the next pull-up continues at row 18.
		hostList = new ArrayList<HostWallpaperItem>();
		flag = 0;
		cursor = openHelper.queryAll();
		mLocalWallPaperCount = cursor.getCount();
		try {
			if (cursor != null && cursor.moveToFirst()) {
				// The loop stops after 18 items even when more rows remain; with 40 rows, for
				// example, hostList holds rows 0 to 17.
				do {
					// Rows with pictype 0 carry a resource id and rows with pictype 1 a file path;
					// any other value is treated as a downloaded file and stored with type -3.
					if (cursor.getInt(cursor.getColumnIndex("pictype")) == PIC_TYPE_RES) { //直接使用图片资源
						fromDbres = cursor.getInt(cursor.getColumnIndex("picres"));
						hostWallpaperId = cursor.getString(cursor.getColumnIndex("wallpaperid"));
						reslistfromdb.add(fromDbres);
						int i = 0;
						HostWallpaperItem hostItem = new HostWallpaperItem(hostWallpaperId, fromDbres, null, 0);
						Log.e("wpdev", "load pic ---->makeHostWallpaperDatai"+i);
						hostList.add(hostItem);
					} else if(cursor.getInt(cursor.getColumnIndex("pictype")) == PIC_TYPE_PHOTO){//使用pic目录下的图片
						picpathfromdb = cursor.getString(cursor.getColumnIndex("picpath"));
						hostWallpaperId = cursor.getString(cursor.getColumnIndex("wallpaperid"));
						piclistfromdb.add(picpathfromdb);
						int i = 0;
						HostWallpaperItem hostItem = new HostWallpaperItem(hostWallpaperId, -1,
								picpathfromdb, PIC_TYPE_PHOTO);
						Log.e("wpdev", "load pic ---->makeHostWallpaperData1111i"+i);

						hostList.add(hostItem);
					} else {//从网络上下载的图片
						picpathfromdb = cursor.getString(cursor.getColumnIndex("picpath"));
						hostWallpaperId = cursor.getString(cursor.getColumnIndex("wallpaperid"));
						piclistfromdb.add(picpathfromdb);
						HostWallpaperItem hostItem = new HostWallpaperItem(hostWallpaperId, -1,
								picpathfromdb, -3);
						hostList.add(hostItem);
					}
					Log.e("wpdev", fromDbres + "kkkk");
				} while (cursor.moveToNext()&&hostList.size()<18);
			}
		} finally {
			// Closes this query's cursor; later paging opens a new query.
			cursor.close();
		}
	}
 
	@Override
	protected void onResume() {
		super.onResume();
		MobileAgent.onResume(this);
		// After a delete elsewhere: removes that hostList entry, refreshes the local tab count and
		// footer, and marks the matching online item undownloaded. delete is reset, so this runs
		// once.
		if (delete == 1){
			hostList.remove(deleteId);
			Log.e("wpdev", "delete--->deleteId"+deleteId);
			mHostAdapter.notifyDataSetChanged();
			mTabView.updateText(1, getResources().getString(R.string.host_title)+"("+hostList.size()+")");
			if (mHostRefreshView != null) {
	            mHostRefreshView.setShowFooterLoadingView(!isAllLocalDataLoaded());
	        }
			for(OnlineWallpaperItem onlineItem : onLineList ){
				if(onlineItem.getWallpaperId().equals(wallpaperId)){
					onlineItem.setState("undownload");
					wallpaperId="";
				}
			}	
			mAdapter.notifyAdatperUIAndDate(wallpaperItems,onLineList);
			delete = 0 ;
		}else if(dbAdd == 1){
			makeHostWallpaperData();
			for(HostWallpaperItem hostItem : hostList ){
				for(OnlineWallpaperItem onlineItem : onLineList ){
					if(hostItem.getWallpaperId().equals(onlineItem.getWallpaperId())){
						onlineItem.setState("download");
					}
				}
			}
			mAdapter.notifyAdatperUIAndDate(wallpaperItems,onLineList);
			mTabView.updateText(1, getResources().getString(R.string.host_title)+"("+hostList.size()+")");
			if (mHostRefreshView != null) {
                 mHostRefreshView.setShowFooterLoadingView(!isAllLocalDataLoaded());
             }
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileAgent.onPause(this);
	}

	
	/**
	 * Both online lists start empty. They must exist before the first broadcast arrives, because
	 * refreshOnLineWallpaperDate appends to them.
	 */
	private void makeOnlineWallpaperData() {
		onLineList = new ArrayList<OnlineWallpaperItem>();
		wallpaperItems = new ArrayList<WallpaperItem>();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if(mSelectePage == LOCAL_PAGE){
            onHostFooterRefresh(view);
        }else{
				mOnlineRefreshView.postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                        Log.i("wpdev", "onlineRefreshonlineRefresh"+onlineRefresh);
	                        if (wallpaperList != null && wallpaperList.getCurrentPage() < wallpaperList.getTotalPage()) {
	                            // Example: on page 2 of 5, this requests page 3.
	                            requestTask = new WallpaperRequestTask("/v1/launcher/wallpaperlist.xml",WallpaperGridView.this,wallpaperList.getCurrentPage()+1);
	                    		requestTask.execute("post");
	                        } else {
	                            Toast.makeText(WallpaperGridView.this, "没有更多壁纸", Toast.LENGTH_SHORT).show();
	                            mOnlineRefreshView.onFooterRefreshComplete();
	                        }
	                    }
	                }, 1000);
            }
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull on the online tab also fetches the next page rather than page 1, and ends
		// at once when there is none.
		if (mSelectePage == LOCAL_PAGE) {
			onHostHeaderRefresh(view);
		} else {
		    mOnlineRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                        if (wallpaperList != null && wallpaperList.getCurrentPage() < wallpaperList.getTotalPage()) {
                            requestTask = new WallpaperRequestTask("/v1/launcher/wallpaperlist.xml",WallpaperGridView.this,wallpaperList.getCurrentPage()+1);
                    		requestTask.execute("post");
                        } else {
							mOnlineRefreshView.onHeaderRefreshComplete();
                        }
                }
            }, 1000);

		 }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the picker is started for a result here, so any RESULT_OK is taken as a picked
		// image and opened in WallPaperEdit.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Log.i("wpdev", "Bundle------" + uri);
			Log.i("wpdev", "data------" + data);
			Intent intent = new Intent(this, WallPaperEdit.class);
			intent.setData(uri);
			startActivity(intent);

		}
	}

	/**
	 * Loads the next block of 18 local rows. flag counts the blocks shown beyond the first, so
	 * loadCount = ++flag selects the block to read, starting at row loadCount*18.
	 */
	private void onHostFooterRefresh(PullToRefreshView view) {

		loadCount = ++flag;
		cursor = openHelper.queryAll();
		// Counting again here lets rows added since the last load be paged in.
		itemSize = cursor.getCount();
		mLocalWallPaperCount = itemSize;
		// Example with 40 rows and 18 shown: the first pull reads rows 18 to 35, the second reads
		// 36 to 39, and the third finds 40 >= 40 and ends at once.
		if(isAllLocalDataLoaded()){
			mHostRefreshView.onFooterRefreshComplete();
		}else{
		mHostRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Reads the block only if rows remain past its start; the cursor opened above is
				// closed inside this runnable.
				if(itemSize - loadCount*18 > 0){
					Log.e("wpdev", " load pic 18..........");
					if(hostList==null){
			             hostList = new ArrayList<HostWallpaperItem>();
					}
					int i = loadCount*18;
					try {
						if(cursor!=null){
							// Reads from row loadCount*18 until the cursor runs out or hostList
							// reaches (loadCount+1)*18 items.
							if (cursor.moveToPosition(i)) {
								do {
									Log.e("wpdev", " cs.moveToPosition(18)");
									if(cursor.getInt(cursor.getColumnIndex("pictype")) == PIC_TYPE_RES){ //直接使用图片资源
							         fromDbres = cursor.getInt(cursor.getColumnIndex("picres"));
							         hostWallpaperId = cursor.getString(cursor.getColumnIndex("wallpaperid"));
							         reslistfromdb.add(fromDbres);
							         HostWallpaperItem hostItem = new HostWallpaperItem(hostWallpaperId, fromDbres,
									null,PIC_TYPE_RES);
							         hostList.add(hostItem);
									 Log.e("wpdev", "load pic ---->i"+i);
									}else if(cursor.getInt(cursor.getColumnIndex("pictype")) == PIC_TYPE_PHOTO){//使用pic目录下的图片
									 picpathfromdb = cursor.getString(cursor.getColumnIndex("picpath"));
									 hostWallpaperId = cursor.getString(cursor.getColumnIndex("wallpaperid"));
									 piclistfromdb.add(picpathfromdb);
									 HostWallpaperItem hostItem = new HostWallpaperItem(hostWallpaperId, -1,
											picpathfromdb, PIC_TYPE_PHOTO);
							
						             hostList.add(hostItem);}
									else {//从网络上下载的图片
						             picpathfromdb = cursor.getString(cursor.getColumnIndex("picpath"));
						             hostWallpaperId = cursor.getString(cursor.getColumnIndex("wallpaperid"));
						             piclistfromdb.add(picpathfromdb);
						             HostWallpaperItem hostItem = new HostWallpaperItem(hostWallpaperId, -1,
								       picpathfromdb, -3);
						           hostList.add(hostItem);
						           }
							        Log.e("wpdev", fromDbres + "kkkk");		
								} while (cursor.moveToNext()&&hostList.size()<(loadCount+1)*18);
								
							}
						}
						
					} finally {
						cursor.close();
					}
				mHostAdapter.notifyDataSetChanged();
		        mHostRefreshView.onFooterRefreshComplete();
					 
				}else{
					Log.e("wpdev", "not load pic 18..........");
					Toast.makeText(WallpaperGridView.this, "没有更多壁纸", Toast.LENGTH_SHORT).show();
					mHostRefreshView.onFooterRefreshComplete();
				}
				
			}
		}, 1000);
	}

	}

	private void onHostHeaderRefresh(PullToRefreshView view) {

		// Local data has nothing to refresh from the top, so the pull is simply ended.
		mHostRefreshView.onHeaderRefreshComplete();
	}

	
	/**
	 * Appends only wallpapers whose id is not already in the field wallpaperItems; the local
	 * variable of the same name holds the parsed page. Example: with ids A and B held and A and C
	 * parsed, only C is appended to both lists.
	 */
	private void refreshOnLineWallpaperDate(InputStream inputStream) {

		int state;
		if (onLineList != null) {
			state = onLineList.size();
		}
		List<WallpaperItem> tempWallpaperItems = new ArrayList<WallpaperItem>();
		//xml2java开始解析
        List<WallpaperItem> wallpaperItems = ReadWallpaperXml(inputStream);
	
		// When parsing yields null, this block is skipped and the lists and progress view stay as
		// they were.
		if (wallpaperItems != null) {
				for (int i = 0; i < wallpaperItems.size(); i++) {
					boolean repeat = false;
					String wallpaperId = wallpaperItems.get(i).getWallpaperId();
					for (int j = 0; j < this.wallpaperItems.size(); j++) {
						if (this.wallpaperItems.get(j).getWallpaperId().equals(wallpaperId)) {
							repeat = true;
							break;
						}
					}
					if (repeat == false) {
						this.wallpaperItems.add(wallpaperItems.get(i));
						tempWallpaperItems.add(wallpaperItems.get(i));
					}
				}
			Log.i("wpdev", "===WallpaperGridView==tmepWallpaperItems.size()"+tempWallpaperItems.size());
			for (int i = 0; i < tempWallpaperItems.size(); i++) {
			    // Each new item gets download or undownload from the database and lands in
			    // onLineList at the same index it has in wallpaperItems.
			    String state1 = judgeItemState(tempWallpaperItems.get(i));
                String imgUrl = tempWallpaperItems.get(i).getImageUrl();
				OnlineWallpaperItem wallpaperItem = new OnlineWallpaperItem(tempWallpaperItems.get(i).getWallpaperId(), state1,imgUrl,true);
				onLineList.add(wallpaperItem);
			}
			mAdapter.notifyDataSetChanged();
			mProgressLayout.setVisibility(View.GONE);
			int selected = mGridView.getSelectedItemPosition();
			Log.d("WallpaperGridView", "selected=" + selected);
	        mGridView.setSelection(selected);

		}
	}
	
	 /**
	  * Returns download when the database holds a row with the item's id, else undownload;
	  * onResume sets these same strings.
	  */
	 private String judgeItemState(WallpaperItem item) {

	        Cursor c = null;
	        if (openHelper != null) {
	        	Log.i("wpcheck","===WallpaperGridView=="+item.getWallpaperId());
	            c = openHelper.queryByWallpaperId(item.getWallpaperId());
	            if (c.getCount() > 0) {
	                c.close();
	                return "download";
	            }
	        }
	        c.close();
	        return "undownload";
	    }
	 /**
	  * Stores the parsed header in wallpaperList as a side effect, and that header steers paging.
	  * If parsing throws, the exception is printed, wallpaperList keeps its old value and null is
	  * returned.
	  */
	 private List<WallpaperItem> ReadWallpaperXml(InputStream inputStream) {
	        List<WallpaperItem> wallpaperItems = null;
	        try {
	            wallpaperList = WallpaperXmlParser.parse(inputStream);
	        	wallpaperItems =  wallpaperList.getItems();
	        } catch (XmlPullParserException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }catch (Exception e) {
	            e.printStackTrace();
	        }
	        return wallpaperItems;
	    }
	

	@Override
	public void onTabSelected(int onSchedulePage) {
		
		if (onSchedulePage == LOCAL_PAGE) {
			mMenuImage.setVisibility(View.VISIBLE);

			// 更新数据
			if ( dbAdd == 1){
			mHostAdapter.notifyDataSetChanged();
			mHostAdapter = new HostDataAdapter(this, hostList);
			mHostGridview.setAdapter(mHostAdapter);
			dbAdd = 0;
			}
				
		}else{
			mMenuImage.setVisibility(View.INVISIBLE);
			  if(!isNetworkConnected(this)){
		            mNetworkLayout.setVisibility(View.VISIBLE);
		            mProgressLayout.setVisibility(View.GONE);
		            mGridView.setVisibility(View.INVISIBLE);
		        }
			  
			  else{
				  if(onLineList == null||(onLineList != null && onLineList.size() <= 0 )){
			            mNetworkLayout.setVisibility(View.GONE);
			            mProgressLayout.setVisibility(View.VISIBLE);
			       		requestTask = new WallpaperRequestTask("/v1/launcher/wallpaperlist.xml",this,1);
			       		requestTask.execute("post");
			            mGridView.setVisibility(View.VISIBLE);
				  }else{
						mNetworkLayout.setVisibility(View.GONE);
						mGridView.setVisibility(View.VISIBLE);
				  }
			  }
			  
			}
		// Recorded last, so pull gestures after this call go to the new tab's handler.
		mSelectePage = onSchedulePage;
	}
	 
	  /**
	   * True once hostList holds at least as many items as the last counted rows; a null list
	   * counts as not loaded.
	   */
	  private boolean isAllLocalDataLoaded(){
	          return hostList != null && hostList.size() >= mLocalWallPaperCount;
	    }

	/**
	 * Serves the two prebuilt pages. instantiateItem returns the view itself as the page key,
	 * which isViewFromObject then compares by identity.
	 */
	class WallpaperPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(mPageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(mPageViews.get(position));
			return mPageViews.get(position);
		}
	}
	
	
	   /**
	    * Receives either one page of list XML as bytes under the data extra, or a fixed error
	    * text.
	    */
	   private class RefreshOnlineWallpaperUIBroadcast extends BroadcastReceiver {
           private static final String ACTION_NAME = "cn.com.bellarex.theme.update.network.refresh_onlinewallpaerui";
           @Override
           public void onReceive(Context context,Intent intent) {
               if (ACTION_NAME.equals(intent.getAction())) {
            	   
            	   byte[] iStreams = intent.getByteArrayExtra("data");
            	   // On the error text, the network panel replaces the grid only when nothing has
            	   // been loaded yet; the progress panel is hidden either way.
            	   if ("出错了".equals(new String(iStreams))){
            		   if(null == onLineList ||( onLineList != null && onLineList.size() < 1)){
            			   mNetworkLayout.setVisibility(View.VISIBLE);
            			   mGridView.setVisibility(View.INVISIBLE);
            		   }
					   if(mProgressLayout.getVisibility() == View.VISIBLE){
						   mProgressLayout.setVisibility(View.GONE);
					   }
            		 }else{
				   ByteArrayInputStream inputStream = new ByteArrayInputStream(iStreams);

        	       refreshOnLineWallpaperDate(inputStream);
            	   }
                   // Both pull indicators are ended after every broadcast, whichever gesture
                   // started the request, posted to the grid's message queue.
                   mGridView.post(new Runnable() {
                        @Override
                        public void run() {
                            mOnlineRefreshView.onFooterRefreshComplete();
                            mOnlineRefreshView.onHeaderRefreshComplete();
                        }
                    });
               }
           }
       }
	/**
	 * Number of 18-row blocks loaded by pull-up since the last makeHostWallpaperData, which resets
	 * it to 0.
	 */
	int flag = 0;



}
