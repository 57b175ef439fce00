package cn.com.bellarex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.bellarex.ResourceIds;

/**
 * page control view or you can extends this and to make you own design plan
 * when use this view. first init viewpager. than get you data source size and divide by how many
 * page item. if the result you get is not integer. just plus 1, the result add 1 could 
 * as the count input param. plus the position that of you current index  to input param .it mean 
 * your data current index posintion
 *  
 *  TIPS : you can  just use this view to do indicator
 * 
 *  code:
 *  
 *  (float) dataList.size()/pageItemSize=? if ? is not Integer ? = ? + 1; than (int)(?)=count; 
 */
public class PageControlView extends LinearLayout {
	
	/**
	 * Upper bound on dots shown at once; counts above this are split into windows of 30, so 65
	 * pages show 30, 30, then 5 dots.
	 */
	private static final int DEAULT_MAX_PAGESIZE = 30;
	
	private Context mContext;
	
	private int mGap = 0;
	
	private int mCount;
	
	private int mSize = 0;
	
	private int mNormlImage = -1;
		
	private int mFocusImage = -1;
	
	private boolean mHideView = false;
	
	public PageControlView(Context context) {
		super(context);
		init(context);
	}
	
	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.PageControlView);
		// Attribute 0 is the gap and 1 the dot size, both read as dimensions in pixels and
		// truncated to int; unset attributes fall back to 0.
		mGap = (int) a.getDimension(0, 0);
		mSize = (int) a.getDimension(1, 0);
		a.recycle();
		init(context);
	}
	
	public PageControlView(Context context, AttributeSet attrs, int gap) {
		super(context, attrs);
		init(context);
		// Set after init, so the gap given here wins; the dot size stays 0 because no attributes
		// are read on this path.
		mGap = gap;
	}
	
	/**
	 * 隐藏指示点
	 */
	public void hideTipView(boolean result) {
		this.mHideView = result;
	}
	
	/**
	 * 获得当前点的数量
	 */
	public int getCount() {
		return mCount;
	}
	
	/**
	 * 设置当前点的数量
	 */
    public void setCount(int count) {
		this.mCount = count;
	}   
    
    /**
     * 初始化圆点图片的id图片源id 需要两个图片 一群选中时候 的图片id 一个是没有选中时的图片id
     * @param normlImage
     * @param focusImage
     */
    public void initImageSourceId(int normlImage, int focusImage) {
    	this.mNormlImage = normlImage;
    	this.mFocusImage = focusImage;
    }
    /**
	 * 设置当前点的数量
	 */
    public void setCount(int count, int index) {
		// The index argument is ignored; only the count is stored.
		this.mCount = count;
	}   

    /**
     * 设置点与点之间的距离
     * @param gap
     */
    public void setGap(int gap) {
    	mGap = gap;
    }
    /**
     * @param currentItem 当前的page 对应view pager中的位置
     */
    public void snapCurrentIndex(int currentItem) {
    	// Image ids are only required when dots are visible; hidden dots are still created as
    	// empty ImageViews.
    	if(!mHideView) {
    		if(mNormlImage == -1 || mFocusImage == -1) {
    			throw  new ImageSourceException("plase init  image source id ..");
    		}
    	}
    	// Rebuilds every dot on each call, so call it again after setCount or setGap for them to
    	// take effect.
    	generatePageControl(currentItem);
    }
    
    private void init(Context context) {
    	this.mContext = context;
    }
    /**
     * @param cuttentItem 当前page对应viewPage中的position
     */
    private void generatePageControl(int cuttentItem) {
    	// Old dots are dropped first, so each call shows only the dots for the current state.
    	removeAllViews();
    	if(mCount > DEAULT_MAX_PAGESIZE) {
    		// True only in the last window: with 65 pages and item 62, 62 / 30 = 64 / 30 = 2,
    		// so 65 - 60 = 5 dots are drawn. When mCount is an exact multiple of 30 the last
    		// window is full.
    		if(cuttentItem / DEAULT_MAX_PAGESIZE == (mCount - 1) / DEAULT_MAX_PAGESIZE) {
    			int size = mCount - cuttentItem / DEAULT_MAX_PAGESIZE * DEAULT_MAX_PAGESIZE;
	    		for(int i = 0 ; i < size; i ++) {
	    			ImageView temp = new ImageView(mContext);
					LayoutParams params = new LayoutParams(mSize, mSize, 1);
					if (mGap != 0) {
						params.setMargins(mGap, 0, mGap, 0);
					}
					temp.setLayoutParams(params);
					// Maps the page index into the window, e.g. item 62 becomes dot 2.
					if(cuttentItem >= DEAULT_MAX_PAGESIZE) {
						cuttentItem %= DEAULT_MAX_PAGESIZE;
					}
					if(!mHideView) {
						if (cuttentItem == i) {
							temp.setImageResource(mFocusImage);
						} else {
							temp.setImageResource(mNormlImage);
						}
					}
					addView(temp);
	    		}
    		}else {
    			// Any window before the last is always drawn full, with 30 dots.
    			for(int i = 0 ; i < DEAULT_MAX_PAGESIZE; i ++) {
	    			ImageView temp = new ImageView(mContext);
					LayoutParams params = new LayoutParams(mSize, mSize, 1);
					if (mGap != 0) {
						params.setMargins(mGap, 0, mGap, 0);
					}
					temp.setLayoutParams(params);
					if(cuttentItem >= DEAULT_MAX_PAGESIZE) {
						cuttentItem %= DEAULT_MAX_PAGESIZE;
					}
					if(!mHideView) {
						if (cuttentItem == i) {
							temp.setImageResource(mFocusImage);
						} else {
							temp.setImageResource(mNormlImage);
						}
					}
					addView(temp);
	    		}
    		}
    	}else {
    		// Up to 30 pages map one to one onto dots; an index outside 0..mCount-1 leaves every
    		// dot unfocused.
    		for (int i = 0; i < mCount; i++) {
    			ImageView temp = new ImageView(mContext);
				LayoutParams params = new LayoutParams(mSize, mSize, 1);
				if (mGap != 0) {
					params.setMargins(mGap, 0, mGap, 0);
				}
				temp.setLayoutParams(params);
				if(!mHideView) {
					if (cuttentItem == i) {
						temp.setImageResource(mFocusImage);
					} else {
						temp.setImageResource(mNormlImage);
					}
				}
				addView(temp);
			}
    	}
    }
    
    /**
     * 这是一个非法图片源异常
     */
    private class ImageSourceException extends NullPointerException {
		private static final long serialVersionUID = 1L;
		public ImageSourceException(String message) {
    		Log.e("exception",  "class name:"+getClass().getName() + 
    				"  method is  snapCurrentIndex()...\n exception message is :"+message);
    	}
    }
}
