/*
 * Immutable holder of one widget part's position, size, gravity, alpha and color as raw strings.
 * Nothing is parsed or checked here, so a malformed or null value only shows up where a caller
 * converts it.
 */
package cn.com.bellarex.theme.update.model.widget;

/**
 * Where one part of the home widget sits, in pixels of a 720-wide screen, and how it looks. All
 * values are kept as the theme writes them.
 */
public class WidgetElement {
	private final String left;
	private final String top;
	private final String width;
	private final String height;
	private final String gravity;
	private final String alpha;
	private final String color;

	/**
	 * Every argument is a String, so swapping left and top, or width and height, still compiles
	 * and passes unnoticed.
	 */
	public WidgetElement(String tag, String left, String top, String width, String height, String gravity, String alpha,
			String color) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.gravity = gravity;
		this.alpha = alpha;
		this.color = color;
	}

	public String getLeft() {
		return left;
	}

	public String getTop() {
		return top;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

	public String getGravity() {
		return gravity;
	}

	public String getAlpha() {
		return alpha;
	}

	public String getColor() {
		return color;
	}
}
