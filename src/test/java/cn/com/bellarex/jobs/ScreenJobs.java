package cn.com.bellarex.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.bellarex.AppHarness;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.ContactAndConversationListActivity;
import cn.com.bellarex.activity.LaunchActivity;
import cn.com.bellarex.activity.SettingActivity;
import cn.com.bellarex.launcher.Launcher;
import cn.com.bellarex.unite.activity.LoginActivity;

/** What the screen-level jobs share: the phone with its server, and the user's hands on the screens. */
abstract class ScreenJobs {
    protected AppHarness phone;

    @Before
    public void startPhone() throws Exception {
        phone = new AppHarness();
    }

    @After
    public void stopPhone() {
        phone.close();
    }

    /** Logs in from a login screen as the user does and returns the main screen it opens. */
    ContactAndConversationListActivity login(String mobile, String password) {
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), mobile, password);
        return phone.openStarted(ContactAndConversationListActivity.class);
    }

    static void logIn(LoginActivity login, String mobile, String password) {
        type(login, R.id.edittext_login_name, mobile);
        type(login, R.id.edittext_login_password, password);
        login.findViewById(R.id.button_login).performClick();
    }

    /** Starts the messenger from its icon (MAIN) and opens the screen it goes on to after its second. */
    <T extends Activity> T launch(Class<T> next) {
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return phone.openStarted(next);
    }

    /** Opens the home screen as Android does at start (HOME), and lets the services it started run. */
    Launcher home() {
        Launcher home = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        phone.pump();
        return home;
    }

    /** Picks the item with the title in the home screen's menu (the menu key, or a long press on the desk). */
    static void homeMenu(Launcher home, String title) {
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        home.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                home.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no " + title + " in the home menu");
    }

    /** Opens the settings from the main screen's menu (the menu key's pop menu). */
    SettingActivity openSettings(ContactAndConversationListActivity main) {
        main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.popomenu_base_option).performClick();
        return phone.openStarted(SettingActivity.class);
    }

    /** Presses a button of the dialog the app showed last. */
    void answerDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        phone.pump();
    }

    /** Picks the item with the text in the list of the dialog the app showed last. */
    void choose(String item) {
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                phone.pump();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the dialog");
    }

    /** The first view of the type in the tree. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the list that shows the text in the view with the id. */
    static View row(ListView list, int id, String text) {
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(String.valueOf(((TextView) row.findViewById(id)).getText()))) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** Hands the result the child screen finished with to the screen that started it. */
    static void returnResult(Activity child, Activity parent) {
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The text of the views with the id in the list's rows (not its headers and footers), as the list shows them. */
    static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            View view = row == null ? null : row.findViewById(id);
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                texts.add(String.valueOf(((TextView) view).getText()));
            }
        }
        return texts;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Presses the button the screen put in its title bar. */
    static void titleButton(Activity screen) {
        ((ViewGroup) screen.findViewById(R.id.linearlayout_right)).getChildAt(0).performClick();
    }

    /** A one-colour picture as PNG. */
    static byte[] png(int color) {
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /**
     * The colour in the middle of the picture (PNG bytes or what the view shows); 0 for none. Pictures
     * have pixels only in Robolectric's native graphics mode.
     */
    static int colour(Object picture) {
        Bitmap bitmap = null;
        if (picture instanceof byte[]) {
            bitmap = BitmapFactory.decodeByteArray((byte[]) picture, 0, ((byte[]) picture).length);
        } else if (picture instanceof ImageView && ((ImageView) picture).getDrawable() instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) ((ImageView) picture).getDrawable()).getBitmap();
        }
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The camera the screen started takes a one-colour photo into the file it was given. */
    static void takePhoto(Activity screen, int color) throws IOException {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(png(color));
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }
}
