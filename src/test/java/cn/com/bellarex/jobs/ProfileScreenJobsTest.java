/*
 * Drives the user's own profile screens end to end under Robolectric, against the harness's
 * server. One test renames the user and sets a mood. It checks that both reach a friend's client
 * as contact-list notices and that both show on the profile. The other test edits gender,
 * birthday, region and portrait through the editor, its dialogs, the location picker and the
 * camera. It then checks the open profile, a freshly built profile screen and what the friend gets
 * back when asking the server. Every test relies on the accounts made in twoFriends and on the
 * login done by profile(), on top of the per-test phone from ScreenJobs.
 */
package cn.com.bellarex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.com.bellarex.R;
import cn.com.bellarex.activity.EditImpresaActivity;
import cn.com.bellarex.activity.EditUserInfoActivity;
import cn.com.bellarex.activity.EditUserNameActivity;
import cn.com.bellarex.activity.SelectLocationActivity;
import cn.com.bellarex.activity.ShowPhotoImageActivity;
import cn.com.bellarex.activity.UserInfoActivity;
import cn.com.bellarex.fetionwidget.homewidget.HomeWidgetView;
import cn.com.bellarex.launcher.Launcher;
import cn.com.bellarex.protobuf.receiver.BNNotifyCollectionReqArgs;
import cn.com.bellarex.protobuf.receiver.Buddy;
import cn.com.bellarex.protobuf.user.GetContactInfoV5Req;
import cn.com.bellarex.protobuf.user.GetContactInfoV5Rsp;
import cn.com.bellarex.protobuf.user.GetContactInfosV5ReqArgs;
import cn.com.bellarex.protobuf.user.GetContactInfosV5RspArgs;
import cn.com.bellarex.view.FetionDatePicker;
import replacement.Account;
import replacement.Accounts;
import replacement.PeerClient;

/**
 * Native graphics mode gives decoded portraits real pixels, which colour() reads; without it every
 * colour check here would see 0 and the awaits would never end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileScreenJobsTest extends ScreenJobs {
    /**
     * me logs in on the phone under test, while friend is only ever used through a PeerClient
     * acting as another phone.
     */
    private Account me;
    private Account friend;

    /** Two friends; the phone has its storage card in, for the camera's photos. */
    @Before
    public void twoFriends() {
        // Set before any screen is built, so the app finds storage mounted from its first check
        // onward.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        me = phone.server.createAccount("13800120001", "123456");
        friend = phone.server.createAccount("13800120002", "654321");
        // The friendship is what lets the friend's client receive me's contact-list notices and
        // query me's contact info later.
        Accounts.befriend(me, friend);
    }

    /** Logs in and opens the own profile from the home widget's portrait. */
    private UserInfoActivity profile() {
        // The home screen is built before the login, so its widget's portrait is found in the home
        // view tree after login; the click starts UserInfoActivity, which openStarted then brings
        // up.
        Launcher home = home();
        loginOnline("13800120001");
        find(home.getWindow().getDecorView(), HomeWidgetView.class).findViewById(R.id.homewidget_portrait).performClick();
        return phone.openStarted(UserInfoActivity.class);
    }

    /** The account's entry, with the nickname, in the next contact-list notice that shows it to the friend's phone. */
    private static Buddy noticed(PeerClient peer, Account account, String nickname) throws Exception {
        // The loop skips notices about other buddies and notices still carrying an older nickname,
        // so a stale notice can't pass the check; it ends only on a match or when awaitPush
        // throws.
        while (true) {
            // Every push with this command number is taken to be a BNNotifyCollectionReqArgs; any
            // other type would fail the cast here.
            BNNotifyCollectionReqArgs notice = (BNNotifyCollectionReqArgs) peer.awaitPush(90115);
            for (Buddy each : notice.getContactList().getBuddies()) {
                if (each.getUserId() == account.userId && nickname.equals(each.getNickName())) {
                    return each;
                }
            }
        }
    }

    @Test
    public void theNickNameAndTheMoodReachAFriend() throws Exception {
        UserInfoActivity info = profile();
        // The peer connects before any edit, so the notices the edits cause arrive after it is
        // listening; try-with-resources closes it at the end.
        try (PeerClient peer = new PeerClient(phone.server, friend, "654321")) {
            info.findViewById(R.id.textview_id_userinfo_nickname).performClick();
            EditUserNameActivity name = phone.openStarted(EditUserNameActivity.class);
            // Clearing the field first proves the title-bar button stays disabled for an empty
            // name.
            type(name, R.id.edittext_id_username, "");
            // An empty name can't be sent.
            assertFalse(titleBarButton(name).isEnabled());
            type(name, R.id.edittext_id_username, "小明");
            titleButton(name);
            // Waiting for the editor to finish means the save has been handed off before looking
            // for the notice.
            phone.await(name::isFinishing);
            // Only the arrival of a matching notice matters here, so the returned entry is
            // dropped.
            noticed(peer, me, "小明");
            phone.await(() -> "小明".equals(text(info.getWindow().getDecorView(), R.id.textview_id_userinfo_nickname)));

            info.findViewById(R.id.textview_userinfo_impresa).performClick();
            EditImpresaActivity mood = phone.openStarted(EditImpresaActivity.class);
            type(mood, R.id.edittext_id_impresa, "今天很开心");
            titleButton(mood);
            phone.await(mood::isFinishing);
            // The mood's notice is matched by the nickname set above, because each notice carries
            // the whole entry, so the new mood must arrive together with the new name.
            assertEquals("今天很开心", noticed(peer, me, "小明").getImpresa());
            phone.await(() -> "今天很开心".equals(text(info.getWindow().getDecorView(), R.id.textview_userinfo_impresa)));
        }
    }

    /** Picks the rows with the names, one list after the other, in the location screen. */
    private void pickLocation(SelectLocationActivity select, String... names) {
        for (String each : names) {
            // The list is looked up again on every round, so it is read after the previous click
            // has changed it.
            ListView list = (ListView) select.findViewById(R.id.listview_id_provincelist);
            // Pumping first lets the previous click's refill finish before the count and the items
            // are read.
            phone.pump();
            for (int i = 0; i < list.getCount(); i++) {
                // Each item is a String[] whose first element is the text the row shows.
                if (each.equals(((String[]) list.getItemAtPosition(i))[0])) {
                    // A fresh row view is built only to carry the click; position and id are both
                    // i.
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    break;
                }
            }
        }
        // This last pump lets the final click's work run, such as setting the screen's result.
        phone.pump();
    }

    @Test
    public void theProfileEditorSetsGenderBirthdayRegionAndPortrait() throws Exception {
        // The portrait is stored on the server before login, and the red check below proves the
        // first portrait has loaded, so the later green checks can only pass through the edit.
        Accounts.setPortrait(phone.server, me, png(Color.RED));
        UserInfoActivity info = profile();
        phone.await(() -> colour(info.findViewById(R.id.imageview_userinfo_portrait)) == Color.RED);
        info.findViewById(R.id.img_id_userinfor_edit).performClick();
        EditUserInfoActivity edit = phone.openStarted(EditUserInfoActivity.class);

        edit.findViewById(R.id.layout_id_gender).performClick();
        choose("女");
        edit.findViewById(R.id.layout_id_birthday).performClick();
        // Month 4 comes out as 05 in the birthday text checked below, so the month passed here
        // counts from 0.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), FetionDatePicker.class).updateDate(1990, 4, 20);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        edit.findViewById(R.id.layout_id_address).performClick();
        SelectLocationActivity select = phone.openStarted(SelectLocationActivity.class);
        pickLocation(select, "中国", "广东", "深圳");
        // Robolectric never delivers activity results by itself, so the picker's result is handed
        // to the editor by hand.
        returnResult(select, edit);

        edit.findViewById(R.id.iv_user_info_take_picture).performClick();
        // The dialog's camera row starts the camera for a result; takePhoto then plays the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.relativelayout_bycamere_id).performClick();
        takePhoto(edit, Color.GREEN);
        ShowPhotoImageActivity photo = phone.openStarted(ShowPhotoImageActivity.class);
        phone.await(() -> ((ImageView) photo.findViewById(R.id.showimage)).getDrawable() != null);
        titleButton(photo);
        phone.await(photo::isFinishing);
        // The editor started the photo screen for a result, so the confirmed picture goes back to
        // the editor.
        returnResult(photo, edit);
        // The editor shows the new portrait too.
        phone.await(() -> colour(edit.findViewById(R.id.imageview_userinfo_portrait)) == Color.GREEN);

        titleButton(edit);
        phone.await(edit::isFinishing);
        View shown = info.getWindow().getDecorView();
        // The birthday is awaited because the profile refreshes after the save; the assertions
        // that follow rely on that same refresh having already landed.
        phone.await(() -> "1990-05-20".equals(text(shown, R.id.textview_userinfo_birthday)));
        assertEquals("中国 广东 深圳", text(shown, R.id.textview_userinfo_province));
        assertEquals(R.drawable.icon_gender_woman,
                shadowOf(info.findViewById(R.id.textview_userinfo_gender).getBackground()).getCreatedFromResId());
        phone.await(() -> colour(info.findViewById(R.id.imageview_userinfo_portrait)) == Color.GREEN);
        // A profile screen built after the save must also show green, which shows the new portrait
        // was kept and not only held by the first screen.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        phone.await(() -> colour(again.findViewById(R.id.imageview_userinfo_portrait)) == Color.GREEN);

        try (PeerClient peer = new PeerClient(phone.server, friend, "654321")) {
            GetContactInfoV5Req asked = new GetContactInfoV5Req();
            asked.setUserId(me.userId);
            GetContactInfosV5ReqArgs ask = new GetContactInfosV5ReqArgs();
            ask.setContactList(Arrays.asList(asked));
            // One user id is asked for, so the only answer sits at index 0.
            GetContactInfoV5Rsp seen = ((GetContactInfosV5RspArgs) peer.request(20111, ask)).getContactList().get(0);
            // The server's own record: the gender picked in the dialog is expected as "2", the
            // birthday as the profile shows it, and the region as the value kept for the path
            // picked above.
            assertEquals(Arrays.asList("2", "1990-05-20", "CN.44.755."),
                    Arrays.asList(seen.getGender(), seen.getBirthDate(), seen.getUserRegion()));
            // portrait(me) gives the picture bytes the friend receives, so the new portrait has
            // reached the server as well.
            assertEquals(Color.GREEN, colour(peer.portrait(me)));
        }
    }
}
