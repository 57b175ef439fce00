/*
 * Lists groups from a content provider query and routes taps on them: a row either opens the
 * group's conversation or, when its status tag is 4, offers to send a join request whose result is
 * shown as a toast. An AsyncQueryHandler loads the rows off the main thread and gives the cursor
 * to the adapter. Both the query callback and the adapter's cursor-change callback show or hide
 * the two guide views depending on whether there are rows. When the activity was started with
 * share extras, a tap forwards them. Shared text goes straight to the conversation, while a shared
 * image path is compressed into a copy plus a thumbnail in a background task, confirmed in a
 * dialog, and then sent.
 */
package cn.com.bellarex.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.adapter.PgGroupListAdapter;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.BitmapUtils2;
import cn.com.bellarex.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class PgGroupListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PgGroupListAdapter.OnCursorChangedListener {

	/**
	 * Both guide views are shown together when the list is empty and hidden together when it has
	 * rows.
	 */
	private View mGuideView; // 引导界面
	private View mGuideViewBottom;
	private ListView mListView;
	/**
	 * Created in doInit; its completion callback is where mAdapter gets created.
	 */
	private QueryHandler mAsyncQueryHandler;
	/**
	 * Null until the first query completes; later completions only swap the cursor.
	 */
	private PgGroupListAdapter mAdapter;
	private Button mButtonSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pggroup_list);
		// Views must be bound before doInit, because the query callback writes to mListView and
		// the guide views.
		doInitView();
		doInit();
	}

	private void doInitView() {
		setTitle(R.string.activity_pg_list_title);

		mListView = (ListView) findViewById(R.id.listview_pggroup);
		mListView.setOnItemClickListener(this);
		mGuideView = findViewById(R.id.guide_textview);
		mGuideViewBottom = findViewById(R.id.guide_textview_1);

		// Added to the title bar through requestWindowTitle; a tap opens the group search screen.
		ImageButton buttonAdd = new ImageButton(this);
		buttonAdd.setBackgroundResource(R.drawable.icon_addfriend_contactlist_launcher);
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.onEvent(300100003);
				Intent intent = new Intent(PgGroupListActivity.this, PGroupSearchListActivity.class); 
				startActivity(intent);
			}
		});
		requestWindowTitle(false, buttonAdd);
	}

	private void doInit() {
		// Columns handed to the adapter's cursor; the selection below excludes rows whose identity
		// column equals 5, passing the value as a bound argument.
		String[] projection = new String[] {
				"_id", "name",
				"identity",
				"msg_receive_policy",
				"uri", "name",
				"version",
				"group_id",
				"need_download_group_photo" };
		mAsyncQueryHandler = new QueryHandler(
				getContentResolver());
		// Token 0 and a null cookie are enough because only one query is made; the result arrives
		// in QueryHandler.onQueryComplete on the thread that created the handler, here the main
		// thread.
		mAsyncQueryHandler.startQuery(0, null,
				ProviderUris.pgGroupUri, projection,
				"identity" + "!=?",
				new String[] { String.valueOf(5) }, null);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		// Row data comes from tags on the tapped row view, not from the cursor.
		final String uri = (String) view.getTag(R.id.tag_pg_uri);
		String nickname = (String) view.getTag(R.id.tag_pg_nickname);
		String version = (String) view.getTag(R.id.tag_pg_version);
		// The status tag decides, through verifyGroup, whether the row opens or asks to join.
		int verifymodel = (Integer) view.getTag(R.id.tag_pg_status);
		if (verifyGroup(uri, nickname, version, verifymodel)) {
			EventTracker.onEvent(300100004);
			// The launching intent is checked for share extras; STREAM stays null when there are
			// no extras, so the plain tap path forwards a null text.
			Intent intent = getIntent();
			final Bundle extrasData = intent.getExtras();
			String STREAM = null;
			if(intent.getExtras() != null){
			STREAM = extrasData.getString("android.intent.extra.STREAM");
			}
			if (null != STREAM && null != STREAM && STREAM != ""){
				// The image copy runs off the main thread; onPostExecute then shows the
				// confirmation dialog for the resulting path, or nothing when the path is null.
				new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						return copyImageToCache(params);
					}

					@Override
					protected void onPostExecute(String result) {
						showSendImageDialog(result);
					}

					protected String copyImageToCache(Void... params) {
						String STREAM = extrasData
								.getString("android.intent.extra.STREAM");
						// For example, a path ending in photo.JPG gives the extension jpg after
						// lowercasing.
						String extension = FileUtils.getExtension(STREAM);

						if (!TextUtils.isEmpty(extension)) {
							extension = extension.toLowerCase();
						}

						// Both output names share this timestamp: at 1700000000000 ms they become
						// 1700000000000_big.jpg for the compressed image and 1700000000000.jpg for
						// the thumbnail, both in the public message image directory.
						final String filename = String.valueOf(System
								.currentTimeMillis());

						File newfile = new File(Config.getPublicDir(Config.messageImageDir), filename+ "_big." + extension);
						File copySmallFile =  new File(Config.getPublicDir(Config.messageImageDir), filename + "." + extension);
						
						if (TextUtils.isEmpty(STREAM)) {
							return null;
						}
						// Gives the canonical file outside the app's data directory, or null; a
						// null or missing file makes the task return null.
						File file = getSharedFile(STREAM);
						if (file != null && file.exists()) {
							// The path is returned only when both compression and thumbnail
							// creation succeed, and it is the compressed big file that gets sent.
							if (BitmapUtils2.compressFile(file, newfile)){
								if (BitmapUtils2.saveThumbnail(newfile, copySmallFile)){
									return newfile.getAbsolutePath();
								}
							}
						}
						return null;
					}

					protected void showSendImageDialog(final String path) {
						if (path != null) {
							new AlertDialogF.AlertDialogBuilder(PgGroupListActivity.this)
									.setTitle(R.string.dialog_send_image_title)
									.setMessage(R.string.dialog_send_image_tip)
									.setPositiveButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Sends the image to the group through this action,
													// then opens the conversation for the same uri.
													Intent actionSendImage = new Intent(
															"cn.com.bellarex.logic.GroupLogic.ACTION_PG_SENDMESSAGE");
													actionSendImage
															.putExtra(
																	"cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
																	uri);
													actionSendImage
															.putExtra(
																	"cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE",
																	"text/html-fragment");
													actionSendImage
                                                            .putExtra(
                                                                    "cn.com.bellarex.logic.MessageLogic.MESSAGE_RICHTEXT_DETAIL_TYPE",
                                                                    1);
													actionSendImage
															.putExtra(
                                                                    "cn.com.bellarex.logic.MessageLogic.EXTRA_IMAGE_PATH", path);
													sendAction(actionSendImage);
													Intent intent = new Intent(
															PgGroupListActivity.this,
															PGGroupConversationActivity.class);
													intent.putExtra(
															"cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET",
															uri);
													startActivity(intent);
												}
											}).setNegativeButton(android.R.string.cancel, null)
									.show();
						}
						super.onPostExecute(path);
					}
				}.execute();
				// Returns early so the text-forwarding path below does not also open the
				// conversation; the dialog's OK button opens it instead.
				return;
			
			} else {
				// Shared text replaces STREAM, which is then forwarded as EXTRA_TEXT.
				if (extrasData != null && extrasData.containsKey(Intent.EXTRA_TEXT)){
					STREAM = intent.getStringExtra(Intent.EXTRA_TEXT);
				}
			}
			
			
			Intent intent1 = new Intent(this, PGGroupConversationActivity.class);
			intent1.putExtra(Intent.EXTRA_TEXT, STREAM);
			intent1.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", uri);
			startActivity(intent1);
		}
	}

	@Override
	public void onClick(View view) {
		// Only the view_layer id is handled; its uri tag selects the group whose info screen
		// opens.
		switch (view.getId()) {
		case R.id.view_layer:
			EventTracker.onEvent(300100005);
			String uri = (String) view.getTag(R.id.tag_pg_uri);
			Intent intent = new Intent(this, PGroupInfoActivity.class);
			intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", uri);
			startActivity(intent);
			EventStats.onEvent(11525030001L);
			break;
		default:
			break;
		}
	}
	
	private class QueryHandler extends AsyncQueryHandler {

		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie,
				Cursor cursor) {
			// Runs on every completion of this handler, so it covers both the first load and any
			// later result.
			super.onQueryComplete(token, cookie, cursor);
			if (mAdapter == null) {
				mAdapter = new PgGroupListAdapter(PgGroupListActivity.this, cursor,
						mListView, PgGroupListActivity.this);
				mAdapter.setOnCursorChangedListener(PgGroupListActivity.this);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.changeCursor(cursor);
			}
			// A null cursor counts as empty and shows the guides.
			if (cursor != null && cursor.getCount() > 0) {
                mGuideView.setVisibility(View.GONE);
                mGuideViewBottom.setVisibility(View.GONE);
            } else {
            	EventTracker.onEvent(300100002);
                mGuideView.setVisibility(View.VISIBLE);
                mGuideViewBottom.setVisibility(View.VISIBLE);
            }
		}
	}
	
	/**
	 * Resolves symlinks and dot segments through getCanonicalFile, then returns null for a path
	 * equal to or inside the app's own data directory, so a shared path cannot point at this app's
	 * private files. For example, with dataDir /data/data/pkg, the path /data/data/pkg/files/a.jpg
	 * is rejected while /sdcard/a.jpg is returned. Appending the separator stops a sibling such as
	 * /data/data/pkgx from matching the prefix. Any IOException during resolution also yields
	 * null.
	 */
	private File getSharedFile(String path) {
		try {
			File file = new File(path).getCanonicalFile();
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String filePath = file.getPath();
			if (filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator)) {
				return null;
			}
			return file;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns true when the row may open directly. For status 4 it shows a join dialog and returns
	 * false at once, so the caller stops. The join request and its result follow later from the
	 * dialog's positive button.
	 */
	private boolean verifyGroup(final String uri, final String nickname,
            final String version, int verifyMode) {
        // status 4: the user has to apply for joining before opening the group
        if (4 == verifyMode) {
        	new AlertDialogF.AlertDialogBuilder(this)
            .setTitle(R.string.activity_pg_list_join_group)
            .setMessage(R.string.activity_pg_list_join_tip)
            .setPositiveButton(R.string.activity_pg_list_join,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	EventTracker.onEvent(300100008);
                            Intent intent = new Intent(
                                    "cn.com.bellarex.logic.GroupLogic.ACTION_APPLY_JOIN_GROUP");
                            intent.putExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_URI", uri);
                            intent.putExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_NICKNAME",
                                    nickname);
                            intent.putExtra("cn.com.bellarex.logic.GroupLogic.EXTRA_GROUP_VERSION",
                                    version);
                            // This toast appears as soon as the request is sent, before any
                            // result; the actual outcome arrives later in showJoinResult.
                            ToastUtil.makeText(
                                    PgGroupListActivity.this,
                                    R.string.textview_pgroup_info_join_send_success,
                                    Toast.LENGTH_SHORT).show();
                            sendAction(intent, new BaseActivity.ActionCallback() {

                                @Override
                                public void onActionResult(Intent data) {
                                    showJoinResult(data);
                                }
                            });
                        }
                    })
            .setNegativeButton(R.string.activity_pg_list_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface ter, int which) {
                        	EventTracker.onEvent(300100007);
                            ter.dismiss();
                        }
                    }).create(R.style.FetionTheme_Dialog_Alert)
            .show();
        	EventTracker.onEvent(300100006);
            return false;
        }
        return true;
    }
	
	/**
	 * Turns the status code in the action result into a toast. A missing code reads as -1 and,
	 * like any unlisted code, falls to the default failure message. Code 200 only records an
	 * event, 202 shows nothing, and 409 and 461 share one message.
	 */
	private void showJoinResult(Intent data) {
        int status = data.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
        switch (status) {
            case 200:
            	EventTracker.onEvent(300200004);
                break;
            case 1:
                ToastUtil.makeText(this,
                        R.string.textview_pgroup_info_join_agreed,
                        Toast.LENGTH_SHORT).show();
                break;
            case 2:
                ToastUtil.makeText(this,
                        R.string.textview_pgroup_info_join_refused,
                        Toast.LENGTH_SHORT).show();
                break;
            case 3:
                ToastUtil.makeText(this,
                        R.string.textview_pgroup_info_join_wait_verify,
                        Toast.LENGTH_SHORT).show();
                break;

            case 202:
                break;
            case 409:
            	EventTracker.onEvent(300200005);
                ToastUtil.makeText(this,
                        R.string.textview_pgroup_info_join_already_member,
                        Toast.LENGTH_SHORT).show();
                break;
            case 400:
                ToastUtil.makeText(
                        this,
                        R.string.textview_pgroup_info_join_request_format_error,
                        Toast.LENGTH_SHORT).show();
                break;
            case 401:
                ToastUtil.makeText(this,
                        R.string.textview_pgroup_info_join_sensitive_word,
                        Toast.LENGTH_SHORT).show();
                break;
            case 403:
                ToastUtil.makeText(this,
                        R.string.textview_pgroup_info_join__forbidden,
                        Toast.LENGTH_SHORT).show();
                break;
            case 404:
                ToastUtil.makeText(this,
                        R.string.textview_pgroup_info_join__not_exist,
                        Toast.LENGTH_SHORT).show();
                break;
            case 461:
                ToastUtil.makeText(this,
                        R.string.textview_pgroup_info_join_already_member,
                        Toast.LENGTH_SHORT).show();
                break;
            case 416:
                ToastUtil.makeText(this,
                        R.string.textview_pgroup_info_join_highrank_freeze,
                        Toast.LENGTH_SHORT).show();
                break;

            case 500:
                ToastUtil.makeText(this,
                        R.string.textview_pgroup_info_join_server_inner_error,
                        Toast.LENGTH_SHORT).show();
                break;

            case 522:
            	EventTracker.onEvent(300200006);
                ToastUtil.makeText(this,
                        R.string.textview_pgroup_info_join_send_max_limit,
                        Toast.LENGTH_SHORT).show();
                break;
            case 520:
                ToastUtil.makeText(this,
                        R.string.textview_pgroup_info_join_out_number,
                        Toast.LENGTH_SHORT).show();
                break;
            case 521:
                ToastUtil.makeText(this,
                        R.string.textview_pgroup_info_join_all_refused,
                        Toast.LENGTH_SHORT).show();
                break;
            case 523:
                ToastUtil.makeText(this,
                        R.string.textview_pgroup_info_join_need_beapplied,
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                ToastUtil.makeText(this,
                        R.string.textview_pgroup_info_join_send_fail,
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
	public void onCursorChanged(int count) {
		if (count > 0) {
            mGuideView.setVisibility(View.GONE);
            mGuideViewBottom.setVisibility(View.GONE);
        } else {
        	EventTracker.onEvent(300100002);
            mGuideView.setVisibility(View.VISIBLE);
            mGuideViewBottom.setVisibility(View.VISIBLE);
        }
	}
}
