/*
 * Fills the contact provider of a logged-in phone with four contacts and one group, then types
 * queries into the search boxes of the main contact list and the contact picker. After each query
 * it compares the set of user ids the list holds against the expected set. withContacts builds the
 * shared data. shown reads the ids from the cursor behind the list adapter, so the checks see what
 * the query returned rather than which rows were drawn.
 */
package cn.com.bellarex.screens;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.bellarex.R;
import cn.com.bellarex.activity.ContactAndConversationListActivity;
import cn.com.bellarex.activity.MultiselectActivity;
import cn.com.bellarex.store.ProviderUris;

/** What the contact list and the contact picker find for a name, a number or pinyin typed in. */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {
    /**
     * User ids of the contacts written straight into the provider; the expected sets below name
     * them by these constants.
     */
    private static final int ZHANG_SAN = 900001;
    private static final int LILY = 900002;
    private static final int ZHANG_LI = 900003;
    private static final int ZHAO_SI = 900004;

    @Test
    public void contactListMatchesNamesNumbersAndPinyinWithinTheChosenGroup() throws Exception {
        try (LoggedIn session = withContacts()) {
            ContactAndConversationListActivity main = session.main;
            EditText search = main.findViewById(R.id.edittext_search);
            ListView list = main.findViewById(R.id.pinnedheaderlistview_contact);
            // Pinyin initials in order; the blocked 张丽 stays out.
            search.setText("zh");
            assertEquals(Set.of(ZHANG_SAN, ZHAO_SI), shown(list));
            search.setText("zs");
            assertEquals(Set.of(ZHANG_SAN, ZHAO_SI), shown(list));
            // Matching by number: the numbers of both ZHANG_SAN and ZHANG_LI start with 1390, but
            // ZHANG_LI is blocked, so only ZHANG_SAN remains.
            search.setText("1390");
            assertEquals(Set.of(ZHANG_SAN), shown(list));
            // Of the fixture contacts, only LILY is expected for "ly"; it carries a nick name and
            // a local name, and both begin with those letters.
            search.setText("ly");
            assertEquals(Set.of(LILY), shown(list));
            // A quote inside the query must give an empty result, not the LILY match of "ly", and
            // the screen must still answer the queries that follow.
            search.setText("l'y");
            assertEquals(Set.of(), shown(list));

            // Opens the group dialog and picks the row at index 1. The next check expects that row
            // to be group 5, whose only member is ZHAO_SI, so "zh" now leaves out ZHANG_SAN.
            main.findViewById(R.id.linearlayout_middle).performClick();
            ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.listview_contact_group);
            groups.getAdapter().getView(1, null, groups).findViewById(R.id.group_item).performClick();
            search.setText("zh");
            assertEquals(Set.of(ZHAO_SI), shown(list));
        }
    }

    @Test
    public void pickerForABulkSmsOffersOnlyOperatorContactsNotYetChosen() throws Exception {
        try (LoggedIn session = withContacts()) {
            // Source 4 with ZHANG_SAN already in selected_contact. The picker must drop the chosen
            // contact, the blocked ZHANG_LI and LILY, whose carrier differs from ZHAO_SI's, and
            // keep the buddy.
            MultiselectActivity picker = Robolectric.buildActivity(MultiselectActivity.class, new Intent()
                    .putExtra("cn.com.fetion.activity.MultiselectActivity.EXTRA_SOURCE", 4)
                    .putExtra("cn.com.fetion.activity.MultiselectActivity.SELECT_COUNT", 1)
                    .putIntegerArrayListExtra("selected_contact", new ArrayList<>(List.of(ZHANG_SAN)))).setup().get();
            ListView list = picker.findViewById(R.id.pinnedheaderlistview_multiselect);
            // The picker fills its list later, so the check polls through the harness instead of
            // reading the list once.
            session.phone.await(() -> shown(list).equals(Set.of(session.friend.userId, ZHAO_SI)));
            ((EditText) picker.findViewById(R.id.edittext_search)).setText("zs");
            session.phone.await(() -> shown(list).equals(Set.of(ZHAO_SI)));
        }
    }

    /** The buddy from the server, and contacts as the contact sync leaves them; 张丽 is blocked. */
    private static LoggedIn withContacts() throws Exception {
        LoggedIn session = new LoggedIn();
        session.contact(ZHANG_SAN, "nick_name", "张三", "mobile_no", "13900000001", "carrier", "CMCC");
        session.contact(LILY, "nick_name", "lily_w", "local_name", "Lily", "mobile_no", "13700000002",
                "carrier", "CU");
        session.contact(ZHANG_LI, "nick_name", "张丽", "mobile_no", "13900000003", "carrier", "CU",
                "is_blocked", 1);
        session.contact(ZHAO_SI, "nick_name", "Zhao Si", "mobile_no", "15000000004", "carrier", "CMCC");
        session.insert(ProviderUris.contactGroupUri, "group_id", 5, "group_name", "Work", "group_sort_key", "work");
        session.insert(ProviderUris.contactGroupRelationUri, "group_id", 5, "user_id", ZHAO_SI,
                "ower_id", session.me.userId);
        return session;
    }

    /** The user ids of the rows the list shows. */
    private static Set<Integer> shown(ListView list) {
        // A TreeSet drops repeated ids and ignores row order. A null cursor, as before the adapter
        // gets one, gives an empty set.
        Set<Integer> ids = new TreeSet<>();
        Cursor cursor = LoggedIn.cursor(list);
        for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
            ids.add(cursor.getInt(cursor.getColumnIndex("user_id")));
        }
        return ids;
    }
}
