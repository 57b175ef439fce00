/*
 * Lists the signed-in user's discussion groups from a content provider query and routes taps on
 * them. A ContentObserver requeries the shared cursor on each change and shows the two guide views
 * only while no groups exist. The add button opens a multi-select contact picker unless a
 * server-configured group limit is reached. A row's view_layer click opens group info, first
 * requesting session init when needed. An item click opens the group conversation, or, when the
 * launching intent carried a shared file path, compresses that image on a background thread and
 * asks whether to send it there.
 */
package cn.com.bellarex.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.R;
import cn.com.bellarex.adapter.DiscussGroupListAdapter;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.BitmapUtils2;
import cn.com.bellarex.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Implements both listener types because the adapter is given this activity as its click listener,
 * so row sub-views report back through onClick.
 */
public class DiscussGroupListActivity extends BaseActivity implements OnClickListener, OnItemClickListener
{

	private final static String Tag = "DiscussGroupListActivity";
	private Context mContext;
	private ListView mListView;
	private ImageButton mTextViewNewGroup;
	private View mGuideView, mGuideViewAdd;
	private DiscussGroupListAdapter mAdapter;
	/**
	 * Shared by the adapter, the observer and onDestroy; it stays open for the activity's life and
	 * is closed and nulled in onDestroy.
	 */
	private Cursor mCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discussgrouplist);
		mContext = this;
		// Views must be found before listeners are bound and before doInit toggles the guide
		// views.
		doFindView();
		doBindListener();
		doInit();
	}

	private void doFindView()
	{
		// Built in code rather than from the layout, then placed in the title bar by
		// requestWindowTitle.
		mTextViewNewGroup = new ImageButton(this);
		mTextViewNewGroup.setBackgroundResource(R.drawable.icon_addfriend_contactlist_launcher);
		requestWindowTitle(false, mTextViewNewGroup);
		mListView = (ListView) findViewById(R.id.listview_discussgroup);
		mGuideView = findViewById(R.id.guide_textview);
		mGuideViewAdd = findViewById(R.id.guide_textview_add);
	}

	private void doBindListener()
	{
		mTextViewNewGroup.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The limit comes from server config as a string. If that key is missing or not
				// numeric, no limit is applied.
				int maxCount;
				try
				{
					maxCount = Integer.parseInt(ServerConfig.getString(DiscussGroupListActivity.this,
							AccountState.getLoginName(), "max-join-discussgroup-count", null));
				}
				catch (NumberFormatException e)
				{
					maxCount = Integer.MAX_VALUE;
				}
				// With a limit of 20, a count of 20 shows the toast and a count of 19 opens the
				// picker; with no limit the picker always opens.
				if (mAdapter.getCount() >= maxCount)
				{
					ToastUtil.makeText(mContext, R.string.dg_toast_more_than_group_limit, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent mIntent = new Intent(DiscussGroupListActivity.this, MultiselectActivity.class);
					mIntent.putIntegerArrayListExtra("selected_contact", null);
					mIntent.putExtra("cn.com.fetion.activity.MultiselectActivity.EXTRA_SOURCE", 0);
					mIntent.putExtra("cn.com.fetion.activity.MultiselectActivity.SELECTED_MODE", 2);
					startActivity(mIntent);
					EventTracker.onEvent(250100002);
				}
			}
		});

		mListView.setOnItemClickListener(this);
	}

	private void doInit()
	{
		setTitle(R.string.activity_dg_list_title);

		String[] projection = { "group_name", "group_uri", "_id" };
		mCursor = getContentResolver().query(ProviderUris.discussionGroupUri, projection, null, null, null);
		mAdapter = new DiscussGroupListAdapter(mContext, mCursor, this);
		mListView.setAdapter(mAdapter);
		// When the query returns null, no observer is registered and the guide views keep their
		// layout visibility.
		if (null != mCursor)
		{
			ContentObserver mContentObserver = new ContentObserver(new Handler())
			{

				@Override
				public void onChange(boolean selfChange)
				{
					super.onChange(selfChange);
					if (mCursor != null && !mCursor.isClosed())
					{
						// Requerying the same cursor lets the adapter bound to it see new rows
						// without a new adapter.
						mCursor.requery();
						if (mCursor.getCount() > 0)
						{
							mGuideView.setVisibility(View.GONE);
							mGuideViewAdd.setVisibility(View.GONE);
						}
						else
						{
							mGuideView.setVisibility(View.VISIBLE);
							mGuideViewAdd.setVisibility(View.VISIBLE);
						}
					}
				}
			};
			mCursor.registerContentObserver(mContentObserver);
			// Applies the same visibility rule once at start-up, because the observer only fires
			// on later changes.
			if (mCursor.getCount() > 0)
			{
				mGuideView.setVisibility(View.GONE);
				mGuideViewAdd.setVisibility(View.GONE);
			}
			else
			{
				mGuideView.setVisibility(View.VISIBLE);
				mGuideViewAdd.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.view_layer:

			// The view_layer view carries the group URI as its plain tag.
			toDiscussGroupInfoActivity((String) v.getTag());
			EventTracker.onEvent(250300001);
			break;
		default:
			break;
		}
	}

	private void toDiscussGroupInfoActivity(String uri)
	{
		// 判断是否需要init消息
		boolean group_init_status = true;
		Cursor cursor = null;
		try
		{
			cursor = getContentResolver().query(ProviderUris.discussionGroupUri,
					new String[] { "need_init" }, "group_uri=?",
					new String[] { uri }, null);

			if (cursor.moveToFirst())
			{
				// Only a stored value of 1 means init is needed; any other value skips the init
				// action.
				group_init_status = cursor.getInt(cursor.getColumnIndex("need_init")) == 1;
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		if (group_init_status)
		{
			// The init action is sent before the info screen starts.
			Intent intent = new Intent("cn.com.bellarex.logic.GroupLogic.ACTION_DG_INIT_SESSION");
			intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", uri);
			sendAction(intent);

		}
		Intent intent1 = new Intent(mContext, DiscussGroupInfoActivity.class);
		intent1.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", uri);
		startActivity(intent1);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, final View arg1, int arg2, long arg3)
	{
		// Rows keep the group URI under the tag_dg_uri key, separate from the plain tag read in
		// onClick.
		final String groupUri = (String) arg1.getTag(R.id.tag_dg_uri);
		String text = null;
		Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		String uri = extras != null ? extras.getString(Intent.EXTRA_STREAM) : null;
		if (getIntent().getExtras() != null)
		{
			// A non-empty shared path takes the image branch and returns early, so shared text is
			// then never forwarded.
			if (uri != null && !uri.equals(""))
			{
				new AsyncTask<Void, Void, String>()
				{
					protected String doInBackground(Void... arg0)
					{
						// Reads the path again from the captured extras inside the background
						// task.
						String uri = extras.getString(Intent.EXTRA_STREAM);
						String extension = FileUtils.getExtension(uri);
						if (!TextUtils.isEmpty(extension))
							extension = extension.toLowerCase();

						File targetPichBig, targetPichSmall;

						// Both output files share one millisecond-based name; for a source ending
						// in "JPG" they become "<ms>_big.jpg" and "<ms>.jpg" in the message image
						// directory.
						String name = String.valueOf(System.currentTimeMillis());
						targetPichBig = new File(Config.getPublicDir(Config.messageImageDir), name + "_big." + extension);
						targetPichSmall = new File(Config.getPublicDir(Config.messageImageDir), name + "." + extension);

						if (!TextUtils.isEmpty(uri))
						{
							File source = new File(uri);
							// Files inside the app's own data directory are refused, so only
							// outside files can be compressed and sent.
							if (source != null && source.exists() && !isInAppDataDir(source))
							{
								// Both the compressed copy and its thumbnail must succeed, and
								// only the large copy's path is returned.
								if (BitmapUtils2.compressFile(source, targetPichBig)
										&& BitmapUtils2.saveThumbnail(targetPichBig, targetPichSmall))
								{
									return targetPichBig.getAbsolutePath();
								}
							}
						}

						// A null result makes onImageReady show nothing, and no conversation is
						// opened.
						return null;
					}

					@Override
					protected void onPostExecute(String result)
					{
						onImageReady(result);
					}

					protected void onImageReady(final String path)
					{
						// Pressing OK sends the image as a rich-text message and then opens the
						// conversation. Cancel only closes the dialog.
						if (path != null)
						{

							AlertDialogF.AlertDialogBuilder dialog = new AlertDialogF.AlertDialogBuilder(
									DiscussGroupListActivity.this);

							dialog.setTitle(R.string.dialog_send_image_title).setMessage(R.string.dialog_send_image_tip)
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											Intent imageIntent = new Intent(
													"cn.com.bellarex.logic.GroupLogic.ACTION_DG_SENDMESSAGE");
											imageIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", groupUri);
											imageIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE",
													"text/html-fragment");
											imageIntent
													.putExtra(
															"cn.com.bellarex.logic.MessageLogic.MESSAGE_RICHTEXT_DETAIL_TYPE",
															1);
											imageIntent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_IMAGE_PATH", path);
											sendAction(imageIntent);// 发送消息
											Intent converIntent = new Intent(DiscussGroupListActivity.this,
													DiscussGroupConversationActivity.class);
											converIntent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", groupUri);
											startActivity(converIntent);
										}
									}).setNegativeButton(android.R.string.cancel, null).show();
						}
						super.onPostExecute(path);
					}
				}.execute();
				return;
			}

			// Shared text is passed on to the conversation; without it, the extra is null.
			if (extras.containsKey("android.intent.extra.TEXT"))
				text = intent.getStringExtra("android.intent.extra.TEXT");
		}

		Intent i = new Intent(mContext, DiscussGroupConversationActivity.class);
		i.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", groupUri);
		i.putExtra("android.intent.extra.TEXT", text);
		startActivity(i);
	}

	/**
	 * Canonical paths resolve symlinks and "..", so the check compares real locations. Appending
	 * the separator stops "/data/data/pkg2/f" from matching a data dir of "/data/data/pkg".
	 */
	private boolean isInAppDataDir(File file)
	{
		try
		{
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		}
		catch (IOException e)
		{
			// An unresolvable path counts as inside, so that file is not used.
			return true;
		}
	}

	@Override
	protected void onDestroy()
	{
		if (mCursor != null) {
			mCursor.close();
			// Nulling the field makes the observer's null check skip any later requery.
			mCursor = null;
		}
		super.onDestroy();
	}
	

}
