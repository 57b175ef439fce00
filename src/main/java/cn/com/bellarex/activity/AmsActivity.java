/*
 * Shows a screen of app and web entries read from a content provider: a banner pager built from
 * rows with app_status "2", plus two grids of rows with app_status "0", split by owner "0" and
 * "1". onCreate sends a request action, builds both grids and the pager, and starts auto switching
 * when there is more than one banner. The receiver registered in onResume rebuilds the banners
 * whenever that same action is broadcast. A single-thread scheduled executor advances mCurrentPage
 * every four seconds and posts to a main-thread Handler that moves the pager; selecting a page
 * restarts that timer, and touching a banner stops it. Tapping a grid entry opens a browser screen
 * for URL rows or launches, updates or downloads the app; long-pressing marks the row app_status
 * "1".
 */
package cn.com.bellarex.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.R;
import cn.com.bellarex.adapter.BaseSyncLoadAdapter;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.image.ImageLoader2;
import cn.com.bellarex.image.ImageLoader2.ImageLoadListener;
import cn.com.bellarex.image.ImageLoader2.LoaderData;
import cn.com.bellarex.parse.xml.AmsConfig;
import cn.com.bellarex.parse.xml.AmsConfig.ImageInfo;
import cn.com.bellarex.feature.plugin.PluginLauncher;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.Md5Util;
import cn.com.bellarex.view.PageControlView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AmsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Value of a row's "type" column that marks an entry to open in AmsBrowserActivity instead of
	 * launching a package; it is compared with equals, so the column must hold exactly this
	 * string.
	 */
	public static final String TYPE_URL = "1";
	protected static final int CONTEXTMENU_OPEN = 0;
	protected static final int CONTEXTMENU_DELETEITEM = 1;
	/**
	 * Minimum gap of 5000 ms between two reload passes started by touching the scroll view;
	 * mLastTime marks the start of the current gap.
	 */
	public static final long NOTIFICATION_TIME_MILLIS = 1000 * 5;
	/**
	 * Set in onCreate and reset by each accepted touch; for example, with mLastTime at 10000 a
	 * touch at 14000 does nothing, while one at 15001 reloads and stores 15001.
	 */
	public long mLastTime;

	/* 是否由AmsActivity自己发出的调用 */
	private boolean mIsTitleBack;

	/**
	 * Cursor for the second grid, rows with owner "1"; it is opened in doInitList and closed in
	 * onDestroy.
	 */
	private Cursor mCursorDefault;
	private GridView mGridViewDefault;
	private AmsAdapter mAdapterDefault;

	/**
	 * Adapter for the main grid, rows with owner "0"; the click listeners treat its last position
	 * as the add entry rather than an app.
	 */
	private AmsAdapter mAdapter;
	private Context mContext;
	private Cursor mCursor;
	private ImageLoader2 mFetionImageloader;
	private GridView mGridView;
	private ScrollView mScrollView;
	private IntentFilter mIntentFilter;
	private BroadcastReceiver mReceiver;
	private ViewPager mViewPager;
	private Handler handler;

	/**
	 * One banner view per entry; updatedViewPager recreates the array with a length equal to the
	 * list size on every call.
	 */
	private ImageView[] mImageView;
	private ImagePagerAdapter mAdapterPager;

	private static final long AMS_IMGAGE_AUTO_TIME = 4000;// ViewPager自动滚动时间，4秒
	/**
	 * Created in onCreate only when the indicator has more than one child, and recreated on every
	 * onPageSelected; it is shut down when a banner is pressed and in onDestroy.
	 */
	private ScheduledExecutorService mScheduledExecutor;

	/**
	 * Written by AutoSwitchTask on the executor thread and by onPageSelected on the main thread,
	 * and read by the handler when it moves the pager.
	 */
	private int mCurrentPage;// 当前居中的图片索引

	/**
	 * Loader requests for the current banners, kept so the throttled scroll touch can issue them
	 * again; null until updatedViewPager runs and again after onDestroy.
	 */
	private ImageLoader2.LoaderData[] mLoaderDates;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = AmsActivity.this;

		// Starts the throttle window at creation, so a touch within five seconds of opening does
		// not reload anything.
		mLastTime = System.currentTimeMillis();

		mFetionImageloader = ImageLoader2.getInstance(getApplication());
		// Sends the request action before layout; the receiver created below listens for the same
		// action string and rebuilds the banners when it arrives.
		getAms();

		setContentView(R.layout.activity_ams);
		mGridView = (GridView) findViewById(R.id.ams_gridview);
		mGridViewDefault = (GridView) findViewById(R.id.ams_gridview_recommend);
		mScrollView = (ScrollView) findViewById(R.id.ams_scrollview);
		mScrollView.scrollTo(0, 0);
		mScrollView.setFocusable(true);
		mScrollView.setFocusableInTouchMode(true);
		mScrollView.requestFocus();
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				long currentTime = System.currentTimeMillis();
				// True only when more than 5000 ms have passed since the last accepted reload.
				boolean isTimeOver = (currentTime - mLastTime > NOTIFICATION_TIME_MILLIS);

				if (DebugLog.enabled) {
					DebugLog.log("AmsActivity", "onTouch isTimeOver ==== "
							+ isTimeOver);
				}

				// On an accepted touch, issues every stored banner load again and refreshes both
				// grids, whose bindView calls queue their icon loads once more.
				if (isTimeOver) {
					mLastTime = currentTime;
					if (mLoaderDates != null) {
						int length = mLoaderDates.length;
						if (length > 0) {
							for (int i = 0; i < length; i++) {
								mFetionImageloader.loadAmsPhoto(mLoaderDates[i]);
							}
						}
					}

					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					if (mAdapterDefault != null) {
						mAdapterDefault.notifyDataSetChanged();
					}
				}

				// Returns false so the event still reaches the scroll view and scrolling works
				// normally.
				return false;
			}
		});

		doInitList();
		doBindListener();

		// Banners from the provider take priority; when the list is empty, initViewPager falls
		// back to the drawables in pics.
		ArrayList<ImageInfo> imgList = checkData();

		initViewPager(imgList);

		// Created here but registered only between onResume and onPause.
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				updateInfo(intent);
			}
		};
		// The handler is made in any case, since a later data broadcast may bring several banners
		// and a page change then starts auto switching.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				/* 指示进度 */
				mControl.snapCurrentIndex(mCurrentPage);
				/* 滚动到居中位置 */
				mViewPager.setCurrentItem(mCurrentPage);
			};
		};
		// mControl is assigned inside initViewPager, so initViewPager must run before this check.
		// Auto switching starts here only when the page indicator holds more than one child.
		if (mControl.getChildCount() > 1) {
			mScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
			// First tick after 4000 ms, then one every 4000 ms at a fixed rate; each tick runs
			// AutoSwitchTask on the executor thread, never on the main thread.
			mScheduledExecutor.scheduleAtFixedRate(new AutoSwitchTask(),
					AMS_IMGAGE_AUTO_TIME, AMS_IMGAGE_AUTO_TIME,
					TimeUnit.MILLISECONDS);
		}

	}

	/**
	 * Builds the banner list by starting from the list returned by AmsConfig.getImages() and
	 * appending one ImageInfo per provider row with app_status "2", with the picture taken from
	 * icon_url and the click target from app_url. A null cursor returns that list unchanged.
	 * startManagingCursor ties the cursor to the activity lifecycle.
	 */
	private ArrayList<ImageInfo> checkData() {
		Cursor cursor = getContentResolver().query(ProviderUris.appUri, null,
				"app_status = ?", new String[] { "2" }, null);
		startManagingCursor(cursor);

		AmsConfig amsConfig = new AmsConfig();
		ArrayList<ImageInfo> imgList = amsConfig.getImages();

		while (cursor != null && cursor.moveToNext()) {
			// ImageInfo is an inner class, so each instance must be created through the enclosing
			// AmsConfig instance.
			ImageInfo imginfo = amsConfig.new ImageInfo();
			imginfo.setContent(cursor.getString(cursor
					.getColumnIndex("icon_url")));
			imginfo.setUrl(cursor.getString(cursor.getColumnIndex("app_url")));
			imgList.add(imginfo);
		}
		return imgList;
	}

	/**
	 * Queries two cursors with app_status "0", one for each owner value, both sorted by
	 * last_operate_time, and binds each to its own grid. These cursors are not managed by the
	 * activity; onDestroy closes them.
	 */
	private void doInitList() {
		mCursor = getContentResolver().query(ProviderUris.appUri, null,
				"app_status =? And owner =? ", new String[] { "0", "0" },
				"last_operate_time");
		mAdapter = new AmsAdapter(mContext, mCursor);
		mGridView.setAdapter(mAdapter);

		mCursorDefault = getContentResolver().query(ProviderUris.appUri, null,
				"app_status =? And owner =? ", new String[] { "0", "1" },
				"last_operate_time");
		mAdapterDefault = new AmsAdapter(mContext, mCursorDefault);
		mGridViewDefault.setAdapter(mAdapterDefault);
	}

	private void getAms() {
		Intent intent = new Intent(
				"cn.com.bellarex.logic.AMSLogic.ACTION_GETAMS");
		sendAction(intent);
	}

	/**
	 * Handles only the request action and ignores anything else. It reads the provider again and
	 * replaces the pager adapter; an empty result leaves the pager with no pages, because the pics
	 * fallback exists only in initViewPager.
	 */
	private void updateInfo(Intent intent) {

		if (intent.getAction().equals(
				"cn.com.bellarex.logic.AMSLogic.ACTION_GETAMS")) {
			ArrayList<ImageInfo> imgList = checkData();
			updatedViewPager(imgList);
		}
	}

	private void doBindListener() {

		// Routes a tap. The last position is the add entry and opens AmsShowAppListActivity. URL
		// rows open the browser with the app_url, name and full_screen columns as extras. All
		// other rows are treated as packages and checked against the installed apps.
		mGridView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The returned cursor serves as the row for this position in every column
						// read below, including those in the dialog callbacks that capture it.
						final Cursor cursor = (Cursor) mAdapter
								.getItem(position);
						if (position == parent.getCount() - 1) {

							Intent intent = new Intent();
							intent.setClass(AmsActivity.this,
									AmsShowAppListActivity.class);
							startActivity(intent);
						} else if (cursor.getString(
								cursor.getColumnIndex("type")).equals(
								TYPE_URL)) {

							Intent intent = new Intent();
							intent.setClass(AmsActivity.this,
									AmsBrowserActivity.class);
							intent.putExtra("cn.com.bellarex.logic.AccountLogic.URL_IMG",
									cursor.getString(cursor
											.getColumnIndex("app_url")));
							intent.putExtra(
									"cn.com.bellarex.logic.AccountLogic.ACTION_TITLE",
									cursor.getString(cursor
											.getColumnIndex("name")));
							intent.putExtra(
									"cn.com.bellarex.logic.AccountLogic.ACTION_NAVIGATE",
									cursor.getString(cursor
											.getColumnIndex("full_screen")));
							startActivity(intent);
						} else {
							final String pkgName = cursor.getString(cursor
									.getColumnIndex("package_name"));

							String localVersion = null;
							localVersion = AppUtils.getVersionName(AmsActivity.this,
									pkgName);

							// Three cases. Installed with a matching version: launch directly,
							// preferring the plugin launcher when it reports a launcher activity.
							// Installed with another version: ask whether to download the update
							// or run the current version. Not installed: offer to download
							// app_url.
							if (AppUtils.isInstalled(mContext, pkgName)) {
								// The stored app_version must equal the installed version name
								// exactly; any other value goes to the update dialog.
								if (cursor.getString(
										cursor.getColumnIndex("app_version"))
										.equals(localVersion)) {

									if (PluginLauncher.hasLauncherActivity(
											mContext, pkgName)) {
										PluginLauncher.launchPlugin(mContext,
												pkgName);
									} else {
										AppUtils.launchApp(mContext, pkgName);
									}

								} else {
									new AlertDialogF.AlertDialogBuilder(AmsActivity.this)
											.setTitle(R.string.activity_vientiane_update)
											.setMessage(R.string.activity_vientiane_updated_info)
											.setPositiveButton(R.string.activity_vientiane_download,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															AppUtils.downloadApp(
																	mContext,
																	cursor.getString(cursor
																			.getColumnIndex("app_url")));
														}
													})
											.setNegativeButton(R.string.activity_vientiane_run,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// The run path tries the plugin launcher first, then
															// starts one special-cased package through an
															// implicit action, and uses the generic launcher for
															// everything else.
															if (PluginLauncher
																	.hasLauncherActivity(
																			mContext,
																			pkgName)) {
																PluginLauncher
																		.launchPlugin(
																				mContext,
																				pkgName);
															} else if (pkgName
																	.equals("com.chinamobile.mcloud")) {
																Intent intent = new Intent();
																intent.setAction("com.chinamobile.mcloud.client.business.login.activity.ExternalCallActivity");
																intent.putExtra(
																		"from",
																		"Fetion");
																// Catches both exceptions, so a missing or protected
																// target only prints a stack trace instead of
																// crashing the dialog callback.
																try {
																	mContext.startActivity(intent);
																} catch (ActivityNotFoundException e) {
																	e.printStackTrace();
																} catch (SecurityException e) {
																	e.printStackTrace();
																}
															} else {
																AppUtils.launchApp(
																		mContext,
																		pkgName);
															}
														}
													}).show();
								}
							} else {
								new AlertDialogF.AlertDialogBuilder(AmsActivity.this)
										.setTitle(R.string.activity_vientiane_download)
										.setMessage(R.string.activity_vientiane_download_info)
										.setPositiveButton(android.R.string.ok,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														AppUtils.downloadApp(
																mContext,
																cursor.getString(cursor
																		.getColumnIndex("app_url")));
													}
												})
										.setNegativeButton(android.R.string.cancel,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

													}
												}).show();
							}

						}

					}
				});

		// The add entry at the last position gets no delete dialog, but the listener still returns
		// true, which consumes the long press so no normal click follows it.
		mGridView
				.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {

						if (position != parent.getCount() - 1) {

							new AlertDialogF.AlertDialogBuilder(AmsActivity.this)
									.setTitle(R.string.activity_vientiane_delete)
									.setMessage(R.string.activity_vientiane_delete_info)
									.setPositiveButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													// Deleting changes only the status: the row moves to
													// app_status "1" with the current time, so it no
													// longer matches either grid query, which requires
													// "0".
													ContentValues values = new ContentValues();
													values.put("app_status", "1");
													values.put(
															"last_operate_time",
															String.valueOf(System
																	.currentTimeMillis()));
													// The where clause is built from the _id returned by
													// getItemId for the position captured when the long
													// press happened.
													getContentResolver()
															.update(ProviderUris.appUri,
																	values,
																	"_id="
																			+ mAdapter
																					.getItemId(position),
																	null);

												}

											})
									.setNegativeButton(android.R.string.cancel,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).show();

						}
						return true;
					}
				});

		// Same routing as the main grid, but this grid has no add entry, so every position is a
		// real row.
		mGridViewDefault
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						final Cursor cursor = (Cursor) mAdapterDefault
								.getItem(position);

						if (cursor.getString(
								cursor.getColumnIndex("type")).equals(
								TYPE_URL)) {

							Intent intent = new Intent();
							intent.setClass(AmsActivity.this,
									AmsBrowserActivity.class);
							intent.putExtra("cn.com.bellarex.logic.AccountLogic.URL_IMG",
									cursor.getString(cursor
											.getColumnIndex("app_url")));
							intent.putExtra(
									"cn.com.bellarex.logic.AccountLogic.ACTION_TITLE",
									cursor.getString(cursor
											.getColumnIndex("name")));
							intent.putExtra(
									"cn.com.bellarex.logic.AccountLogic.ACTION_NAVIGATE",
									cursor.getString(cursor
											.getColumnIndex("full_screen")));
							startActivity(intent);
						} else {

							final String pkgName = cursor.getString(cursor
									.getColumnIndex("package_name"));

							String localVersion = null;
							localVersion = AppUtils.getVersionName(AmsActivity.this,
									pkgName);

							if (AppUtils.isInstalled(mContext, pkgName)) {
								if (cursor.getString(
										cursor.getColumnIndex("app_version"))
										.equals(localVersion)) {

									if (PluginLauncher.hasLauncherActivity(
											mContext, pkgName)) {
										PluginLauncher.launchPlugin(mContext,
												pkgName);
									} else {
										AppUtils.launchApp(mContext, pkgName);
									}

								} else {
									new AlertDialogF.AlertDialogBuilder(AmsActivity.this)
											.setTitle(R.string.activity_vientiane_update)
											.setMessage(R.string.activity_vientiane_updated_info)
											.setPositiveButton(R.string.activity_vientiane_download,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															AppUtils.downloadApp(
																	mContext,
																	cursor.getString(cursor
																			.getColumnIndex("app_url")));
														}
													})
											.setNegativeButton(R.string.activity_vientiane_run,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															if (PluginLauncher
																	.hasLauncherActivity(
																			mContext,
																			pkgName)) {
																PluginLauncher
																		.launchPlugin(
																				mContext,
																				pkgName);
															} else if (pkgName
																	.equals("com.chinamobile.mcloud")) {
																Intent intent = new Intent();
																intent.setAction("com.chinamobile.mcloud.client.business.login.activity.ExternalCallActivity");
																intent.putExtra(
																		"from",
																		"Fetion");
																try {
																	mContext.startActivity(intent);
																} catch (ActivityNotFoundException e) {
																	e.printStackTrace();
																} catch (SecurityException e) {
																	e.printStackTrace();
																}
															} else {
																AppUtils.launchApp(
																		mContext,
																		pkgName);
															}
														}
													}).show();
								}
							} else {
								new AlertDialogF.AlertDialogBuilder(AmsActivity.this)
										.setTitle(R.string.activity_vientiane_download)
										.setMessage(R.string.activity_vientiane_download_info)
										.setPositiveButton(android.R.string.ok,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														AppUtils.downloadApp(
																mContext,
																cursor.getString(cursor
																		.getColumnIndex("app_url")));
													}
												})
										.setNegativeButton(android.R.string.cancel,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

													}
												}).show();
							}
						}
					}

				});

		// Every position in this grid offers the delete dialog.
		mGridViewDefault
				.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {

						new AlertDialogF.AlertDialogBuilder(AmsActivity.this)
								.setTitle(R.string.activity_vientiane_delete)
								.setMessage(R.string.activity_vientiane_delete_info)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										ContentValues values = new ContentValues();
										values.put("app_status", "1");
										values.put(
												"last_operate_time",
												String.valueOf(System
														.currentTimeMillis()));
										getContentResolver().update(
												ProviderUris.appUri, values,
												"_id="
														+ mAdapterDefault
																.getItemId(position),
												null);

									}

								})
								.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).show();
						return true;

					}
				});

	}

	/**
	 * With a non-empty list, hands all the work to updatedViewPager. Otherwise it builds one
	 * centred ImageView per pics resource, with no click handler or loader. Both branches assign
	 * mControl, which onCreate reads right after this call; with the single drawable in pics, the
	 * indicator ends up hidden.
	 */
	private void initViewPager(ArrayList<ImageInfo> imgList) {
		mViewPager = (ViewPager) findViewById(R.id.ams_viewpager);
		List<View> imageViews = new ArrayList<View>();
		ImageView imageView;

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		if (imgList != null && imgList.size() != 0) {
			updatedViewPager(imgList);
		} else {
			for (int i = 0; i < pics.length; i++) {
				imageView = new ImageView(AmsActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setLayoutParams(llp);
				imageView.setImageResource(pics[i]);
				imageViews.add(imageView);
			}
			mAdapterPager = new ImagePagerAdapter(imageViews);
			mViewPager.setAdapter(mAdapterPager);
			mViewPager.setOnPageChangeListener(AmsActivity.this);

			mControl = (PageControlView) findViewById(R.id.ams_viewpager_control);

			mControl.initImageSourceId(R.drawable.control_unfocus,
					R.drawable.control_focus);

			if (pics.length <= 1) {
				mControl.setVisibility(View.GONE);
			} else {
				mControl.setVisibility(View.VISIBLE);
				mControl.setCount(pics.length);
				mControl.snapCurrentIndex(0);
			}
		}
	}

	/**
	 * Builds one ImageView and one LoaderData per entry, keeping index i aligned across
	 * mImageView, mLoaderDates and the page list. It then installs a new adapter and resets the
	 * indicator to page 0. Each call replaces the earlier arrays instead of merging with them.
	 */
	private void updatedViewPager(final ArrayList<ImageInfo> imgList) {

		final List<View> imageViews = new ArrayList<View>();
		int picCount = imgList.size();

		mImageView = new ImageView[picCount];
		mLoaderDates = new LoaderData[picCount];

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < picCount; i++) {

			final ImageView imageView = new ImageView(AmsActivity.this);
			mImageView[i] = imageView;

			// Captured as final in each iteration, so each banner's click opens its own url.
			final String url = imgList.get(i).getUrl();

			imageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A press or drag on a banner stops auto switching; a shut-down executor runs
					// no more ticks until onPageSelected creates a new one.
					if (event.getAction() == MotionEvent.ACTION_MOVE
							|| event.getAction() == MotionEvent.ACTION_DOWN) {
						if (mScheduledExecutor != null) {
							mScheduledExecutor.shutdown();
						}
					}
					// Returns false so the click listener and the pager still receive the event.
					return false;
				}
			});

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(AmsActivity.this, AmsBrowserActivity.class);
					intent.putExtra("cn.com.bellarex.logic.AccountLogic.ACTION_NAVIGATE",
							getString(R.string.activity_brower_full_screen));
					intent.putExtra("cn.com.bellarex.logic.AccountLogic.URL_IMG", url);
					startActivity(intent);

				}
			});

			String content = imgList.get(i).getContent();

			// The cache file is named by the MD5 of the image URL inside the public ams directory;
			// the same file is handed to the loader below.
			File file = new File(Config.getPublicDir(Config.amsDir),
					Md5Util.md5(content));

			// While the image is not cached yet, the view starts with CENTER scaling; the load
			// listener switches it to FIT_XY once a bitmap arrives.
			if (content != null) {
				if (file == null || !file.exists()) {
					imageView.setScaleType(ImageView.ScaleType.CENTER);
				}
			}

			imageView.setLayoutParams(llp);

			// Uses ams_title_default for both drawable arguments; the overrides force CENTER
			// scaling whenever the loader falls back to a default.
			LoaderData loaderData = new LoaderData(content, -1, imageView, 0,
					file, R.drawable.ams_title_default,
					R.drawable.ams_title_default, 3) {

				@Override
				public void showDefault() {
					imageView.setScaleType(ImageView.ScaleType.CENTER);
					super.showDefault();
				}

				@Override
				public void postDefault(int defaultId, String errorMessage) {
					imageView.setScaleType(ImageView.ScaleType.CENTER);
					super.postDefault(defaultId, errorMessage);
				}

			};

			// Chooses the scaling from the result: a null bitmap gets CENTER, and a real one gets
			// FIT_XY, which fills the page.
			loaderData.setListener(new ImageLoadListener() {

				@Override
				public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
					imageView.setImageBitmap(bitmap);
					if (bitmap == null) {
						imageView.setScaleType(ImageView.ScaleType.CENTER);
					} else {
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}

			});

			mFetionImageloader.loadAmsPhoto(loaderData);

			// Stored so the throttled scroll-view touch in onCreate can load it again.
			mLoaderDates[i] = loaderData;

			imageViews.add(mImageView[i]);
		}

		mAdapterPager = new ImagePagerAdapter(imageViews);
		mViewPager.setAdapter(mAdapterPager);
		mViewPager.setOnPageChangeListener(AmsActivity.this);

		mControl = (PageControlView) findViewById(R.id.ams_viewpager_control);

		mControl.initImageSourceId(R.drawable.control_unfocus,
				R.drawable.control_focus);

		// Hides the indicator for zero or one banner; otherwise sizes it to picCount and selects
		// the first dot. AutoSwitchTask wraps around based on the indicator's child count.
		if (picCount <= 1) {
			mControl.setVisibility(View.GONE);
		} else {
			mControl.setVisibility(View.VISIBLE);
			mControl.setCount(picCount);
			mControl.snapCurrentIndex(0);
		}
	}

	/**
	 * Fallback banner drawables, used only when the provider and AmsConfig give no images.
	 */
	int[] pics = { R.drawable.ams_title_default };
	private PageControlView mControl;

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Runs on every page change, whether from a swipe or from the handler's setCurrentItem. It
	 * syncs the indicator and mCurrentPage, then replaces the executor so the next automatic
	 * switch comes a full 4000 ms later. This also restarts switching that a banner touch had
	 * stopped.
	 */
	@Override
	public void onPageSelected(int position) {
		mControl.snapCurrentIndex(position);
		mCurrentPage = position;

		if (mScheduledExecutor != null) {
			mScheduledExecutor.shutdown();
		}
		mScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		mScheduledExecutor.scheduleAtFixedRate(new AutoSwitchTask(),
				AMS_IMGAGE_AUTO_TIME, AMS_IMGAGE_AUTO_TIME,
				TimeUnit.MILLISECONDS);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	// 定时任务
	private class AutoSwitchTask implements Runnable {

		@Override
		public void run() {
			// Runs on the executor thread. It advances the index, wraps past the last indicator
			// child back to 0, and posts a message so the view changes happen on the main thread.
			// For example, with 3 dots and mCurrentPage at 2, the index becomes 3, which exceeds
			// 2, so it resets to 0.
			synchronized (mViewPager) {
				mCurrentPage++;
				if (mCurrentPage > mControl.getChildCount() - 1) {
					mCurrentPage = 0;
				}
				handler.obtainMessage().sendToTarget();
			}
		}

	}

	/**
	 * Its pages are prebuilt views from the list, added on instantiate and removed on destroy;
	 * isViewFromObject can compare by identity because instantiateItem returns the view itself.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		private final List<View> views;

		public ImagePagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views != null ? views.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Binds grid cells. The icon_url value "AMS_URL_ADD" marks the add entry, which is shown with
	 * a built-in drawable and no background; other rows load their icon through a cache file named
	 * by the MD5 of the URL. closeCursor does nothing here, and the activity closes both cursors
	 * in onDestroy.
	 */
	class AmsAdapter extends BaseSyncLoadAdapter {

		public AmsAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// The holder is set in newView, so bindView expects views that newView created.
			ItemViewHolder holder = (ItemViewHolder) view.getTag();

			String url = cursor.getString(cursor
					.getColumnIndex("icon_url"));
			if ("AMS_URL_ADD".equals(url)) {
				holder.title.setText(R.string.activity_vientiane_add);
				holder.background.setVisibility(View.GONE);
				holder.image.setImageResource(R.drawable.ams_add_drawable);
				mFetionImageloader.loadImageInto(holder.image,
						"R.drawable.ams_add_drawable",
						R.drawable.ams_add_drawable);

			} else {
				holder.title.setText(cursor.getString(cursor
						.getColumnIndex("name")));
				holder.background.setVisibility(View.VISIBLE);
				final File file = new File(
						Config.getPublicDir(Config.amsDir), Md5Util.md5(url));
				mFetionImageloader.loadAmsPhoto(new LoaderData(url, -1,
						holder.image, 0, file, R.drawable.ams_app_default,
						R.drawable.ams_app_default, 3));
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View view = LayoutInflater.from(context).inflate(
					R.layout.item_ams_gridview, null);

			ItemViewHolder holder = new ItemViewHolder();

			holder.image = (ImageView) view.findViewById(R.id.ams_grid_img);
			holder.title = (TextView) view.findViewById(R.id.ams_grid_title);
			holder.background = view.findViewById(R.id.ams_grid_img_background);

			view.setTag(holder);
			return view;

		}

		private class ItemViewHolder {
			private ImageView image;
			private TextView title;
			private View background;
		}

		@Override
		public void closeCursor() {
		}

	}

	@Override
	protected void onResume() {

		// Registered on each resume and unregistered in onPause, so broadcasts sent while the
		// activity is paused are not received.
		mIntentFilter = new IntentFilter();
		mIntentFilter
				.addAction("cn.com.bellarex.logic.AMSLogic.ACTION_GETAMS");
		registerReceiver(mReceiver, mIntentFilter);

		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cleared first, so a touch arriving after this point finds no loader requests to issue
		// again.
		mLoaderDates = null;
		if (mAdapter != null) {
			mAdapter.destory();
		}
		if (mAdapterDefault != null) {
			mAdapterDefault.destory();
		}
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		if (mCursorDefault != null) {
			mCursorDefault.close();
		}
		if (mScheduledExecutor != null) {
			mScheduledExecutor.shutdown();
		}

		super.onDestroy();
	}

	@Override
	protected void onTitleBackPressed() {

		// Marks that back came from the title bar; onBackPressed resets the flag before handing
		// off to the base class.
		mIsTitleBack = true;
		super.onTitleBackPressed();
	}

	@Override
	public void onBackPressed() {

		/* 如果是点击的返回键 */
		if (mIsTitleBack) {
			mIsTitleBack = false;
		}

		super.onBackPressed();
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return super.onMenuOpened(featureId, menu);
	}
}
