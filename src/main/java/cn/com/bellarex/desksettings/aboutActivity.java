/*
 * Shows the about screen with the installed version name and an update button whose state depends
 * on the highest version saved under UPDATE_VERSION_HIGHEST. When compareVersion finds that stored
 * version newer than the installed one, tapping the button reads the saved install URL and hands
 * it to AppUtils.downloadApp; otherwise the button shows the no-update background and has no click
 * action.
 */
package cn.com.bellarex.desksettings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.bellarex.R;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.store.Config.GlobalConfig;
import cn.com.bellarex.util.AppUtils;

@SuppressLint("NewApi")
public class aboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_fetion_desk);
        FrameLayout frame = (FrameLayout) findViewById(R.id.back_title);
        TextView title_tv = (TextView) frame.findViewById(R.id.title);
        title_tv.setText(R.string.about_desk);
        ImageView back_iv = (ImageView) frame.findViewById(R.id.back_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutActivity.this.finish();
            }
        });
        TextView ver_tv = (TextView) findViewById(R.id.aboutbody);
        // If the package lookup fails, the stack trace is logged and the text keeps the layout's
        // default.
        try {

            ver_tv.setText("飞信桌面V"
                    + getBaseContext()
                            .getPackageManager()
                            .getPackageInfo(
                                    getBaseContext().getPackageName(), 0).versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = GlobalConfig.getString2("UPDATE_VERSION_HIGHEST", "");
        String currentVersion = ClientInfo.getVersionName(this);
        Button download = (Button) findViewById(R.id.update);

        // An empty stored version means no newer release is known, so the button is shown as up to
        // date.
        if (TextUtils.isEmpty(version)
                || VersionUpdateUtil.compareVersion(currentVersion, version) >= 0) {

            download.setBackgroundResource(R.drawable.button_noupdate);
            download.setText("已经是最新版本");
        } else {
            download.setText("有新版本V" + version + "   立刻下载");
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read at tap time, so a value saved after the screen opened is
                    // used; an empty URL makes the tap do nothing.
                    String url = GlobalConfig.getString2(
                            "UPDATE_VERSION_INSTALL_URL", "");
                    if (!TextUtils.isEmpty(url)) {
                        AppUtils.downloadApp(aboutActivity.this, url);
                    }

                }
            });
        }
    }
}
