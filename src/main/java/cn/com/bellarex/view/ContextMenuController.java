/*
 * Builds a vertical popup menu from an ordered map of menu items to their listeners and shows it
 * through a PopMenuDialog. A MenuDialog carries the map and an optional intent, and applyTo hands
 * the map to populateMenu. populateMenu makes one icon-and-title row per entry and links each
 * row's click to that entry's listener. It puts divider lines between rows and wraps everything in
 * a new dialog. The root LinearLayout is made once in the constructor and reused, so each
 * population clears it and detaches it from any earlier parent before rebuilding.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.dialog.PopMenuDialog;
import cn.com.bellarex.view.FetionConversationTitleRightContextView.MenuItem;
import cn.com.bellarex.view.FetionConversationTitleRightContextView.MenuItemListener;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContextMenuController {
    /**
     * Carries an ordered item map and an optional intent that applyTo copies into a controller.
     */
    public static class MenuDialog {
        Intent intent;
        LinkedHashMap<MenuItem, MenuItemListener> items;

        /**
         * A null or empty map leaves the current rows and menuDialog as they were, and a null
         * intent leaves selectedIntent unchanged, so applyTo only ever replaces state and never
         * clears it.
         */
        public void applyTo(ContextMenuController contextmenucontroller) {
            if (items != null && items.size() > 0)
                contextmenucontroller.populateMenu(items);
            if (intent != null)
                contextmenucontroller.selectedIntent = intent;
        }
    }

    /**
     * Null until the first populateMenu call, then replaced by a new dialog on every call.
     */
    public PopMenuDialog menuDialog;
    public Intent selectedIntent;
    private final Context context;
    private final float dividerHeight;//下划线高度
    private final float itemHeight;//Item 的高度
    private final float itemWidth;//Item的宽度
    private final LayoutInflater inflater;//布局加载器
    private final LinearLayout rootLayout;//根布局

    /**
     * getDimension returns pixel floats; they are truncated to int wherever they become layout
     * sizes.
     */
    public ContextMenuController(Context context1) {
        context = context1;
        itemHeight = context.getResources().getDimension(R.dimen.fetion_contextmenu_item_height);
        itemWidth = context.getResources().getDimension(R.dimen.fetion_contextmenu_item_width);
        dividerHeight = context.getResources().getDimension(R.dimen.fetion_contextmenu_item_divider_height);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fetion_context_root, null);
        LayoutParams linearlayout_params = new LayoutParams(
                (int) itemWidth,
                LayoutParams.WRAP_CONTENT);
        linearlayout_params.gravity = Gravity.CENTER_VERTICAL;
        rootLayout.setLayoutParams(linearlayout_params);
    }

    /**
     * Earlier rows are cleared from rootLayout before new ones are added, and each call creates a
     * new PopMenuDialog in menuDialog.
     */
    private void populateMenu(LinkedHashMap<MenuItem, MenuItemListener> linkedhashmap) {
        // The same guard as in applyTo, so a direct call with an empty map keeps the old rows.
        if (linkedhashmap == null || linkedhashmap.size() <= 0)
            return;
        rootLayout.removeAllViews();
        // A View can have only one parent, so the root must leave the previous dialog's container
        // before setContentView attaches it again.
        if (rootLayout.getParent() != null)
            ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
        // One LayoutParams object is shared by every row, and one divider LayoutParams by every
        // divider view.
        LayoutParams menuItem_params = new LayoutParams(
                (int) itemWidth,
                (int) itemHeight);
        menuItem_params.gravity = Gravity.CENTER_VERTICAL;
        LayoutParams divide_params = new LayoutParams(
                LayoutParams.FILL_PARENT,
                (int) dividerHeight);
        for (Iterator iterator = linkedhashmap.entrySet().iterator(); iterator
                .hasNext(); ) {
            // Declared final so the anonymous click listener can capture it; each row captures its
            // own entry.
            final Map.Entry entry = (Map.Entry) iterator.next();
            TextView textview = (TextView) inflater.inflate(R.layout.fetion_context_item, null);
            textview.setText(((MenuItem) entry.getKey()).titleRes);
            Drawable drawable = context.getResources().getDrawable(((MenuItem) entry.getKey()).iconRes);
            int textview_width = drawable.getIntrinsicWidth();
            int textview_height = drawable.getIntrinsicWidth();
            // setCompoundDrawables draws nothing without bounds, so the icon gets explicit bounds
            // from its intrinsic size.
            Rect rect = new Rect(0, 0, textview_width, textview_height);
            drawable.setBounds(rect);
            textview.setCompoundDrawables(drawable, null, null, null);
            textview.setOnClickListener(new android.view.View.OnClickListener() {

                // menuDialog is read when the click happens, so the listener receives the dialog
                // created at the end of the populateMenu call that built this row.
                public void onClick(View view1) {
                    ((MenuItemListener) entry.getValue()).onMenuItemClick((MenuItem) entry.getKey(), menuDialog);
                }
            });
            textview.setLayoutParams(menuItem_params);
            rootLayout.addView(textview);
            // The row titled with the delete-record string gets no divider after it.
            if (((MenuItem) entry.getKey()).titleRes == R.string.activity_conversation_popmenu_delete_record_message)
                continue;
            inflater.inflate(R.layout.fetion_context_item_divider, null);
            // Each divider is two stacked views, each dividerHeight tall: a black line and then a
            // divider_background line.
            View view = new View(context);
            view.setBackgroundResource(R.color.black);
            View view1 = new View(context);
            view1.setBackgroundResource(R.color.divider_background);
            view1.setLayoutParams(divide_params);
            view.setLayoutParams(divide_params);
            rootLayout.addView(view);
            rootLayout.addView(view1);
        }

        // A new dialog is created on every population and holds the rebuilt rootLayout.
        menuDialog = new PopMenuDialog(context);
        menuDialog.setContentView(rootLayout,
                new ViewGroup.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));
    }
}
