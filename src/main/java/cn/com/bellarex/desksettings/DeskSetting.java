/*
 * Activity that shows the launcher's settings screen and sends each row tap to a dialog, a
 * preference write or another activity. The desktop grid label comes from LauncherModel, and the
 * drawer grid from the shared preferences, where both sizes are stored as one int of columns times
 * ten plus rows. The flags startAct, shareDialog and showDialog stop a second tap from opening a
 * duplicate screen or dialog; onResume and the dialogs' cancel listeners set them back. A
 * broadcast with action shutDownDeskSetings, registered in onCreate and unregistered in onDestroy,
 * hides the restore progress dialog and closes the activity.
 */
package cn.com.bellarex.desksettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.R;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.activity.FeedBackActivity;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.launcher.DeskManager;
import cn.com.bellarex.launcher.DrawerManager;
import cn.com.bellarex.launcher.Launcher;
import cn.com.bellarex.launcher.LauncherModel;
import cn.com.bellarex.launcher.homemigrate.HomeMigrateActivity;
import cn.com.bellarex.store.Config.GlobalConfig;

import java.util.ArrayList;
import java.util.List;

public class DeskSetting extends Activity {
	
	// desklayout4*5 and 4*4 select
	private static final int CLICK_BACKUP = 1;
	
	
	
	TextView drawerText;
	TextView deskText;
	
	/**
	 * Drawer dialog labels; index 0 is handled as 4X4 and index 1 as 4X5 in the choice listener.
	 */
	String[] mGroupDrawer;
	AlertDialog.Builder builder;
	AlertDialog.Builder builderDefault;
	AlertDialog dlg;
	AlertDialog dlgDefault;
	Resources res;
	
	/** 分享时附带的标记*/
	private final String PARENTINTENT = "cn.com.fetion.android.intent.SHAREMESSAGE";
	/**
	 * Sent as the value under the PARENTINTENT key on the share intent.
	 */
	private final String SHAREMESSAGE = "1";
	
	/**
	 * Preselected index in the single-choice dialogs; if no label matches the current layout, the
	 * index from the last match is kept, starting at 1.
	 */
	int selectDeskId = 1;
	int selectDrawerId = 1;
	/**
	 * Shared by both layout dialogs: cleared when one is shown and set again only by that dialog's
	 * cancel listener, so one layout dialog at a time can open.
	 */
	Boolean showDialog = true;
	TextView fetionDefault;
	/**
	 * Blocks a repeat of the share chooser or the default-launcher flow until onResume clears it.
	 */
	Boolean shareDialog = false;

	/**
	 * Cleared whenever a child activity is launched and set again in onResume, so quick double
	 * taps start only one activity.
	 */
	Boolean startAct = true;
	
	private boolean mHasNewVersion;
	ProgressDialogF mProgressDialog;
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
            if (action.equals("shutDownDeskSetings")) {
            	//首先隐藏Dialog,然后finish
            	if(mProgressDialog != null && mProgressDialog.isShowing()){
            		mProgressDialog.dismiss();
            	}
            	finish();
            }    
        }
    };
	
	/**
	 * Built with the activity on the main thread, so refreshDesk runs there even though the
	 * message comes from the worker thread in the restore dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CLICK_BACKUP:
					refreshDesk();
					break;
				default:
					break;
			}
		}
	};
    	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desk_settings);
		FrameLayout frame = (FrameLayout) findViewById(R.id.back_title);
		TextView title_text = (TextView)frame.findViewById(R.id.title);
		title_text.setText(R.string.desk_settings);// 显示标题
		ImageView back_backup = (ImageView)frame.findViewById(R.id.back_iv);
		back_backup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mSharedPrefs=this.getSharedPreferences(LauncherApplication.getPrefsName(), Context.MODE_PRIVATE);
		IntentFilter iF = new IntentFilter();
	    iF.addAction("shutDownDeskSetings");
	    // Paired with unregisterReceiver in onDestroy.
	    registerReceiver(mBroadcastReceiver, iF);
		res = getResources();
		
		String versionhigh = GlobalConfig.getString2("UPDATE_VERSION_HIGHEST", "");
		String version = ClientInfo.getVersionName(DeskSetting.this);
		// The version check compares each dot-separated part numerically, so "1.10" counts as
		// newer than "1.9". An empty stored value never flags a new version.
		if(!TextUtils.isEmpty(versionhigh)&&VersionUpdateUtil.compareVersion(version, versionhigh)<0){
			mHasNewVersion = true;
		}else{
			mHasNewVersion = false;
		}

		// Must come after mHasNewVersion is set, because init reads it to show the new-version
		// badge.
		init();
	}
	private void init() {
		//恢复出厂设置Dialog
    	mProgressDialog = new ProgressDialogF(this);
    	mProgressDialog.setIndeterminate(true);
    	mProgressDialog.setCancelable(false);
    	mProgressDialog.setMessage("恢复中...");
		
		// Desk layout
		View deskLayout = findViewById(R.id.desk_layout);
		deskText = (TextView) findViewById(R.id.desk_downtext);
		// Index 0 is stored as 4X4 and index 1 as 4X5 by deskHandler.
		mGroupDesk = new String[2];
		mGroupDesk[0] = getString(R.string.desk_layout1);
		mGroupDesk[1] = getString(R.string.desk_layout2);
		//列数为0时，桌面布局显示为4X5
		if(LauncherModel.getCellCountX() != 0){
			deskText.setText(LauncherModel.getCellCountX() + "X" + LauncherModel.getCellCountY());
		}else{
			deskText.setText("4X5");
		}
		deskLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventStats.onEvent(11503010001L);
				// Rebuilt on each tap so the preselection follows the current model; for example,
				// with a 4 by 4 grid and label 0 reading 4X4, index 0 is checked.
				selectDesk = LauncherModel.getCellCountX() + "X"
						+ LauncherModel.getCellCountY();
				for (int i = 0; i < mGroupDesk.length; i++) {
					if (mGroupDesk[i].equals(selectDesk))
						selectDeskId = i;
				}
				mDeskGroupDialog = new AlertDialogF.AlertDialogBuilder(DeskSetting.this)
						.setTitle(R.string.choose_desk_layout)
						.setSingleChoiceItems(mGroupDesk, selectDeskId,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The label changes at once; deskHandler then stores the
										// grid, cancels the dialog and finishes the activity.
										switch (which) {
										case 0:
											deskText.setText("4X4");
											EventStats.onEvent(11503010002L);
											Message msg1 = new Message();
											msg1.what = DeskSetting.deskOne;
											deskHandler.sendMessage(msg1);
											break;
										case 1:
											deskText.setText("4X5");
											EventStats.onEvent(11503010003L);
											Message msg2 = new Message();
											msg2.what = DeskSetting.deskTwo;
											deskHandler.sendMessage(msg2);
											break;
										}
									}
								}).setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {

								showDialog = true;
							}
						}).create(R.style.FetionTheme_Dialog_Alert);
				if (showDialog) {
					showDialog = false;
					mDeskGroupDialog.show();
				}

			}
		});

		// Drawer layout
		View drawerLayout = findViewById(R.id.drawer_layout);
		drawerText = (TextView) findViewById(R.id.drawer_downtext);

		mSharedPrefs = getBaseContext().getSharedPreferences(
				LauncherApplication.getPrefsName(), Context.MODE_PRIVATE);
		// Stored as columns times ten plus rows; 0 means unset and falls back to the default key,
		// then to 45, which reads as 4X5.
		int count = mSharedPrefs.getInt("apps.cell.count.xy", 0);
		if (count == 0) {
			count = mSharedPrefs.getInt("apps.cell.count.defaultxy", 45);

		}
		// Decodes the two digits, so 44 shows as 4X4; only single-digit sizes survive this round
		// trip.
		drawerText.setText(count / 10 + "X" + count % 10);

		mGroupDrawer = new String[2];
		mGroupDrawer[0] = getString(R.string.drawer_layout1);
		mGroupDrawer[1] = getString(R.string.drawer_layout2);

		drawerLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventStats.onEvent(11503020001L);
				// Read again on each tap because a choice in this dialog may have changed the
				// stored value.
				int count = mSharedPrefs.getInt("apps.cell.count.xy", 0);
				if (count == 0) {
					count = mSharedPrefs.getInt("apps.cell.count.defaultxy", 45);
				}
				String layout = count / 10 + "X" + count % 10;
				for (int i = 0; i < mGroupDrawer.length; i++) {
					if (mGroupDrawer[i].equals(layout))
						selectDrawerId = i;
				}
				mDrawerGroupDialog = new AlertDialogF.AlertDialogBuilder(DeskSetting.this)
						.setTitle(R.string.choose_drawer_layout)
						.setSingleChoiceItems(mGroupDrawer, selectDrawerId,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											EventStats.onEvent(11503020002L);
											setAppsCountXY(4, 4);
											drawerText.setText("4X4");
											// cancel rather than dismiss, so the cancel listener
											// sets showDialog back to true.
											mDrawerGroupDialog.cancel();
											break;
										case 1:
											EventStats.onEvent(11503020003L);
											setAppsCountXY(4, 5);
											drawerText.setText("4X5");
											mDrawerGroupDialog.cancel();
											break;
										}
									}
								}).setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {

								showDialog = true;
							}
						}).create(R.style.FetionTheme_Dialog_Alert);
				if (showDialog) {
					showDialog = false;
					mDrawerGroupDialog.show();
				}
			}
		});

		// 默认设置  
		View defaultText = findViewById(R.id.default_text);
		fetionDefault = (TextView) findViewById(R.id.fetion_default);
		// The mark shows only while a preferred home activity belongs to this package.
		if (isMyLauncherDefault()) {
			fetionDefault.setVisibility(View.VISIBLE);
		}
		defaultText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!shareDialog) {
					shareDialog = true;
					if (isMyLauncherDefault()) {
						showChooseLauncher();
					} else {
						clearDefaultLauncher();
						showChooseLauncher();
					}

				}
			}
		});
		
		findViewById(R.id.desk_move).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no importable launchers a toast is shown and nothing is started.
				List<ResolveInfo> homes = HomeMigrateActivity.queryLaunchers();
				if(homes == null || homes.size() == 0){
					Toast.makeText(DeskSetting.this,"没有可导入的桌面", Toast.LENGTH_SHORT).show();
					return;
				}
				if(startAct){
					startAct = false;
					Intent intent = new Intent();
					// The cast needs the returned list to be an ArrayList; ResolveInfo is
					// Parcelable, so the list can travel as an extra.
					intent.putParcelableArrayListExtra("homeList", (ArrayList<? extends Parcelable>) homes);
					intent.setClass(DeskSetting.this,HomeMigrateActivity.class);
					startActivity(intent);
				}
			}
		});
		
		View bake_goback = findViewById(R.id.bake_goback);
		bake_goback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(startAct){
					startAct = false;
					Intent intent = new Intent();
					intent.setClass(DeskSetting.this, DeskBake.class);
					startActivity(intent);
				}
			}
		});
		
		View back_default = findViewById(R.id.back_default);
		back_default.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialogF.AlertDialogBuilder(DeskSetting.this)
				.setTitle(R.string.goback_default)
				.setMessage(R.string.clear_date_message)
				.setPositiveButton("恢复", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The worker thread waits briefly and posts CLICK_BACKUP, handing the
						// reset back to the main thread after the progress dialog was asked to
						// show.
						mProgressDialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Message msg2 = new Message();
								msg2.what = CLICK_BACKUP;
								mHandler.sendMessage(msg2);
							}
						}).start();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// The back key closes this dialog and is consumed, so it does not reach
						// the activity.
						if (keyCode== KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							return true;
						}
						return false;
					}
				})
				.create(R.style.FetionTheme_Dialog_Alert)
				.show();
			}
		});

		View startSuggestion = findViewById(R.id.suggestion);
		startSuggestion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(startAct){
				startAct = false;
				EventStats.onEvent(11503060001L);
				Intent intent = new Intent();
				intent.setClass(DeskSetting.this, FeedBackActivity.class);
				startActivity(intent);
				}
			}
		});
		

		// Shared Launcher
		View shared = findViewById(R.id.shared);
		shared.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EventStats.onEvent(11503070001L);
				// Shares the shareDialog flag with the default-launcher row, so either action
				// blocks the other until onResume.
				if (!shareDialog) {
					Intent share2Intent = new Intent(Intent.ACTION_SEND);
					share2Intent.setType("text/plain");
					share2Intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					share2Intent
							.putExtra(Intent.EXTRA_TEXT,
									"我正在使用#飞信桌面#，个性化的主屏，流畅的体验，让你随时随地可以畅聊飞信，赶快下载体验吧，下载地址：http://launcher.example/g/sjlc");
					share2Intent.putExtra(PARENTINTENT, SHAREMESSAGE);
					startActivity(Intent.createChooser(share2Intent, "分享"));
					shareDialog = true;
				}
			}
		});

		// about
		View about = findViewById(R.id.about);
		// Stays null if the package lookup fails, and the label then ends with the text null.
		String version = null;
		try {
			version = getBaseContext().getPackageManager().getPackageInfo(
					getBaseContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ImageView newVersion = (ImageView)findViewById(R.id.new_version);
		if(mHasNewVersion){
			newVersion.setVisibility(View.VISIBLE);
		}
		TextView verText =  (TextView)findViewById(R.id.about_version);
		verText.setText(getBaseContext().getString(R.string.version_update_current)+version);
		about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(startAct){
					startAct = false;
					EventStats.onEvent(11503080001L);
					Intent intent = new Intent();
					intent.setClassName("cn.com.bellarex",
							"cn.com.bellarex.desksettings.aboutActivity");
					startActivity(intent);
				}
			}
		});
	}
	
	// 默认设置过渡（本桌面在主屏幕首选项中时，清除本桌面的默认设置）
	protected void clearDefaultLauncher() {
		// Unlike the other two queries this filter omits CATEGORY_DEFAULT; the package's preferred
		// activities are cleared once for each preferred home entry it owns.
		IntentFilter intent = new IntentFilter(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		filters.add(intent);

		String myPackageName = getPackageName();
		List<ComponentName> activities = new ArrayList<ComponentName>();
		PackageManager packageManager = getPackageManager();

		// 获取主屏幕的首选组件
		packageManager.getPreferredActivities(filters, activities, null);

		// 首选组件属于本桌面时，清除本桌面的首选设置
		for (ComponentName activity : activities) {
			if (myPackageName.equals(activity.getPackageName())) {
				packageManager.clearPackagePreferredActivities(myPackageName);
			}
		}
	}

	// 默认设置
	protected void showChooseLauncher() {
		IntentFilter intent = new IntentFilter(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		ArrayList<IntentFilter> filters = new ArrayList();
		filters.add(intent);
		String myPackageName = getPackageName();
		ArrayList<ComponentName> activities = new ArrayList();

		PackageManager packageManager = getPackageManager();

		// 获取主屏幕的首选组件
		packageManager.getPreferredActivities(filters, activities, null);

		// 临时启用再停用DefaultActivity，使系统重新弹出主屏幕选择框
		for (int i = 0; i < activities.size(); i++) {
			ComponentName cn = new ComponentName("cn.com.bellarex",
					DefaultActivity.class.getName());
			packageManager.setComponentEnabledSetting(cn,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);

			Intent haha = new Intent(intent.getAction(0));
			haha.addCategory(Intent.CATEGORY_DEFAULT);
			haha.addCategory(Intent.CATEGORY_HOME);
			ResolveInfo res = packageManager.resolveActivity(haha,
					PackageManager.GET_RESOLVED_FILTER);
			packageManager.setComponentEnabledSetting(cn,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}
		Intent start = new Intent(Intent.ACTION_MAIN);
		start.addCategory(Intent.CATEGORY_DEFAULT);
		start.addCategory(Intent.CATEGORY_HOME);
		// A plain MAIN plus HOME intent is resolved by the system, which asks the user to choose
		// when no default home is set.
		startActivity(start);
	}

	// 判断本桌面是否为默认主屏幕
	boolean isMyLauncherDefault() {
		IntentFilter intent = new IntentFilter(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		ArrayList<IntentFilter> filters = new ArrayList();
		filters.add(intent);
		String myPackageName = getPackageName();
		List<ComponentName> activities = new ArrayList<ComponentName>();

		PackageManager packageManager = getPackageManager();

		packageManager.getPreferredActivities(filters, activities, null);

		boolean defaultset = false;
		for (ComponentName activity : activities) {
			String packageName = activity.getPackageName();

			if (myPackageName.equals(packageName)) {
				defaultset = true;
				break;
			}
		}
		return defaultset;

	}
	
	/** 更改桌面布局*/
	public void setCellCountXY(int mXCount, int mYCount) {
		// Encodes columns times ten plus rows, so 4 and 5 give 45; commit writes at once, before
		// the activity finishes.
		mSharedPrefs.edit().putInt("cell.count.xy", mXCount * 10 + mYCount).commit();
	}
	
	/** 更改Drawer界面布局*/
	public void setAppsCountXY(int mXCount, int mYCount) {
		mSharedPrefs.edit().putInt("apps.cell.count.xy", mXCount * 10 + mYCount).commit();
		DrawerManager.getInstance().refreshLayout();
		// Flag for Launcher so the drawer is resized after the count change.
		Launcher.needDrawerResize=true;
	}
	
	/** 恢复默认桌面*/
	private void refreshDesk(){
		DeskManager.getInstance().resetToDefault();
	}
    
	@Override
	protected void onResume() {
		startAct = true;
		shareDialog = false;
		// onResume only hides the default mark; it is made visible in init.
		if (!isMyLauncherDefault()) {
			fetionDefault.setVisibility(View.INVISIBLE);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private SharedPreferences mSharedPrefs;
	/**
	 * Handles the desktop dialog's choice: it stores 4X4 or 4X5, cancels the dialog and finishes
	 * the activity.
	 */
	private Handler deskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case deskOne:
				setCellCountXY(4,4);
				// The hint toast appears only when switching from the 4X5 layout to 4X4.
				if(selectDesk.equals("4X5"))
					Toast.makeText(DeskSetting.this, getString(R.string.hint_toast), Toast.LENGTH_SHORT).show();
				mDeskGroupDialog.cancel();
				finish();
				break;
				
			case deskTwo:
				setCellCountXY(4,5);
				mDeskGroupDialog.cancel();
				finish();
				break;
			}
		}
		
	};
	AlertDialogF mDeskGroupDialog;
	AlertDialogF mDrawerGroupDialog;
	String[] mGroupDesk;
	String selectDesk;
	/**
	 * Message codes for deskHandler, separate from CLICK_BACKUP, which goes to mHandler.
	 */
	private static final int deskOne = 21;
    private static final int deskTwo = 22;
}
