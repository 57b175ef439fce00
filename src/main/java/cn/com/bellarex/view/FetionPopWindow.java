/*
 * A wrap-content popup made focusable with an empty BitmapDrawable background, so a touch outside
 * or the back key can dismiss it; shown directly below an anchor view.
 */
package cn.com.bellarex.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class FetionPopWindow extends PopupWindow {
    
    public FetionPopWindow(View view) {
        super(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        init();
    }
    
    /**
     * 初始化
     */
    public void init() {
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
    }
    
    /**
     * 展示
     * @param view
     */
    public void show(View view) {
        // Zero offsets place the popup's top-left corner at the anchor's bottom-left.
        this.showAsDropDown(view, 0, 0);
    }
}
