/*
 * Stores the widget's feed list in the "feed" table of the shared database and reads it back,
 * finding each author's portrait as a local PNG or starting a network download for it. The
 * constructor opens the writable database once, and both methods use it. saveFeeds replaces every
 * row in one transaction and then broadcasts the feed-list update action. loadFeeds reads all rows
 * and skips ids equal to "-1". When a portrait download finishes, it broadcasts the same action so
 * the widget reloads the list.
 */
package cn.com.bellarex.fetionwidget.uniwidget.feedstore;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.R;
import cn.com.bellarex.fetionwidget.uniwidget.FeedItem;
import cn.com.bellarex.image.ImageLoader2;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.FetionDatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FeedStore {
	
	private FetionDatabaseHelper store;
	private SQLiteDatabase database;
	private Context context;
	
	public FeedStore(Context context){
		this.context = context;
		store = FetionDatabaseHelper.getInstance(context);
		database = store.getWritableDatabase();
	}
	
	public void saveFeeds(ArrayList<FeedItem> items){
		if(null == items){
			return;
		}
		database.beginTransaction();
		try{
			// Clearing the table first makes the stored rows exactly the given list, so an empty
			// list leaves the table empty. Inside the transaction, a failure keeps the old rows.
			database.delete("feed", "", null);
			for(FeedItem item : items){
				ContentValues values = new ContentValues();
				values.put("userId", item.feedId);
				values.put("name", item.name);
				// The "portrait" column holds FeedItem.time, which parseFeeds fills from the
				// author's portrait. loadFeeds reads it back into time and passes it to the image
				// loader.
				values.put("portrait", item.time);
				values.put("summary", item.summary);
				database.replace("feed", null, values);
			}
			database.setTransactionSuccessful();
		}finally{
			// The transaction commits only if setTransactionSuccessful ran. If an exception is
			// thrown in the loop, the changes roll back and the exception skips the broadcast
			// below.
			database.endTransaction();
		}
		Intent intent = new Intent("cn.com.bellarex.widget.action.feedlist.update");
		context.sendBroadcast(intent);
	}
	
	public ArrayList<FeedItem> loadFeeds(){
		Cursor cursor = database.rawQuery("select * from feed", null);
		ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		if(cursor.moveToFirst()){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				FeedItem item=new FeedItem();
				item.feedId=cursor.getString(cursor.getColumnIndex("userId"));
				item.name = cursor.getString(cursor.getColumnIndex("name"));
				item.time=cursor.getString(cursor.getColumnIndex("portrait"));
				item.summary=cursor.getString(cursor.getColumnIndex("summary"));
				// Rows whose id is "-1" are left out of the returned list.
				if(!item.feedId.equals("-1")) {
					Uri uri = null;
					final File portraitDire = Config.getPublicDir(Config.portraitDir);
					final File file = new File(portraitDire, item.feedId + Config.pngSuffix);
					// The canonical-path check keeps the file name built from the id inside the
					// portrait directory. For example, an id containing "../" resolves outside it
					// and gets neither a URI nor a download.
					final boolean inPortraitDir = isInsideDir(portraitDire, file);
					// A cached file gets a URI now. A missing file inside the directory starts an
					// asynchronous download and leaves portraitUri null for this load.
					if(inPortraitDir && file.exists()) {
						uri = Uri.fromFile(file);
					} else if(inPortraitDir) {
						// 网络加载图片
						ImageLoader2 loader = ImageLoader2.getInstance(LauncherApplication.instance);
						// This view is never attached to a layout here; the widget learns of the
						// loaded image through the broadcast in the listener.
						ImageView imageView = createAvatarView(context);
						// The id is parsed as an int, and an empty id becomes 0. A non-numeric id
						// throws NumberFormatException out of loadFeeds.
						ImageLoader2.LoaderData loaderData = new ImageLoader2.LoaderData(item.time, TextUtils.isEmpty(item.feedId) ? 0 : Integer.valueOf(item.feedId), imageView, 1, file, R.drawable.default_icon_contact, R.drawable.default_icon_contact, 0);
						loaderData.setListener(new ImageLoader2.ImageLoadListener() {
							@Override
							public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
								// 广播通知 重新加载
								Intent intent = new Intent("cn.com.bellarex.widget.action.feedlist.update");
								context.sendBroadcast(intent);
							}
						});
						loader.loadUserPhoto(loaderData);
					}
					
					item.portraitUri = uri;
					items.add(item);	
				}	
				cursor.moveToNext();
			}
		}
		cursor.close();
		return items;
	}
	
	/**
	 * Adding a trailing separator stops a sibling such as "/x/portraits2/a.png" from matching the
	 * base "/x/portraits". If resolving either path fails, the file is treated as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if(!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	private ImageView createAvatarView(Context context) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return imageView;
	}
	
}
