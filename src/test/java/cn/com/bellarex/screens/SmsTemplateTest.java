/*
 * Exercises the SMS-template screens: the category list, the page list of one category, and the
 * favourites stored in the provider. The page screen asks a service for a page by starting it with
 * an action. requested finds that start intent, answer plays the logic's broadcast with a parsed
 * page of templates, and answeredByTheService waits for the service's own empty replies so none of
 * them arrives while a later screen is open. star reads which picture a row's star shows, which
 * tells a kept template from one that is not kept.
 */
package cn.com.bellarex.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.com.bellarex.R;
import cn.com.bellarex.activity.SmsBibleActivity;
import cn.com.bellarex.activity.SmsBibleListActivity;
import cn.com.bellarex.parse.xml.BibleXmlParser;
import cn.com.bellarex.store.ProviderUris;

/** The SMS templates: categories and their pages, the favourites kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class SmsTemplateTest {
    /**
     * Prefix shared by the actions and extras of the template logic; every key here is this prefix
     * plus a name.
     */
    private static final String LOGIC = "cn.com.bellarex.logic.SmsBibleLogic.";

    @Test
    public void aCategoryAsksForItsFirstPageTheFavouritesAskForNothing() throws Exception {
        try (LoggedIn session = new LoggedIn()) {
            session.insert(ProviderUris.smsbibleTabUri, "tab_id", 3, "name", "Festival", "msgcount", 15);
            session.insert(ProviderUris.smsbibleTabUri, "tab_id", 4, "name", "Love", "msgcount", 5);
            SmsBibleActivity categories = Robolectric.buildActivity(SmsBibleActivity.class).setup().get();
            ListView tabs = categories.findViewById(R.id.listview_smsbible);
            // Three rows from two inserted tabs: the list shows one more entry, at index 0, which
            // the test later opens as the favourites.
            assertEquals(3, tabs.getCount());
            tabs.performItemClick(tabs.getAdapter().getView(1, null, tabs), 1, 1);
            Intent festival = shadowOf(categories).getNextStartedActivityForResult().intent;
            assertEquals(3, festival.getIntExtra(LOGIC + "EXTRA_SMSBIBLE_TABID", -1));
            assertEquals("Festival", festival.getStringExtra(LOGIC + "EXTRA_SMSBIBLE_NAME"));
            // The message count in the intent is the tab's msgcount column, 15 for this tab.
            assertEquals(15, festival.getIntExtra(LOGIC + "EXTRA_SMSBIBLE_MSGCOUNT", -1));

            // 15 templates: a first page of 12, with more to come; the user looks away while it loads.
            ActivityController<SmsBibleListActivity> shown = open(session, festival);
            // The page request is read after the screen opens and before the pause, so a request
            // sent while the screen was in the background would not be the one checked.
            Intent asked = requested(session, "ACTION_GETSMSBIBLE_INFO");
            shown.pause().resume();
            SmsBibleListActivity page = shown.get();
            assertEquals(3, asked.getIntExtra(LOGIC + "EXTRA_SMSBIBLE_TABID", -1));
            assertEquals(1, asked.getIntExtra(LOGIC + "EXTRA_SMSBIBLE_PAGEINDEX", -1));
            // The answer is broadcast after the pause and resume, so the screen must still take it
            // once it is in the foreground again.
            answer(session, 3, 1, 12);
            ListView list = page.findViewById(R.id.listview_smsbiblelist);
            assertEquals(12, list.getCount() - list.getFooterViewsCount());
            // Worked paging: 12 rows arrive of 15, so one footer marks that more is to come. A
            // category whose page holds all its templates would not need it.
            assertEquals(1, list.getFooterViewsCount());

            // A page that fails to come says so where the list would be.
            SmsBibleListActivity love = open(session, new Intent().putExtra(LOGIC + "EXTRA_SMSBIBLE_TABID", 4)
                    .putExtra(LOGIC + "EXTRA_SMSBIBLE_MSGCOUNT", 5)).get();
            assertNotNull(requested(session, "ACTION_GETSMSBIBLE_INFO"));
            // A broadcast that carries the fail extra and no list is taken as a failed page.
            session.phone.app.sendBroadcast(new Intent(LOGIC + "ACTION_GETSMSBIBLE_INFO").putExtra(LOGIC + "EXTRA_SMSBIBLE_FAIL", 0));
            shadowOf(Looper.getMainLooper()).idle();
            TextView hint = love.findViewById(R.id.textview_smsbiblelist_hint2);
            assertEquals(View.VISIBLE, love.findViewById(R.id.linearlayout_smsbiblelist_no).getVisibility());
            assertEquals(love.getString(R.string.activity_smsbible_loadfail), hint.getText().toString());

            // Two pages were requested, for tabs 3 and 4, so two service replies are awaited
            // before the favourites open.
            answeredByTheService(session, 2);
            tabs.performItemClick(tabs.getAdapter().getView(0, null, tabs), 0, 0);
            Intent favourites = shadowOf(categories).getNextStartedActivityForResult().intent;
            assertEquals(0, favourites.getIntExtra(LOGIC + "EXTRA_SMSBIBLE_TABID", -1));
            open(session, favourites);
            // Tab id 0 is served from the provider, so no start of the template service may carry
            // the page action.
            assertNull(requested(session, "ACTION_GETSMSBIBLE_INFO"));
        }
    }

    @Test
    public void aStarredTemplateIsAFavouriteUntilUnstarredAndATapHandsItBack() throws Exception {
        try (LoggedIn session = new LoggedIn()) {
            SmsBibleListActivity page = open(session, new Intent().putExtra(LOGIC + "EXTRA_SMSBIBLE_TABID", 3)
                    .putExtra(LOGIC + "EXTRA_SMSBIBLE_MSGCOUNT", 2)).get();
            answer(session, 3, 1, 2);
            ListView list = page.findViewById(R.id.listview_smsbiblelist);
            // Taps the star on the second row. The favourite is written asynchronously, so the
            // next line polls for it.
            list.getAdapter().getView(1, null, list).findViewById(R.id.imageview_smsbible_store).performClick();
            session.phone.await(() -> session.rows(ProviderUris.smsbibleMessageUri, "message='Template 2'") == 1);
            // The row is built again from the adapter, so the star shows the provider's state
            // rather than a change made only to the tapped view.
            assertEquals(R.drawable.activity_smsbible_store_hover, star(list.getAdapter().getView(1, null, list)));

            answeredByTheService(session, 1);
            // One page request was made by this test, so one reply is awaited before the
            // favourites open.
            SmsBibleListActivity favourites = open(session, new Intent().putExtra(LOGIC + "EXTRA_SMSBIBLE_TABID", 0)).get();
            ListView kept = favourites.findViewById(R.id.listview_smsbiblelist);
            assertEquals(1, kept.getCount());
            View row = kept.getAdapter().getView(0, null, kept);
            assertEquals("Template 2", ((TextView) row.findViewById(R.id.textview_smsbible_content)).getText().toString());
            assertEquals(R.drawable.activity_smsbible_store_hover, star(row));
            row.findViewById(R.id.imageview_smsbible_store).performClick();
            session.phone.await(() -> session.rows(ProviderUris.smsbibleMessageUri, null) == 0);
            // The favourites list follows the provider: once the row is deleted it holds no rows,
            // without being reopened.
            assertEquals(0, kept.getCount());

            // Tapping a template row, rather than its star, returns the template text as the
            // screen's result.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
            assertEquals("Template 1", shadowOf(page).getResultIntent().getStringExtra(LOGIC + "EXTRA_SMSBIBLE_MSG"));
        }
    }

    /** The picture the row's star shows on top: the filled star of a kept template or the outline. */
    private static int star(View row) {
        ImageView star = row.findViewById(R.id.imageview_smsbible_store);
        // Falls back to the background when the image view has no drawable, so either way a star
        // is set.
        return shadowOf(star.getDrawable() != null ? star.getDrawable() : star.getBackground()).getCreatedFromResId();
    }

    private static ActivityController<SmsBibleListActivity> open(LoggedIn session, Intent intent) {
        // Pumps the harness first, then creates, starts and resumes the screen. The controller is
        // returned so callers can pause and resume it.
        session.phone.pump();
        return Robolectric.buildActivity(SmsBibleListActivity.class, intent).setup();
    }

    /** The action the screen asked the service for since it opened, or null. */
    private static Intent requested(LoggedIn session, String action) {
        for (Intent each : shadowOf(session.phone.app).getAllStartedServices()) {
            // Returns the first start intent with the action, or null when none carries it.
            if ((LOGIC + action).equals(each.getAction())) {
                return each;
            }
        }
        return null;
    }

    /**
     * Waits for the service's own answers to the pages the screens asked for (the server has no tab 3 or 4, so they
     * carry no list), so that none comes late to the favourites, which take no answer.
     */
    private static void answeredByTheService(LoggedIn session, int pages) {
        session.phone.await(() -> {
            int answers = 0;
            for (Intent each : shadowOf(session.phone.app).getBroadcastIntents()) {
                // Counts only broadcasts with the page action that have neither a list nor the
                // fail extra. The test's own answer() and fail broadcasts therefore never count
                // toward the total.
                if ((LOGIC + "ACTION_GETSMSBIBLE_INFO").equals(each.getAction())
                        && each.getParcelableArrayListExtra(LOGIC + "EXTRA_SMSBIBLE_LIST") == null
                        && !each.hasExtra(LOGIC + "EXTRA_SMSBIBLE_FAIL")) {
                    answers++;
                }
            }
            // The count must equal the number of pages exactly. A missing reply keeps the wait
            // going, and so does an extra one.
            return answers == pages;
        });
    }

    /** The logic's answer with a page of templates, as it broadcasts the template service's reply. */
    private static void answer(LoggedIn session, int tab, int page, int count) {
        StringBuilder xml = new StringBuilder("<results>");
        for (int i = 1; i <= count; i++) {
            // Worked example: tab 3 with count 2 gives <msg code="3-1">Template 1</msg><msg
            // code="3-2">Template 2</msg> inside <results>.
            xml.append("<msg code=\"").append(tab).append('-').append(i).append("\">Template ").append(i).append("</msg>");
        }
        xml.append("</results>");
        session.phone.app.sendBroadcast(new Intent(LOGIC + "ACTION_GETSMSBIBLE_INFO").putParcelableArrayListExtra(
                LOGIC + "EXTRA_SMSBIBLE_LIST", new BibleXmlParser().parseMsgs(xml.toString(), tab, page)));
        // Idling the main looper delivers the broadcast before the caller checks the list.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
