/*
 * A SectionIndexer that turns section titles and per-section row counts into start positions once,
 * then answers lookups from those arrays. getSections hands out the titles array itself.
 */
package cn.com.bellarex.view.pinnedheader;

import android.text.TextUtils;
import android.widget.SectionIndexer;

/**
 * Section index built from the section titles and the number of rows in each, in list order. List
 * positions are shifted by the views placed before the first row.
 */
public class ContactsSectionIndexer implements SectionIndexer {

	private final String[] mSections;
	private final int[] mPositions;
	private final int mCount;

	public ContactsSectionIndexer(String[] sections, int[] counts, int extraViewCount) {
		mSections = sections;
		mPositions = new int[counts.length];
		int position = extraViewCount;
		for (int i = 0; i < counts.length; i++) {
			// Titles normalised to the same letter share the position of the first one.
			if (i > 0 && TextUtils.equals(sections[i], sections[i - 1])) {
				// Titles A, A, B with counts 2, 3, 1 and one extra view give starts 1, 1, 6 and a
				// total of 7.
				mPositions[i] = mPositions[i - 1];
			} else {
				mPositions[i] = position;
			}
			position += counts[i];
		}
		// Total rows plus extra views; positions from here on belong to no section.
		mCount = position;
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mSections.length) {
			return -1;
		}
		return mPositions[section];
	}

	/** Position of the first row under the given title, or -1 when no section has it. */
	public int getPositionForSection(String section) {
		for (int i = 0; i < mSections.length; i++) {
			if (TextUtils.equals(mSections[i], section)) {
				return mPositions[i];
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mCount || mSections.length == 0) {
			return -1;
		}
		// The last section whose first row is at or before the position.
		int section = 0;
		for (int i = 0; i < mPositions.length; i++) {
			if (mPositions[i] <= position) {
				// Starts only ascend, so the last match is the nearest one: with starts 1, 1, 6,
				// position 4 gives section 1, and a position among the extra views, below every
				// start, gives 0.
				section = i;
			}
		}
		return section;
	}
}
