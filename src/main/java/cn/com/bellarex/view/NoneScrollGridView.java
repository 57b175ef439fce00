/*
 * A GridView that measures itself at full content height, so it shows every row without scrolling
 * when placed inside a scrolling parent.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoneScrollGridView extends GridView {
    
    public NoneScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by 2 because a measure spec keeps its mode in the top two
        // bits, leaving 30 bits for the largest AT_MOST size.
        int heightMeasureSpecInner = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpecInner);
    }

}
