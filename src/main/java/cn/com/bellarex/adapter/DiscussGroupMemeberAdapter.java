/*
 * Shows one page of discussion-group members as a grid of avatars and names read from a cursor.
 * Page_Size is 12, and pageNum (1 when not given) picks which slice of rows getCount and getView
 * cover by shifting each grid position by (pageNum-1)*12. getView picks a display name, tags the
 * cell for clicks, then loads the avatar one of three ways: the contact image loader, the local
 * avatar file for the logged-in user's own sid, or a portrait download by sid. The context must be
 * an Activity, a BaseActivity and a View.OnClickListener, since it is cast to each.
 */
package cn.com.bellarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.BaseActivity;
import cn.com.bellarex.image.ImageLoader2;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.AsyncImageLoader;
import cn.com.bellarex.view.NoneScrollGridView;
import cn.com.bellarex.view.RoundAngleImageView;

import java.io.File;
import java.net.URLEncoder;

/**
 * 讨论组内成员头像Adapter
 */
public class DiscussGroupMemeberAdapter extends BaseAdapter {

	private static int Page_Size = 12;
	
	private Cursor mCursor;
	private final NoneScrollGridView mGridView;

	/* 图片缓存 */
	private final File mPortraitDir;
	private final ImageLoader2 mFetionImageloader;
	private final Context mContext;
	private final Handler mHandler;
	
	private int pageNum; 	//页数
	

	public DiscussGroupMemeberAdapter(Context context,
			NoneScrollGridView gridView, Cursor c) {

		this.mContext = context;
		this.mCursor = c;
		this.mGridView = gridView;

		/* 获取缓存路径 */
		mPortraitDir = Config.getPublicDir(Config.portraitDir);
		/* 获取ImageLoader对象 */
		mFetionImageloader = ImageLoader2.getInstance(((Activity) mContext)
				.getApplication());
		mHandler = new Handler();
		pageNum = 1;
	}
	
	public DiscussGroupMemeberAdapter(Context context,
			NoneScrollGridView gridView, Cursor c, int pageNum) {

		this.mContext = context;
		this.mCursor = c;
		this.mGridView = gridView;

		/* 获取缓存路径 */
		mPortraitDir = Config.getPublicDir(Config.portraitDir);
		/* 获取ImageLoader对象 */
		mFetionImageloader = ImageLoader2.getInstance(((Activity) mContext)
				.getApplication());
		mHandler = new Handler();
		this.pageNum = pageNum;
	}

	@Override
	public int getCount() {
		// Gives 12 for each full page and the remainder for the last one. Example: 30 rows give 12
		// on page 1, 12 on page 2 (30 > 24) and 30 - 24 = 6 on page 3.
		return mCursor.getCount() > pageNum*Page_Size ? Page_Size : mCursor.getCount()-(pageNum-1)*Page_Size;
	}

	@Override
	public Object getItem(int position) {
		// The position itself stands for the item; member data is read straight from the cursor in
		// getView.
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}
	
	/**
	 * Returns early for an empty sid or when no credential is held; otherwise fills the portrait
	 * URL template with the formatted sid, 96 as the Size value and the URL-encoded credential,
	 * and sets the bitmap on the view when the loader displays it.
	 */
	private void downloadStrangerPhoto(String sid, String userId, ImageView portraitView) {
		if (TextUtils.isEmpty(sid)) {
			return;
		}
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		String serverUrl = ServerConfig.getString(
				mContext, AccountState.getLoginName(),
				"portrait-url", null)
				+ "hds/GetPortrait.aspx?Uri=%1$s&Size=%2$s&c=%3$s";

		String c = AccountState.getCredential();
		if (c != null) {
			String url = String.format(serverUrl,
					AppUtils.formatUri(sid),
					96,
					URLEncoder.encode(c));
			asyncImageLoader
					.loadUrl(url, portraitView, new AsyncImageLoader.Builder()
							.setDisplayListener(new AsyncImageLoader.DisplayListener() {
								@Override
								public void onDisplay(
										ImageView imageView,
										Bitmap icon) {
									imageView.setImageBitmap(icon);
								}
							}).setLoadListener(new AsyncImageLoader.LoadListener() {
								@Override
								public void onLoaded(
										String imageUrl,
										Bitmap icon) {
								}
							}));
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		if (mCursor == null) {
			return null;
		}
		MemberHolder holder;
		Cursor cursor = mCursor;
		Log.i("positionpositionpositionpositionposition", position+"");
		// A new cell keeps its views in a MemberHolder stored on the cell and on its layer view
		// under viewholder_tag, so a click handler given only the layer view can reach the holder.
		if (view == null) {
			/* 生成holder存到Tag */
			holder = new MemberHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_discussgroup_member, null);
			holder.headImage = (RoundAngleImageView) view.findViewById(R.id.imageview_dg_memberhead);
			holder.nameText = (TextView) view.findViewById(R.id.textview_dg_membername);
			holder.layerView = view.findViewById(R.id.view_layer);

			/* 将当前holder与当前view存到TAG里 */
			holder.layerView.setTag(R.id.viewholder_tag, holder);
			view.setTag(holder);
		} else {
			holder = (MemberHolder) view.getTag();
		}

		// Defaults for when the cursor cannot move to the row: no name, user_id -1 and a null sid.
		int user_id = -1;
		int need_download_photo = 0;
		String nick_name = null;
		String local_name = null;
		String sid = null;

		// Grid position is shifted by the page offset; for example position 3 on page 2 reads
		// cursor row 15.
		if (cursor.moveToPosition(position + ((pageNum-1)*Page_Size))) {
			need_download_photo = cursor.getInt(cursor.getColumnIndex("need_download_photo"));
			user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
			nick_name = cursor.getString(cursor.getColumnIndex("nick_name"));
			local_name = cursor.getString(cursor.getColumnIndex("local_name"));
			sid = cursor.getString(cursor.getColumnIndex("sid"));

			// The name falls back from local_name to nick_name to sid; when all are empty it stays
			// null and the text view is cleared.
			if (TextUtils.isEmpty(local_name)) {
				if (!TextUtils.isEmpty(nick_name)) {
					local_name = nick_name;
				} else if (!TextUtils.isEmpty(sid)) {
					local_name = sid;
				} else {
					local_name = null;
				}
			}
		}
		
		holder.nameText.setText(local_name);
		
		// Stores the absolute cursor row, page offset included, for the click handler.
		holder.layerView.setTag(R.id.cursor_position_tag, cursor.getPosition());
		holder.layerView.setOnClickListener((View.OnClickListener) mContext);
		holder.headImage.setTag(sid);

		// 获取当前用户id
		int selfUserId = ((BaseActivity) mContext).getUserId(-1);

		File file = new File(mPortraitDir, user_id + Config.pngSuffix);
		// Fallback uri built from user_id, used only when the row's uri column is null and the
		// child-count test below fails.
		String uri = "sip:" + user_id + "@sip.example;p=13205";

		try {
			// The photo branch runs whenever the row has a stored uri; without one it runs only
			// when the position equals the parent's current child count.
			if (parent.getChildCount() == position || !cursor.isNull(cursor.getColumnIndex("uri"))) {
				if(!cursor.isNull(cursor.getColumnIndex("uri"))){
					uri = cursor.getString(cursor.getColumnIndex("uri"));
				}else {
					// Compares the logged-in sid, turned into a string, with the row's sid; a
					// match shows the stored avatar file if it exists and skips the contact
					// loader.
					if ((AccountState.getSid() + "").equals(sid)) {
						File headImageFile = Config.UserConfig.getAvatarFile();
						AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
						if (headImageFile != null && headImageFile.exists()) {
							Bitmap cachedImage = asyncImageLoader.loadFile(headImageFile);
							holder.headImage.setImageBitmap(cachedImage);
						}
						return view;
					} else {
						// Other members without a stored uri are fetched by sid, and the contact
						// loader is skipped.
						downloadStrangerPhoto(sid, String.valueOf(user_id), holder.headImage);
						return view;
					}
					
				}
			}
		} catch (Throwable e) {
			throw e;
		}

		// Reached when the row has a uri or the child-count test fails; the last argument is 6 for
		// the current user and 0 for others.
		mFetionImageloader.loadContactPhoto(new ImageLoader2.LoaderData(
				uri, user_id, holder.headImage, need_download_photo, file,
				R.drawable.conversationlist_default_icon,
				R.drawable.conversationlist_default_icon,
				selfUserId == user_id ? 6 : 0));

		return view;
	}
	
	public void closeCursor() {
		Cursor cursor = mCursor;
		// Closes only an open cursor, so repeated calls or a missing cursor do nothing.
		if (null != cursor && !cursor.isClosed()) {
			cursor.close();
		}
	}
	
    public class MemberHolder {
		public RoundAngleImageView headImage;
		public TextView nameText;
		
		public View layerView;
	}

}
