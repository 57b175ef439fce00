/*
 * Drives the one-to-one and discussion-group conversation screens against the provider of a
 * logged-in phone and checks their input limits, the switch to SMS mode, how each message row is
 * drawn and the abilities in the "more" panel. Each test writes rows the way the logic would, then
 * opens a screen with open(), which also drains the main looper so the first query has finished.
 * switchToSms, panel and defaultAbility read state off the views. panel and back open and close
 * the panel, so every read leaves the screen as it was. Ability numbers are indexes into
 * AppHarness.ABILITY_ICONS, matched by the resource id each icon was made from.
 */
package cn.com.bellarex.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.com.bellarex.AppHarness;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.BaseConversationUiActivity;
import cn.com.bellarex.activity.ConversationActivity;
import cn.com.bellarex.activity.DiscussGroupConversationActivity;
import cn.com.bellarex.message.media.MediaMsg;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;

/** The rules of the conversation screens: input limits and modes, the message rows, the "more" panel. */
@RunWith(RobolectricTestRunner.class)
public class ConversationScreenTest {
    /**
     * Intent extra naming the conversation's peer. open() always passes it as a string: a user id
     * for a chat, a group uri for a discussion group.
     */
    private static final String TARGET = "cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET";

    @Test
    public void inputLimitsComeFromTheNavigationConfig() throws Exception {
        // The limits are set as navigation parameters before login, so the client has them when
        // the screen opens.
        try (LoggedIn session = new LoggedIn("max-msg-length", "20", "max-sms-length", "10")) {
            // Without the carrier and SMS status the mode tap would not switch, and the SMS box
            // would stay hidden.
            takesSms(session, session.friend.userId, "CMCC");
            ConversationActivity chat = open(ConversationActivity.class, session.friend.userId).get();
            EditText text = chat.findViewById(R.id.edittext_conversation_message);
            // Thirty characters are typed and twenty kept, so the limit cuts the input instead of
            // rejecting it.
            text.setText("x".repeat(30));
            assertEquals(20, text.length());
            chat.findViewById(R.id.textview_conversation_mode).performClick();
            EditText sms = chat.findViewById(R.id.edittext_conversation_sms);
            assertEquals(View.VISIBLE, sms.getVisibility());
            sms.setText("x".repeat(30));
            assertEquals(10, sms.length());
        }
    }

    @Test
    public void smsModeOnlyForAPeerOfTheOperatorThatTakesSms() throws Exception {
        try (LoggedIn session = new LoggedIn()) {
            takesSms(session, session.friend.userId, "CMCC");
            // This contact has the other carrier value but the same SMS status as the buddy, so
            // only the carrier keeps it from SMS mode.
            session.contact(900001, "nick_name", "Zhou", "carrier", "CU", "sms_online_status", "0.0:0:0");
            // This contact has the buddy's carrier but a different SMS status, so only the status
            // keeps it from SMS mode.
            session.contact(900002, "nick_name", "Qian", "carrier", "CMCC", "sms_online_status", "1.0:0:0");
            // The buddy has both the carrier and the status, so the switch succeeds and no toast
            // is read.
            assertNull(switchToSms(session.friend.userId));
            String cannot = session.phone.app.getString(R.string.activity_conversation_no_receive_sms);
            assertEquals(cannot, switchToSms(900001));
            assertEquals(cannot, switchToSms(900002));
        }
    }

    @Test
    public void messageRowsTakeTheirKindFromTheMessageType() throws Exception {
        try (LoggedIn session = new LoggedIn()) {
            int friend = session.friend.userId;
            // The picture must exist on disk, because the image row loads it from save_path.
            File picture = LoggedIn.png(new File(Config.getPublicDir(Config.messageImageDir), "1.png"));
            // A location card: MediaMsg.buildMsg turns it into the content of the type-5 message
            // below.
            MediaMsg place = new MediaMsg();
            place.type = 8;
            place.description = "Tiananmen";
            place.content = "116.4,39.9";
            // Arguments are peer, message type, send flag, send status and content. The six rows
            // below are inserted in the order the assertions expect them.
            message(session, friend, 1, "1", 1, "hello");
            message(session, friend, 6, "0", 1, "by sms");
            message(session, friend, 1, "0", 3, "not sent");
            message(session, friend, 5, "1", 1, MediaMsg.buildMsg(place));
            long image = message(session, friend, 2, "1", 1, picture.getPath());
            // The rich-text row points at its message through conversation_id = the id returned by
            // insert. Type 2 there makes the row a picture.
            session.insert(ProviderUris.richTextMessageUri, "conversation_id", image, "rich_message_type", 2,
                    "save_path", picture.getPath());
            long voice = message(session, friend, 2, "1", 1, "voice.amr");
            // Rich type 3 with time_long 5 makes the row a voice message; its length label reads
            // 5".
            session.insert(ProviderUris.richTextMessageUri, "conversation_id", voice, "rich_message_type", 3,
                    "time_long", 5, "click_status", 0);

            ConversationActivity chat = open(ConversationActivity.class, friend).get();
            ListView list = chat.findViewById(R.id.bulksms_conversationListView);
            ListAdapter rows = list.getAdapter();
            // One row per inserted message, so no message is merged, dropped or given an extra
            // header row.
            assertEquals(6, rows.getCount());

            View text = rows.getView(0, null, list);
            // Send flag "1" puts the row on the left; the next row, with flag "0", sits on the
            // right.
            assertEquals(Gravity.LEFT, ((LinearLayout) text).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
            assertEquals("hello", ((TextView) text.findViewById(R.id.textview_msg_text)).getText().toString());
            assertEquals(View.GONE, text.findViewById(R.id.message_sms_icon).getVisibility());

            View sms = rows.getView(1, null, list);
            assertEquals(Gravity.RIGHT, ((LinearLayout) sms).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
            // Message type 6 is the one that shows the SMS mark; the type-1 row above hides it.
            assertEquals(View.VISIBLE, sms.findViewById(R.id.message_sms_icon).getVisibility());
            assertEquals("by sms", ((TextView) sms.findViewById(R.id.textview_msg_text)).getText().toString());

            View failed = rows.getView(2, null, list);
            // Send status 3 shows the failure mark. The SMS row, with status 1, is checked beside
            // it for the opposite result.
            assertEquals(View.VISIBLE, failed.findViewById(R.id.imageview_msg_send_failed).getVisibility());
            assertEquals(View.GONE, sms.findViewById(R.id.imageview_msg_send_failed).getVisibility());

            View card = rows.getView(3, null, list);
            assertEquals(View.VISIBLE, card.findViewById(R.id.linearlayout_media_message).getVisibility());
            assertEquals(View.VISIBLE, card.findViewById(R.id.linearlayout_location).getVisibility());
            assertEquals("Tiananmen", ((TextView) card.findViewById(R.id.textview_location_address)).getText().toString());
            // The media card replaces the text view, so the raw encoded content of the message is
            // never shown.
            assertEquals(View.GONE, card.findViewById(R.id.textview_msg_text).getVisibility());

            View picture1 = rows.getView(4, null, list);
            assertEquals(View.VISIBLE, picture1.findViewById(R.id.imageview_msg_image).getVisibility());
            assertEquals(View.GONE, picture1.findViewById(R.id.textview_msg_text).getVisibility());
            assertEquals(View.GONE, picture1.findViewById(R.id.relativeLayout_audio_message).getVisibility());

            View audio = rows.getView(5, null, list);
            assertEquals(View.VISIBLE, audio.findViewById(R.id.relativeLayout_audio_message).getVisibility());
            assertEquals(View.GONE, audio.findViewById(R.id.imageview_msg_image).getVisibility());
            assertEquals("5\"", ((TextView) audio.findViewById(R.id.textview_audio_msg_long)).getText().toString());
        }
    }

    @Test
    public void morePanelShowsEachScreensAbilitiesAndKeepsItsOwnDefault() throws Exception {
        try (LoggedIn session = new LoggedIn()) {
            takesSms(session, session.friend.userId, "CMCC");
            session.insert(ProviderUris.discussionGroupUri, "group_uri", "sip:dg-1@groups.example", "group_name", "Friday");

            ActivityController<ConversationActivity> chat = open(ConversationActivity.class, session.friend.userId);
            // The one-to-one chat offers abilities 1 to 5 in the panel and shows 0 on the button
            // beside the input.
            assertEquals(Arrays.asList(1, 2, 3, 4, 5), panel(chat.get()));
            assertEquals(0, defaultAbility(chat.get()));
            // In edit mode the map takes the place beside the input; the expression goes into the panel.
            GridView grid = openPanel(chat.get());
            // A long press on the first cell puts the grid into edit mode. The change mark on cell
            // 3, which shows ability 4, then swaps that ability with the default.
            grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
            grid.getAdapter().getView(3, null, grid).findViewById(R.id.openapi_grid_img_change).performClick();
            back(chat.get());
            // Worked swap: 4 moves to the button and the old default 0 joins the panel at its
            // front, giving 0, 1, 2, 3, 5.
            assertEquals(4, defaultAbility(chat.get()));
            assertEquals(Arrays.asList(0, 1, 2, 3, 5), panel(chat.get()));
            chat.get().findViewById(R.id.textview_conversation_mode).performClick();
            // Once the mode button has switched the chat to SMS mode, the panel shows only
            // abilities 7 and 5.
            assertEquals(Arrays.asList(7, 5), panel(chat.get()));
            // The chat is paused and stopped before the group screen opens, as when the user
            // leaves it.
            chat.pause().stop();

            ActivityController<DiscussGroupConversationActivity> group = open(DiscussGroupConversationActivity.class,
                    "sip:dg-1@groups.example");
            // The group screen has no ability 4, and its default stays 0, untouched by the swap
            // made in the one-to-one chat.
            assertEquals(Arrays.asList(1, 2, 3, 5), panel(group.get()));
            assertEquals(0, defaultAbility(group.get()));
            group.pause().stop();

            ConversationActivity again = open(ConversationActivity.class, session.friend.userId).get();
            // A fresh chat screen still shows 4 beside the input and 0 in the panel, so the swap
            // outlives the screen that made it.
            assertEquals(4, defaultAbility(again));
            assertEquals(Arrays.asList(0, 1, 2, 3, 5), panel(again));
        }
    }

    /** The peer's carrier and an SMS status that lets it take SMS, as a presence push leaves them. */
    private static void takesSms(LoggedIn session, int userId, String carrier) {
        ContentValues values = new ContentValues();
        values.put("carrier", carrier);
        values.put("sms_online_status", "0.0:0:0");
        // Updates the existing contact row chosen by user id rather than inserting one, so the
        // buddy keeps the columns from the contact sync.
        session.phone.app.getContentResolver().update(ProviderUris.contactUri, values, "user_id=" + userId, null);
    }

    /** Opens the chat with the peer and taps the mode button: the toast shown, or null if SMS mode came. */
    private static String switchToSms(int peer) {
        // Clears earlier toasts, so the text returned can only come from this tap.
        ShadowToast.reset();
        ConversationActivity chat = open(ConversationActivity.class, peer).get();
        chat.findViewById(R.id.textview_conversation_mode).performClick();
        // Half a second of looper time lets delayed work from the tap run before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        boolean sms = chat.findViewById(R.id.edittext_conversation_sms).getVisibility() == View.VISIBLE;
        // Exactly one of the two input boxes must be visible, whichever mode the tap left.
        assertEquals(!sms, chat.findViewById(R.id.edittext_conversation_message).getVisibility() == View.VISIBLE);
        return sms ? null : ShadowToast.getTextOfLatestToast();
    }

    private static long message(LoggedIn session, int target, int type, String sendFlag, int sendStatus, String content) {
        // send_sort_key takes System.nanoTime, which grows from call to call, so the rows sort in
        // the order the test inserts them.
        return session.insert(ProviderUris.messageUri, "target", target, "message_type", type, "send_flag", sendFlag,
                "send_status", sendStatus, "content", content, "message_category", 1,
                "send_sort_key", System.nanoTime());
    }

    private static <T extends BaseConversationUiActivity> ActivityController<T> open(Class<T> screen, Object target) {
        ActivityController<T> controller = Robolectric.buildActivity(screen,
                new Intent().putExtra(TARGET, String.valueOf(target))).setup();
        // setup() creates, starts and resumes the screen. Idling the main looper then runs the
        // work it posted, so callers see the loaded rows.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static GridView openPanel(BaseConversationUiActivity screen) {
        screen.findViewById(R.id.imageview_conversation_more).performClick();
        // A short idle lets the tap on the more button take effect before the grid is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen.findViewById(R.id.conversation_openapi_gridview);
    }

    /** Opens the "more" panel, reads the abilities its cells show and closes it with BACK. */
    private static List<Integer> panel(BaseConversationUiActivity screen) {
        GridView grid = openPanel(screen);
        List<Integer> abilities = new ArrayList<>();
        // Each cell is built fresh from the adapter with no view to reuse, so the list follows the
        // adapter's data even if cells were never laid out.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ImageView icon = grid.getAdapter().getView(i, null, grid).findViewById(R.id.openapi_grid_img);
            // indexOf gives -1 for an icon that is not in ABILITY_ICONS, so an unknown icon shows
            // up as -1 in the list.
            abilities.add(AppHarness.ABILITY_ICONS.indexOf(shadowOf(icon.getDrawable()).getCreatedFromResId()));
        }
        back(screen);
        return abilities;
    }

    private static void back(BaseConversationUiActivity screen) {
        // BACK must be consumed by the screen and must hide the panel. If the panel were already
        // closed, the screen could handle the key differently and the assertions would fail.
        assertEquals(true, screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_conversation_openapi).getVisibility());
    }

    /** The ability whose icon the button beside the input shows. */
    private static int defaultAbility(BaseConversationUiActivity screen) {
        ImageView button = screen.findViewById(R.id.imageview_conversation_default_ability);
        // The icon's origin is read through the Robolectric shadow of its drawable, so the check
        // depends on the resource id, not on pixels.
        return AppHarness.ABILITY_ICONS.indexOf(shadowOf(button.getDrawable()).getCreatedFromResId());
    }
}
