/*
 * Shows a modal download prompt as soon as the activity is created. Cancel finishes the activity,
 * and confirm opens the download address with an ACTION_VIEW intent. Any dismissal of the dialog
 * also finishes it, so the activity lives only as long as the prompt. Resume and pause are
 * reported to MobileAgent.
 */
package cn.com.bellarex.unite.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.chinaMobile.MobileAgent;

public class DownloadFetionUniActivity extends Activity{

	/**
	 * Kept in a field so the dismiss listener can be attached after show().
	 */
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		alertDialog = new AlertDialog.Builder(this).setTitle("下载提示")
		.setMessage("您当前未安装飞信同窗，是否立即下载安装？")
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setData(Uri.parse("http://download.example/m/download/"));
				intent.setAction(Intent.ACTION_VIEW);
				// The viewer opens in a new task, separate from this activity, which closes as
				// soon as the dialog goes away.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}).create();
		alertDialog.show();
		// The positive button does not call finish itself; an AlertDialog dismisses on a button
		// click, and this listener then ends the activity.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}

	protected void onResume() {
		super.onResume();
		MobileAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobileAgent.onPause(this);
	}
}
