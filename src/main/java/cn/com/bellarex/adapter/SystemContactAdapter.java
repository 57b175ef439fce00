/*
 * Shows the system contact provider's rows in a PinnedHeaderListView, with first-letter
 * separators, a section index, a pinned letter header and text filtering. The constructor and
 * changeCursor build a ContactsSectionIndexer from letter and count arrays in the cursor extras;
 * the SectionIndexer methods pass their calls on to it. bindView and the pinned-header methods all
 * reduce a sort_key value to one uppercase letter or "#" through getAlpha, and use it to decide
 * where separators and header changes appear. List positions include the list's header views, so
 * the list's header count is subtracted to reach cursor positions and added when positions are
 * stored. Filtering goes through a CursorFilter that calls runQueryOnBackgroundThread, and
 * changeCursor reports empty or non-empty results to the hosting SystemContactActivity.
 */
package cn.com.bellarex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.SystemContactActivity;
import cn.com.bellarex.filter.CursorFilter;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.view.RoundAngleImageView;
import cn.com.bellarex.view.pinnedheader.ContactsSectionIndexer;
import cn.com.bellarex.view.pinnedheader.PinnedHeaderListView;

import java.util.regex.Pattern;

/**
 * class function describe: 系统通讯录Adapter
 */

public class SystemContactAdapter extends CursorAdapter implements Filterable, SectionIndexer, CursorFilter.FilterCallback, PinnedHeaderListView.PinnedHeaderAdapter {
	private final String fTag = "ContactAdapter";
	private final View.OnClickListener mOnClickListener;
	private final Context mContext;
	private final PinnedHeaderListView mContactListView;
	/**
	 * The cursor passed to the constructor; getCursor returns this field.
	 */
	private final Cursor mCursor;
	private ContactsSectionIndexer mIndexer;
	private SystemContactActivity mActivity;

	public CursorFilter mCursorFilter;
	public FilterQueryProvider mFilterQueryProvider;

	static class ContactViewHolder {
		public TextView separatorText;
		public LinearLayout separatorLayout;
		public TextView nicknameView;
		public TextView moodView;
		public RoundAngleImageView avatarView;
		public TextView extraView;
		public TextView relationshipView;
	}
	private class HeaderViewHolder {
        TextView headerText;
	}

	public SystemContactAdapter(Context context, Cursor cursor, PinnedHeaderListView listView, View.OnClickListener onClickListener) {
		super(context, cursor);
		mContext = context;
		mCursor = cursor;
		mOnClickListener = onClickListener;
		mContactListView = listView;
		// The section indexer is built from the constructor's cursor and rebuilt in changeCursor,
		// with the header count applied as an offset.
		updateIndexer(cursor, mContactListView.getHeaderViewsCount());
		// The context must be a SystemContactActivity, or this cast throws a ClassCastException.
		mActivity = (SystemContactActivity) mContext;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {		
		final View view = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
		ContactViewHolder holder = new ContactViewHolder();		
		holder.separatorText = (TextView) view.findViewById(R.id.separatorTextView);
		holder.separatorLayout = (LinearLayout) view.findViewById(R.id.linearlayout_separator);
		holder.nicknameView = (TextView) view.findViewById(R.id.textview_contact_nickname);
		holder.moodView = (TextView) view.findViewById(R.id.textview_contact_moodphrase);
		holder.avatarView = (RoundAngleImageView) view.findViewById(R.id.contactImageView);
		// The avatar receives the caller's click listener at creation; bindView sets it again and
		// adds the tags the listener reads.
		holder.avatarView.setOnClickListener(mOnClickListener);
		holder.relationshipView = (TextView) view.findViewById(R.id.textview_relationship);
		holder.nicknameView.setVisibility(View.VISIBLE);
		view.setTag(holder);
		return view;
	}

    /* Bind value to view
     * @see android.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
     */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ContactViewHolder contactViewHolder = (ContactViewHolder) view.getTag();
		
		cursor.getInt(cursor.getColumnIndex("_id"));
		cursor.getInt(cursor.getColumnIndex("user_id"));
		final String nickname = cursor.getString(cursor.getColumnIndex("name"));// 取得联系人姓名
		final String phoneNumber = cursor.getString(cursor.getColumnIndex("phone"));// 取得电话号码
		// Only the first letter of sort_key matters here: for example, "bob" becomes "B", and "9x"
		// or a blank key becomes "#".
		final String sort_key = getAlpha(cursor.getString(cursor.getColumnIndex("sort_key")));

        contactViewHolder.nicknameView.setVisibility(View.VISIBLE);
		contactViewHolder.nicknameView.setText(nickname);
		// The avatar's own id is used as the key for the list position, which is the cursor
		// position plus the header count. For example, cursor row 0 under one header view is
		// stored as 1. The phone number is stored under the contact_userid_tag key.
		contactViewHolder.avatarView.setTag(contactViewHolder.avatarView.getId(), cursor.getPosition()
		        + mContactListView.getHeaderViewsCount());
		contactViewHolder.avatarView.setTag(R.id.contact_userid_tag, phoneNumber);		
		contactViewHolder.avatarView.setOnClickListener(mOnClickListener);
		view.setTag(R.id.contact_userid_tag, phoneNumber);
		DebugLog.log("contact_debug", " name= " + nickname + " sory_key =====" + cursor.getString(cursor.getColumnIndex("sort_key")));
		String previousChar = null;
        // A separator appears when this row's letter differs from the previous row's letter, or on
        // row 0, where moveToPrevious fails. For example, for rows Ann, Amy and Bob, Ann shows
        // "A", Amy shows none and Bob shows "B".
        if (cursor.moveToPrevious()) {
            String sort_key1 = cursor.getString(cursor.getColumnIndex("sort_key"));
			 previousChar = getAlpha(sort_key1);;
		}
		if (previousChar != null && previousChar.equals(sort_key)) {
			contactViewHolder.separatorLayout.setVisibility(View.GONE);
			contactViewHolder.separatorText.setText(null);
        }			
		 else { 
        	contactViewHolder.separatorLayout.setVisibility(View.VISIBLE);
			contactViewHolder.separatorText.setText(sort_key);
		
		 }
		// Each bind resets the avatar to the default image, because views are recycled.
		contactViewHolder.avatarView.setImageResource(R.drawable.contact_default);
		
		// extraView is never looked up in newView
		if (contactViewHolder.extraView != null) {
			contactViewHolder.extraView.setVisibility(View.GONE);
		}
		contactViewHolder.relationshipView.setVisibility(View.GONE);
		
		
	}
	
	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}
	
	/* 
     * @see android.widget.CursorAdapter#changeCursor(android.database.Cursor)
     */
	@Override
    public void changeCursor(Cursor cursor) {
		// Exactly one branch runs for any cursor. When a search returns no rows, the search-empty
		// state is set. When there is no search and no rows, the no-contacts state is set.
		// Otherwise both states are cleared. The cursor must not be null here, because getCount is
		// called on it.
		if (mActivity.isSearchNow() && cursor.getCount() <= 0) {
			mActivity.setSearchContactList(true);
			mActivity.setNoContactList(false);			
		} else if (mActivity.isSearchNow() && cursor.getCount() > 0) {
			mActivity.setSearchContactList(false);
			mActivity.setNoContactList(false);
		} else if (!mActivity.isSearchNow() && cursor.getCount() <= 0) {
			mActivity.setNoContactList(true);
			mActivity.setSearchContactList(false);			
		} else if (!mActivity.isSearchNow() && cursor.getCount() > 0) {
			mActivity.setNoContactList(false);
			mActivity.setSearchContactList(false);
		}
		// CursorAdapter.changeCursor closes the old cursor. The indexer is then rebuilt from the
		// new cursor's extras.
		super.changeCursor(cursor);
		updateIndexer(cursor, mContactListView.getHeaderViewsCount());
    }
	
	@Override
	protected void onContentChanged() {
		super.onContentChanged();
	}


	@Override
	public Object[] getSections() {
		// With no indexer, a single blank section is returned and the position lookups return -1.
		return mIndexer ==null? new String[] {" "}:mIndexer.getSections();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return mIndexer ==null?-1:mIndexer.getPositionForSection(sectionIndex);
	}
	public int getPositionForSection(String sectionString) {
		return mIndexer ==null?-1:mIndexer.getPositionForSection(sectionString);
	}

	@Override
	public int getSectionForPosition(int position) {		
        return mIndexer ==null?-1:mIndexer.getSectionForPosition(position);

	}
    /**
     * Returns true if the section of the given position has a title.
     *
     * @param position the position in the list
     * @return true if the section title is not null
     */
    public boolean isFirstLetterPosition(int position) {
        final int index = getSectionForPosition(position);
        if (index < 0) {
            return false;
        }
        // A negative section index from a missing indexer gives false before the sections array is
        // indexed.
        return (String) getSections()[index] != null;
    } 
	@Override
	public int getPinnedHeaderState(int position) {
        final Cursor cursor = super.getCursor();
        String previousGroup = null;
		// The list position is turned into a cursor row by subtracting the header count. The row's
		// letter is then compared with the next row's letter.
		if (cursor.moveToPosition(position - mContactListView.getHeaderViewsCount())) {
			String conversationName = cursor.getString(cursor.getColumnIndex("sort_key"));
			previousGroup = getAlpha(conversationName);
		}		
		String nextGroup = null;
		if (cursor.moveToNext()) {
			String conversationName = cursor.getString(cursor
					.getColumnIndex("sort_key"));
			nextGroup = getAlpha(conversationName);
		} 
		// The result is 0 for a header view; 1 when the row is missing or the next row has the
		// same letter; 2 when the next row starts a new letter. For example, if row B is followed
		// by row C, the result is 2.
		if (position < mContactListView.getHeaderViewsCount()) {
			return 0;
		} else if (previousGroup == null || previousGroup.equals(nextGroup)) {
			return 1;
		} else {
			return 2;
		}
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        HeaderViewHolder holder = (HeaderViewHolder)header.getTag();
        // The view holder is created the first time a header view is seen and is then reused
        // through its tag.
        if (holder == null) {
            holder = new HeaderViewHolder();
            holder.headerText = (TextView)header.findViewById(R.id.header_text);
            header.setTag(holder);
        }
        int p = position - mContactListView.getHeaderViewsCount();
        final Cursor cursor = super.getCursor();
		// If the position maps to no cursor row, the header keeps its previous text.
		if (cursor.moveToPosition(p)) {
			String conversationName = cursor.getString(cursor.getColumnIndex("sort_key"));
			String group = getAlpha(conversationName);
			holder.headerText.setText(group);
		}		
    }
    
    private void updateIndexer(Cursor cursor, int headersCount) {
        if (cursor == null) {
            mIndexer = null;
            return;
        }

        Bundle bundle = cursor.getExtras();
        // Builds the indexer only when the cursor extras carry both the index-letter array and the
        // index-count array. Each letter is first passed through getAlpha, so labels match the
        // separators drawn in bindView.
        if (bundle.containsKey("address_book_index_letters")) {
			String sections[] = bundle.getStringArray("address_book_index_letters");
			int counts[] = bundle.getIntArray("address_book_index_counts");
			for (int i = 0; i < sections.length; i++) {
				sections[i] = getAlpha(sections[i]);
			}     
            mIndexer = new ContactsSectionIndexer(sections, counts, headersCount);
        } else {
            mIndexer = null;
        }
    }
	private String getAlpha(String str) {
		if (str == null) {
			return "#";
		}
		if (str.trim().length() == 0) {
			return "#";
		}
		// Only the first non-blank character is tested. ASCII letters are uppercased, so "zoe"
		// gives "Z", and any other character, such as a digit or an ideograph, gives "#".
		char c = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}
    @Override
	public Cursor getCursor() {
		return mCursor;
	}
	
	/**
	 * 用于搜索字符串
	 */
	@Override
	public CharSequence convertToString(Cursor cursor) {
		// A null cursor converts to an empty string; otherwise the cursor object's own toString is
		// returned.
		return cursor == null?"":cursor.toString();
	}
	
	/**
	 * 查询在后台线程
	 * 
	 */
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor result = null;
		if (!TextUtils.isEmpty(constraint) && !constraint.equals("")) {
		    char[] arr = constraint.toString().toCharArray();    
		    StringBuffer sb = new StringBuffer();  
		    
		    // A percent sign follows each typed character and one is put in front, so the input
		    // "ab" becomes "%a%b%". This matches any sort_key, phone or name that contains a and
		    // then b in order, with anything in between.
		    for (char c : arr) {  
		      sb.append(c + "%");  
		    }  
		    
		    // 输入作为参数传入，避免引号破坏查询语句
		    String selection = "sort_key LIKE ? or phone LIKE ? or name LIKE ? ";
		    String likePattern = "%" + sb;
		    String[] selectionArgs = new String[] { likePattern, likePattern, likePattern };
		    		
		    Cursor searchCursor = mContext.getContentResolver().query(ProviderUris.systemContactUri,null, 
		    		selection, selectionArgs,null);
			result = searchCursor;
		} else {
			// An empty constraint queries the whole contact provider with no selection.
			result  = mContext.getContentResolver().query(ProviderUris.systemContactUri,null, 	    		
		    		null, null,null);
		}
		return result;

	}
	
	@Override
	public Filter getFilter() {
		// A single CursorFilter is created on first use and reused after that, with this adapter
		// as its callback.
		if (mCursorFilter == null) {
			mCursorFilter = new CursorFilter(this);
		}
		return mCursorFilter;
	}

	@Override
	public FilterQueryProvider getFilterQueryProvider() {
		return mFilterQueryProvider;
	}

	@Override
	public void setFilterQueryProvider(FilterQueryProvider filterQueryProvider) {
		// The provider is only stored here and returned by getFilterQueryProvider;
		// runQueryOnBackgroundThread builds its own query.
		mFilterQueryProvider = filterQueryProvider;		
	}

}
