/*
 * Shows the SMS phrases of one column chosen by the launching intent, or the saved favourites when
 * the column id is 0, and returns the tapped phrase to the caller as the activity result.
 * Favourites are read once from a content provider cursor. Other columns are fetched page by page:
 * a request intent is sent, and a broadcast with the same action brings the items back, which are
 * appended to mList, the same list object the adapter holds. A scroll listener asks for the next
 * page when the list rests on its last row, sharing isLoading, currentPageIndex and isloadFail
 * with the request method and the receiver. A tap on a row's store icon goes through the item
 * listener, which sends a store or delete request and records the new state in map so that redrawn
 * rows keep it.
 */
package cn.com.bellarex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.adapter.SmsBibleFavoriteAdapter;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.parse.xml.SmsBibleMsg;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.store.ProviderUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 短信宝典栏目内容列表
 */
public class SmsBibleListActivity extends BaseActivity {

    public final static int START_TYPE_CONVERSATIONACTIVITY = 0x01;//文字聊天
    public final static int START_TYPE_BULKSMSCONVERSATIONACTIVITY = 0x02;//短模式聊天
    public final static int START_TYPE_DISCUSSGROUPCONVERSATIONACTIVITY = 0x03;//讨论组界面
    public final static int START_TYPE_PGGROUPCONVERSATIONACTIVITY = 0x04;//部落界面
    public final static String START_ACTIVITY_TYPE = "start_activity_type";
    
    public final static String ACTIVITY_INPUT_MODE = "cn.com.bellarex.activity.SmsBibleListActivity.ACTIVITY_INPUT_MODE";
    
    /**
     * Read from the launch intent. The value 0 selects the favourites cursor path in initListView;
     * any other value selects paged loading.
     */
    private int mCurrentTabId = 0; // 当前的栏目
    private ListView mListView;//SmsBible的item列表
    private View mLinearlayoutNoSmsbiblelist; //收藏夹无信息提示
    private View mLinearlayoutSmsbiblelist; 
    private TextView mTextviewSmsbiblelistHint1, mTextviewSmsbiblelistHint2;
    private Intent mIntent; //SmsBibleListActivity的启动Intent
    private IntentFilter mIntentFilter;
    private BroadcastReceiver mReceiver;
    private ProgressDialogF mProgressDialog;
    private Cursor mCursor;
    private View footerView;
    private View.OnClickListener mOnClickListener;
    private SmsBibleListAdapter adapterSmsbible;
    /**
     * This exact list object is handed to SmsBibleListAdapter, so appending here changes the
     * adapter's data. The adapter only redraws after notifyDataSetChanged, which setList calls.
     */
    private List<SmsBibleMsg> mList = new ArrayList<SmsBibleMsg>();//短信列表
    public static int PAGESIZE = 12;//每页显示的条数
    /**
     * Incremented before each request, so the first request asks for page 1. It is stepped back by
     * one after a failed load, so the next scroll asks for the same page again.
     */
    private int currentPageIndex = 0;//当前页数
    /**
     * The number of pages needed for msgCount, rounded up. It caps how far the scroll listener
     * will request.
     */
    private int pageIndexCount = 0;//分页总数
    /**
     * Total number of messages in the column, taken from the launch intent. It is compared with
     * the row count to detect that every page has been loaded.
     */
    private int msgCount;
    /**
     * Set true when a page request goes out and false when its reply arrives. While it is true,
     * the scroll listener sends no further requests.
     */
    private boolean isLoading =false;
    
    /**
     * Maps message text to its stored (true) or removed (false) state, for toggles made on this
     * screen. When present, it overrides each item's own status, both when drawing a row and when
     * choosing store or delete.
     */
    private final HashMap<String,Boolean> map = new HashMap<String, Boolean>();
    
    /**
     * Set by a failed reply. The next onScroll call clears it and rolls currentPageIndex back one
     * page.
     */
    private boolean isloadFail = false;
    
    
  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsbible_list);
        
        mIntent = getIntent();
        setTitle(mIntent.getStringExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_NAME"));
        mCurrentTabId = mIntent.getIntExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_TABID",0); //获取栏目ID
        msgCount = mIntent.getIntExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_MSGCOUNT", 0);//数据总数
        // Ceiling division. For example, msgCount 25 gives 25 % 12 = 1, so the result is 25 / 12 +
        // 1 = 3 pages; msgCount 24 gives exactly 2 pages.
        pageIndexCount = (msgCount%PAGESIZE==0)?(msgCount/PAGESIZE):(msgCount/PAGESIZE+1);
        
        mListView = (ListView)findViewById(R.id.listview_smsbiblelist);
        mLinearlayoutNoSmsbiblelist = findViewById(R.id.linearlayout_smsbiblelist_no);
        mTextviewSmsbiblelistHint1 = (TextView)findViewById(R.id.textview_smsbiblelist_hint1);
        mTextviewSmsbiblelistHint2 = (TextView)findViewById(R.id.textview_smsbiblelist_hint2);
        // Inflated without a parent so that it can be added to the list later as a footer. Its
        // loading text and progress bar are updated in place by updateLoadItem and the receiver.
        footerView = LayoutInflater.from(this).inflate(R.layout.item_smsbible_footer, null);
        mLinearlayoutSmsbiblelist=findViewById(R.id.linearlayout_smsbiblelist);
        
        //设置收藏小图标点击事件
        mOnClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The row position is stored on the button under the row layout's id, and the tap
                // is forwarded to the list's item listener with the button as the view, so the
                // listener can recognise it by id and treat it as a favourite toggle rather than a
                // row selection.
                int p  = (Integer) v.getTag(R.id.relativeLayout_smsbible_item);
                AdapterView.OnItemClickListener l = mListView.getOnItemClickListener();
                l.onItemClick(mListView, v, p, p);
                
            }
        };
        
        //初始化等待对话框
        mProgressDialog = new ProgressDialogF(SmsBibleListActivity.this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the waiting dialog before the first page arrives closes the whole screen
        // rather than leaving an empty list behind.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                mListView.setEmptyView(mLinearlayoutNoSmsbiblelist);
                finish();
            }
        });
        
        // Must run before the receiver is registered. On the paged path it creates
        // adapterSmsbible, which the receiver uses when a reply arrives.
        initListView();
        footerView.setClickable(false);
        
        mReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Replies use the same action string as the request sent in updateSmsbible.
                if ("cn.com.bellarex.logic.SmsBibleLogic.ACTION_GETSMSBIBLE_INFO".equals(action)) {
                    //关闭Dialog
                    if(mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                    //没有数据显示的View
                    mListView.setEmptyView(mLinearlayoutNoSmsbiblelist);
                    //请求成功与否
                    int fail = intent.getIntExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_FAIL", 1);
                  //获取数据失败
                    if(fail == 0){
                        //列表为空时显示失败提示
                        if (mList.size() == 0) {
                            // With no rows to show, the whole list area is swapped for the
                            // empty-state layout, and the second hint line carries the failure
                            // text.
                            mLinearlayoutSmsbiblelist.setVisibility(View.GONE);
                            mLinearlayoutNoSmsbiblelist.setVisibility(View.VISIBLE);
                            mTextviewSmsbiblelistHint1.setVisibility(View.GONE);
                            mTextviewSmsbiblelistHint2.setVisibility(View.VISIBLE);
                            mTextviewSmsbiblelistHint2.setText(R.string.activity_smsbible_loadfail);
                        }
                        //列表已有数据时在footerView中提示失败
                        else{
                            // Rows are already on screen, so the failure is shown in the footer in
                            // place of the spinner.
                            footerView.findViewById(R.id.progressbar_smsbible_footerview_loading).setVisibility(View.GONE);
                            TextView textView = ((TextView)footerView.findViewById(R.id.textview_smsbible_footerview_loading));
                            textView.setText(R.string.activity_smsbible_loadfail);
                            footerView.requestLayout();
                        }
                        isLoading=false;
                        // isLoading is cleared so that scrolling can retry. isloadFail makes
                        // onScroll step currentPageIndex back, so the retry asks for the failed
                        // page rather than the next one.
                        isloadFail = true;
                    }
                    //获取数据成功
                    else{
                        ArrayList<SmsBibleMsg> smsBibleMsgInfos = intent.getParcelableArrayListExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_LIST");
                        // A missing or empty list adds nothing, but isLoading is still cleared and
                        // the adapter is still notified.
                        if (smsBibleMsgInfos != null && smsBibleMsgInfos.size() > 0) {
                            for (int i = 0; i < smsBibleMsgInfos.size(); i++) {
                                SmsBibleMsg tmpSmsBibleMsgInfo = smsBibleMsgInfos.get(i);
                                if (tmpSmsBibleMsgInfo == null) {
                                    continue;
                                } else {
                                    mList.add(tmpSmsBibleMsgInfo);
                                }
                            }
                        }
                      isLoading=false;
                        // Passes the same list the adapter already holds, so the effect is the
                        // notifyDataSetChanged call that redraws the appended rows.
                        adapterSmsbible.setList(mList);
                    }
                    
                }
                
            }
        };
        // Registered once here and unregistered in onDestroy, so each page reply arrives once.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("cn.com.bellarex.logic.SmsBibleLogic.ACTION_GETSMSBIBLE_INFO");
        //注册Receiver
        registerReceiver(mReceiver, mIntentFilter);
    }
    
    /**
     * 更新footerView状态
     * @param index
     * @param countColumn
     */
    private void updateLoadItem(int index, int countColumn){
        // Leaves the footer showing the loading text followed by "(index/countColumn)" and makes
        // the spinner visible. The first call passes 0 and 0, giving "(0/0)".
        TextView textView = ((TextView)footerView.findViewById(R.id.textview_smsbible_footerview_loading));
        textView.setText(getResources().getString(R.string.activity_smsbible_loadfail));
        textView.setText(getResources().getString(R.string.activity_smsbible_loading) +"    ("+ index+"/"+countColumn+")");
        footerView.findViewById(R.id.progressbar_smsbible_footerview_loading).setVisibility(View.VISIBLE);
    }
    
    
    /**
     * 请求下一页栏目内容
     */
    private void updateSmsbible() {
        Intent intent = new Intent("cn.com.bellarex.logic.SmsBibleLogic.ACTION_GETSMSBIBLE_INFO");
        // The page number is advanced before it is put into the request, so it names the page
        // being fetched.
        currentPageIndex++;
        intent.putExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_TABID", mCurrentTabId);
        intent.putExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_PAGEINDEX", currentPageIndex);
        isLoading =true;
        // isLoading is set before sending, so the scroll listener cannot fire a second request
        // while this one is pending.
        sendAction(intent);
    }
    
    
    /**
     * 返回选中的短信内容并关闭页面
     * @param view
     */
    private void smsbibleStartActivity(View view, Intent intent){
        // Reads the message text that the adapter stores on the row view under the content text
        // id.
        String messgae = (String) view.getTag(R.id.textview_smsbible_content);
        // Both callers pass mIntent as the intent parameter, so the message put here is part of
        // the result that setResult returns to the caller.
        mIntent.putExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_MSG", messgae);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * 初始化listView
     */
    private void initListView(){
        String flag = getString(R.string.activity_smsbible_favorite);
        String title = mIntent.getStringExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_NAME");
        // For the favourites column, the empty-state layout is attached to the list straight away.
        if(flag.equals(title)){
            mListView.setEmptyView(mLinearlayoutNoSmsbiblelist);
        }
        if(mCurrentTabId == 0){
            //查询所有收藏...
            mCursor = getContentResolver().query(ProviderUris.smsbibleMessageUri, new String[] {"_id", "message"}, null, null, "create_time DESC");
            adapter = new SmsBibleFavoriteAdapter(SmsBibleListActivity.this, mCursor, mOnClickListener);
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new SmsBibleFavoriteOnItemClickListener());
            // A null or empty cursor shows the empty layout with the hint telling the user how to
            // add favourites.
            if(mCursor == null || mCursor.getCount()==0){
                mLinearlayoutSmsbiblelist.setVisibility(View.GONE);
                mLinearlayoutNoSmsbiblelist.setVisibility(View.VISIBLE);
                mTextviewSmsbiblelistHint1.setText(R.string.activity_smsbible_nosmsbiblelist_click);
                mTextviewSmsbiblelistHint2.setVisibility(View.VISIBLE);
            }
        }else{
            // A footer is needed only when there is more than one page. It is added as
            // non-selectable and stays hidden until onScroll sees currentPageIndex above 1.
            if(msgCount > PAGESIZE){
                mListView.addFooterView(footerView, null, false);
                footerView.setVisibility(View.GONE);
            }
            adapterSmsbible = new SmsBibleListAdapter(SmsBibleListActivity.this, mList, mOnClickListener);
            mListView.setAdapter(adapterSmsbible);
            mListView.setOnItemClickListener(new SmsBibleOnItemClickListener());
            
        // mList starts empty in onCreate, so the blocking dialog is shown until the receiver
        // dismisses it on the first reply.
        if(mList.size() <= 0){
        mProgressDialog.setMessage(getString(R.string.hint_waiting));
        mProgressDialog.show();
        }  
            
        updateSmsbible();
        updateLoadItem(0, 0);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter count includes the footer, hence the -1. For example, after page 1,
                // count 13 minus 1 equals 1 × 12, so page 2 is requested once the last row is
                // visible and the list is idle. The check against msgCount covers a final page
                // that holds fewer than PAGESIZE items.
                if(!isLoading &&scrollState ==SCROLL_STATE_IDLE &&(view.getAdapter().getCount()-1==(currentPageIndex*PAGESIZE)||view.getAdapter().getCount()-1==msgCount)&&view.getLastVisiblePosition()==view.getAdapter().getCount()-1&&currentPageIndex<=pageIndexCount){
                    updateSmsbible();
                    // The footer text shows the last visible position against the total, for
                    // example "(12/25)".
                    updateLoadItem(view.getLastVisiblePosition(),msgCount);
                }
                
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                // When the rows, excluding the footer, equal msgCount, every message has been
                // loaded and the footer is removed.
                if(totalItemCount-1==msgCount){
                    mListView.removeFooterView(footerView);
                }
                if(isloadFail){
                    isloadFail = false;
                    // Undoes the increment made by the failed request, so the next request repeats
                    // that page.
                    currentPageIndex-=1;
                }
                if(currentPageIndex>1){
                    footerView.setVisibility(View.VISIBLE);
                }
            }
        });
        }
        
    }
    
    @Override
    protected void onTitleBackPressed() {
        // The result is set before the base class handles the back press, so the caller receives
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onTitleBackPressed();
    }

    @Override
    protected void onDestroy() {
        //取消注册Receiver
        unregisterReceiver(mReceiver);
        
        if(mCursor != null){
            mCursor.close();
            mCursor = null;
        }
        mList = null;
        super.onDestroy();
    }
    
    
    /**
     * 从列表点击进入
     */
    class SmsBibleOnItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
            
            // Only the store icon has this id. Row taps arrive with the row view and go to the
            // else branch.
            if(arg1.getId() == R.id.imageview_smsbible_store){
                //获得信息文本和编码
                String smsbibleMsgStr = (String) arg1.getTag(R.id.textview_smsbible_content);
                String smsbibleMsgId = (String) arg1.getTag(R.id.textview_smsbible_name);
                // 获得图片状态
                int status = (Integer) arg1.getTag(R.id.imageview_smsbible_store);// 状态值：0或者1
                Intent intent = new Intent();
                intent.putExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_MSG", smsbibleMsgStr); 
                intent.putExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_MSGCODE", smsbibleMsgId);
                // The state recorded in map, when present, wins over the status tag set by the
                // adapter. For example, an item with status 0 that was stored on this screen has
                // map true, so tag becomes 1 and the next tap deletes it.
                int tag = map.containsKey(smsbibleMsgStr)&&map.get(smsbibleMsgStr)?1:status;
                tag= map.containsKey(smsbibleMsgStr)&&!map.get(smsbibleMsgStr)?0:tag;
                if(tag==1){
                    intent.setAction("cn.com.bellarex.logic.SmsBibleLogic.ACTION_DELETE_SMSBIBLEMSG");
                    // The icon is updated and map is written at once, without waiting for a reply.
                    // Rows redrawn later read the new state from map.
                    arg1.setBackgroundDrawable(SmsBibleListActivity.this.getResources().getDrawable(R.drawable.activity_smsbible_store));
                    map.put(smsbibleMsgStr, false);
                    EventStats.onEvent(11518020002L);
                }else{
                    intent.setAction("cn.com.bellarex.logic.SmsBibleLogic.ACTION_STORE_SMSBIBLEMSG");
                    arg1.setBackgroundDrawable(SmsBibleListActivity.this.getResources().getDrawable(R.drawable.activity_smsbible_store_hover));
                    map.put(smsbibleMsgStr, true);
                    EventStats.onEvent(11518020001L);
                }
                sendAction(intent);
                
            }else{
                smsbibleStartActivity(arg1, mIntent);
            }
        }
        
    }
    
    /**
     * 从收藏夹里面点击进入
     */
    class SmsBibleFavoriteOnItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
            // In the favourites list, the icon only removes an item. The integer under the icon id
            // is sent as the message id, converted to text.
            if(arg1.getId() == R.id.imageview_smsbible_store){
                String smsbibleMsgStr = (String) arg1.getTag(R.id.textview_smsbible_content);
                int smsbibleMsgId = (Integer) arg1.getTag(R.id.imageview_smsbible_store);
                Intent intent = new Intent("cn.com.bellarex.logic.SmsBibleLogic.ACTION_DELETE_SMSBIBLEMSG");
                intent.putExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_MSG", smsbibleMsgStr); 
                intent.putExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_MSGID", String.valueOf(smsbibleMsgId));
                sendAction(intent);
                EventTracker.onEvent(241100003);
            }else{
                smsbibleStartActivity(arg1, mIntent);
            }
        }
        
    }
    
    /**
     * 为ListView提供栏目的ListView的adapter
     */
    class SmsBibleListAdapter extends BaseAdapter {

        private SmsBibleListActivity mContext = null;

        /**
         * Replaced by the list passed to the constructor, which is the activity's mList, so both
         * refer to one list.
         */
        private List<SmsBibleMsg> mList = new ArrayList<SmsBibleMsg>();
        
        private View.OnClickListener mOnClickListener = null;
        
        public List<SmsBibleMsg> getList() {
            return mList;
        }
        
        /**
         * A null argument keeps the current list, but the adapter still notifies its observers.
         */
        public void setList(List<SmsBibleMsg> list) {
            if (list != null) {
                mList = list;
            }
            notifyDataSetChanged();
        }
        
        public SmsBibleListAdapter(SmsBibleListActivity context, List<SmsBibleMsg> list, View.OnClickListener onClickListener) {
            mContext = context;
            if (list != null) {
                mList = list;
            }
            mOnClickListener = onClickListener;
        }
        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Positions double as ids. The click forwarder also passes the position as the id.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, but a new holder is built and the child views are looked
            // up again on every call.
            View view = convertView;
            ViewHolder viewHolder = null;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_smsbible_list, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.contentText = (TextView) view.findViewById(R.id.textview_smsbible_content);
            viewHolder.storeButton = (ImageView) view.findViewById(R.id.imageview_smsbible_store);
            viewHolder.itemLayout = view.findViewById(R.id.relativeLayout_smsbible_item);
            viewHolder.storeButton.setOnClickListener(mOnClickListener);           
            // The position is keyed by the row layout's id, matching the lookup in mOnClickListener.
            viewHolder.storeButton.setTag(R.id.relativeLayout_smsbible_item, position);
            // 设置文本内容
            String content = mList.get(position).getContent();
            String code = mList.get(position).getMsgId();
            int status = mList.get(position).getStatus();
            viewHolder.contentText.setText(content);
            viewHolder.storeButton.setTag(R.id.textview_smsbible_content, content);
            viewHolder.storeButton.setTag(R.id.textview_smsbible_name, code);
            // The item's stored status, 0 or 1, is read back by SmsBibleOnItemClickListener as the
            // default when map has no entry for this text.
            viewHolder.storeButton.setTag(R.id.imageview_smsbible_store, status);
            if(status==1){
                viewHolder.storeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_smsbible_store_hover));
            }else{
                viewHolder.storeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_smsbible_store));
            }
            // A store or removal made on this screen overrides a stale status for the drawable.
            if(map.containsKey(content)&&map.get(content)){
                viewHolder.storeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_smsbible_store_hover));
            }else if(map.containsKey(content)&&!map.get(content)){
                viewHolder.storeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_smsbible_store));
            }
            // The row view carries the message text so that a row tap can return it through
            // smsbibleStartActivity.
            view.setTag(R.id.textview_smsbible_content, content);
            view.setTag(viewHolder);

            return view;
        }
        
        public class ViewHolder {
            /** itemView背景图 */
            View itemLayout;
            /** 内容文本 */
            TextView contentText;
            /** 收藏按钮 */
            ImageView storeButton;
           
        }

    }
    
    
    /**
     * Set only on the favourites path in initListView; the paged path uses adapterSmsbible
     * instead.
     */
    private SmsBibleFavoriteAdapter adapter;

}
