/*
 * Lays out the conversation's extra-action items as pages of five grid cells in a ViewPager and
 * dispatches taps on them. Construction reads guide and usage counters from the "OpenApiIcon"
 * preferences, collects ability items from the host activity and splits them into pages.
 * instantiateItem gives each page a GridView with click and long-click listeners. A tap either
 * advances a one-time guide popup or, by item type, opens the gallery, camera, map or
 * SmsBibleActivity for a result. Long-click mode, the usage counters and the input type live in
 * static fields, so every instance and page shares them.
 */
package cn.com.bellarex.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.activity.BaseConversationUiActivity;
import cn.com.bellarex.activity.ImageActivity;
import cn.com.bellarex.activity.MapActivity;
import cn.com.bellarex.activity.SmsBibleActivity;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.BitmapUtils2;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.util.PreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FetionOpenApiViewPagerAdapter extends PagerAdapter implements
		FetionOpenApiGridViewAdapter.OpenApiClickListener {
	/**
	 * Static and shared by all instances; set through setUpdateFlag2 and handed to each page's
	 * grid adapter as it is created. A tap on type 7 stores element 0 under
	 * SMSBIBLE_UPDATE_VERSION when the array has at least two entries, then clears it.
	 */
	public static String[] updateFlag = null;
	/**
	 * 0 means normal taps, 1 means long-click mode; static, so a long press in one instance
	 * changes the behaviour of all.
	 */
	private static int longClickFlag = 0;
	private final Context context;
	private final HostHolder host;
	/**
	 * Cells per page, used both when splitting items into pages and when mapping a tapped position
	 * back to an item.
	 */
	private final int pageSize = 5;
	/**
	 * loadAbilities stops at the first supported ability equal to this value, dropping it and
	 * everything after it.
	 */
	private final int abilityLimit = 6;
	private final ArrayList<FetionOpenApiGridViewAdapter.GridItem> extraItems = new ArrayList<FetionOpenApiGridViewAdapter.GridItem>();
	private final ArrayList<ArrayList<FetionOpenApiGridViewAdapter.GridItem>> pages = new ArrayList<ArrayList<FetionOpenApiGridViewAdapter.GridItem>>();
	private final ArrayList<FetionOpenApiGridViewAdapter.GridItem> abilities = new ArrayList<FetionOpenApiGridViewAdapter.GridItem>();
	private OnOpenApiItemListener clickListener = null;
	private FetionOpenApiGridViewAdapter gridAdapter;
	private static GridView gridView;
	private static GridView longClickGrid;
	private OnOpenApiChangeListener changeListener = null;
	/**
	 * Each instantiated page appends its grid adapter here; long-click mode changes are pushed to
	 * every entry.
	 */
	private final ArrayList<FetionOpenApiGridViewAdapter> gridAdapters = new ArrayList<FetionOpenApiGridViewAdapter>();
	/**
	 * Must track the pager's visible page; taps are resolved against pages.get(currentPage), so a
	 * stale value maps a tap to another page's item.
	 */
	private int currentPage;
	private PopupWindow guidePopup;
	/**
	 * 0 while uses are counted, 1 when the popup should show on the next tap, -1 once it has been
	 * shown; persisted under "open_guid".
	 */
	private int guideState;
	private PreferenceHelper preferences;
	/**
	 * Read from preference "default"; only the fallback branch of loadAbilities uses it, to leave
	 * that ability out.
	 */
	private static int defaultAbility;
	public File cameraFile;
	/**
	 * Static, so the three-argument constructor changes it for every instance. It selects the
	 * host's ability list and is copied into each item's inputMode. A value of 1 blocks long-click
	 * mode, and the guide only counts uses when it is 0.
	 */
	private static int openApiType = 0;
	private int itemCount;
	/**
	 * Ability items come first in the page order, so a flat index below this count is an ability;
	 * taps on later cells are ignored.
	 */
	private int abilityCount;
	/**
	 * Indexed by an item's openApiType; only indexes 1 to 5 are loaded and persisted.
	 */
	private static int[] itemCounts = new int[10];

	public FetionOpenApiViewPagerAdapter(Context context, HostHolder host) {
		this.host = host;
		this.context = context;
		buildPages();
	}

	public FetionOpenApiViewPagerAdapter(Context context, HostHolder host,
			int type) {
		this.host = host;
		this.context = context;
		openApiType = type;
		buildPages();
	}

	/**
	 * Called from both constructors after the fields are set. Worked example with 7 items:
	 * blankCells = 7 % 5 = 2, so pageCount = 1 + 1 = 2. Items 0 to 4 go to the first page and
	 * items 5 and 6 to the second.
	 */
	private void buildPages() {
		loadGuideState();
		loadAbilities();
		loadExtras();
		ArrayList<FetionOpenApiGridViewAdapter.GridItem> items = new ArrayList<FetionOpenApiGridViewAdapter.GridItem>();
		abilityCount = abilities.size();
		items.addAll(abilities);
		items.addAll(extraItems);
		itemCount = items.size();
		// Holds the remainder, the item count of a partly filled last page; any nonzero value adds
		// one page.
		int blankCells = itemCount % pageSize;
		int pageCount = itemCount / pageSize
				+ ((blankCells > 0) ? 1 : 0);
		for (int i = 0; i < pageCount; i++) {
			pages.add(new ArrayList<FetionOpenApiGridViewAdapter.GridItem>());
		}
		int curPage = 1;
		for (int j = 0; j < itemCount; j++) {
			// Moves to the next page once j passes the current page's last index; with pageSize 5,
			// j = 5 exceeds 4 and so goes to page 2.
			if (j > (curPage * pageSize - 1)) {
				curPage++;
			}
			ArrayList<FetionOpenApiGridViewAdapter.GridItem> adapters = pages
					.get(curPage - 1);
			adapters.add(items.get(j));

		}

		notifyDataSetChanged();
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Creates the preference helper that incrementCount and the click listener later write
	 * through, so it must run before any tap is handled.
	 */
	private void loadGuideState() {
		preferences = new PreferenceHelper(this.context, "OpenApiIcon");
		defaultAbility = preferences.getInt("default", 0);
		guideState = preferences.getInt("open_guid", 0);
		if (guideState == 0) {
			// Counters are only read while the guide has not been shown.
			itemCounts[4] = this.preferences.getInt("pos_count", 0);
			itemCounts[3] = this.preferences.getInt("iv_count", 0);
			itemCounts[5] = this.preferences.getInt("vtt_count", 0);
			itemCounts[1] = this.preferences.getInt("pic_count", 0);
			itemCounts[2] = this.preferences.getInt("pho_count", 0);
		}
	}

	/**
	 * Raises the in-memory counter and persists it only for indexes 1 to 5; other indexes stay in
	 * memory only. An index of 10 or more throws ArrayIndexOutOfBoundsException. Returns the new
	 * count, which the click listener compares with 3.
	 */
	private int incrementCount(int index) {
		itemCounts[index] += 1;
		switch (index) {
		case 1: {
			preferences.putInt("pic_count", itemCounts[index]);
			break;
		}
		case 2: {
			preferences.putInt("pho_count", itemCounts[index]);
			break;
		}
		case 3: {
			preferences.putInt("iv_count", itemCounts[index]);
			break;
		}
		case 4: {
			preferences.putInt("pos_count", itemCounts[index]);
			break;
		}
		case 5: {
			preferences.putInt("vtt_count", itemCounts[index]);
			break;
		}
		}
		return itemCounts[index];
	}

	/**
	 * When the host does not report ability -1, keeps the host's list for openApiType in order,
	 * filtered to abilities the host contains. Otherwise it falls back to abilities 0 to 5 minus
	 * defaultAbility; those fallback items get no inputMode.
	 */
	private void loadAbilities() {
		
			if (!this.host.activity.containsAbility(-1)) {
				List<Integer> supportedAbilities = host.activity.getOpenApiAbility(openApiType);
				for (int ability : supportedAbilities) {
					if (!host.activity.containsAbility(ability)) {
						continue;
					}
					// Returning instead of skipping ends the whole scan: a supported list [1, 2,
					// 6, 4] yields only items 1 and 2.
					if (ability == abilityLimit) {
						return;
					} else {
						FetionOpenApiGridViewAdapter.GridItem item = new FetionOpenApiGridViewAdapter.GridItem();
						item.openApiType = ability;
						item.type = 0;
						item.inputMode = openApiType;
						abilities.add(item);
						
					}
				}
			} 
		
			else {
				int ability1 = 0;
				// Example: with defaultAbility 2 the fallback adds items 0, 1, 3, 4 and 5.
				while (ability1 < 6) {
					if (ability1 != defaultAbility &&ability1!=7) {
						FetionOpenApiGridViewAdapter.GridItem item = new FetionOpenApiGridViewAdapter.GridItem();
						item.openApiType = ability1;
						item.type = 0;
						abilities.add(item);
					
					}
					ability1 += 1;
				}
			}
		
	}

	public void setCurrentPage(int position) {
		currentPage = position;
	}

	private void loadExtras() {
		
	}

	/**
	 * Only removes the view; the page's grid adapter stays in gridAdapters.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	/**
	 * Builds a fresh grid adapter for the page from its slice of items and registers this object
	 * as the adapter's OpenApiClickListener, so onOpenApiClick receives its events.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		ArrayList<FetionOpenApiGridViewAdapter.GridItem> items = pages
				.get(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater
				.inflate(R.layout.item_openapi_bottom, null);
		// gridView is static and is overwritten for each page created. Long-click mode keeps the
		// pressed grid in longClickGrid, and cancelLongClick turns that grid's item clicks back on.
		gridView = (GridView) view
				.findViewById(R.id.conversation_openapi_gridview);
		gridAdapter = new FetionOpenApiGridViewAdapter(this.context);
		gridAdapter.setUpdateFlag(updateFlag);
		gridAdapter.setData(items);

		gridAdapters.add(gridAdapter);
		gridAdapter.setOpenApiClickChange(this);
		gridView.setAdapter(gridAdapter);
		// Clamps a stale page index, e.g. currentPage 3 with two pages becomes 1.
		if (currentPage > getCount() - 1) {

			currentPage = this.getCount() - 1;
		}
		gridView.setOnItemClickListener(new OpenItemClickListener());
		gridView.setOnItemLongClickListener(new ChangeItemLongClickListener());
		((ViewPager) container).addView(view, 0);
		return view;
	}

	/**
	 * Writes the static field, so it affects every instance, but only pages instantiated
	 * afterwards receive it through setUpdateFlag.
	 */
	public void setUpdateFlag2(String updateFlag[]){
		this.updateFlag = updateFlag;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * No pager state is saved, so nothing is restored after recreation.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	/**
	 * Builds a new popup on every call, sized to the measured content. The background drawable
	 * together with outside-touchable lets a touch outside the popup dismiss it.
	 */
	private void createGuidePopup() {
		View popupText = LayoutInflater.from(this.context).inflate(
				R.layout.popup_window_guid, null);
		TextView guide_text = (TextView) popupText.findViewById(R.id.popupguid);
		guide_text.setText(R.string.popup_window_guid_openapi);
		measureView(popupText);
		guidePopup = new PopupWindow(popupText, popupText.getMeasuredWidth(),
				popupText.getMeasuredHeight());
		guidePopup.setOutsideTouchable(true);
		guidePopup.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 1073741824 is MeasureSpec.EXACTLY and 0 is UNSPECIFIED; a wrap-content view (width or height
	 * -2) is measured unconstrained so the popup can take its natural size.
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(-2, -2);
		}

		int childWidthSpec = (p.width > 0) ? View.MeasureSpec.makeMeasureSpec(
				p.width, 1073741824) : View.MeasureSpec.makeMeasureSpec(0, 0);
		int lpHeight = p.height;
		int childHeightSpec = (lpHeight > 0) ? View.MeasureSpec
				.makeMeasureSpec(lpHeight, 1073741824) : View.MeasureSpec
				.makeMeasureSpec(0, 0);
		view.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Creates an empty file named by the current time in milliseconds under the public message
	 * image directory and passes its Uri as the capture output. It keeps the file in cameraFile
	 * for editCapturedImage, and the result arrives under request code 101.
	 */
	private void openCamera() {
		try {
			Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
			String filename = String.valueOf(System.currentTimeMillis())
					+ Config.jpgSuffix;
			cameraFile = new File(Config
					.getPublicDir(Config.messageImageDir), filename);
			FileUtils.createFile(cameraFile);
			i.putExtra("output", Uri.fromFile(cameraFile));
			host.activity.startActivityForResult(i, 101);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this.host.activity,
					R.string.toast_conversation_setting_open_camera_fail, 0)
					.show();
		}
	}

	/**
	 * Does nothing outside long-click mode. Otherwise it reattaches an item-click listener to the
	 * grid that was long-pressed and pushes flag 0 to every grid adapter. longClickGrid must have
	 * been set by the long-click listener before the flag became 1.
	 */
	public void cancelLongClick() {
		if (longClickFlag == 1) {
			longClickFlag = 0;
			longClickGrid.setOnItemClickListener(new OpenItemClickListener());
			longClickGrid = null;
			for (int i = 0; i < gridAdapters.size(); i++) {
				gridAdapters.get(i).setLongClickFlag(longClickFlag);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Asks for any image via GET_CONTENT; the result arrives under request code 100.
	 */
	private void openGallery() {
		try {
			Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.setType("image/*");
			this.host.activity.startActivityForResult(intent, 100);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this.host.activity,
					R.string.toast_conversation_setting_open_galary_fail, 0)
					.show();
		}
	}

	/**
	 * A null or empty path returns silently. JPEG or PNG files open ImageActivity for editing
	 * under request code 102. Any other format records a statistics event chosen by the activity
	 * type and shows a format toast.
	 */
	public void handleImageIntent(Intent data) {
		String imagePath = BitmapUtils2.getImagePathFromIntent(this.context, data);
		if (TextUtils.isEmpty(imagePath)) {
			return;
		}
		boolean isValid = BitmapUtils2.isJpeg(imagePath);
		if (isValid || BitmapUtils2.isPng(imagePath)) {
			Intent localIntent = new Intent(this.host.activity,
					ImageActivity.class);
			localIntent.setAction("ACTION_EDIT");
			localIntent.putExtra("EXTRA_URI", imagePath);
			this.host.activity.startActivityForResult(localIntent, 102);
		} else {
			switch (BaseConversationUiActivity.mTypeOfActivity) {
			case 2:
				EventStats.onEvent(11517040003L);
				break;
			case 3:

				EventStats.onEvent(11519060003L);
				break;
			case 4:

				EventStats.onEvent(11525060003L);
				break;
			default:
				break;
			}
			ToastUtil
					.makeText(this.host.activity,
							R.string.toast_conversation_send_picture_format,
							Toast.LENGTH_SHORT).show();
			EventTracker.onEvent(240600008);
		}
	}

	/**
	 * Packs the session id, conversation target, an HTML-fragment content type, rich-text detail
	 * type 1 and the image path into one intent, then hands it to the host's sendAction.
	 */
	public void sendOpenApiIntent(String filePath, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID",
				this.host.sid);
		intent.putExtra(
				"cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
				this.host.target);
		intent.putExtra(
				"cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE",
				"text/html-fragment");
		intent.putExtra(
				"cn.com.bellarex.logic.MessageLogic.MESSAGE_RICHTEXT_DETAIL_TYPE",
				1);
		intent.putExtra(
				"cn.com.bellarex.logic.MessageLogic.EXTRA_IMAGE_PATH",
				filePath);
		this.host.activity.sendAction(intent);
	}

	/**
	 * Relies on cameraFile from the last openCamera call; if no capture was started, EXTRA_URI is
	 * null.
	 */
	public void editCapturedImage() {
		Intent localIntent = new Intent(this.host.activity, ImageActivity.class);
		localIntent.setAction("ACTION_EDIT");
		localIntent.putExtra(
				"EXTRA_URI",
				(this.cameraFile == null) ? null : this.cameraFile.getPath());

		this.host.activity.startActivityForResult(localIntent, 102);
	}

	public void setClickListener(OnOpenApiItemListener itemClick) {
		this.clickListener = itemClick;
	}

	public void setChangeListener(OnOpenApiChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * In long-click mode any call only leaves that mode, and clickListener must be set since it is
	 * called without a null check. Otherwise the listener hears the type first, then types 1, 2, 4
	 * and 7 start their actions without the statistics events or guide counting of the grid path.
	 */
	public void handleItemClick(int type) {
		if (longClickFlag == 1) {
			clickListener.setNormalBackground();
			cancelLongClick();
		} else {
			if (clickListener != null) {
				clickListener.onOpenApiItemClick(type);
			}
			switch (type) {

			case 1: {
				if (AppUtils.isSdCardMounted()) {
					if (AppUtils.hasFreeSpace()) {
						this.openGallery();
					} else {
						ToastUtil.makeText(this.host.activity,
								R.string.toast_space_not_enough,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					ToastUtil.makeText(this.host.activity,
							R.string.toast_nosdcard_alert, Toast.LENGTH_SHORT).show();
					EventTracker.onEvent(240600010);
				}
				break;
			}
			case 2: {
				if (AppUtils.isSdCardMounted()) {
					if (AppUtils.hasFreeSpace()) {
						this.openCamera();
					} else {
						EventTracker.onEvent(240600011);
						ToastUtil.makeText(this.host.activity,
								R.string.toast_space_not_enough,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					EventTracker.onEvent(240600010);
					ToastUtil.makeText(this.host.activity,
							R.string.toast_nosdcard_alert, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 4: {
				Intent intent = new Intent(this.host.activity,
						MapActivity.class);
				this.host.activity.startActivityForResult(intent, 103);
				break;
			}
			// The update flags are cleared even when fewer than two entries prevent storing the
			// version, so the next open stores nothing.
			case 7: {
				if (updateFlag != null) {
					if (updateFlag.length >= 2) {
						Config.UserConfig.putString3("SMSBIBLE_UPDATE_VERSION",updateFlag[0]);
					}
				}
				FetionOpenApiGridViewAdapter.mUpdateFlag = null;
				updateFlag = null;
				Intent intent = new Intent(this.host.activity,
						SmsBibleActivity.class);
				this.host.activity.startActivityForResult(intent, 105);
				break;
			}
			}
		}
	}

	/**
	 * Receives changes from the per-page grid adapters and forwards them to the change listener if
	 * one is set.
	 */
	@Override
	public void onOpenApiClick(int type) {
		if (changeListener != null) {
			changeListener.onOpenApiChangeListener(type);
		}
	}

	public interface OnOpenApiChangeListener {
		public void onOpenApiChangeListener(int type);
	}

	public interface OnOpenApiItemListener {
		public void onOpenApiItemClick(int type);

		public void setNormalBackground();

		public void longClickBackground();
	}

	/**
	 * The activity starts every launched screen, shows toasts and sends messages; sid and target
	 * are copied into sendOpenApiIntent's intent.
	 */
	public static class HostHolder {
		public BaseConversationUiActivity activity;
		public String sid;
		public String target;
	}

	/**
	 * Returns true to consume the press so no ordinary tap follows. With openApiType 1 it only
	 * shows a toast. Otherwise it enters long-click mode, detaching the pressed grid's item-click
	 * listener so taps on it do nothing until cancelLongClick. This path needs clickListener to be
	 * set.
	 */
	public class ChangeItemLongClickListener implements
			AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent,
				View view, int position, long id) {
			if (openApiType ==1){
					Toast.makeText(
							context,
							R.string.conversation_openapi_cannot_change,
							Toast.LENGTH_SHORT).show();
			}else{
				longClickFlag = 1;
				longClickGrid = (GridView) parent;
				longClickGrid.setOnItemClickListener(null);
				clickListener.longClickBackground();
				for (int i = 0; i < gridAdapters.size(); i++) {
					gridAdapters.get(i).setLongClickFlag(longClickFlag);
				}
				notifyDataSetChanged();
			}
			return true;
		}
	}

	/**
	 * Computes a flat index as currentPage * pageSize + position. Example: page 1, position 2
	 * gives 7; with abilityCount 6 that tap is ignored.
	 */
	public class OpenItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (currentPage * pageSize + position < abilityCount) {
				// after three uses of an item the guide popup is shown once
				if (guideState == 0&&openApiType ==0) {
					int count = incrementCount(pages.get(currentPage).get(
							position).openApiType);
					if (count >= 3) {
						guideState = 1;
						preferences.putInt("open_guid", guideState);
					}
				}

				if (guideState == 1) {
					int[] location = new int[2];
					createGuidePopup();
					// Anchors the popup on the third visible cell, or the second when fewer than
					// three exist, or the only one when the grid has a single child.
					if (parent.getCount() >= 3) {
						parent.getChildAt(2).getLocationInWindow(location);
					} else {
						parent.getChildAt(Math.min(1, parent.getChildCount() - 1))
								.getLocationInWindow(location);
					}

					// Centres the popup over the tapped cell's width and puts its bottom edge at
					// the anchor's top. Example: popup width 200, cell width 100 gives x = anchor
					// x - 50.
					guidePopup.showAtLocation(
							parent,
							Gravity.LEFT | Gravity.TOP,
							location[0]
									- (guidePopup.getWidth() - view.getWidth())
									/ 2, location[1] - guidePopup.getHeight());
					// Set to -1 and persisted, so the popup appears only once per preference file.
					guideState = -1;
					preferences.putInt("open_guid", guideState);

				} else {
					// Types 1, 2, 4 and 7 start an action after their statistics events; types 0,
					// 3 and 5 only record events.
					if (clickListener != null) {
						clickListener.onOpenApiItemClick(pages.get(currentPage)
								.get(position).openApiType);
					}

					switch (pages.get(currentPage).get(position).openApiType) {
					case 0:
						switch (BaseConversationUiActivity.mTypeOfActivity) {
						case 3:

							EventTracker.onEvent(250400010);

							break;
						case 4:
							EventTracker.onEvent(300300009);
							break;
						}
						break;
					case 1: {
						switch (BaseConversationUiActivity.mTypeOfActivity) {
						case 2:
							EventTracker.onEvent(240300002);
							break;
						case 3:
							EventTracker.onEvent(250400012);
							break;
						case 4:
							EventTracker.onEvent(303000011);
							break;
						}
						if (AppUtils.isSdCardMounted()) {
							if (AppUtils.hasFreeSpace()) {
								openGallery();
							} else {
								ToastUtil.makeText(host.activity,
										R.string.toast_space_not_enough,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							ToastUtil.makeText(host.activity,
									R.string.toast_nosdcard_alert,
									Toast.LENGTH_SHORT).show();
							EventTracker.onEvent(240600010);
						}
						break;
					}
					case 2:

						switch (BaseConversationUiActivity.mTypeOfActivity) {
						case 2:

							EventTracker.onEvent(240300003);
							break;
						case 3:
							EventTracker.onEvent(250400013);
							break;
						case 4:
							EventTracker.onEvent(303000012);
							break;
						}

						if (AppUtils.isSdCardMounted()) {
							if (AppUtils.hasFreeSpace()) {
								openCamera();
							} else {
								EventTracker.onEvent(240600011);
								ToastUtil.makeText(host.activity,
										R.string.toast_space_not_enough,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							EventTracker.onEvent(240600010);
							ToastUtil.makeText(host.activity,
									R.string.toast_nosdcard_alert,
									Toast.LENGTH_SHORT).show();
						}

						break;
					case 3: {

						switch (BaseConversationUiActivity.mTypeOfActivity) {
						case 2:

							EventStats.onEvent(11517010009L);
							break;
						}
						break;
					}
					case 4: {

						switch (BaseConversationUiActivity.mTypeOfActivity) {
						case 2:

							EventTracker.onEvent(240300004);
							break;
						}
						Intent i = new Intent(host.activity, MapActivity.class);
						host.activity.startActivityForResult(i, 103);
						break;
					}

					case 5: {
						switch (BaseConversationUiActivity.mTypeOfActivity) {
						case 2:
							if(openApiType == 1){
								EventStats.onEvent(11518010005L);
							}else if(openApiType == 0){
								EventStats.onEvent(11517020001L);
							}
							break;
						}
						break;
					}
					case 7: {
						
						switch (BaseConversationUiActivity.mTypeOfActivity) {
						case 2:
							
							EventStats.onEvent(11518010004L);
							
							break;
						case 3:
							
							EventTracker.onEvent(250400011);
							
							break;
						case 4:
							
							EventTracker.onEvent(300300010);
							
							break;
						}
						
						if (updateFlag != null) {
							if (updateFlag.length >= 2) {
								Config.UserConfig.putString3("SMSBIBLE_UPDATE_VERSION",updateFlag[0]);
							}
						}
						FetionOpenApiGridViewAdapter.mUpdateFlag = null;
						updateFlag = null;
						Intent i = new Intent(host.activity,
								SmsBibleActivity.class);
						host.activity.startActivityForResult(i, 105);
						break;
					}
					default:
						break;

					}
				}
			}
		}
	}

	/**
	 * Returns the static flag, so it reports long-click mode set through any instance.
	 */
	public int getLongClickFlag() {
		return longClickFlag;
	}
}
