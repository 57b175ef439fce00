/*
 * Draws 28 index entries in equal cells down its height and maps the Y of each touch to one of
 * them. Every event of the gesture, whether down, move or up, goes to the listener with the
 * entry's index and label, so the listener tells the phases apart from the MotionEvent.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar: the search mark on top, then A to Z, then "#". Every touch event reports the
 * entry under the finger; entry 0 is the search mark.
 */
public class FastLetterIndexView extends View {

	public interface OnTouchLetterListener {
		void onTouchLetter(MotionEvent event, int selectMode, String letter);
	}

	private static final String[] LETTERS = { "↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchLetterListener mListener;

	public FastLetterIndexView(Context context) {
		super(context);
		init();
	}

	public FastLetterIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FastLetterIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchLetterListener(OnTouchLetterListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellHeight = (float) getHeight() / LETTERS.length;
		mPaint.setTextSize(Math.min(cellHeight * 0.8f, getWidth() * 0.8f));
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline sits at the cell's bottom less half the gap between the cell and the
			// text size, which roughly centres the glyph: with 20 px cells and 16 px text, entry 0
			// is drawn at y 18.
			canvas.drawText(LETTERS[i], x, cellHeight * (i + 1) - (cellHeight - mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Y is scaled to a cell: on a 560 px bar, y 45 gives 45 * 28 / 560 = 2.25, truncated to 2,
		// which is "B". The clamp keeps a finger dragged above or below the bar on the first or
		// last entry.
		int index = (int) (event.getY() * LETTERS.length / getHeight());
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		if (mListener != null) {
			mListener.onTouchLetter(event, index, LETTERS[index]);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Always consumed, so the view goes on receiving the move and up events of the gesture.
		return true;
	}
}
