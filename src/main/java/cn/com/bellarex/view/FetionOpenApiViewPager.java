/*
 * A FrameLayout that inflates a panel holding a paged grid of items, a dot page indicator and an
 * expression pager. The panel registers itself as the click and change listener of the adapter it
 * is given, then passes those events to listeners set from outside. Item clicks for expressions or
 * voice conversion also switch what the panel shows before being forwarded. It also keeps a list
 * of integer ability ids, which can be filled from the "OpenApiIcon" preferences or edited one at
 * a time. Set the adapter and the change listener before page, edit-mode or background events
 * arrive.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.adapter.FetionOpenApiViewPagerAdapter;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.PreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FetionOpenApiViewPager extends FrameLayout implements FetionOpenApiViewPagerAdapter.OnOpenApiChangeListener,
        FetionOpenApiViewPagerAdapter.OnOpenApiItemListener {
    /**
     * 表情 
     */
    public static final int EXPRESS = 0;
    /**
     * 共享图片 
     */
    public static final int IMAGE = 1;
    /**
     * 共享照片 
     */
    public static final int CAMERA = 2;
    /**
     * 高级输入 （语音输入）
     */
    public static final int INPUT_VOICE = 3;
    /**
     * 地图 
     */
    public static final int MAP = 4;
    /**
     * 语音转换 
     */
    public static final int VOICE_CONVER = 5;
    /**
     * +添加 
     */
    public static final int OPEN_API_ADD = 6;
    /**
     * 短信小圣经 
     */
    public static final int SMS_BIBLE = 7;
    /**
     * -1 ，全部 
     */
    public static final int ALL = -1;    
    //存储所有能力
    private List<Integer> mAbilities = new ArrayList<Integer>();
    /**
     * The grid pager; the camera-file and update-flag methods reach the adapter through it, and
     * they do nothing when no adapter is set.
     */
    private ViewPager mViewPager; 
    private View mViewPagerRoot;
    private PageControlView mPageControlView;
    private Context mContext;
    private OnChangeClickListener mOnChangeClickListener;
    private OnOpenApiItemClickListener mOnOpenApiItemClickListener;
    /**
     * Found in the inflated view itself, not under mViewPagerRoot, and shown in place of the grid
     * when the expression item is clicked.
     */
    private FetionExpressionViewPager mFetionExpressionViewPager;
    private PreferenceHelper mSPUtil;
	
    public FetionExpressionViewPager getFetionExpressionViewPager() {
		return mFetionExpressionViewPager;
	}
	public FetionOpenApiViewPager(Context context) {
        super(context);
        init(context);
    }
    public FetionOpenApiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public FetionOpenApiViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.fetion_openapi_view_pager, null);
        mViewPagerRoot = view.findViewById(R.id.viewpager_openapi_root);
        mViewPager =  (ViewPager) mViewPagerRoot.findViewById(R.id.openapi_viewpager);
        mViewPager.setOnPageChangeListener(new PageChangeListener());
        mPageControlView = (PageControlView) mViewPagerRoot.findViewById(R.id.openapi_view_pagecontrol);
        mPageControlView.initImageSourceId(R.drawable.pagecontrol_dot_unselect,
                R.drawable.pagecontrol_dot_select);
        
        mFetionExpressionViewPager = (FetionExpressionViewPager) view.findViewById(R.id.layout_expression_view_pager);
        
        // Only this step attaches the inflated layout, because it was inflated with a null parent.
        addView(view);
    }
    
    public void setViewPagerAdapter(FetionOpenApiViewPagerAdapter mAdapter) {
        if (mAdapter != null) {
            int mAdapterCount = mAdapter.getCount();
            // Keeps up to two pages on each side of the current one alive, so nearby grids are not
            // rebuilt while swiping.
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.setAdapter(mAdapter);
            // The dot indicator shows only for three or more pages; with a count of 3 it gets
            // three dots and the first is selected.
            if (mAdapterCount <= 2) {
                mPageControlView.setVisibility(View.GONE);
            } else {
                mPageControlView.setVisibility(View.VISIBLE);
                mPageControlView.setCount(mAdapterCount);
                mPageControlView.snapCurrentIndex(0);
            }
        }
		if (mAdapter != null) {
			mViewPager.setAdapter(mAdapter);
			// Routes the adapter's item clicks and change or long-click events back into this
			// view, which then forwards them to the outer listeners.
			mAdapter
					.setClickListener((FetionOpenApiViewPagerAdapter.OnOpenApiItemListener) FetionOpenApiViewPager.this);
			mAdapter
					.setChangeListener((FetionOpenApiViewPagerAdapter.OnOpenApiChangeListener) FetionOpenApiViewPager.this);
		}
    }
    
    public FetionOpenApiViewPagerAdapter getAdapter() {
        return (FetionOpenApiViewPagerAdapter) mViewPager.getAdapter();
    }
    
    @Override
    public void setVisibility(int visibility) {
        // Only the inner root is hidden or shown; super is not called, so the frame's own
        // visibility never changes through this method.
        mViewPagerRoot.setVisibility(visibility);
    }
    
    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        // Sends flag 0 to restore the normal background and then cancels the adapter's long-click
        // state, so both the change listener and an adapter must already be set.
        mOnChangeClickListener.longClickBackground(0);
        ((FetionOpenApiViewPagerAdapter)mViewPager.getAdapter()).cancelLongClick();
    }
    
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        
        @Override
        public void onPageScrollStateChanged(int arg0) {
            
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            
        }
        
        @Override
        public void onPageSelected(int arg0) {
            // Keeps the dot indicator and the adapter's current page in step whenever a new page
            // settles.
            mPageControlView.snapCurrentIndex(arg0);
            ((FetionOpenApiViewPagerAdapter) mViewPager.getAdapter()).setCurrentPage(arg0);
        }
        
    }

    /**
     * 点选回调
     * @param position
     */
    @Override
    public void onOpenApiItemClick(int position) {
    	// The position is matched against the ability constants; positions other than EXPRESS and
    	// VOICE_CONVER change nothing here.
    	switch(position)
    	{
    		case FetionOpenApiViewPager.EXPRESS://展示表情菜单
                mViewPagerRoot.setVisibility(View.GONE);
                mFetionExpressionViewPager.setVisibility(View.VISIBLE);
                break;
            case FetionOpenApiViewPager.VOICE_CONVER:
                // Without a network only a toast is shown and the panel stays open, but the click
                // is still forwarded below.
                if(AppUtils.isNetworkConnected(mContext.getApplicationContext())){ //有网时收起openApi面版，否则提示无网络。
                	mViewPagerRoot.setVisibility(View.GONE);
                } else {
                	ToastUtil.makeText(mContext.getApplicationContext(), R.string.activity_conversation_audio_to_text_nonetwork, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
    	}
        // Every click reaches the outer listener after the view changes above, if a listener is
        // set.
        if (mOnOpenApiItemClickListener != null) {
            mOnOpenApiItemClickListener.onOpenApiItemClick(position);
        }
    }
    
    /**
     * 设置照相的文件
     * @param file
     */
    public void setCameraPicture(File file){
    	// The file is kept on the adapter, so it is dropped when no adapter is set, and the getter
    	// below then returns null.
    	if(mViewPager.getAdapter() != null){
    		((FetionOpenApiViewPagerAdapter)mViewPager.getAdapter()).cameraFile = file;
    	}
    }
    
    public File getCameraPicture(){
    	return mViewPager.getAdapter() == null?null: ((FetionOpenApiViewPagerAdapter)mViewPager.getAdapter()).cameraFile;
    }
    
    /**
     * 设置短信小圣经更新的标志
     * @param types
     */
    public void setSmsBibleUpdateFlag(String[] types){
    	if(mViewPager.getAdapter()!=null){
    		((FetionOpenApiViewPagerAdapter)mViewPager.getAdapter()).setUpdateFlag2(types);
    	}
    }
    
    public interface OnOpenApiItemClickListener {
        void onOpenApiItemClick(int position);
    }
    
    public void setOnOpenApiItemClickListener(OnOpenApiItemClickListener mOnOpenApiItemClickListener) {
        this.mOnOpenApiItemClickListener = mOnOpenApiItemClickListener;
    }
    
    /**
     * 获取所有能力
     */
    public List<Integer> getAbilities() {
        // Returns the live list rather than a copy, so changes a caller makes alter this view's
        // abilities.
        return mAbilities;
    }
    
    /**
     *  get SMS abilities, default 12345
     */
    public List<Integer> getSmsAbilities(){
    	String defAb= "12345";
    	mSPUtil = new PreferenceHelper(this.mContext, "OpenApiIcon");
    	// Reads the stored "list" string and falls back to "12345" when nothing is saved.
    	defAb = mSPUtil.getString("list", defAb);
    	
    	char[] listStr = defAb.toCharArray();
    	this.mAbilities.clear();
    	// Each character becomes one id, so "12345" gives [1, 2, 3, 4, 5], replacing any earlier
    	// contents; a non-digit character makes parseInt throw NumberFormatException.
    	for(int i = 0; i< defAb.length(); i++){
    		this.mAbilities.add(Integer.parseInt(String.valueOf(listStr[i])));
    	}
    	return this.mAbilities;
    }
    
    /**
     * 指定哪些能力
     * @param ability
     */
	public void addAbility(final int ability) {
		// Keeps each ability at most once.
		if (!mAbilities.contains(ability)) {
			mAbilities.add(ability);
		}
	}
	
	/**
	 * 是否包含某能力
	 * @param ability
	 * @return
	 */
	public boolean containsAbility(final int ability){
		return this.mAbilities.contains(ability);
	}
	
	/**
	 * 除去能力
	 */
	public void removeAllAbility(){
		this.mAbilities.clear();
	}
	/**
	 * 除去某能力
	 */
	public void removeAbility(final int ability){
		// Boxing with Integer.valueOf selects remove(Object), which removes the value instead of
		// the element at that index.
		this.mAbilities.remove(Integer.valueOf(ability));
	}
    
	@Override
	public void onOpenApiChangeListener(int position) {
		// Passed straight through, so setOnOpenApiChangeListener must have been called first.
		mOnChangeClickListener.onOpenApiChangeListener(position);
		
	}
	
	public void setOnOpenApiChangeListener(OnChangeClickListener listener){
		this.mOnChangeClickListener = listener;
	}
	
	public interface OnChangeClickListener{
		void onOpenApiChangeListener(int position);
		void longClickBackground(int flag);
	}
    
	/**
	 * flag=0，恢复普通背景
	 */
	@Override
	public void setNormalBackground() {
		// Flag 0 asks the listener for the normal background; the long-click callback below sends
		// 1.
		mOnChangeClickListener.longClickBackground(0);
	}

	@Override
	public void longClickBackground() {
		mOnChangeClickListener.longClickBackground(1);
	}

}
