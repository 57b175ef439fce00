/*
 * Shows a contact list grouped by the first letter of each row's sort_key. Letter sections and
 * their row counts come from the cursor's extras, which are turned into a ContactsSectionIndexer.
 * That indexer answers the list's section lookups. Pinned-header state and header text are worked
 * out by reading sort_key from the cursor around the requested position. Every letter passes
 * through getAlpha, so the sections, the headers and the row lookups all use the same letter or
 * "#".
 */
package cn.com.bellarex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.view.pinnedheader.ContactsSectionIndexer;
import cn.com.bellarex.view.pinnedheader.PinnedHeaderListView;

import java.util.regex.Pattern;

public abstract class BaseContactAdapter extends BaseSyncLoadAdapter implements
		SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {
	private ContactsSectionIndexer mIndexer;
	private final PinnedHeaderListView mContactListView;

	// 0 = header gone, 1 = header visible, 2 = header pushed up
	@Override
	public int getPinnedHeaderState(int position) {
		Cursor cursor = super.getCursor();
		if (cursor == null) {
			return 0;
		}
		String curAlpha = null;
		String nextAlpha = null;
		// Reads the letter of the row above the requested position. moveToNext then steps to the
		// requested row itself. State 2 is returned when these two letters differ, meaning the
		// requested row starts a new section.
		if (cursor.moveToPosition(position - 1)) {
			curAlpha = getAlpha(cursor.getString(cursor
					.getColumnIndex("sort_key")));

		}
		if (cursor.moveToNext()) {
			nextAlpha = getAlpha(cursor.getString(cursor
					.getColumnIndex("sort_key")));
		}

		if (position >= mContactListView.getHeaderViewsCount()) {
			// curAlpha is null when there is no row above, and the header then stays visible.
			if (curAlpha != null && !curAlpha.equals(nextAlpha)) {
				return 2;
			} else {
				return 1;
			}
		}
		return 0;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {

		HeaderHolder holder = (HeaderHolder) header.getTag();
		if (holder == null) {
			holder = new HeaderHolder();
			holder.headerText = (TextView) header
					.findViewById(R.id.header_text);
			header.setTag(holder);
		}
		// Subtracts the list's header views, so the position becomes a cursor row index before the
		// letter is read.
		int realPosition = position - mContactListView.getHeaderViewsCount();

		Cursor cursor = super.getCursor();
		if (cursor.moveToPosition(realPosition)) {
			String letter = getAlpha(cursor.getString(cursor
					.getColumnIndex("sort_key")));
			holder.headerText.setText(letter);
		}
	}

	public BaseContactAdapter(Context context, Cursor c,
			PinnedHeaderListView contactListView,
			android.view.View.OnClickListener listener) {
		super(context, c, contactListView);
		this.mContactListView = contactListView;
	}

	@Override
	public Object[] getSections() {
		return mIndexer == null ? new String[] { " " } : mIndexer.getSections();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return mIndexer == null ? -1 : mIndexer
				.getPositionForSection(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
	}

	public int getPositionForSection(String section) {
		return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
	}

	public boolean isFirstLetterPosition(int position) {
		int section = getSectionForPosition(position);
		// -1 from getSectionForPosition (no indexer, or a position outside every section) means no
		// row starts a section here.
		if (section < 0) {
			return false;
		}
		String letter = (String) getSections()[section];
		// True only for the first row of a section. For example, if section "B" starts at row 5,
		// row 5 returns true and row 6 returns false.
		return letter != null && getPositionForSection(section) == position;
	}

	protected void updateIndexer(Cursor cursor, int extraViewCount) {

		if (cursor == null) {
			mIndexer = null;
		} else {
			// The section letters and counts are both read from extras under fixed keys. Each
			// letter is normalised by getAlpha so it matches the letters the headers show.
			// extraViewCount is passed to the indexer along with them.
			Bundle extras = cursor.getExtras();
			if (extras.containsKey("address_book_index_letters")) {
				String sections[] = extras
						.getStringArray("address_book_index_letters");
				int counts[] = extras
						.getIntArray("address_book_index_counts");
				for (int i = 0; i < sections.length; i++) {
					sections[i] = getAlpha(sections[i]);
				}
				mIndexer = new ContactsSectionIndexer(sections, counts,
						extraViewCount);
			} else {
				mIndexer = null;
			}
		}

	}

	/**
	 * Maps a string to its first non-blank character in upper case if that character is an ASCII
	 * letter, and to "#" otherwise. For example, " bob" gives "B", while "1abc", null or "   "
	 * give "#".
	 */
	protected String getAlpha(String str) {
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}

	@Override
	public void destory() {
		// Replaces the base behaviour: instead of closing the cursor, it notifies observers of the
		// contact URI.
		mContext.getContentResolver().notifyChange(ProviderUris.contactUri,
				null);
	}

	private class HeaderHolder {
		TextView headerText;
	}
}
