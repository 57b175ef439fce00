/*
 * Immutable record tying an app's package and activity class to an icon path and an optional
 * label. The fields are final and set once in a constructor, without null checks.
 */
package cn.com.bellarex.theme.update.model;

/**
 * The icon file a theme gives one app (package and activity class); name is the shortcut label.
 */
public class ThemeIconItem {
	private final String packageName;
	private final String className;
	private final String iconPath;
	private final String name;

	/**
	 * Leaves name null, so getName returns null for items built this way.
	 */
	public ThemeIconItem(String packageName, String className, String iconPath) {
		this(packageName, className, iconPath, null);
	}

	public ThemeIconItem(String packageName, String className, String iconPath, String name) {
		this.packageName = packageName;
		this.className = className;
		this.iconPath = iconPath;
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getName() {
		return name;
	}
}
