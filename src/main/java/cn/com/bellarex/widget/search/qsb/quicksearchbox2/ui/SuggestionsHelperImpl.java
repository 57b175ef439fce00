/*
 * Looks up the controller and the source from the application on each call. launchSuggestion
 * records the click before opening, so a pick counts even when the contact is gone.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.activity.ContactInfoActivity;

/**
 * A result is a contact: picking it is recorded as an earlier pick and opens the contact's
 * profile.
 */
public class SuggestionsHelperImpl implements SuggestionsHelper {

	private final LauncherApplication app;

	public SuggestionsHelperImpl(LauncherApplication app) {
		this.app = app;
	}

	@Override
	public void launchSuggestion(Context context, Cursor row, String query) {
		// Column 3 is suggest_intent_data_id and column 1 the shown text.
		String dataId = row.getString(3);
		app.getSearchController().reportClick(query, row.getString(1), dataId);
		launchContact(context, dataId);
	}

	@Override
	public void launchContact(Context context, String intentDataId) {
		// A provider query on the calling thread. Null means the contact is gone, so only a short
		// toast is shown.
		String userId = app.getSuggestionsSource().getUserId(intentDataId);
		if (userId == null) {
			Toast.makeText(context, "该联系人已不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(context, ContactInfoActivity.class);
		// ContactInfoActivity receives the user id under this literal extra key.
		intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_USER_ID", userId);
		context.startActivity(intent);
	}
}
