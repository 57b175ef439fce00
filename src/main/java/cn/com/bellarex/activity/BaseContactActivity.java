/*
 * Abstract base for the contact list screens. Subclasses fill the adapter, search box and chosen
 * group id held here, and supply the query, group-click and empty-state hooks.
 */
package cn.com.bellarex.activity;

import android.widget.EditText;

import cn.com.bellarex.adapter.BaseContactAdapter;

/**
 * Base of the contact list screens: the list adapter, the search box and the chosen group ("-1" all
 * contacts, "-2" the default group) that every contact query reads.
 */
public abstract class BaseContactActivity extends BaseActivity {

	protected BaseContactAdapter mAdapter;

	protected EditText mEditTextSearch;

	protected String mSelectGroupId;

	/** The extra selection the screen always applies to its contact query. */
	public abstract String appendSelection();

	public abstract void startQueryContact(String initSelection);

	protected abstract void onContactGroupClick();

	/** Shows the empty views when the current result has no rows. */
	public abstract void setSearchContactList(boolean isEmpty);
}
