/*
 * A search bar like SearchWidgetView but without theming or padding. After inflation it wires
 * click and long-click listeners on itself and its three children. A tap opens QuickSearchBox for
 * voice or normal search, tagged with layout id "search2" and started with no launch animation.
 */
package cn.com.bellarex.fetionwidget.searchwidget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.com.bellarex.R;
import cn.com.bellarex.widget.search.qsb.quicksearchbox2.QuickSearchBox;

public class SearchWidgetView2 extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener{

    private ImageButton 	voiceSearch;
    private ImageButton 	normalSearch;
    private RelativeLayout  relativeLayout;
     
    private Context mContext;
     
    public SearchWidgetView2(Context context) {
        this(context, null);
    }

    public SearchWidgetView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        setWillNotCacheDrawing(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnLongClickListener(this);
        setOnClickListener(this);
        voiceSearch=(ImageButton)findViewById(R.id.voice_search);
        normalSearch=(ImageButton)findViewById(R.id.normal_search);
        relativeLayout=(RelativeLayout)findViewById(R.id.search_layout);
        
        voiceSearch.setOnClickListener(this);
        normalSearch.setOnClickListener(this);
        relativeLayout.setOnClickListener(this);
        voiceSearch.setOnLongClickListener(this);
        normalSearch.setOnLongClickListener(this);
        relativeLayout.setOnLongClickListener(this);
    }

	public static SearchWidgetView2 
                createSearchWidgetView(Context context,ViewGroup root,LayoutInflater inflater) {
        // Inflated unattached from widget_default_search2, whose root must be a SearchWidgetView2
        // for the cast to succeed.
        return (SearchWidgetView2)inflater.inflate(R.layout.widget_default_search2, root, false);
    }


	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.voice_search:
			
			//第一步 ：创建要跳转到 哪去的 Intent
	        Intent intent = new Intent(mContext,QuickSearchBox.class);
	        intent.setAction("cn.com.bellarex.widget.action.VOICE_SEARCH");
	        intent.putExtra("layoutID", "search2");
	        // Unlike SearchWidgetView, this passes no ActivityOptions, so the default transition
	        // is used.
	        mContext.startActivity(intent);
			
			break;
		// The background and the search icon share the normal-search path. Other ids do nothing.
		case R.id.search_layout:
		case R.id.normal_search:
			//第一步 ：创建要跳转到 哪去的 Intent
	        intent = new Intent(mContext,QuickSearchBox.class);
	        intent.setAction("cn.com.bellarex.widget.action.NORMAL_SEARCH");
	        intent.putExtra("layoutID", "search2");
	        mContext.startActivity(intent);
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Same rule as SearchWidgetView: a long press on the container is left unhandled here,
		// while one on a child is re-issued on the container through performLongClick.
		if (v == this) {
			return false;
		}
		return performLongClick();
	}
}
