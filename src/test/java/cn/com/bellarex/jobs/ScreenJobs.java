/*
 * Shared ground of the screen-level tests: each test gets a fresh AppHarness, made before the test
 * and closed after it, and the helpers act as the user's hands on the screens. The helpers read
 * what Robolectric's shadows recorded, such as started activities, the latest dialog, toasts and
 * scheduled alarms, so they must run after the screen has acted. Most of them pump the main looper
 * or poll through phone.await, so that posted work runs before the next check. Results of child
 * screens are never delivered automatically, so startedForResult and returnResult pass them by
 * hand. Pictures are written as PNG bytes and read back with colour, which needs native graphics
 * mode.
 */
package cn.com.bellarex.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.bellarex.AppHarness;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.ContactAndConversationListActivity;
import cn.com.bellarex.activity.ImageActivity;
import cn.com.bellarex.activity.LaunchActivity;
import cn.com.bellarex.activity.MultiselectActivity;
import cn.com.bellarex.activity.SettingActivity;
import cn.com.bellarex.launcher.Launcher;
import cn.com.bellarex.protobuf.message.SendOfflineV5ReqArgs;
import replacement.Account;
import replacement.Accounts;
import replacement.PeerClient;

/** What the screen-level jobs share: the phone with its server, and the user's hands on the screens. */
abstract class ScreenJobs {
    protected AppHarness phone;

    @Before
    public void startPhone() throws Exception {
        phone = new AppHarness();
    }

    @After
    public void stopPhone() throws Exception {
        phone.close();
    }

    /** A buddy of the account with the nickname, who shows the account its number. */
    Account buddy(Account me, String mobile, String nickname) {
        // Every buddy made here gets the same password; showNumber is what lets me see the buddy's
        // number.
        Account buddy = phone.server.createAccount(mobile, "123456");
        Accounts.nickname(buddy, nickname);
        Accounts.befriend(me, buddy);
        Accounts.showNumber(buddy, me);
        return buddy;
    }

    /** The contacts tab of the main screen, once the list shows the names. */
    ListView contacts(ContactAndConversationListActivity main, String... names) {
        ((ViewPager) main.findViewById(R.id.viewpagerContactAndConversationList)).setCurrentItem(1);
        ListView list = (ListView) main.findViewById(R.id.pinnedheaderlistview_contact);
        // The wait is for containsAll, so extra rows and any order are accepted.
        phone.await(() -> rows(list, R.id.textview_contact_nickname).containsAll(Arrays.asList(names)));
        return list;
    }

    /** The list of the conversations tab of the main screen, turned to. */
    static ListView recent(ContactAndConversationListActivity main) {
        ((ViewPager) main.findViewById(R.id.viewpagerContactAndConversationList)).setCurrentItem(0);
        return (ListView) main.findViewById(R.id.conversationListListView);
    }

    /** Logs in from a login screen as the user does and returns the main screen it opens. */
    ContactAndConversationListActivity login(String mobile, String password) {
        return phone.login(mobile, password);
    }

    /** Logs in (password 123456), waits until the account is online and returns the main screen. */
    ContactAndConversationListActivity loginOnline(String mobile) {
        ContactAndConversationListActivity main = login(mobile, "123456");
        // The main screen can open before the server counts the session, so the wait is on the
        // server's own online state, with the account looked up by mobile on each poll.
        phone.await(() -> phone.server.accountOnline(Accounts.byMobile(phone.server, mobile).userId));
        return main;
    }

    /** The peer sends the account a text, as another phone would. */
    static void say(PeerClient peer, Account to, String id, String text) throws Exception {
        // Plain text is the default content type.
        say(peer, to, id, text, "text/plain");
    }

    /** The peer sends the account content of the type given ("text/html-fragment" for rich text). */
    static void say(PeerClient peer, Account to, String id, String content, String contentType) throws Exception {
        SendOfflineV5ReqArgs message = new SendOfflineV5ReqArgs();
        message.setUserId(to.userId);
        message.setContent(content);
        message.setContentType(contentType);
        message.setMessageId(id);
        // The request is sent as the peer, so the phone receives the message as if it came from
        // another phone.
        peer.request(30101, message);
    }

    /** Fires the alarm the app set for the action, as the alarm manager does. */
    void fireAlarm(String action) {
        AlarmManager alarms = phone.app.getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm each : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms without a PendingIntent are skipped; only the first alarm whose saved intent
            // has the action fires, then the pump runs whatever its receiver posted.
            if (each.operation != null && action.equals(shadowOf(each.operation).getSavedIntent().getAction())) {
                shadowOf(alarms).fireAlarm(each);
                phone.pump();
                return;
            }
        }
        throw new AssertionError("no alarm for " + action);
    }

    /** Starts the messenger from its icon (MAIN) and opens the screen it goes on to after its second. */
    <T extends Activity> T launch(Class<T> next) {
        // setup runs the launch screen through create, start and resume; moving the main looper's
        // clock on by one second lets the delayed start run, and openStarted then opens the screen
        // it started.
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return phone.openStarted(next);
    }

    /** Opens the home screen as Android does at start (HOME), and lets the services it started run. */
    Launcher home() {
        // The HOME category builds it the way the system starts a home screen; the pump lets the
        // services it started run.
        Launcher home = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        phone.pump();
        return home;
    }

    /** The home screen's menu as the menu key (or a long press on the desk) opens it. */
    static Menu menu(Launcher home) {
        // The menu is filled by the same two calls Android makes when the options panel opens,
        // create and then prepare, so item() sees the items as prepare left them.
        Menu menu = new RoboMenu(home);
        home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        home.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** The item of the menu with the title, or null. */
    static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            // String.valueOf compares any CharSequence title as plain text and turns a null title
            // into "null" instead of failing.
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** Picks the item with the title in the home screen's menu (the menu key, or a long press on the desk). */
    void homeMenu(Launcher home, String title) {
        MenuItem item = item(menu(home), title);
        if (item == null) {
            throw new AssertionError("no " + title + " in the home menu");
        }
        // Selection goes through onMenuItemSelected, the same entry point the framework uses for
        // the options panel.
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        phone.pump();
    }

    /** Opens the settings from the main screen's menu (the menu key's pop menu). */
    SettingActivity openSettings(ContactAndConversationListActivity main) {
        // The main screen shows its pop menu as a dialog from onMenuOpened, so the latest dialog
        // is that pop menu.
        main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.popomenu_base_option).performClick();
        return phone.openStarted(SettingActivity.class);
    }

    /** Presses a button of the dialog the app showed last. */
    void answerDialog(int which) {
        // which is one of the DialogInterface.BUTTON_ constants; the pump runs what the listener
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        phone.pump();
    }

    /**
     * Shows the dialog the screen last asked for with showDialog, as the phone builds it, through
     * onCreateDialog(int, Bundle); Robolectric's showDialog calls only onCreateDialog(int).
     */
    static void showManagedDialog(Activity screen) throws Exception {
        // Reflection is needed because onCreateDialog(int, Bundle) is protected; the id is the
        // last one passed to showDialog, and the bundle is null.
        Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
        create.setAccessible(true);
        ((Dialog) create.invoke(screen, shadowOf(screen).getLastShownDialogId(), null)).show();
    }

    /** Picks the item with the text in the list of the dialog the app showed last. */
    void choose(String item) {
        // Items are compared through String.valueOf, that is by their toString text.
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
        // The search is depth-first and checks the root itself first; the result is null if no
        // view matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // The instanceof check in the condition ends the loop at once for views that are not
        // groups.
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
        // Only the adapter positions between the headers and the footers are searched; each row is
        // built fresh, and the test fails if no row matches.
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
        // receiveResult calls the parent's onActivityResult for the intent it started for the
        // child's class, with the result code and data the child recorded.
        shadowOf(parent).receiveResult(startedForResult(parent, child.getClass().getName()),
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** What the screen started last for a result, of the action or class named; earlier starts are passed over. */
    static Intent startedForResult(Activity screen, String actionOrClass) {
        ShadowActivity.IntentForResult next;
        // This drains the queue: starts before the match are removed and lost, so a second call
        // for the same start fails. A start matches either by its action or by its explicit
        // component's class name.
        while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            if (actionOrClass.equals(intent.getAction())
                    || intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("nothing started for " + actionOrClass);
    }

    /** The text of the views with the id in the list's rows (not its headers and footers), as the list shows them. */
    static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        // With a wrapped ListView adapter the count includes the headers, so only footers are
        // subtracted from the end; a null adapter gives an empty list.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            View view = row == null ? null : row.findViewById(id);
            // Hidden or non-text views are left out, so a row's invisible label never counts as
            // shown.
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                texts.add(String.valueOf(((TextView) view).getText()));
            }
        }
        return texts;
    }

    /** Opens the conversation's "more" panel and taps the ability's cell (ids as AppHarness.ABILITY_ICONS). */
    void useAbility(Activity conversation, int ability) {
        // The ability number is looked up in ABILITY_ICONS, and the cell chosen is the one whose
        // icon was made from that drawable resource.
        conversation.findViewById(R.id.imageview_conversation_more).performClick();
        phone.pump();
        GridView grid = (GridView) conversation.findViewById(R.id.conversation_openapi_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            ImageView icon = (ImageView) cell.findViewById(R.id.openapi_grid_img);
            if (shadowOf(icon.getDrawable()).getCreatedFromResId() == AppHarness.ABILITY_ICONS.get(ability)) {
                grid.performItemClick(cell, i, i);
                phone.pump();
                return;
            }
        }
        throw new AssertionError("no ability " + ability);
    }

    /**
     * Holds the talk button of the conversation (in voice mode) while the microphone gives the
     * number of PCM bytes and the screen counts a second or more, then lets go.
     */
    void talk(Activity conversation, int pcmBytes) {
        // A one-element array, so the anonymous source can count down what is left.
        int[] left = { pcmBytes };
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each read gives at most what is left, filled with a fixed byte pattern; once the
                // bytes run out, every read returns 0.
                int given = Math.min(size, left[0]);
                left[0] -= given;
                for (int i = 0; i < given; i++) {
                    data[offset + i] = (byte) (i * 7);
                }
                if (given == 0) {
                    // Real time: the phone's clock (SystemClock) moves only with the main looper's.
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return given;
            }
        });
        View button = conversation.findViewById(R.id.button_conversation_record);
        // Down and up land at the same spot (10, 10), so the press counts as a hold on the button.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // These are the hint texts for zero seconds and for release-to-send; letting go is held
        // back until the hint shows something else and every byte has been read.
        List<String> notYet = Arrays.asList(conversation.getString(R.string.activity_conversation_record_audio_seconds, 0),
                conversation.getString(R.string.activity_conversation_record_audio_release_to_send));
        phone.await(() -> left[0] == 0
                && !notYet.contains(text(conversation.getWindow().getDecorView(), R.id.textview_record_audio_hint)));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        phone.pump();
    }

    /** Ticks the contacts with the names in the contact picker, once it offers them. */
    void pick(MultiselectActivity picker, String... names) {
        ListView list = (ListView) picker.findViewById(R.id.pinnedheaderlistview_multiselect);
        // Once all names show, each position is headers plus the name's index among the visible
        // nickname texts, which holds only while every row shows a visible nickname.
        phone.await(() -> rows(list, R.id.textview_contactnickname).containsAll(Arrays.asList(names)));
        for (String name : names) {
            List<String> shown = rows(list, R.id.textview_contactnickname);
            int position = list.getHeaderViewsCount() + shown.indexOf(name);
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
    }

    /** A picture of noise, the size given, as a PNG file. */
    static File picture(File file, int size) throws IOException {
        // TYPE_INT_RGB keeps only the colour bits of each random int; seeding with the size makes
        // the same size always give the same pixels.
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(size);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Confirms the picture the image editor shows, once it is ready, and hands it back to the conversation. */
    void confirm(ImageActivity editor, Activity conversation) {
        View button = titleBarButton(editor);
        // The title button stays disabled until the editor has the picture ready, so it is awaited
        // before the press.
        phone.await(button::isEnabled);
        button.performClick();
        returnResult(editor, conversation);
        phone.pump();
    }

    /** Picks the picture in the gallery from the conversation's panel and confirms it in the image editor. */
    void sendPicture(Activity conversation, Uri picture) {
        // The ability started an ACTION_GET_CONTENT request, answered here with the URI as if the
        // user had picked it.
        useAbility(conversation, 1);
        shadowOf(conversation).receiveResult(startedForResult(conversation, Intent.ACTION_GET_CONTENT), Activity.RESULT_OK,
                new Intent().setData(picture));
        confirm(phone.openStarted(ImageActivity.class), conversation);
    }

    /** The next push of the command the peer gets, while the phone runs on (voice and pictures take a while). */
    Object pushed(PeerClient peer, int cmd) {
        // Polls pollPush until it returns something, with the wider bound 30 passed to await.
        return phone.await(() -> peer.pollPush(cmd), 30);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The button the screen put in its title bar. */
    static View titleBarButton(Activity screen) {
        // The title bar's button is taken to be the first child of the right-hand layout.
        return ((ViewGroup) screen.findViewById(R.id.linearlayout_right)).getChildAt(0);
    }

    /** The title the screen's title bar shows. */
    static String title(Activity screen) {
        return text(screen.getWindow().getDecorView(), R.id.textview_title);
    }

    /** Presses the button the screen put in its title bar. */
    static void titleButton(Activity screen) {
        titleBarButton(screen).performClick();
    }

    /** A one-colour picture as PNG. */
    static byte[] png(int color) {
        // A 200 by 200 ARGB bitmap filled with one colour; PNG is lossless, so the quality
        // argument has no effect.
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
            // An undecodable byte array leaves the bitmap null, so the result is 0.
            bitmap = BitmapFactory.decodeByteArray((byte[]) picture, 0, ((byte[]) picture).length);
        } else if (picture instanceof ImageView && ((ImageView) picture).getDrawable() instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) ((ImageView) picture).getDrawable()).getBitmap();
        }
        // The centre pixel is read as an ARGB int, so it compares exactly with Color constants; a
        // fully transparent black pixel also reads as 0, the same as no picture.
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The camera the screen started takes a one-colour photo into the file it was given. */
    static void takePhoto(Activity screen, int color) throws IOException {
        // This takes the next start-for-result off the queue and fails unless it is an image
        // capture.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written to the path of the URI the app handed the camera, which works only
        // when that URI is a file path.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(png(color));
        }
        // The result is OK with no data, because the photo is already in the file the app
        // supplied.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }
}
