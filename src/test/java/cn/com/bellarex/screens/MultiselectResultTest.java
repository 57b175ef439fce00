/*
 * Opens the contact picker with different EXTRA_SOURCE values and checks what comes back in its
 * result intent when the user taps done. open() starts the picker and waits until its list holds
 * an exact number of rows. pick() taps a contact's row the way a user would. The first test goes
 * further and feeds the picker's result back to the main screen to see which conversation it
 * starts.
 */
package cn.com.bellarex.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.bellarex.R;
import cn.com.bellarex.activity.ConversationActivity;
import cn.com.bellarex.activity.MultiselectActivity;

/** What the contact picker hands back to the screen that opened it, by the source it names. */
@RunWith(RobolectricTestRunner.class)
public class MultiselectResultTest {
    /**
     * Intent extra telling the picker which screen asked, and so which rows it offers and what it
     * returns.
     */
    private static final String SOURCE = "cn.com.fetion.activity.MultiselectActivity.EXTRA_SOURCE";
    private static final String TARGET = "cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET";
    private static final int ZHAO_SI = 900004;

    @Test
    public void oneContactPickedToChatOpensTheConversationWithIt() throws Exception {
        // A join limit of 50 is set so that the menu entry leads to the picker; the comment below
        // gives the threshold.
        try (LoggedIn session = new LoggedIn("max-join-discussgroup-count", "50")) {
            // The main screen's menu: "start a conversation" opens the picker when groups may grow past 30.
            ((ViewGroup) session.main.findViewById(R.id.linearlayout_right)).getChildAt(0).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.startBuddyConversationLayout).performClick();
            Intent request = shadowOf(session.main).getNextStartedActivityForResult().intent;
            // The main screen asks for a result with source 2. The request intent is taken from it
            // unchanged and passed on to the picker.
            assertEquals(2, request.getIntExtra(SOURCE, -1));
            // With no contacts added, the buddy is the only row the picker offers.
            MultiselectActivity picker = open(session, request, 1);
            pick(picker, session.friend.userId);
            picker.findViewById(R.id.button_multiselect_done).performClick();
            Intent result = shadowOf(picker).getResultIntent();
            // The target comes back as the user id in string form, matching how conversation
            // screens read their target.
            assertEquals(String.valueOf(session.friend.userId), result.getStringExtra(TARGET));

            // Hands the picker's result to the main screen as if the picker had finished with
            // RESULT_OK.
            shadowOf(session.main).receiveResult(request, Activity.RESULT_OK, result);
            Intent chat = shadowOf(session.phone.app).getNextStartedActivity();
            assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(String.valueOf(session.friend.userId), chat.getStringExtra(TARGET));
            // The SID extra is passed through unchanged from the picker's result to the chat
            // intent.
            assertEquals(result.getStringExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID"),
                    chat.getStringExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID"));
        }
    }

    @Test
    public void bulkSmsKeepsItsRecipientsAndStopsAtAHundred() throws Exception {
        try (LoggedIn session = new LoggedIn()) {
            session.contact(ZHAO_SI, "nick_name", "Zhao Si", "carrier", "CMCC");
            session.contact(900005, "nick_name", "Sun", "carrier", "CMCC");
            ArrayList<Integer> chosen = new ArrayList<>();
            // The ids 800000 to 800098 are never written to the provider, so they only fill the 99
            // places already taken.
            for (int i = 0; i < 99; i++) {
                chosen.add(800000 + i);
            }
            MultiselectActivity picker = open(session, new Intent().putExtra(SOURCE, 4)
                    .putExtra("cn.com.fetion.activity.MultiselectActivity.SELECT_COUNT", 99)
                    .putIntegerArrayListExtra("selected_contact", chosen), 3);
            pick(picker, ZHAO_SI);
            // Worked limit: 99 chosen plus ZHAO_SI make 100, so this second pick is refused and
            // the toast names 100.
            pick(picker, 900005);
            assertEquals(picker.getString(R.string.activity_multiselect_dg_toast_can_add_xxperson, 100),
                    ShadowToast.getTextOfLatestToast());
            picker.findViewById(R.id.button_multiselect_done).performClick();
            List<Integer> recipients = shadowOf(picker).getResultIntent().getIntegerArrayListExtra("selected_contact");
            assertEquals(100, recipients.size());
            // The earlier recipients come back in their order, with the new pick after them, so
            // callers can rely on the list's order.
            assertEquals(chosen, recipients.subList(0, 99));
            assertEquals(ZHAO_SI, (int) recipients.get(99));
        }
    }

    @Test
    public void groupInviteReturnsOnlyTheNewMembers() throws Exception {
        try (LoggedIn session = new LoggedIn()) {
            session.contact(ZHAO_SI, "nick_name", "Zhao Si");
            ArrayList<Integer> members = new ArrayList<>(List.of(session.friend.userId));
            // Source 1 with SELECTED_MODE 2 and a group target. The buddy passed in
            // selected_contact is already a member, so open() expects only ZHAO_SI to be offered.
            MultiselectActivity picker = open(session, new Intent().putExtra(SOURCE, 1)
                    .putExtra("cn.com.fetion.activity.MultiselectActivity.SELECTED_MODE", 2)
                    .putExtra(TARGET, "sip:dg-1@groups.example")
                    .putIntegerArrayListExtra("selected_contact", members), 1);
            pick(picker, ZHAO_SI);
            picker.findViewById(R.id.button_multiselect_done).performClick();
            ShadowActivity shadow = shadowOf(picker);
            assertEquals(Activity.RESULT_OK, shadow.getResultCode());
            // Members passed in are left out of the result, so the caller receives only the
            // contacts to invite.
            assertEquals(List.of(ZHAO_SI), shadow.getResultIntent().getIntegerArrayListExtra("selected_contact"));
        }
    }

    /** Opens the picker and waits for the rows it offers. */
    private static MultiselectActivity open(LoggedIn session, Intent intent, int rows) {
        MultiselectActivity picker = Robolectric.buildActivity(MultiselectActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.pinnedheaderlistview_multiselect);
        // The count must match exactly, so a picker that offers an extra or a missing row makes
        // the wait fail instead of passing silently.
        session.phone.await(() -> LoggedIn.cursor(list) != null && LoggedIn.cursor(list).getCount() == rows);
        return picker;
    }

    /** Taps the row of the contact, as the user ticks it. */
    private static void pick(MultiselectActivity picker, int userId) {
        ListView list = picker.findViewById(R.id.pinnedheaderlistview_multiselect);
        Cursor cursor = LoggedIn.cursor(list);
        int row = 0;
        // Walks the cursor until the user id matches. If none does, moveToPosition goes past the
        // last row, ends the loop and leaves the cursor after the last row.
        while (cursor.moveToPosition(row) && cursor.getInt(cursor.getColumnIndex("user_id")) != userId) {
            row++;
        }
        assertFalse("no row for " + userId, cursor.isAfterLast());
        // List positions count the header views and the cursor does not, so with one header,
        // cursor row 0 is list position 1.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
