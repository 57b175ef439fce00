package cn.com.bellarex.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import cn.com.bellarex.launcher.Launcher;
import cn.com.bellarex.protobuf.message.SendOfflineV5ReqArgs;
import replacement.Account;
import replacement.Accounts;
import replacement.PeerClient;

/** What the jobs started from the home screen share: the Launcher as HOME, its menu, the accounts. */
abstract class HomeJobs extends ScreenJobs {

    /** The home screen, as Android opens it at the start. */
    Launcher home() {
        Launcher home = Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
                .setup().get();
        phone.pump();
        return home;
    }

    /** An account with a buddy who has the nickname; the buddy is returned. */
    Account withBuddy(String mobile, String buddyMobile, String nickname) {
        Account me = phone.server.createAccount(mobile, "123456");
        Account buddy = phone.server.createAccount(buddyMobile, "123456");
        Accounts.nickname(buddy, nickname);
        Accounts.befriend(me, buddy);
        return buddy;
    }

    /** Logs in from the home screen and waits until the account is online. */
    void loginFromHome(String mobile) {
        login(mobile, "123456");
        phone.await(() -> phone.server.accountOnline(Accounts.byMobile(phone.server, mobile).userId));
    }

    /** The buddy (password 123456) writes to the account from another phone. */
    void say(Account from, String toMobile, String text) throws Exception {
        try (PeerClient peer = new PeerClient(phone.server, from, "123456")) {
            SendOfflineV5ReqArgs message = new SendOfflineV5ReqArgs();
            message.setUserId(Accounts.byMobile(phone.server, toMobile).userId);
            message.setContent(text);
            message.setContentType("text/plain");
            message.setMessageId("m-" + System.nanoTime());
            peer.request(30101, message);
        }
    }

    /** The home screen's menu as the menu key (or a long press on the desk) opens it. */
    static Menu menu(Launcher home) {
        Menu menu = new RoboMenu(home);
        home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        home.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** The item of the menu with the title, or null. */
    static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** Picks the item with the title in the home screen's menu. */
    void pick(Launcher home, String title) {
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(menu(home), title));
        phone.pump();
    }

    /** The view on the screen that shows the text, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next activity the app starts, waited for. */
    Intent started() {
        return phone.await(() -> shadowOf(phone.app).getNextStartedActivity());
    }
}
