/*
 * Draws and edits a crop selection over an image in a host view. The selection is kept in image
 * coordinates in cropBounds and mapped into view coordinates in cropRect through a copy of the
 * image matrix. setup must run before draw or any touch method, because it sets the matrix,
 * bounds, paints and drawables. Touch handling calls getHandleAt to turn a point into a bit mask
 * of hit edges or the interior. moveOrResize then converts a view-space drag into image space and
 * calls moveBy or resizeBy, which keep the selection inside imageBounds, refresh cropRect and
 * invalidate the host. In circle mode the selection is the circle inscribed in the rectangle, with
 * a fixed aspect ratio.
 */
package cn.com.bellarex.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import android.view.View;

import cn.com.bellarex.R;

public class CropHighlightView {
	/**
	 * Only Grow changes drawing, by adding the resize handles or the circle indicator.
	 */
	public enum ModifyMode {
		None, Move, Grow
	}

	private final View hostView;
	/**
	 * View coordinates, recomputed from cropBounds by mapCropRect after every change.
	 */
	public Rect cropRect;
	public Matrix imageMatrix;
	public boolean focused;
	/**
	 * setup stores the caller's RectF without copying it, so moves and resizes write into that
	 * same object.
	 */
	public RectF cropBounds;

	/**
	 * 设置为隐藏的
	 */
	boolean hidden;

	private RectF imageBounds;
	/**
	 * Width divided by height of the selection at setup; for example, 200 by 100 gives 2.
	 */
	private float aspectRatio;
	private ModifyMode modifyMode = ModifyMode.None;
	private boolean fixedAspect = false;
	private boolean circleMode = false;
	private Drawable widthHandle;
	private Drawable heightHandle;
	private Drawable autoCropIndicator;

	public CropHighlightView(View hostView) {
		this.hostView = hostView;
	}

	private void loadDrawables() {
		Resources rs = hostView.getResources();
		widthHandle = rs.getDrawable(R.drawable.camera_crop_width);
		heightHandle = rs.getDrawable(R.drawable.camera_crop_height);
		autoCropIndicator = rs.getDrawable(R.drawable.indicator_autocrop);
	}

	// The paints for shade outside crop rect
	private final Paint shadeFocusPaint = new Paint();
	private final Paint shadeDefaultPaint = new Paint();
	private final Paint framePaint = new Paint();

	public boolean getFocused() {
		return focused;
	}

	public void setFocused(boolean focus) {
		this.focused = focus;
	}

	/**
	 * 设置隐藏
	 * 
	 * @param isHidden
	 */
	public void setHidden(boolean isHidden) {
		hidden = isHidden;
	}

	/**
	 * When unfocused, only a black rectangle outline is drawn. When focused, everything outside
	 * the selection is shaded, and then the outline and any handles are drawn.
	 */
	public void draw(Canvas canvas) {
		if (hidden) {
			return;
		}
		canvas.save();
		Path path = new Path();
		if (!getFocused()) {
			framePaint.setColor(0xFF000000);
			canvas.drawRect(cropRect, framePaint);
		} else {
			Rect viewDrawingRect = new Rect();
			hostView.getDrawingRect(viewDrawingRect);
			if (circleMode) {
				// 按内切圆裁剪
				float width = cropRect.width();
				float height = cropRect.height();
				path.addCircle(cropRect.left + width / 2, cropRect.top + height / 2, width / 2, Path.Direction.CW);
				framePaint.setColor(0xFFEF04D6);
			} else {
				path.addRect(new RectF(cropRect), Path.Direction.CW);
				framePaint.setColor(0xFFFF8A00);
			}
			// DIFFERENCE clips the selection out, so the shade covers only the area around it; the
			// canvas is restored first so that the outline is not clipped away.
			canvas.clipPath(path, Region.Op.DIFFERENCE);
			canvas.drawRect(viewDrawingRect, getFocused() ? shadeFocusPaint : shadeDefaultPaint);
			canvas.restore();
			canvas.drawPath(path, framePaint);
			if (modifyMode == ModifyMode.Grow) {
				if (circleMode) {
					int width = autoCropIndicator.getIntrinsicWidth();
					int height = autoCropIndicator.getIntrinsicHeight();
					// d is the radius times cos 45°, the x and y offset of the circle's
					// upper-right point. For a width of 200, the radius is 100 and d =
					// round(70.71) = 71, so the indicator is centred 71 right of and 71 above the
					// centre.
					int d = (int) Math.round(cropRect.width() / 2.0 * Math.cos(Math.PI / 4D));
					int left = cropRect.left + cropRect.width() / 2 + d - width / 2;
					int top = cropRect.top + cropRect.height() / 2 - d - height / 2;
					autoCropIndicator.setBounds(left, top, left + autoCropIndicator.getIntrinsicWidth(), top
							+ autoCropIndicator.getIntrinsicHeight());
					autoCropIndicator.draw(canvas);
				} else {
					// Handle centres are the left and right edges at the vertical middle and the
					// top and bottom edges at the horizontal middle, each with a small pixel
					// offset.
					int left = cropRect.left + 1;
					int right = cropRect.right + 1;
					int top = cropRect.top + 4;
					int bottom = cropRect.bottom + 3;
					// Half sizes, so that each handle drawable is centred on its point.
					int widthWidth = widthHandle.getIntrinsicWidth() / 2;
					int widthHeight = widthHandle.getIntrinsicHeight() / 2;
					int heightHeight = heightHandle.getIntrinsicHeight() / 2;
					int heightWidth = heightHandle.getIntrinsicWidth() / 2;
					int xMiddle = cropRect.left + (cropRect.right - cropRect.left) / 2;
					int yMiddle = cropRect.top + (cropRect.bottom - cropRect.top) / 2;
					widthHandle.setBounds(left - widthWidth, yMiddle - widthHeight, left + widthWidth, yMiddle + widthHeight);
					widthHandle.draw(canvas);
					widthHandle.setBounds(right - widthWidth, yMiddle - widthHeight, right + widthWidth, yMiddle + widthHeight);
					widthHandle.draw(canvas);
					heightHandle.setBounds(xMiddle - heightWidth, top - heightHeight, xMiddle + heightWidth, top + heightHeight);
					heightHandle.draw(canvas);
					heightHandle.setBounds(xMiddle - heightWidth, bottom - heightHeight, xMiddle + heightWidth, bottom
							+ heightHeight);
					heightHandle.draw(canvas);
				}
			}
		}
	}

	/**
	 * Redraws only when the mode actually changes.
	 */
	public void setModifyMode(ModifyMode mode) {
		if (mode != modifyMode) {
			modifyMode = mode;
			hostView.invalidate();
		}
	}

	// Determines which edges are hit by touching at (x, y)
	public int getHandleAt(float x, float y) {
		// Bits: 1 for no hit, 2 left, 4 right, 8 top, 16 bottom, 32 interior (move). Circle mode
		// returns a single edge bit, chosen by the larger of the x and y distances from the
		// centre.
		Rect r = mapCropRect();
		if (circleMode) {
			float distX = x - r.centerX();
			float distY = y - r.centerY();
			int distance = (int) FloatMath.sqrt(distX * distX + distY * distY);
			int radius = cropRect.width() / 2;
			int delta = distance - radius;
			int HIT_TOLERANCE = 20;
			// A hit needs to be within 20 px of the circumference. For example, with centre
			// (100,100) and radius 50, a touch at (100,45) has distance 55 and delta 5; because
			// distY dominates and is negative, the result is 8 (top).
			if (Math.abs(delta) <= HIT_TOLERANCE) {
				if (Math.abs(distY) > Math.abs(distX)) {
					if (distY < 0) {
						return 8; // top
					}
					return 16;    // bottom
				} else {
					if (distX < 0) {
						return 2; // left
					}
					return 4;     // right
				}
			}

			if (distance < radius) {
				return 32;        // center, aka move
			}

			return 1;             // outside the crop circle
		} else {
			int HIT_TOLERANCE = 20;
			boolean verticalCheck = (y >= r.top - HIT_TOLERANCE)
					&& (y < r.bottom + HIT_TOLERANCE);
			boolean horizCheck = (x >= r.left - HIT_TOLERANCE)
					&& (x < r.right + HIT_TOLERANCE);
			// Edge bits are ORed onto 1, so a touch near both the left and top edges gives 1|2|8 =
			// 11. Only a touch with no edge bits inside the rectangle becomes 32.
			int result = 1;
			if ((Math.abs(r.left - x) < HIT_TOLERANCE) && verticalCheck) {
				result |= 2;
			}
			if ((Math.abs(r.right - x) < HIT_TOLERANCE) && verticalCheck) {
				result |= 4;
			}
			if ((Math.abs(r.top - y) < HIT_TOLERANCE) && horizCheck) {
				result |= 8;
			}
			if ((Math.abs(r.bottom - y) < HIT_TOLERANCE) && horizCheck) {
				result |= 16;
			}

			if (result == 1 && r.contains((int) x, (int) y)) {
				result = 32;
			}
			return result;
		}
	}

	public void moveOrResize(int handle, float deltaX, float deltaY) {
		Rect r = mapCropRect();
		if (handle == 1) {
			// Don't modify
		} else if (handle == 32) {
			// Convert to image space before sending to moveBy()
			moveBy(cropBounds.width() / r.width() * deltaX, cropBounds.height() / r.height() * deltaY);
		} else {
			// 6 covers the left and right bits, and 24 covers the top and bottom bits.
			boolean wDir = (handle & 6) != 0;
			boolean hDir = (handle & 24) != 0;

			if (!wDir) {    // are we moving in horizontal direction?
				deltaX = 0;
			}

			if (!hDir) {    // are we moving in vertical direction?
				deltaY = 0;
			}

			// Dragging the left or top edge toward smaller coordinates enlarges the selection, so
			// that delta is negated. resizeBy then grows both opposite sides by the result.
			float width = ((handle & 2) != 0 ? -1 : 1) * deltaX;
			float height = ((handle & 8) != 0 ? -1 : 1) * deltaY;
			width *= cropBounds.width() / r.width();
			height *= cropBounds.height() / r.height();
			resizeBy(width, height);
		}
	}

	void moveBy(float dx, float dy) {
		Rect invalRect = new Rect(cropRect);
		// The two offsets push the selection back inside the image, first from the left and top
		// and then from the right and bottom. For example, with an image spanning 0 to 100, a crop
		// at 90 to 120 is shifted by -20 to 70 to 100.
		cropBounds.offset(dx, dy);

		// Put the cropping rectangle inside the image rectangle.
		cropBounds.offset(Math.max(0, imageBounds.left - cropBounds.left),
				Math.max(0, imageBounds.top - cropBounds.top));
		cropBounds.offset(Math.min(0, imageBounds.right - cropBounds.right),
				Math.min(0, imageBounds.bottom - cropBounds.bottom));
		cropRect = mapCropRect();
		// Invalidates the union of the old and new frames plus a 10 px margin, so the old outline
		// and handles are erased.
		invalRect.union(cropRect);
		invalRect.inset(-10, -10);
		hostView.invalidate(invalRect);
	}

	void resizeBy(float dx, float dy) {
		// In fixed-aspect mode the other delta follows from the first non-zero one; with a ratio
		// of 2, dx 10 gives dy 5.
		if (fixedAspect) {
			if (dx != 0) {
				dy = dx / aspectRatio;
			} else if (dy != 0) {
				dx = dy * aspectRatio;
			}
		}

		RectF r = new RectF(cropBounds);
		// inset(-dx) widens the selection by 2*dx, so dx is capped at half the free width. With an
		// image 100 wide and a crop 80 wide, dx 20 becomes 10.
		if (dx > 0f && r.width() + 2 * dx > imageBounds.width()) {
			dx = (imageBounds.width() - r.width()) / 2f;
			if (fixedAspect) {
				dy = dx / aspectRatio;
			}
		}

		if (dy > 0f && r.height() + 2 * dy > imageBounds.height()) {
			dy = (imageBounds.height() - r.height()) / 2f;
			if (fixedAspect) {
				dx = dy * aspectRatio;
			}
		}

		r.inset(-dx, -dy);
		// The minimum width is 25 image units; the minimum height is 25 too, or 25 divided by the
		// aspect ratio in fixed-aspect mode.
		float widthCap = 25;
		if (r.width() < widthCap) {
			r.inset(-(widthCap - r.width()) / 2f, 0f);
		}

		float heightCap = fixedAspect ? (widthCap / aspectRatio) : widthCap;
		if (r.height() < heightCap) {
			r.inset(0f, -(heightCap - r.height()) / 2f);
		}

		// Growing or enforcing the minimum can push an edge past the image, so the rectangle is
		// shifted back without changing its size.
		if (r.left < imageBounds.left) {
			r.offset(imageBounds.left - r.left, 0);
		} else if (r.right > imageBounds.right) {
			r.offset(-(r.right - imageBounds.right), 0);
		}

		if (r.top < imageBounds.top) {
			r.offset(0, imageBounds.top - r.top);
		} else if (r.bottom > imageBounds.bottom) {
			r.offset(0, -(r.bottom - imageBounds.bottom));
		}

		cropBounds.set(r);
		cropRect = mapCropRect();
		hostView.invalidate();
	}

	/**
	 * Image coordinates, truncated toward zero rather than rounded.
	 */
	public Rect getCropBoundsRect() {
		return new Rect((int) cropBounds.left, (int) cropBounds.top, (int) cropBounds.right,
				(int) cropBounds.bottom);
	}

	/**
	 * Maps image-space cropBounds through the stored matrix and rounds each edge to whole view
	 * pixels.
	 */
	private Rect mapCropRect() {
		RectF displayRect = new RectF(cropBounds.left, cropBounds.top, cropBounds.right, cropBounds.bottom);
		imageMatrix.mapRect(displayRect);
		return new Rect(Math.round(displayRect.left), Math.round(displayRect.top), Math.round(displayRect.right),
				Math.round(displayRect.bottom));
	}

	public void updateCropRect() {
		cropRect = mapCropRect();
	}

	/**
	 * Circle mode always fixes the aspect ratio; otherwise the simple flag decides. Paints are
	 * configured and modifyMode is reset to None on every call.
	 */
	public void setup(Matrix iMatrix, Rect imageRect, RectF cRect, boolean circle, boolean simple) {
		boolean mFixedAspect = false;

		if (circle) {
			mFixedAspect = true;
		} else {
			mFixedAspect = simple;
		}
		imageMatrix = new Matrix(iMatrix);
		cropBounds = cRect;
		imageBounds = new RectF(imageRect);
		fixedAspect = mFixedAspect;
		circleMode = circle;
		aspectRatio = cropBounds.width() / cropBounds.height();
		cropRect = mapCropRect();
		shadeFocusPaint.setARGB(125, 50, 50, 50);
		shadeDefaultPaint.setARGB(125, 50, 50, 50);
		framePaint.setStrokeWidth(3F);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setAntiAlias(true);
		modifyMode = ModifyMode.None;
		loadDrawables();
	}
}
