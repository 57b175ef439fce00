/*
 * Decides from a version-check Intent whether to offer an optional update or require one, and
 * shows the matching dialog. showVersionUpdate reads the extras and compares the installed version
 * name with the compatible and highest versions through compareVersion. It then builds one of two
 * dialogs whose button handlers open the install URL via openUrl; in the required case they also
 * blank the stored encrypted password, log out and exit. The fields context, installUrl, dialog
 * and isInVersionActivity are set at the start of each showVersionUpdate call and read later by
 * those handlers, so they reflect the most recent call.
 */
package cn.com.bellarex.desksettings;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.R;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.store.Config.GlobalConfig;
import cn.com.bellarex.store.Config.UserConfig;

import java.util.ArrayList;
import java.util.List;

public class VersionUpdateUtil {
	private static String TAG = "VersionUpdateUtil";
	private LauncherApplication launcherApplication;
	private Context context;
	private String installUrl;
	private Dialog dialog;
	/**
	 * True when the dialog is hosted by VersionUpdateActivity; it controls checkbox visibility and
	 * whether the handlers save the checkbox and finish that activity.
	 */
	private boolean isInVersionActivity;

	public VersionUpdateUtil() {
	}

	public void showVersionUpdate(final LauncherApplication launcherapplication,
			final Context context1, final Intent intent) {
		launcherApplication = launcherapplication;
		context = context1;

		String updateVersionHighest = intent
				.getStringExtra("cn.com.bellarex.Account.EXTRA_VERSION_HIGHEST");
		String updateVersion = intent.getStringExtra(
				"cn.com.bellarex.Account.EXTRA_VERSION_COMPATIBLE");
		final String updateUrl = intent
				.getStringExtra("cn.com.bellarex.Account.EXTRA_VERSION_INSTALL_URL");
		String updateInfo = intent
				.getStringExtra("cn.com.bellarex.Account.EXTRA_VERSION_DESCRIPTION");

		if (!TextUtils.isEmpty(updateInfo))
			updateInfo = updateInfo.replaceAll("\\\\n", "\\\n");

		installUrl = updateUrl;
		// Set before any dialog is built, because the listeners cast context to
		// VersionUpdateActivity only when this is true.
		isInVersionActivity = context instanceof VersionUpdateActivity;

		String currentVersion = ClientInfo.getVersionName(context);

		// Versions are compared part by part, numeric parts by value, so "1.10" counts as newer
		// than "1.9"; a missing compatible or current version is treated as no forced update.
		if (TextUtils.isEmpty(updateVersion)
				|| TextUtils.isEmpty(currentVersion)
				|| compareVersion(currentVersion, updateVersion) >= 0) {
			// Reached when the current version is at least the compatible one, or either is
			// missing; a prompt appears only if a highest version exists and the current one is
			// below it, e.g. current "2.1" against highest "2.3".
			if (TextUtils.isEmpty(updateVersionHighest)
					|| TextUtils.isEmpty(currentVersion)
					|| compareVersion(currentVersion, updateVersionHighest) >= 0)
				return;
			final View layout = LayoutInflater.from(context).inflate(
					R.layout.dialog_optional_upgrade, null);
			TextView textView1 = (TextView) layout
					.findViewById(R.id.textview_description);
			final CheckBox checkbox = (CheckBox) layout
					.findViewById(R.id.checkbox);
			textView1.setText(updateInfo);
			checkbox.setButtonDrawable(R.drawable.checkbox_multiselect);
			// The checkbox is shown only in VersionUpdateActivity, where its state is saved on
			// either button; elsewhere it is hidden and never read.
			if (isInVersionActivity)
				checkbox.setVisibility(View.VISIBLE);
			else
				checkbox.setVisibility(View.GONE);
			// Tapping anywhere in the layout toggles the checkbox, so the touch target is larger
			// than the box itself.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					checkbox.toggle();
				}
			});
			dialog = new AlertDialogF.AlertDialogBuilder(context)
					.setTitle(R.string.dialog_updateinfo_title)
					.setView(layout)
					.setPositiveButton(R.string.dialog_updateinfo_button_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialoginterface,
									int i) {
								EventStats.onEvent(11503050002L);
								openUrl(context, installUrl);
								if(isInVersionActivity){
									// Saved under IS_NOT_PROMPT_UPDATEINFO before the activity
									// finishes.
									GlobalConfig.putBoolean2("IS_NOT_PROMPT_UPDATEINFO", checkbox.isChecked());
									dialog.dismiss();
										((VersionUpdateActivity) context).finish();
								}else{
									dialog.dismiss();
								}
							}
						})
				.setNegativeButton(R.string.dialog_updateinfo_button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialoginterface,
									int i) {
								EventStats.onEvent(11503050003L);
								if (isInVersionActivity) {
									GlobalConfig.putBoolean2("IS_NOT_PROMPT_UPDATEINFO", checkbox.isChecked());
									dialog.dismiss();
									((VersionUpdateActivity) context).finish();
								} else {
									dialog.dismiss();
								}
							}

						}).create();
			// Touching outside or pressing back cancels the dialog without a button, so the
			// checkbox state is not saved on that path.
			dialog.setCanceledOnTouchOutside(true);
			if (isInVersionActivity) {
				// Without this, a cancelled dialog would leave VersionUpdateActivity open with
				// nothing on screen.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// The parameter named dialog shadows the field, so the field is reached
						// through VersionUpdateUtil.this.
						if (VersionUpdateUtil.this.dialog != null
								&& VersionUpdateUtil.this.dialog.isShowing()) {
							VersionUpdateUtil.this.dialog.dismiss();
						}
						((VersionUpdateActivity) context).finish();
					}
				});
			}
			dialog.show();
		} else {
			// Required-update branch: the current version is below the compatible one, e.g.
			// current "1.9" against compatible "1.10"; the only choices are to update or to exit.
			dialog = new AlertDialogF.AlertDialogBuilder(context)
					.setTitle(R.string.dialog_updateinfo_title)
					.setMessage(updateInfo)
					.setPositiveButton(R.string.dialog_updateinfo_button_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									EventStats.onEvent(11503050002L);
									openUrl(context, installUrl);
									// The stored encrypted password is blanked before logout, so
									// it does not outlast leaving the app here.
									UserConfig.putString3(
											"USER_ENCRYPTED_PASSWORD", "");
									launcherApplication.startLogout();
									VersionUpdateUtil.this.dialog.dismiss();
									if(isInVersionActivity){
										((VersionUpdateActivity) context).finish();
									}
									// Both buttons of this dialog end by exiting the app, so the
									// outdated version is not left running from here.
									launcherApplication.exitApp(false);
								}
							})
					.setNegativeButton(R.string.activity_base_menu_exit,
							new android.content.DialogInterface.OnClickListener()

							{
								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {
									EventStats.onEvent(11503050003L);
									// Exiting without updating first drops this app's default-home
									// preference, so the home intent sent by goHome is no longer
									// bound to this app.
									clearDefaultLauncher();
									UserConfig.putString3(
											"USER_ENCRYPTED_PASSWORD", "");
									launcherApplication.startLogout();
									dialog.dismiss();
									if(isInVersionActivity){
										((VersionUpdateActivity) context).finish();
									}
									launcherApplication.exitApp(false);
									goHome();
								}
							}).create();

			// Neither back nor an outside touch closes it; the user must pick one of the two
			// buttons.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

	}

	/**
	 * Clears this package's preferred-activity settings only when it is currently a preferred
	 * handler for the MAIN/HOME filter; does nothing without a context.
	 */
	private void clearDefaultLauncher() {
		if (context == null) {
			return;
		}

		List<IntentFilter> homefilters = new ArrayList<IntentFilter>();
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		homefilters.add(filter);

		List<ComponentName> homeactivities = new ArrayList<ComponentName>();

		String packagename = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		// Fills homeactivities with the components preferred for the given filters; null as the
		// package name means all packages are included.
		pm.getPreferredActivities(homefilters, homeactivities, null);
		for (ComponentName name : homeactivities) {
			if (packagename.equals(name.getPackageName())) {

				pm.clearPackagePreferredActivities(packagename);
			}

		}
	}

	/**
	 * Returns true only when an activity for the ACTION_VIEW URI was started; a missing handler or
	 * a denied permission is logged and yields false.
	 */
	private boolean openUrl(Context context, String url) {
		boolean success = false;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK lets the view activity start from a non-Activity context such as the
			// application.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			success = true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();

		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 返回主页，与home键类似
	 */
	private void goHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME).addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK);
		// Started from the application context, which is why NEW_TASK is added above.
		launcherApplication.getApplicationContext()
				.startActivity(intent);
	}

	/** Compares two dotted version strings part by part, numeric parts by value. */
	public static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// Missing parts count as "0", so "1.2" compares equal to "1.2.0".
			String sa = i < pa.length ? pa[i] : "0";
			String sb = i < pb.length ? pb[i] : "0";
			int c;
			if (sa.matches("\\d+") && sb.matches("\\d+")) {
				// Leading zeros are stripped but one digit is always kept ("007" becomes "7",
				// "000" becomes "0"); the longer digit string is then larger, so parts of any
				// length compare without parsing to int.
				sa = sa.replaceFirst("^0+(?=.)", "");
				sb = sb.replaceFirst("^0+(?=.)", "");
				c = sa.length() != sb.length() ? sa.length() - sb.length() : sa.compareTo(sb);
			} else {
				// If either part is not all digits, the parts compare as case-insensitive text, so
				// "rc" and "RC" are equal.
				c = sa.compareToIgnoreCase(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
