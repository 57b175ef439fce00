/*
 * Fills a grid page of expression icons from a list of strings given through setData, whose
 * meaning depends on the type passed to the constructor. Types 0 and 1 treat each string as an
 * asset path and decode it into a soft-referenced cache; type 3 treats it as a file path missing
 * its .png extension; any other type shows the delete image instead. When the delete flag is on,
 * the final cell becomes a backspace key for every type except 3.
 */
package cn.com.bellarex.adapter;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.bellarex.R;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class FetionExpressionGridViewAdapter extends BaseAdapter {
	private List<String> mExpressionSourceList;
	private final Activity mContext;
	private final int mExpressionType;

	private boolean mDeleteButtonVisiable;
	/**
	 * Keyed by asset path; soft references let decoded drawables be reclaimed under memory
	 * pressure, after which they are decoded again on the next bind.
	 */
	private final HashMap<String, SoftReference<Drawable>> caches = new HashMap<String, SoftReference<Drawable>>();

	public FetionExpressionGridViewAdapter(Activity context, int position) {
		this.mContext = context;
		mExpressionType = position;
	}

	/**
	 * Must be called before the grid asks for its count, since getCount reads this list directly;
	 * it swaps the list reference and refreshes the grid.
	 */
	public void setData(List<String> sourceList) {
		mExpressionSourceList = sourceList;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return mExpressionSourceList.size();
	}

	@Override
	public final Object getItem(final int position) {
		return mExpressionSourceList.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ExpressionHolder expressionHolder;

		if (convertView == null) {
			expressionHolder = new ExpressionHolder();

			// Type 3 uses the dynamic layout; both layouts must contain the smiley image and
			// backspace ids looked up below.
			if (3 == mExpressionType) {
				convertView = LayoutInflater
						.from(mContext)
						.inflate(
								R.layout.item_viewpager_dynamic_fetionexpression_item,
								null);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_viewpager_fetionexpression_item, null);
			}

			expressionHolder.expressionImage = (ImageView) convertView
					.findViewById(R.id.imageview_smiley_image);
			expressionHolder.deleteImage = (ImageView) convertView
					.findViewById(R.id.button_expression_backspace);

			convertView.setTag(expressionHolder);
		} else {
			expressionHolder = (ExpressionHolder) convertView.getTag();
		}

		if (!TextUtils.isEmpty(mExpressionSourceList.get(position).toString())) {
			if (mExpressionType == 1
					|| mExpressionType == 0) {
				String src = mExpressionSourceList.get(position);
				try {
					Drawable resDrawable;
					// Decodes when there is no entry yet or the soft reference has been cleared.
					if (caches.get(src) == null || caches.get(src).get() == null) {
						AssetManager am = mContext.getAssets();
						resDrawable = Drawable.createFromStream(
								am.open(src), src);
						// 缓存加载过的表情
						caches.put(src,
								new SoftReference<Drawable>(resDrawable));
					} else {
						resDrawable = caches.get(src).get();
					}
					expressionHolder.expressionImage
							.setImageDrawable(resDrawable);
				} catch (final IOException e) {
					e.printStackTrace();
				}

				expressionHolder.deleteImage.setVisibility(View.GONE);
				expressionHolder.expressionImage.setVisibility(View.VISIBLE);
			} else if (mExpressionType == 3) {
				String expressionText = mExpressionSourceList.get(position);
				try {
					// Appends .png to the stored path; a file that cannot be decoded gives a null
					// drawable, which clears the image.
					Drawable drawable = Drawable
							.createFromPath(expressionText + ".png");
					expressionHolder.expressionImage.setImageDrawable(drawable);
					expressionHolder.deleteImage.setVisibility(View.GONE);
				} catch (Exception e) {
				}
			} else {
				expressionHolder.deleteImage.setVisibility(View.VISIBLE);
				expressionHolder.expressionImage.setVisibility(View.GONE);
			}
		} else {
			// Empty strings blank both images but leave their visibility as the recycled cell had
			// it.
			expressionHolder.deleteImage.setImageDrawable(null);
			expressionHolder.expressionImage.setImageDrawable(null);
		}

		// Runs after the branches above and overrides what they set, turning the last cell into
		// the backspace key except for type 3.
		if (getCount() == (position + 1)) {
			if (mDeleteButtonVisiable) {
				if (3 != mExpressionType) {
					expressionHolder.deleteImage.setVisibility(View.VISIBLE);
					expressionHolder.deleteImage.setImageResource(R.drawable.expression_backspace_selector);
					expressionHolder.expressionImage.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	public boolean isDeleteButtonVisiable() {
		return mDeleteButtonVisiable;
	}

	/**
	 * Only stores the flag; it affects cells drawn afterwards.
	 */
	public void setDeleteButtonVisiable(boolean show) {
		mDeleteButtonVisiable = show;
	}

	private class ExpressionHolder {
		ImageView expressionImage;
		ImageView deleteImage;
	}
}
