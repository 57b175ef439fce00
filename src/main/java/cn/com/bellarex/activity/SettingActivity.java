/*
 * Shows settings with three sliding switches for sound alerts, vibration alerts and staying online
 * alongside a computer, plus a logout row. Each switch starts from its stored flag in
 * Config.UserConfig, defaulting to true, and on change logs EventStats events and writes the new
 * value back under the same key. Turning sound or vibration on previews it once when the ringer
 * mode allows. Logout asks for confirmation before any state is touched.
 */
package cn.com.bellarex.activity;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.ProgressDialogF;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.launcher.CounterReceiver;
import cn.com.bellarex.launcher.SlidableCheckBox;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.view.FetionSwitch;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout logoutLayout;
	private View mFeedBackView;
	private View mButtonLogout;
	private View mViewsettinghelp;
	private View mViewcheckupdate;
	private TextView mTextViewVersion;
	private ProgressDialogF mVersionDialog;
	private TextView   mLink;
	
	private FetionSwitch mSwitchVibratorNotify;
	private FetionSwitch mSwitchVoiceNotify;
	private FetionSwitch mSwitchOlineWithOther;
	SlidableCheckBox checkBoxOnLine;
	SlidableCheckBox checkBoxSound;
	SlidableCheckBox checkBoxShake;
	
	/**
	 * Mirror the stored sound and vibration flags so a preview plays only on a change from off to
	 * on.
	 */
	boolean isOnSound = true;
	boolean isOnShake = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitle(R.string.fetioncenter_setting);
		
		initView();
		
	}
	
	private void initView(){
		logoutLayout = (LinearLayout) findViewById(R.id.setting_logout_layout);
		logoutLayout.setOnClickListener(this);
		
		checkBoxSound = (SlidableCheckBox) findViewById(R.id.check_box_sound);
		isOnSound = Config.UserConfig.getBoolean3("IS_VOICE_NOTIFY",true);
		checkBoxSound.setChecked(isOnSound);
		
		checkBoxSound.setOnCheckedChangeListener(new SlidableCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SlidableCheckBox p) {
				if (p.isChecked()) { // on
					EventStats.onEvent(11503040001L);
					Config.UserConfig.putBoolean3("IS_VOICE_NOTIFY", true);
					// set nomal also
					// nomal is not close try open
					AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
					int ringerMode = audioManager.getRingerMode();
					// The sample sound plays only in normal ringer mode.
					if (ringerMode == AudioManager.RINGER_MODE_NORMAL && isOnSound == false) { // off
						AppUtils.playNotificationSound(getApplicationContext());
						isOnSound = true;
					}
				} else {
					EventStats.onEvent(11503040002L);
					Config.UserConfig.putBoolean3("IS_VOICE_NOTIFY", false);
					isOnSound = false;
				}
			}
		});

		checkBoxShake = (SlidableCheckBox) findViewById(R.id.check_box_shake);
		isOnShake = Config.UserConfig.getBoolean3("IS_VIBRATOR_NOTIFY",true);
		checkBoxShake.setChecked(isOnShake);
		
		checkBoxShake.setOnCheckedChangeListener(new SlidableCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SlidableCheckBox p) {
				if (p.isChecked()) { // on
					EventStats.onEvent(11503040003L);
					Config.UserConfig.putBoolean3("IS_VIBRATOR_NOTIFY", true);
					// set nomal also
					// nomal is not close try open
					AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
					int ringerMode = audioManager.getRingerMode();
					// Vibration previews in normal and vibrate ringer modes; only silent mode
					// blocks it.
					if (ringerMode != AudioManager.RINGER_MODE_SILENT && isOnShake == false) { // off
						Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                        // Per Vibrator.vibrate(long[], int): no delay, then on 50 ms, off 50, on
                        // 100, off 50; repeat index -1 plays the pattern once.
                        long[] pattern = {0, 50, 50, 100, 50};
                        vibrator.vibrate(pattern, -1);
						isOnShake = true;
					}
				} else {
					EventStats.onEvent(11503040004L);
					Config.UserConfig.putBoolean3("IS_VIBRATOR_NOTIFY", false);
					// Turning vibration off also stops any vibration still running, such as the
					// preview.
					Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
					vibrator.cancel();
					isOnShake = false;
				}
			}
		});

		// This flag is only stored and logged here; the screen itself does nothing else with it.
		checkBoxOnLine = (SlidableCheckBox) findViewById(R.id.check_box_online_with_other);
		boolean onLineWithOther = Config.UserConfig.getBoolean3("IS_ONLINE_WITH_COMPUTER",true);
		checkBoxOnLine.setChecked(onLineWithOther);
		checkBoxOnLine.setOnCheckedChangeListener(new SlidableCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SlidableCheckBox p) {
				if (p.isChecked()) { // on
					EventStats.onEvent(11503040005L);
					EventStats.onEvent(11511010001L);
					Config.UserConfig.putBoolean3("IS_ONLINE_WITH_COMPUTER", true);
					
				} else {
					EventStats.onEvent(11511010002L);
					EventStats.onEvent(11503040006L);
					Config.UserConfig.putBoolean3("IS_ONLINE_WITH_COMPUTER", false);
				}
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_logout_layout:// login out
			new AlertDialogF.AlertDialogBuilder(this)
					.setTitle(R.string.logout_account)
					.setMessage(R.string.activity_launcher_setting_logout_msg)
					.setPositiveButton(R.string.btn_logout, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									// On confirm, the stored encrypted password is cleared first,
									// then logout and exitApp(false) run on mApp, and a
									// CounterReceiver.ACTION_UPDATE_COUNTER broadcast follows so
									// listeners can refresh their counters.
									dialog.dismiss();
									Config.UserConfig.putString3("USER_ENCRYPTED_PASSWORD", "");
									mApp.logout();
									mApp.exitApp(false);
									Intent intent = new Intent(CounterReceiver.ACTION_UPDATE_COUNTER);
									sendBroadcast(intent);
								}
							}).setNegativeButton(R.string.activity_download_image_cancle, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel only closes the dialog; no setting or login state
									// changes.
									dialog.dismiss();
								}
							}).create(R.style.FetionTheme_Dialog_Alert).show();
			break;
		default:
			break;
		}
	}
}
