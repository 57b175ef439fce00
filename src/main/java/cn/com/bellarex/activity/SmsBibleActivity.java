/*
 * Lists SMS template categories under a fixed favourites row and passes back the template that a
 * category screen returns. onCreate fills the adapter from the local tab table, then asks for a
 * refresh and reloads the cursor when the action reports code 1. onResume recounts the favourite
 * rows for the header. A tap opens SmsBibleListActivity for that category, and onActivityResult
 * copies the chosen message into this screen's own result and finishes.
 */
package cn.com.bellarex.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.adapter.SmsBibleAdapter;
import cn.com.bellarex.store.ProviderUris;

/**
 * The categories of the SMS templates: the favourites first, then the categories the server
 * offers (refreshed on every visit). A category opens its templates; the template picked there is
 * handed back to the conversation that opened this screen.
 */
public class SmsBibleActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Request code that onActivityResult matches against the template list's result.
	 */
	private static final int REQUEST_TEMPLATE = 1;
	private static final String EXTRA_SMSBIBLE_MSG = "cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_MSG";

	private SmsBibleAdapter mAdapter;
	private View mFavoriteView;
	private TextView mFavoriteCountView;
	private int mFavoriteCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smsbible);
		setTitle(R.string.activity_smsbible_title);

		ListView listView = (ListView) findViewById(R.id.listview_smsbible);
		// The favourites row reuses the category row layout and is added as a list header, so the
		// adapter's rows start at position 1.
		mFavoriteView = getLayoutInflater().inflate(R.layout.item_smsbible, listView, false);
		((TextView) mFavoriteView.findViewById(R.id.textview_smsbible_name)).setText(R.string.activity_smsbible_favorite);
		mFavoriteCountView = (TextView) mFavoriteView.findViewById(R.id.textview_smsbible_number);
		listView.addHeaderView(mFavoriteView);
		mAdapter = new SmsBibleAdapter(this, queryTabs());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		// Only status 1 swaps in a fresh cursor; any other code keeps the rows already shown.
		sendAction(new Intent("cn.com.bellarex.logic.SmsBibleLogic.ACTION_UPDATE_SMSBIBLETAB"), new ActionCallback() {
			@Override
			public void onActionResult(Intent intent) {
				if (intent.getIntExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_STATUS_CODE", -1) == 1) {
					mAdapter.changeCursor(queryTabs());
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counted on every resume, so favourites saved or removed in the list screen are shown on
		// return.
		Cursor cursor = getContentResolver().query(ProviderUris.smsbibleMessageUri, new String[] { "_id" },
				null, null, null);
		// A null cursor counts as zero favourites.
		mFavoriteCount = cursor == null ? 0 : cursor.getCount();
		if (cursor != null) {
			cursor.close();
		}
		mFavoriteCountView.setText("(" + mFavoriteCount + ")");
	}

	@Override
	protected void onDestroy() {
		// Swapping in a null cursor makes the adapter close the cursor it holds.
		mAdapter.changeCursor(null);
		super.onDestroy();
	}

	private Cursor queryTabs() {
		// Rows are sorted by tab_id.
		return getContentResolver().query(ProviderUris.smsbibleTabUri,
				new String[] { "_id", "tab_id", "name", "msgcount" }, null, null, "tab_id");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SmsBibleListActivity.class);
		if (view == mFavoriteView) {
			// Category 0 is the favourites, kept on the phone.
			intent.putExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_TABID", 0);
			intent.putExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_NAME",
					getString(R.string.activity_smsbible_favorite));
			intent.putExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_MSGCOUNT", mFavoriteCount);
		} else {
			// Other rows carry their tab id, name and template count as view tags, keyed by view
			// ids.
			intent.putExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_TABID",
					(Integer) view.getTag(R.id.imageview_smiley_image));
			intent.putExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_NAME",
					(String) view.getTag(R.id.textview_smsbible_name));
			intent.putExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_MSGCOUNT",
					(Integer) view.getTag(R.id.textview_smsbible_content));
		}
		startActivityForResult(intent, REQUEST_TEMPLATE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TEMPLATE && resultCode == RESULT_OK && data != null) {
			// Only the message text is passed back. A cancelled or empty result leaves this screen
			// open.
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_SMSBIBLE_MSG, data.getStringExtra(EXTRA_SMSBIBLE_MSG)));
			finish();
		}
	}
}
