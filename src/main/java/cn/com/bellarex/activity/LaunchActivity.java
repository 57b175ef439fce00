/*
 * Routes the app's entry point according to the Intent action that started it. A launcher start
 * first creates a home-screen shortcut once, then waits one second and opens either the
 * conversation list or the login screen, depending on login state. ACTION_VIEW starts instead look
 * up the contact behind the Intent's data URI on a background thread, then open a conversation or
 * the add-contact screen. If the user is not logged in, login is started for a result, and the
 * lookup resumes only when login returns RESULT_OK. Pressing back also asks the application to
 * exit the process.
 */
package cn.com.bellarex.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.R;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.unite.activity.LoginActivity;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.PhoneUtils;

/**
 * 应用程序的启动Activity，
 *  如果用户已登陆，则直接进入ContactAndConversationListActivity;
 *  否则，跳转到{@link LoginActivity LoginActivity}。
 */
public class LaunchActivity extends Activity {

    /**
     * Log tag shared by the debug logging in onCreate and startTargetActivity.
     */
    private final String fTag = "LaunchActivity";

    /**
     * @see #onActivityResult(int, int, Intent)
     */
    private final int REQUEST_CODE_NEED_LOGIN = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        final Intent intent = getIntent();
        if(DebugLog.enabled){
            DebugLog.log(fTag , "intent = "+ AppUtils.intentToString(intent));
        }
        // The flag persists in global config, so the shortcut is created only while it is still
        // false, normally on the first launch; it is set to true right after.
        boolean started = Config.GlobalConfig.getBoolean2("IS_SHORTCUT_ADDED", false);
        if (!started) {//生成快捷方式
            AppUtils.createShortcut(this, this.getString(R.string.app_name), R.drawable.ic_launcher, LaunchActivity.class);
            Config.GlobalConfig.putBoolean2("IS_SHORTCUT_ADDED", true);
        }
        final String action = intent.getAction();
        // Launcher starts return early below, so handleIntent runs only for other actions.
        if(Intent.ACTION_MAIN.equals(action)){//来自系统应用中心/启动图标启动的ACTION
            //延迟1秒，进入下一个Activity，及上传网络类型
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Login state is read when the delayed runnable fires, one second after
                    // onCreate, not when the activity was created.
                    if (Config.UserConfig.isLoggedIn()) {
                        startActivity(new Intent(LaunchActivity.this, ContactAndConversationListActivity.class));
                    } else {// 登录界面
                        final String _versionName = ClientInfo.getVersionName(LaunchActivity.this);
                        // On the first run the stored name is null and equals(null) is false, so
                        // this branch runs. Likewise stored "1.0" against current "1.1" saves
                        // "1.1" and removes the two guide keys, so those guides can be shown
                        // again.
                        if (!_versionName.equals(Config.GlobalConfig.getString2("LAST_VERSION_NAME", null))) {// 新的版本
                            Config.GlobalConfig.putString2("LAST_VERSION_NAME", ClientInfo.getVersionName(LaunchActivity.this));
                            Config.UserConfig.removeKey("IS_SHOWED_INTERNAL_GUIDE_VIEW_CONVER");
                            Config.UserConfig.removeKey("IS_SHOWED_INTERNAL_GUIDE_VIEW_CONTACT");
                        }
                        startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
                    }
                    // One of two tracking events is sent, chosen by whether the reported network
                    // type equals 1.
                    if (ClientInfo.getNetworkType(LaunchActivity.this) == 1) {
                        EventTracker.onEvent(200100004);
                    } else {
                        EventTracker.onEvent(200100005);
                    }
                    // Finishing keeps this launch screen off the back stack behind the next
                    // screen.
                    finish();
                }
            }, 1000);
            return;
        }
        handleIntent();
    }

    /**
     * Only ACTION_VIEW is handled here; any other non-main action leaves this activity showing its
     * start layout.
     */
    private void handleIntent() {
        final Intent intent = getIntent();
        final String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            if (Config.UserConfig.isLoggedIn()) {
                handleFromSystemContactAction();
            } else {
                // The custom action is passed to LoginActivity, and its result arrives in
                // onActivityResult under REQUEST_CODE_NEED_LOGIN.
                startActivityForResult(new Intent(this, LoginActivity.class).setAction("ACTION_NEED_LOGIN"), REQUEST_CODE_NEED_LOGIN);
            }
        }
    }

    /**
     * The AsyncTask runs the content-provider queries off the main thread. It returns an Intent
     * from doInBackground, which onPostExecute casts back and starts on the main thread.
     */
    private void handleFromSystemContactAction() {
        /**
         * 1. Query by the given uri argument.
         * 2. IF is not in the contact list ,then add as a new contact ;
         * 3. IF is in the contact list already ,then start a new Conversation with the
         * contact.
         */
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {
                return queryContactTarget((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                startTargetActivity((Intent) result);
            }

            protected Intent queryContactTarget(Void... params) {
                final Intent intent = new Intent();
                final ContentResolver cr = getApplicationContext().getContentResolver();
                Cursor cr_phone = null;
                try {
                    // Queries the Intent's data URI for all columns. Each row supplies a
                    // display_name and a data2 value, and data2 is used as the mobile number.
                    cr_phone = cr.query(getIntent().getData(), null, null, null, null);
                    if (null != cr_phone && cr_phone.moveToFirst()) {
                        while (!cr_phone.isAfterLast()) {
                            final String name = cr_phone.getString(cr_phone.getColumnIndex("display_name"));
                            final String validMobilePhone = cr_phone.getString(cr_phone.getColumnIndex("data2"));
                            // For each row, this looks in the app's contact provider for an entry
                            // with that number, owned by the current user and having
                            // contact_status 1, and selects user_id and sid.
                            final Cursor cr_contact = cr.query(ProviderUris.contactUri, new String[]{
                                    "user_id", "sid"}, "mobile_no=? AND ower_id = ? AND contact_status = ?",
                                    new String[]{validMobilePhone, String.valueOf(AccountState.getUserId()),
                                    String.valueOf(1)}, null);
                            try {
                                if (null != cr_contact && cr_contact.getCount() > 0) {
                                    // Only the first matching contact is used. Its ids are stored
                                    // as strings in two extras that the conversation screen
                                    // receives.
                                    if (cr_contact.moveToNext()) {// 联系人列表中存在
                                        final int userAid = cr_contact.getInt(0);
                                        final int sid = cr_contact.getInt(1);
                                        intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET", String.valueOf(userAid));
                                        intent.putExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID", String.valueOf(sid));

                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//只需将ConversationActivity置于顶层即可
                                        intent.setClass(LaunchActivity.this, ConversationActivity.class);
                                    }
                                } else {
                                    // With no match, the target becomes the add-contact screen,
                                    // prefilled with the name and with the number passed through
                                    // PhoneUtils.toValidMobile.
                                    if (cr_contact.getCount() < 1) {// 联系人列表中不存在，添加联系人
                                        intent.setClass(LaunchActivity.this, AddContactActivity.class);
                                        intent.putExtra("addcontact_name", name);
                                        intent.putExtra("addcontact_no",
                                                PhoneUtils.toValidMobile(validMobilePhone));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    }
                                }
                            } finally {
                                if (null != cr_contact) {
                                    cr_contact.close();
                                }
                            }
                            // The same Intent is reused for every row, so a class or flags set for
                            // a later row replace those set for an earlier one.
                            cr_phone.moveToNext();
                        }
                    }
                } finally {
                    if (null != cr_phone) {
                        cr_phone.close();
                    }
                }
                // If the cursor is null or empty, the returned Intent has no component.
                return intent;
            }

            protected void startTargetActivity(Intent intent) {
                if(DebugLog.enabled){
                    DebugLog.log(fTag , "onPostExecute.intent = "+ AppUtils.intentToString(intent));
                }
                // A null component means no row produced a target, so the activity only finishes.
                if (null != intent.getComponent()) {
                    startActivity(intent);
                }
                finish();
            }
        }.execute(new Void[0]);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_NEED_LOGIN:
                // Only RESULT_OK continues to the contact lookup, but the activity is finished
                // after any result of this request.
                if (Activity.RESULT_OK == resultCode) {
                    handleFromSystemContactAction();
                }
                this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, LauncherApplication.exitProcess is called.
        super.onBackPressed();
        ((LauncherApplication) this.getApplication()).exitProcess();
    }

}
