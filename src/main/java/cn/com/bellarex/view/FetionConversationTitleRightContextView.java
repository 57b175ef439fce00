/*
 * ImageView used as a title-bar button that, on each click, records an event, starts the
 * controller's selected intent if one is set, shows the controller's menu dialog anchored to the
 * title bar, then notifies any view-click listener. MenuBuilder gathers menu items with their
 * listeners in insertion order, plus an optional intent, into a ContextMenuController.MenuDialog
 * and applies them to a newly built view's controller.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.dialog.PopMenuDialog;

import java.util.LinkedHashMap;

/**
 *关联到TitleBar右侧按钮的弹出Dialog对象。
 *
 */
public class FetionConversationTitleRightContextView extends ImageView implements View.OnClickListener{

	public FetionConversationTitleRightContextView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FetionConversationTitleRightContextView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FetionConversationTitleRightContextView(Context context) {
		super(context);
		init(context);
	}

	//菜单项
	public static class MenuItem{
		public int actionId; //动作Id
		public int titleRes; //动作显示文字
		public int iconRes; // 图标
	}
	
	/**
	 * Default action only dismisses the dialog; an override that skips super must dismiss it
	 * itself.
	 */
	public static class MenuItemListener{
		public void onMenuItemClick(MenuItem menuItem, PopMenuDialog menuDialog){
			menuDialog.dismiss();
		}
	}
	
	
	public static class MenuBuilder{

		private final ContextMenuController.MenuDialog params;
		private final Context context;

		public MenuBuilder(Context context){
			this.context = context;
			params = new ContextMenuController.MenuDialog();
		}
		
		public MenuBuilder addItemListener(MenuItem menuItem, MenuItemListener menuItemListener){
			if(params.items == null){
				// LinkedHashMap keeps items in the order they were added; MenuItem has no equals
				// or hashCode, so adding the same instance twice replaces its listener.
				params.items = new LinkedHashMap<MenuItem, MenuItemListener>();
			}
			params.items.put(menuItem, menuItemListener);
			return this;
		}
		
		public MenuBuilder setIntent(Intent intent){
			params.intent = intent;
			return this;
		}
		
		public FetionConversationTitleRightContextView build(){
			// Built in code with the single-argument constructor, so no XML attributes apply.
			FetionConversationTitleRightContextView menuView = new FetionConversationTitleRightContextView(context);
			// contextMenuController exists by now because the constructor's init creates it.
			params.applyTo(menuView.contextMenuController);
			return menuView;
		}
	}
	
	private ContextMenuController contextMenuController;
	private Context mContext;
	private View mTitleBarView;
	private OnViewClickListener mOnViewClickListener;

	/**
	 * The anchor is read at click time, so it may be set after the menu is built; until then it is
	 * null.
	 */
	public void setTitleBar(View view) {
		mTitleBarView = view;
	}

	private void init(Context context){
		mContext = context;
		contextMenuController = new ContextMenuController(mContext);
		this.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		EventStats.onEvent(11517010016L);
		// Starting the intent and showing the dialog are independent checks, so both happen if
		// both are set.
		if(contextMenuController.selectedIntent != null){
			mContext.startActivity(contextMenuController.selectedIntent);
		}
		if(contextMenuController.menuDialog != null){
			contextMenuController.menuDialog.setDialogLoaction(mTitleBarView);
			contextMenuController.menuDialog.show();
			// Outside-touch cancellation is set on every click, after the dialog is shown.
			contextMenuController.menuDialog.setCanceledOnTouchOutside(true);
		}
		
		if (mOnViewClickListener != null) {
			mOnViewClickListener.onViewClick(FetionConversationTitleRightContextView.this);
		}
	}
	
	public interface OnViewClickListener{
		void onViewClick(View v);
	}
	
	

}
