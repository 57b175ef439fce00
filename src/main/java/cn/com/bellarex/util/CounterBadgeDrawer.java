/*
 * Draws a counter string in white, centered, on a mutable copy of an icon bitmap and returns the
 * copy, leaving the source bitmap unchanged.
 */
package cn.com.bellarex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;

import cn.com.bellarex.R;

/**
 * 用于绘制计数器角标
 * 
 */
public class CounterBadgeDrawer {

    /**
     * 把一个计数器绘制到Bitmap之中
     * 
     * @return 带计数器的Bitmap，是原图的一份拷贝
     */
    public static Bitmap drawCounter(Context context, Bitmap srcIcon, String counter) {

        Config config = srcIcon.getConfig();
        // getConfig can be null for some bitmap formats, and copy needs a config, so ARGB_8888 is
        // used in that case.
        if (config == null) {
            config = Config.ARGB_8888;
        }
        Bitmap mutableBitmap = srcIcon.copy(config, true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setARGB(255, 255, 255, 255);
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.counter_font_size));

        FontMetrics fm = paint.getFontMetrics();
        new Rect();
        float textHeight = fm.bottom - fm.top;

        //把文字居中绘制在bitmap上
        float top = mutableBitmap.getHeight() - (mutableBitmap.getHeight() - textHeight) / 2.0F - fm.bottom;
        // With Align.CENTER this x is the text's horizontal midpoint; the integer division drops
        // the half pixel on odd widths.
        float left = mutableBitmap.getWidth() / 2;
        canvas.drawText(counter, left, top, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return mutableBitmap;
    }
}
