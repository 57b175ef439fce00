/*
 * Runs the contact search screen on top of shared objects that the application keeps. onCreate
 * builds a text field and a voice button, borrows the application's suggestions view, gives it a
 * fresh adapter and binds the shared presenter to that adapter. Every text change then goes to the
 * presenter, which refreshes the list. How the activity was started decides whether it begins with
 * speech input or a given query, or just opens a contact and finishes. onDestroy unbinds the
 * presenter, pairing the bind done in onCreate.
 */
package cn.com.bellarex.widget.search.qsb.quicksearchbox2;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.R;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui.SuggestionsAdapter;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui.SuggestionsPresenter;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.ui.SuggestionsView;

import java.util.ArrayList;

/**
 * The contact search the search widget opens: as the user types, the earlier picks and the
 * contacts matching the text (nickname or pinyin, from FetionSuggestionProvider) are listed, and
 * picking one opens the contact. Action "cn.com.bellarex.widget.action.VOICE_SEARCH" starts with
 * speech input; "layoutID" is the widget asking ("search1", "search2"). As the searchable activity
 * (xml/searchable) it also takes the system search's ACTION_SEARCH and the suggestions it opens
 * (ACTION_VIEW).
 */
public class QuickSearchBox extends Activity {

	public static final String ACTION_VOICE_SEARCH = "cn.com.bellarex.widget.action.VOICE_SEARCH";
	/**
	 * Request code matched in onActivityResult to recognise the speech result.
	 */
	private static final int REQUEST_VOICE = 1;
	private static final int MENU_CLEAR_HISTORY = 1;

	/**
	 * Source of the shared suggestions view, presenter, shortcut repository and helpers used
	 * throughout the screen.
	 */
	private LauncherApplication app;
	private EditText queryText;
	private SuggestionsPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (LauncherApplication) getApplication();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		queryText = new EditText(this);
		queryText.setHint(R.string.contact_search_hint);
		queryText.setSingleLine();
		bar.addView(queryText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button voice = new Button(this);
		voice.setText("语音");
		voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startVoiceSearch();
			}
		});
		bar.addView(voice);
		root.addView(bar);

		SuggestionsView suggestionsView = app.getSuggestionsView();
		View list = suggestionsView.getView();
		// The view is shared through the application and may still sit in a layout from an earlier
		// screen. A view can have only one parent, so it is detached before being added here.
		if (list.getParent() instanceof ViewGroup) {
			((ViewGroup) list.getParent()).removeView(list);
		}
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		// A new adapter is made for each screen, set on the shared view and bound to the presenter
		// below.
		final SuggestionsAdapter adapter = app.createSuggestionsAdapter();
		suggestionsView.setSuggestionsAdapter(adapter);
		suggestionsView.setOnSuggestionClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor row = (Cursor) adapter.getItem(position);
				// The tapped row and the current text go to the helper, which opens the chosen
				// suggestion.
				app.createSuggestionsHelper().launchSuggestion(QuickSearchBox.this, row, queryText.getText().toString());
			}
		});
		presenter = app.getSuggestionsPresenter();
		presenter.bind(adapter);
		queryText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so a field holding only spaces queries the same as an empty one.
				presenter.onQueryChanged(s.toString().trim());
			}
		});

		// Shortcuts are refreshed before the first empty query, so the opening list reflects the
		// current history.
		app.getShortcutRepository().refreshShortcuts(app.getSuggestionsSource());
		// Fills the list before the user types anything.
		presenter.onQueryChanged("");
		Intent intent = getIntent();
		if (ACTION_VOICE_SEARCH.equals(intent.getAction())) {
			startVoiceSearch();
		} else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// setText fires the text watcher, so the given query runs through the presenter like
			// typed text.
			queryText.setText(intent.getStringExtra(SearchManager.QUERY));
		} else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
			// a suggestion picked in the system search: data is .../contact/<intent data id>
			app.createSuggestionsHelper().launchContact(this, intent.getData().getLastPathSegment());
			// This start only opens the contact; the search screen is never shown.
			finish();
		}
	}

	private void startVoiceSearch() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		try {
			// Speech input comes back through onActivityResult with REQUEST_VOICE.
			startActivityForResult(intent, REQUEST_VOICE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的语音输入", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_VOICE && resultCode == RESULT_OK && data != null) {
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (results != null && !results.isEmpty()) {
				// Takes the first result. setText triggers the search, and setSelection moves the
				// cursor to the end.
				queryText.setText(results.get(0));
				queryText.setSelection(queryText.length());
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt each time the menu opens, so the clear item appears only while history exists.
		menu.clear();
		if (app.getShortcutRepository().hasHistory()) {
			menu.add(0, MENU_CLEAR_HISTORY, 0, "清除搜索记录");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_CLEAR_HISTORY) {
			app.getShortcutRepository().clearHistory();
			// Runs the current query again so cleared entries leave the list at once.
			presenter.onQueryChanged(queryText.getText().toString().trim());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Pairs with presenter.bind in onCreate.
		presenter.unbind();
		super.onDestroy();
	}
}
