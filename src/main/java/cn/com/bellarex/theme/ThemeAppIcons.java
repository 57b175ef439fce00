/*
 * Maps launchable apps on the device to theme icons and labels for a launcher. The constructor
 * probes fixed package-name lists through PackageManager and queries phone, contact, camera,
 * settings, message and browser handlers through LauncherQueries. It fills shortcuts with
 * ThemeInfo entries that pair each resolved package and activity class with a bundled drawable and
 * a Chinese label, then appends fixed entries. buildThemeIcons repeats the same probing against a
 * theme's configuration, replacing or adding ThemeIconItem entries in themeIcons whose icon paths
 * sit under the theme folder's icon subdirectory. The lookup methods search these lists:
 * findBeanByIntent by an intent's component class or a path string, findThemeIconByClassName by
 * class name, and loadIconBitmap by item name. The Context given to the constructor is kept for
 * buildThemeIcons, and clearLists empties defaultApps and shortcuts but leaves themeIcons.
 */
package cn.com.bellarex.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.com.bellarex.R;
import cn.com.bellarex.launcher.util.LauncherQueries;
import cn.com.bellarex.theme.update.data.model.ThemeConfig;
import cn.com.bellarex.theme.update.model.ThemeIconItem;
import cn.com.bellarex.theme.update.util.EventLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 将要跳转应用信息存取
 * 
 */
public class ThemeAppIcons {

	/**
	 * Emptied together with shortcuts by clearLists.
	 */
	public ArrayList<ThemeInfo> defaultApps = new ArrayList<ThemeInfo>();
	/**
	 * Filled by the constructor in probe order, and nothing in this class refills it after
	 * clearLists. One app can appear several times under different labels, and a class-name search
	 * through findBeanByIntent stops at the earliest entry that matches.
	 */
	public ArrayList<ThemeInfo> shortcuts = new ArrayList<ThemeInfo>();
	/**
	 * 主题配置图标
	 */
	public List<ThemeIconItem> themeIcons = new ArrayList<ThemeIconItem>();
	/**
	 * 计算器
	 */
	private String calculatorPackages[] = { "com.android.calculator2", "com.sec.android.app.popupcalculator",
			"com.digitalchemy.calculator.freedecimal" };
	/**
	 * 时钟
	 */
	String clockPackages[] = { "com.android.deskclock", "com.htc.android.worldclock", "com.sec.android.app.clockpackage",
			"zte.com.cn.alarmclock", "com.yulong.android.xtime", "com.google.android.deskclock",
			"com.motorola.blur.alarmclock", "com.lenovo.deskclock", "com.lge.clock" };
	/**
	 * 文件管理
	 */
	String filePackages[] = { "com.mediatek.filemanager", "zte.com.cn.filer", "com.yulong.android.filebrowser",
			"com.htc.htccnfilemanager", "com.lge.filemanager", "com.huawei.hidisk", "com.sec.android.app.myfiles",
			"com.fihtdc.filemanager", "com.lenovo.FileBrowser", "com.android.filelist", "com.android.fileexplorer" };
	/**
	 * 音乐
	 */
	String musicPackages[] = { "com.sec.android.app.music", "cn.zte.music", "com.android.music",
			"com.sonyericsson.playnowstore.android", "com.htc.music", "com.miui.player", "com.google.android.music",
			"com.motorola.cmp", "com.lge.music", "com.android.mediacenter", "com.fihtdc.music", "com.lenovo.music" };
	/**
	 * 邮箱
	 */
	String emailPackages[] = { "com.android.email", "com.htc.android.mail", "com.lge.email", "com.lenovo.email" };
	/**
	 * 地图
	 */
	String mapPackages[] = { "com.baidu.BaiduMap", "com.google.android.apps.maps",
			"com.autonavi.xmgd.navigator.keyboard", "com.mapbar.android.mapbarmap", "com.autonavi.minimap",
			"com.sogou.map.android.maps" };
	/**
	 * 日历
	 */
	String calendarPackages[] = { "com.android.calendar", "com.htc.calendar", "com.lenovo.app.Calendar",
			"com.yulong.android.calendar", "com.google.android.calendar" };
	
	/**
	 * 相册
	 */
	String galleryPackages[] = { "com.android.gallery3d", "com.sec.android.gallery3d", "com.htc.album",
			"com.fihtdc.gallery3d", "com.lenovo.scg", "com.miui.gallery"};
	/**
	 * 相册 除小米以外的图库
	 */
	String galleryPackagesAlt[] = { "com.android.gallery3d", "com.sec.android.gallery3d", "com.htc.album",
			"com.fihtdc.gallery3d", "com.lenovo.scg"};
	
	/**
	 * Kept from the constructor so that buildThemeIcons can reach the PackageManager again, where
	 * it is copied into a local of the same name.
	 */
	private Context context;

	/**
	 * Each category loop asks PackageManager for a launch intent per listed package. A null intent
	 * means the package is not installed or has no launcher activity, so it is skipped. For a
	 * found package, the intent's component supplies the package and activity class stored in the
	 * entry.
	 */
	public ThemeAppIcons(Context context) {
		this.context = context;
		for (String pkg : calculatorPackages) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (intent != null) {
				// getLaunchIntentForPackage sets the component on the intent it returns, so
				// getComponent is dereferenced here without a null check.
				String packageName = intent.getComponent().getPackageName();// 获取应用包名
				String name = intent.getComponent().getClassName();// 获取应用类名
				Log.d("ccc", packageName + "---" + name);
				shortcuts.add(new ThemeInfo(packageName, name, R.drawable.calculator, "计算器"));
			}
		}

		for (String pkg : clockPackages) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (intent != null) {
				String packageName = intent.getComponent().getPackageName();
				String name = intent.getComponent().getClassName();
				shortcuts.add(new ThemeInfo(packageName, name, R.drawable.deskclock, "时钟"));
			}
		}

		for (String pkg : filePackages) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (intent != null) {
				String packageName = intent.getComponent().getPackageName();
				String name = intent.getComponent().getClassName();
				shortcuts.add(new ThemeInfo(packageName, name, R.drawable.file, "文件"));
			}
		}

		for (String pkg : musicPackages) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (intent != null) {
				String packageName = intent.getComponent().getPackageName();
				String name = intent.getComponent().getClassName();
				shortcuts.add(new ThemeInfo(packageName, name, R.drawable.music, "音乐"));
			}
		}

		for (String pkg : emailPackages) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (intent != null) {
				String packageName = intent.getComponent().getPackageName();// 获取应用包名
				String name = intent.getComponent().getClassName();// 获取应用类名
				// Adds two entries with the same package and class but different labels, 邮箱 and
				// 邮件.
				shortcuts.add(new ThemeInfo(packageName, name, R.drawable.maill, "邮箱"));
				shortcuts.add(new ThemeInfo(packageName, name, R.drawable.maill, "邮件"));
			}
		}

		for (String pkg : mapPackages) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (intent != null) {
				String packageName = intent.getComponent().getPackageName();// 获取应用包名
				String name = intent.getComponent().getClassName();// 获取应用类名
				shortcuts.add(new ThemeInfo(packageName, name, R.drawable.map, "地图"));
			}
		}
		
		for (String pkg : calendarPackages) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (intent != null) {
				String packageName = intent.getComponent().getPackageName();// 获取应用包名
				String name = intent.getComponent().getClassName();// 获取应用类名
				shortcuts.add(new ThemeInfo(packageName, name, R.drawable.calendar, "日历"));
			}
		}
		
		// Uses galleryPackages, which includes com.miui.gallery. Each installed gallery yields
		// three entries, one for each label 图库, 相册 and 图片, all sharing the picture drawable.
		for (String pkg : galleryPackages) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (intent != null) {
				String packageName = intent.getComponent().getPackageName();// 获取应用包名
				String name = intent.getComponent().getClassName();// 获取应用类名
				Log.d("ddd", packageName + "---" + name);
				shortcuts.add(new ThemeInfo(packageName, name, R.drawable.picture, "图库"));
				shortcuts.add(new ThemeInfo(packageName, name, R.drawable.picture, "相册"));
				shortcuts.add(new ThemeInfo(packageName, name, R.drawable.picture, "图片"));
			}
		}
		
		// The LauncherQueries results are added without filtering. The size check only skips an
		// empty list, on which the loop would add nothing anyway.
		List<ResolveInfo> phones = LauncherQueries.queryPhoneApps(context);
		if(phones.size()>0){
			for(ResolveInfo phone:phones){
			shortcuts.add(new ThemeInfo(phone.activityInfo.packageName, phone.activityInfo.name, R.drawable.call, "电话"));
			}
		}
		
		List<ResolveInfo> contacts= LauncherQueries.queryContactApps(context);
		if(contacts.size()>0){
			for(ResolveInfo contact:contacts){
			shortcuts.add(new ThemeInfo(contact.activityInfo.packageName, contact.activityInfo.name, R.drawable.contact, "通讯录"));
			}
		}
		
		List<ResolveInfo> cameras= LauncherQueries.queryCameraApps(context);
		if(cameras.size()>0){
			for(ResolveInfo camera:cameras){
				int flags = camera.activityInfo.applicationInfo.flags;
				// 仅保留未更新过的系统应用
				if((flags & (ApplicationInfo.FLAG_SYSTEM|ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 1){
					shortcuts.add(new ThemeInfo(camera.activityInfo.packageName, camera.activityInfo.name, R.drawable.camera, "相机"));
				}
			}
		}
		
		List<ResolveInfo> settings= LauncherQueries.querySettingApps(context);
		if(settings.size()>0){
			for(ResolveInfo setting:settings){
			shortcuts.add(new ThemeInfo(setting.activityInfo.packageName, setting.activityInfo.name, R.drawable.setting, "设置"));
			}
		}
		
		List<ResolveInfo> messages= LauncherQueries.queryMessageApps(context);
		if(messages.size()>0){
			for(ResolveInfo message:messages){
			shortcuts.add(new ThemeInfo(message.activityInfo.packageName, message.activityInfo.name, R.drawable.message, "信息"));
			}
		}
		
		List<ResolveInfo> browsers= LauncherQueries.queryBrowserApps(context);
		if(browsers.size()>0){
			for(ResolveInfo browser:browsers){
				int flags = browser.activityInfo.applicationInfo.flags;
				// Uses the same mask test as cameras, so a browser is added only when its masked
				// flags equal exactly 1, meaning a system app with no installed update.
				if((flags & (ApplicationInfo.FLAG_SYSTEM|ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 1){
				shortcuts.add(new ThemeInfo(browser.activityInfo.packageName, browser.activityInfo.name, R.drawable.browser, "浏览器"));
				}
			}
		}
		
		// These two camera entries are added unconditionally, whether or not the apps exist on the
		// device, and they have no counterpart in buildThemeIcons.
		shortcuts.add(new ThemeInfo("com.fihtdc.gallery3d", "com.fihtdc.camera.CameraLauncher", R.drawable.camera, "相机"));
		shortcuts.add(new ThemeInfo("", "com.android.camera.CameraLauncher", R.drawable.camera, "相机"));
		
		// Entries for the app's own screens take a fifth constructor argument, here the same
		// transfer action string for all five.
		shortcuts.add(new ThemeInfo("cn.com.bellarex", "cn.com.bellarex.transfer.activity.TransferToChatActivity", R.drawable.chat, "聊天","cn.com.bellarex.action.Transfer"));
		shortcuts.add(new ThemeInfo("cn.com.bellarex", "cn.com.bellarex.transfer.activity.TransferToContactActivity", R.drawable.friedns, "好友","cn.com.bellarex.action.Transfer"));
		shortcuts.add(new ThemeInfo("cn.com.bellarex", "cn.com.bellarex.transfer.activity.TransferToSettingActivity", R.drawable.fetioncnter_setting, "飞信设置","cn.com.bellarex.action.Transfer"));
		shortcuts.add(new ThemeInfo("cn.com.bellarex", "cn.com.bellarex.transfer.activity.TransferToBulkSMSConversationActivity", R.drawable.fetioncnter_bulksmsconversation, "群发短信","cn.com.bellarex.action.Transfer"));
		shortcuts.add(new ThemeInfo("cn.com.bellarex", "cn.com.bellarex.transfer.activity.TransferToUserInfoActivity", R.drawable.fetioncnter_userinfo, "我的资料","cn.com.bellarex.action.Transfer"));
		
		// For these two entries, the fifth argument is a class name instead of the transfer action
		// used above. The theme entry passes ThemeActivity while its own class is
		// ThemeUpdateActivity.
		shortcuts.add(new ThemeInfo("cn.com.bellarex", "cn.com.bellarex.theme.update.ThemeUpdateActivity", R.drawable.theme, "主题","cn.com.bellarex.theme.ThemeActivity"));
		shortcuts.add(new ThemeInfo("cn.com.bellarex", "cn.com.bellarex.desksettings.DeskSetting", R.drawable.desk_settings, "桌面设置","cn.com.bellarex.desksettings.DeskSetting"));
       
	}

	/**
	 * Performs a two-pass search. The first pass compares the intent's component class with each
	 * entry's name. Only if that finds nothing does the second pass compare each entry's path with
	 * resURL. A null intent returns null without logging, and a miss in both passes logs an error
	 * and returns null. For example, an intent for the calculator activity found by the
	 * constructor matches the 计算器 entry in the first pass.
	 */
	public ThemeInfo findBeanByIntent(Intent intent, String resURL, List<ThemeInfo> list) {
		ThemeInfo info = null;
		if (intent != null) {
			for (ThemeInfo appInfo : list) {
				// Recomputed on every iteration, even though it depends only on the intent.
				String className = getClassNameFromIntent(intent);
				if (className.equals(appInfo.name)) {
					info = appInfo;
					break;
				}
			}
			if (info == null) {
				for (ThemeInfo bean : list) {
					// resURL is passed to equals, so a null resURL matches no entry and the method
					// falls through to the failure log.
					if (bean.path.equals(resURL)) {
						info = bean;
						break;
					}
				}
			}
			if (info == null) {
				Log.e("TemeUpdateAppIcons", "findBeanByIntent failed");
			}
		}
		return info;
	}

	/**
	 * Never returns null: a null intent, a missing component or a null class name each give an
	 * empty string, so callers can call equals on the result directly.
	 */
	private String getClassNameFromIntent(Intent intent) {
		String className = null;
		if (intent != null) {
			if (intent.getComponent() != null) {
				className = intent.getComponent().getClassName();
			}
			if (className != null) {
				return className;
			}
		}
		return "";
	}

	/**
	 * Performs a linear search that returns the first item whose getClassName equals className, or
	 * null when none does, including for an empty list.
	 */
	public ThemeIconItem findThemeIconByClassName(String className, List<ThemeIconItem> list) {
		for (ThemeIconItem icon : list) {
			if (icon.getClassName().equals(className)) {
				return icon;
			}
		}
		return null;
	}

	/**
	 * Matches on getName, not on getClassName as findThemeIconByClassName does. Items with a null
	 * name or null icon path are skipped. A matching item whose file does not exist lets the
	 * search continue, so the first matching item with an existing file is decoded. The method
	 * returns null when nothing qualifies, and decodeFile also gives null for a file it cannot
	 * decode.
	 */
	public Bitmap loadIconBitmap(String className, List<ThemeIconItem> list) {
		for (ThemeIconItem icon : list) {
			String cName = icon.getName();
			if (cName != null && cName.equals(className)) {
				String path = icon.getIconPath();
				if (path == null) {
					continue;
				}
				File file = new File(path);
				if (file != null && file.exists()) {
					return BitmapFactory.decodeFile(path); 
				}
			}
		}
		return null;
	}

	/**
	 * Leaves themeIcons untouched, so icons built by buildThemeIcons survive this call.
	 */
	public void clearLists() {

		if (defaultApps != null) {
			defaultApps.clear();
		}

		if (shortcuts != null) {
			shortcuts.clear();
		}
	}

	/**
	 * 主题中是否包含此标识
	 * 
	 * @param packageName
	 * @param className
	 */
	private boolean containsThemeIcon(String packageName, String className) {
		// Scans the whole list without stopping early. The result is true if any item has both the
		// same package and the same class; a match on only one of the two does not count.
		boolean contains = false;
		for (ThemeIconItem icon : themeIcons) {
			if (icon.getPackageName().equals(packageName) && icon.getClassName().equals(className)) {
				contains = true;
			}
		}
		return contains;
	}

	/**
	 * 移除主题中相同的标识
	 * 
	 * @param packageName
	 * @param className
	 */
	private void removeThemeIcon(String packageName, String className) {
		// Iterates over a copy, because removing from themeIcons while a for-each walks it would
		// throw ConcurrentModificationException. Every item matching both package and class leads
		// to a remove call, so duplicates are cleared as well.
		List<ThemeIconItem> temp = new ArrayList<ThemeIconItem>();
		temp.addAll(themeIcons);
		for (ThemeIconItem icon : temp) {
			if (icon.getPackageName().equals(packageName) && icon.getClassName().equals(className)) {
				themeIcons.remove(icon);
			}
		}
	}

	/**
	 * 初始化主题图标
	 * @param file
	 * @param tConfig
	 * @param list
	 */
	public void buildThemeIcons(File file, ThemeConfig tConfig, List<ThemeIconItem> list) {
		// From here on, themeIcons refers to the caller's own list, so every add and remove below
		// also changes list. The list held before this call is dropped.
		themeIcons = list;
		// Concatenating a File uses its path string, so a theme folder /x/theme gives
		// /x/theme/icon/. This prefix is passed to EventLogger.getIconPath together with each
		// configured icon value.
		String iconURL = file + "/icon" + "/";
		Context context = this.context;
		// Each probed app is removed first and then re-added, so an existing item for the same
		// package and class is replaced by the theme's icon rather than duplicated.
		// tConfig.getIconConfig() is called for each found app, so tConfig must not be null
		// whenever any app is found.
		for (String pkg : calculatorPackages) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (intent != null) {
				String packageName = intent.getComponent().getPackageName();
				String name = intent.getComponent().getClassName();
				removeThemeIcon(packageName, name);
				themeIcons.add(new ThemeIconItem(packageName, name, EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getCalculatorIcon()), "计算器"));
			}
		}

		for (String pkg : clockPackages) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (intent != null) {
				String packageName = intent.getComponent().getPackageName();
				String name = intent.getComponent().getClassName();
				removeThemeIcon(packageName, name);
				themeIcons.add(new ThemeIconItem(packageName, name, EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getClockIcon()), "时钟"));
			}
		}

		for (String pkg : filePackages) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (intent != null) {
				String packageName = intent.getComponent().getPackageName();
				String name = intent.getComponent().getClassName();
				removeThemeIcon(packageName, name);
				// Unlike the other categories, the file manager item is built with the
				// three-argument constructor and carries no label.
				themeIcons.add(new ThemeIconItem(packageName, name, EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getFileIcon())));
			}
		}

		for (String pkg : musicPackages) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (intent != null) {
				String packageName = intent.getComponent().getPackageName();
				String name = intent.getComponent().getClassName();
				removeThemeIcon(packageName, name);
				themeIcons.add(new ThemeIconItem(packageName, name, EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getMusicIcon()), "音乐"));
			}
		}

		for (String pkg : emailPackages) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (intent != null) {
				String packageName = intent.getComponent().getPackageName();
				String name = intent.getComponent().getClassName();
				removeThemeIcon(packageName, name);
				themeIcons.add(new ThemeIconItem(packageName, name, EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getEmailIcon()), "邮箱"));
			}
		}

		for (String pkg : mapPackages) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (intent != null) {
				String packageName = intent.getComponent().getPackageName();
				String name = intent.getComponent().getClassName();
				removeThemeIcon(packageName, name);
				themeIcons.add(new ThemeIconItem(packageName, name, EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getMapIcon()), "地图"));
			}
		}

		for (String pkg : calendarPackages) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (intent != null) {
				String packageName = intent.getComponent().getPackageName();// 获取应用包名
				String name = intent.getComponent().getClassName();// 获取应用类名
				removeThemeIcon(packageName, name);
				themeIcons.add(new ThemeIconItem(packageName, name, EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getCalendarIcon()), "日历"));
			}
		}
		
		
		
		// Adds one item per installed gallery with the single label 图库, whereas the constructor
		// adds three shortcuts per gallery.
		for (String pkg : galleryPackages) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (intent != null) {
				String packageName = intent.getComponent().getPackageName();// 获取应用包名
				String name = intent.getComponent().getClassName();// 获取应用类名
				removeThemeIcon(packageName, name);
				themeIcons.add(new ThemeIconItem(packageName, name, EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getGalleryIcon()), "图库"));
			}
		}

		// The phone, contact, settings and message handlers returned by LauncherQueries are all
		// replaced with the theme icon without any flag filtering.
		List<ResolveInfo> phones = LauncherQueries.queryPhoneApps(context);
		if(phones.size()>0){
			for(ResolveInfo phone:phones){
				removeThemeIcon(phone.activityInfo.packageName, phone.activityInfo.name);
				themeIcons.add(new ThemeIconItem(phone.activityInfo.packageName, phone.activityInfo.name, EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getPhoneIcon())
						, "电话"));
			}
		}
		
		List<ResolveInfo> contacts= LauncherQueries.queryContactApps(context);
		if(contacts.size()>0){
			for(ResolveInfo contact:contacts){
			removeThemeIcon(contact.activityInfo.packageName, contact.activityInfo.name);
			themeIcons.add(new ThemeIconItem(contact.activityInfo.packageName, contact.activityInfo.name, EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getContactsIcon()), 
					"通讯录"));
			}
		}
		
		List<ResolveInfo> cameras= LauncherQueries.queryCameraApps(context);
		if(cameras.size()>0){
			for(ResolveInfo camera:cameras){
				int flags = camera.activityInfo.applicationInfo.flags;
				// Uses the same mask test as the constructor, so only cameras from system apps
				// without an installed update receive the theme's camera icon.
				if((flags & (ApplicationInfo.FLAG_SYSTEM|ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 1){
				removeThemeIcon(camera.activityInfo.packageName, camera.activityInfo.name);
				themeIcons.add(new ThemeIconItem(camera.activityInfo.packageName, camera.activityInfo.name, EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getCameraIcon()), 
						"相机"));
				}
			}
		}
		
		List<ResolveInfo> settings= LauncherQueries.querySettingApps(context);
		if(settings.size()>0){
			for(ResolveInfo setting:settings){
			removeThemeIcon(setting.activityInfo.packageName, setting.activityInfo.name);
			themeIcons.add(new ThemeIconItem(setting.activityInfo.packageName, setting.activityInfo.name, EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getSettingsIcon()), 
					"设置"));
			}
		}
		
		List<ResolveInfo> messages= LauncherQueries.queryMessageApps(context);
		if(messages.size()>0){
			for(ResolveInfo message:messages){
				removeThemeIcon(message.activityInfo.packageName, message.activityInfo.name);
				themeIcons.add(new ThemeIconItem(message.activityInfo.packageName, message.activityInfo.name, EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getMessageIcon()), 
						"信息"));
			}
		}
		
		List<ResolveInfo> browsers= LauncherQueries.queryBrowserApps(context);
		if(browsers.size()>0){
			for(ResolveInfo browser:browsers){
			int flags = browser.activityInfo.applicationInfo.flags;
				// Applies the same system-and-not-updated mask test to browsers before replacing
				// their icon.
				if((flags & (ApplicationInfo.FLAG_SYSTEM|ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) ==1){
					
					removeThemeIcon(browser.activityInfo.packageName, browser.activityInfo.name);
					themeIcons.add(new ThemeIconItem(browser.activityInfo.packageName, browser.activityInfo.name, EventLogger.getIconPath(iconURL,tConfig.getIconConfig().getBrowserIcon()),
							"浏览器"));
				}
			}
		}
		
		// For the app's own screens the rule is reversed: an existing item for the same package
		// and class is kept, and the theme icon is added only when no such item exists.
		if (!containsThemeIcon("cn.com.bellarex", "cn.com.bellarex.transfer.activity.TransferToChatActivity")) {
			themeIcons.add(new ThemeIconItem("cn.com.bellarex","cn.com.bellarex.transfer.activity.TransferToChatActivity", EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getChatIcon())));
		}
		if (!containsThemeIcon("cn.com.bellarex", "cn.com.bellarex.transfer.activity.TransferToContactActivity")) {
			themeIcons.add(new ThemeIconItem("cn.com.bellarex","cn.com.bellarex.transfer.activity.TransferToContactActivity", EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getFriendsIcon())));
		}
		if (!containsThemeIcon("cn.com.bellarex", "cn.com.bellarex.transfer.activity.TransferToSettingActivity")) {
			themeIcons.add(new ThemeIconItem("cn.com.bellarex","cn.com.bellarex.transfer.activity.TransferToSettingActivity", EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getFetionSettingIcon())));
		}
		if (!containsThemeIcon("cn.com.bellarex", "cn.com.bellarex.transfer.activity.TransferToBulkSMSConversationActivity")) {
			themeIcons.add(new ThemeIconItem("cn.com.bellarex","cn.com.bellarex.transfer.activity.TransferToBulkSMSConversationActivity", EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getBulkSmsIcon())));
		}
		if (!containsThemeIcon("cn.com.bellarex", "cn.com.bellarex.transfer.activity.TransferToUserInfoActivity")) {
			themeIcons.add(new ThemeIconItem("cn.com.bellarex","cn.com.bellarex.transfer.activity.TransferToUserInfoActivity", EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getUserInfoIcon())));
		}
		
		// The theme and desk-settings items follow the same add-if-absent rule, keyed on their
		// activity class names within this package.
		if (!containsThemeIcon("cn.com.bellarex", "cn.com.bellarex.theme.update.ThemeUpdateActivity")) {
			themeIcons.add(new ThemeIconItem("cn.com.bellarex","cn.com.bellarex.theme.update.ThemeUpdateActivity", EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getThemeIcon())));
		}
		if (!containsThemeIcon("cn.com.bellarex", "cn.com.bellarex.desksettings.DeskSetting")) {
			themeIcons.add(new ThemeIconItem("cn.com.bellarex","cn.com.bellarex.desksettings.DeskSetting", EventLogger.getIconPath(iconURL, tConfig.getIconConfig().getDeskSettingsIcon())));
		}
		       
	}

}
