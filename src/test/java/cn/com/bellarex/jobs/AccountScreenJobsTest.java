/*
 * Drives the account screens end to end against the server: registering in both skins, logging in
 * by password, by an SMS code, or by one key from the SIM, and logging out or exiting. It also
 * covers the settings switches and the transfer entries, and adding an account from the system's
 * settings. Each test makes its accounts on the server, works the screens as a user would, and
 * waits through the harness for what the server or the app does in return. askForCode, keepAlive
 * and receiveSms are the steps that several tests share or that need a worked encoding.
 */
package cn.com.bellarex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import cn.com.bellarex.AppHarness;
import cn.com.bellarex.R;
import cn.com.bellarex.accountsync.AuthenticatorService;
import cn.com.bellarex.activity.BulkSMSListActivity;
import cn.com.bellarex.activity.ContactAndConversationListActivity;
import cn.com.bellarex.activity.LoginSmsActivity;
import cn.com.bellarex.activity.RegisterActivity;
import cn.com.bellarex.activity.SettingActivity;
import cn.com.bellarex.activity.UserInfoActivity;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.transfer.activity.TransferToBulkSMSConversationActivity;
import cn.com.bellarex.transfer.activity.TransferToChatActivity;
import cn.com.bellarex.transfer.activity.TransferToContactActivity;
import cn.com.bellarex.transfer.activity.TransferToSettingActivity;
import cn.com.bellarex.transfer.activity.TransferToUserInfoActivity;
import cn.com.bellarex.unite.activity.LoginActivity;
import cn.com.bellarex.unite.activity.UniteLoginSmsActivity;
import replacement.Account;
import replacement.Accounts;
import replacement.PeerClient;

/**
 * The harness `phone` and helpers such as type, toast, login and returnResult come from
 * ScreenJobs; each test starts with a fresh phone.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenJobsTest extends ScreenJobs {

    /** Fills the number and the password in a register screen and returns the code the server sent. */
    private String askForCode(Activity register, int phoneNext, int passwordNext, String mobile, String password) {
        type(register, R.id.phoneText, mobile);
        register.findViewById(phoneNext).performClick();
        // The password step only shows once the number step is done, which may take a server round
        // trip.
        phone.await(() -> register.findViewById(R.id.registerInputPassword).getVisibility() == View.VISIBLE);
        type(register, R.id.passwordText, password);
        register.findViewById(passwordNext).performClick();
        phone.await(() -> register.findViewById(R.id.registerInputCode).getVisibility() == View.VISIBLE);
        // The code is taken as the first six characters of the SMS the server recorded for that
        // number, so that text must be at least six characters long.
        return phone.server.smsTo(mobile).substring(0, 6);
    }

    @Test
    public void registerAndLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_login_register).performClick();
        RegisterActivity register = phone.openStarted(RegisterActivity.class);
        assertEquals(register.getString(R.string.activity_register_title_phone), title(register));
        String code = askForCode(register, R.id.btnPhoneNext, R.id.btn_passwordNext, "13912345678", "secret12");
        // A code that is surely wrong: 000000, unless the real code is 000000, in which case
        // 000001.
        type(register, R.id.CodeText, code.equals("000000") ? "000001" : "000000");
        register.findViewById(R.id.btn_codeNext).performClick();
        // Message 104 is the one the screen shows for a wrong code; the screen stays open for
        // another try.
        phone.await(() -> register.getString(R.string.activity_register_smscode_message_104).equals(toast()));
        type(register, R.id.CodeText, code);
        register.findViewById(R.id.btn_codeNext).performClick();
        // The right code ends the register screen; returnResult then hands its result to the login
        // screen that started it.
        phone.await(register::isFinishing);
        returnResult(register, login);
        phone.openStarted(ContactAndConversationListActivity.class);
        // The new number logs in by itself, with no typing on the login screen.
        assertTrue(phone.await(() -> phone.server.accountOnline(Accounts.byMobile(phone.server, "13912345678").userId)));
    }

    @Test
    public void registerInTheUniteSkin() {
        cn.com.bellarex.unite.activity.RegisterActivity register =
                Robolectric.buildActivity(cn.com.bellarex.unite.activity.RegisterActivity.class).setup().get();
        // A code went to a mistyped number; the user goes back and corrects it.
        askForCode(register, R.id.phone_num_next_bt, R.id.password_num_next_bt, "13912349999", "secret34");
        // Code step back to password step, then password step back to number step, so askForCode
        // starts again from the number field.
        register.findViewById(R.id.code_back_bt).performClick();
        register.findViewById(R.id.password_back_bt).performClick();
        String code = askForCode(register, R.id.phone_num_next_bt, R.id.password_num_next_bt, "13912340000", "secret34");
        type(register, R.id.CodeText, code);
        register.findViewById(R.id.code_num_next_bt).performClick();
        phone.await(register::isFinishing);
        // The Unite register screen reports success as RESULT_OK to whoever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        login("13912340000", "secret34");
    }

    @Test
    public void logInWithAPassword() {
        Account me = phone.server.createAccount("13800001111", "123456");
        Account friend = phone.server.createAccount("13800002222", "654321");
        Accounts.befriend(me, friend);
        AppHarness.logIn(launch(LoginActivity.class), "13800001111", "123456");
        ContactAndConversationListActivity main = phone.openStarted(ContactAndConversationListActivity.class);
        ListView contacts = (ListView) main.findViewById(R.id.pinnedheaderlistview_contact);
        // Waits until the friend's number is among the contact rows, which only fill after the
        // login's data arrives.
        phone.await(() -> rows(contacts, R.id.textview_contact_nickname).contains("13800002222"));
        assertTrue(phone.server.accountOnline(me.userId));
        // 200 is the status extra of the keep-alive answer; keepAlive gives -1 when the extra is
        // missing.
        assertEquals(200, keepAlive());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldLeavesTheLoginScreen() {
        phone.server.createAccount("13800001112", "123456");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edittext_login_name, "13800001112");
        login.findViewById(R.id.button_login).performClick();
        // Checked without waiting: an empty password gets its toast straight from the click, with
        // no server round trip.
        assertEquals(login.getString(R.string.activity_login_toast_password_empty), toast());
        type(login, R.id.edittext_login_password, "654321");
        login.findViewById(R.id.button_login).performClick();
        // A wrong password needs the server's answer, so this one is awaited.
        phone.await(() -> login.getString(R.string.activity_login_password_error).equals(toast()));
        assertFalse(login.isFinishing());
        // Neither failure starts another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logInWithTheCodeFromAnSms() {
        Account me = phone.server.createAccount("13800003333", "123456");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edittext_login_name, "13800003333");
        login.findViewById(R.id.button_login_sms).performClick();
        UniteLoginSmsActivity sms = phone.openStarted(UniteLoginSmsActivity.class);
        // Awaited, since the server only records the SMS once the code request reaches it.
        String text = phone.await(() -> phone.server.smsTo("13800003333"));
        phone.await(() -> sms.getString(R.string.activity_login_sms_login_password_come, "13800003333").equals(toast()));
        // Five characters are too few, so the login button stays disabled.
        type(sms, R.id.smspassword, text.substring(0, 5));
        assertFalse(sms.findViewById(R.id.btn_sms_login).isEnabled());
        // The full SMS arriving from that sender logs in without the button being pressed.
        receiveSms("12520", text);
        phone.openStarted(ContactAndConversationListActivity.class);
        assertTrue(phone.server.accountOnline(me.userId));
        assertTrue(sms.isFinishing());
    }

    @Test
    public void logInWithATypedCodeWhereTheLoginIsNeeded() {
        Account me = phone.server.createAccount("13800004444", "123456");
        // With ACTION_NEED_LOGIN the login screen was opened to get a login, so a success finishes
        // it with a result instead of opening the main screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(LoginActivity.ACTION_NEED_LOGIN)).setup().get();
        type(login, R.id.edittext_login_name, "13800004444");
        login.findViewById(R.id.button_login_sms).performClick();
        LoginSmsActivity sms = phone.openStarted(LoginSmsActivity.class);
        type(sms, R.id.smspassword, phone.server.smsTo("13800004444").substring(0, 6));
        sms.findViewById(R.id.btn_sms_login).performClick();
        // The SMS screen's result goes back to the login screen, and that is what finishes it.
        returnResult(sms, login);
        phone.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(phone.server.accountOnline(me.userId));
    }

    @Test
    public void logOutFromTheSettings() {
        Account me = phone.server.createAccount("13800005555", "123456");
        ContactAndConversationListActivity main = loginOnline("13800005555");
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.setting_logout_layout).performClick();
        // Confirms the logout question.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        phone.await(() -> !phone.server.accountOnline(me.userId));
        // Logging out clears the stored login, and the main and settings screens both close.
        assertFalse(Config.UserConfig.isLoggedIn());
        assertTrue(main.isFinishing() && settings.isFinishing());
        // The login screen must still open afterwards.
        launch(LoginActivity.class);
    }

    @Test
    public void exitFromTheMenuKeepsTheLogin() {
        Account me = phone.server.createAccount("13800005556", "123456");
        ContactAndConversationListActivity main = loginOnline("13800005556");
        main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.popomenu_base_exit).performClick();
        ((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.checkbox)).setChecked(true);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        phone.await(() -> !phone.server.accountOnline(me.userId));
        phone.await(main::isFinishing);
        assertTrue(Config.UserConfig.isLoggedIn());
    }

    @Test
    public void theSwitchesAreReadBackByTheNotifications() throws Exception {
        Account me = phone.server.createAccount("13800006666", "123456");
        Account friend = phone.server.createAccount("13800006667", "654321");
        Accounts.befriend(me, friend);
        SettingActivity settings = openSettings(login("13800006666", "123456"));
        // Sound is switched off; online_with_other is switched off on the next line; shake is left
        // as it was.
        settings.findViewById(R.id.check_box_sound).performClick();
        settings.findViewById(R.id.check_box_online_with_other).performClick();
        // A new settings screen reads the stored switches back: sound off, shake on,
        // online_with_other off.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.check_box_sound)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.check_box_shake)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.check_box_online_with_other)).isChecked());
        phone.await(() -> phone.server.accountOnline(me.userId));
        try (PeerClient peer = new PeerClient(phone.server, friend, "654321")) {
            // The peer session closes once the message is sent; only the app's reaction to it is
            // checked.
            say(peer, me, "m-" + friend.userId, "hello");
        }
        NotificationManager notifications = phone.app.getSystemService(NotificationManager.class);
        // The notification's id is the sender's user id.
        Notification shown = phone.await(() -> shadowOf(notifications).getNotification(friend.userId));
        // Masks the two flags: DEFAULT_VIBRATE (2) & (2 | 1) gives 2 only when vibrate is set and
        // sound is not.
        assertEquals(Notification.DEFAULT_VIBRATE, shown.defaults & (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND));
    }

    @Test
    public void aTransferEntryGoesThroughLoginWhenLoggedOut() {
        phone.server.createAccount("13800007777", "123456");
        // Logged out, the entry starts the login screen. After the login, the screen the entry was
        // for is started.
        Robolectric.buildActivity(TransferToSettingActivity.class).setup();
        AppHarness.logIn(phone.openStarted(LoginActivity.class), "13800007777", "123456");
        phone.openStarted(SettingActivity.class);
    }

    @Test
    public void theTransferEntriesOpenTheirScreensWhenLoggedIn() {
        phone.server.createAccount("13800008888", "123456");
        login("13800008888", "123456");
        // Insertion order is kept, so the entries run in the order listed.
        Map<Class<? extends Activity>, Class<? extends Activity>> entries = new LinkedHashMap<>();
        entries.put(TransferToChatActivity.class, ContactAndConversationListActivity.class);
        entries.put(TransferToContactActivity.class, ContactAndConversationListActivity.class);
        entries.put(TransferToSettingActivity.class, SettingActivity.class);
        entries.put(TransferToBulkSMSConversationActivity.class, BulkSMSListActivity.class);
        entries.put(TransferToUserInfoActivity.class, UserInfoActivity.class);
        for (Map.Entry<Class<? extends Activity>, Class<? extends Activity>> each : entries.entrySet()) {
            Activity entry = Robolectric.buildActivity(each.getKey()).setup().get();
            // Each entry only forwards: it finishes during setup and leaves the target screen
            // started.
            assertTrue(entry.isFinishing());
            phone.openStarted(each.getValue());
        }
    }

    @Test
    public void aChinaMobileSimLogsInWithOneKeyAtStart() {
        Account me = phone.server.createAccount("13800140001", "123456");
        buddy(me, "13800140002", "Ann");
        ShadowTelephonyManager sim = shadowOf(phone.app.getSystemService(TelephonyManager.class));
        // A ready SIM with an operator and subscriber id set. The one-key login is expected to
        // start from this alone, with no screen opened.
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimOperator("46000");
        sim.setSubscriberId("460001380014000");
        // The SMS that the app sends to the server's number reaches the server from the phone's number.
        ShadowSmsManager.TextSmsParams sent = phone.await(shadowOf(SmsManager.getDefault())::getLastSentTextMessageParams);
        assertEquals("10658427", sent.getDestinationAddress());
        // The server gets the app's text as coming from the account's number, which is what ties
        // the login to that account.
        phone.server.receiveSms("13800140001", sent.getText());
        phone.await(() -> phone.server.accountOnline(me.userId) && Config.UserConfig.isLoggedIn());
        // The buddies pushed after the login's answer are kept: only that answer, not the navigation's, says logged in.
        contacts(Robolectric.buildActivity(ContactAndConversationListActivity.class).setup().get(), "Ann");
        // Exactly one login broadcast: a second one would show another answer also being taken as
        // the login.
        assertEquals(1, shadowOf(phone.app).getBroadcastIntents().stream()
                .filter(each -> "cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN".equals(each.getAction())).count());
    }

    @Test
    public void anAccountAddedFromThePhonesSettingsLogsInAndAnswersSettings() throws Exception {
        phone.server.createAccount("13800140011", "123456");
        List<Bundle> answers = new ArrayList<>();
        // Collects what the authenticator answers: first the bundle with the screen to open, and
        // later the one sent after the login succeeds.
        IAccountAuthenticatorResponse settings = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                answers.add(value);
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
            }
        };
        // Settings asks the app's authenticator service to add an account, then opens the screen it answers with.
        shadowOf(phone.app).grantPermissions(android.Manifest.permission.ACCOUNT_MANAGER);
        // Binding gives the service's local binder, so asInterface returns the stub itself and
        // addAccount runs in the same thread.
        IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(AuthenticatorService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)))
                .addAccount(settings, "cn.com.bellarex.accountsync", null, null, new Bundle());
        // The first answer names the screen to open rather than an account.
        Intent screen = answers.get(0).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), screen.getComponent().getClassName());
        AppHarness.logIn(Robolectric.buildActivity(LoginActivity.class, screen).setup().get(), "13800140011", "123456");
        // The second answer only comes once the login finishes.
        phone.await(() -> answers.size() == 2);
        // The login added exactly one system account of the app's type.
        assertEquals(1, AccountManager.get(phone.app).getAccountsByType("cn.com.bellarex.accountsync").length);
    }

    /** Fires the keep-alive alarm the login set and returns the status of the server's answer. */
    private int keepAlive() {
        // The answer is a broadcast, so it is read through awaitBroadcast after the alarm fires.
        fireAlarm("cn.com.bellarex.ACTION_KEEP_ALIVE");
        return phone.awaitBroadcast("cn.com.bellarex.ACTION_KEEP_ALIVE_RESPONSE")
                .getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
    }

    /** An SMS arriving from the number, as the phone broadcasts it (one GSM deliver PDU in UCS-2). */
    private void receiveSms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The SMSC length is 0, so no service-centre address follows. 0x04 is the first octet of
        // an SMS-DELIVER.
        pdu.write(0);
        pdu.write(0x04);
        // The address length counts digits, not octets; for "12520" it is 5. 0x81 is the
        // type-of-address octet.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits go in swapped pairs, with F padding an odd count. "12520" becomes "12520F",
        // written as 0x21, 0x25 and 0xF0.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        // Protocol identifier 0, then data coding 0x08 (UCS-2).
        pdu.write(0);
        pdu.write(0x08);
        // The seven-octet service-centre timestamp.
        pdu.writeBytes(new byte[] { 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x23 });
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // In UCS-2 the user-data length counts octets. Only its low eight bits are written, so the
        // text must fit in 255 bytes, which is 127 UTF-16 units.
        pdu.write(body.length);
        pdu.writeBytes(body);
        // The system sends it, and holds the permission the screens ask of the sender.
        shadowOf(phone.app).grantPermissions(android.Manifest.permission.BROADCAST_SMS);
        // "3gpp" makes the receivers parse the PDU as GSM.
        phone.app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp"));
        // Runs the receivers and whatever they start before the caller continues.
        phone.pump();
    }
}
