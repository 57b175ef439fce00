/*
 * End-to-end chat tests under Robolectric, driving the app's screens against the fixture server
 * while a PeerClient logged in as a buddy sends and receives on the other side. Each test creates
 * accounts, logs in, opens a conversation from the contacts tab through chat, then acts on views.
 * It checks three things: what reached the peer, read with pushed or received; what the server
 * holds; and what the lists show, read with rows. Peers are opened in try-with-resources, so they
 * are closed before any steps that follow the block. The System property and speech result that
 * tests set are cleared in finally blocks.
 */
package cn.com.bellarex.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.com.bellarex.Gallery;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.AudioToTextDialogActivity;
import cn.com.bellarex.activity.BulkSMSConversationActivity;
import cn.com.bellarex.activity.BulkSMSListActivity;
import cn.com.bellarex.activity.ContactAndConversationListActivity;
import cn.com.bellarex.activity.ConversationActivity;
import cn.com.bellarex.activity.ImageActivity;
import cn.com.bellarex.activity.MapActivity;
import cn.com.bellarex.activity.MultiselectActivity;
import cn.com.bellarex.activity.SmsBibleActivity;
import cn.com.bellarex.activity.SmsBibleListActivity;
import cn.com.bellarex.logic.UserLogic;
import cn.com.bellarex.message.media.MediaMsg;
import cn.com.bellarex.protobuf.message.SendOfflineV5ReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMCreateConvReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMCreateConvRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendDataReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendFinishReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendImageNotifArgs;
import cn.com.bellarex.protobuf.receiver.BNMMSendImageNotifyReqArsg;
import cn.com.bellarex.protobuf.receiver.BNMMCreateConvReqArgs;
import cn.com.bellarex.protobuf.receiver.BNMMSendDataReqArgs;
import cn.com.bellarex.protobuf.receiver.BNMMSendFinishReqArgs;
import cn.com.bellarex.protobuf.receiver.BNReceiveOfflineV5ReqArgs;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.unite.activity.FastReplyActivity;
import cn.com.bellarex.view.FetionExpressionViewPager;
import com.baidu.location.LocationClient;
import com.iflytek.speech.SpeechRecognizer;

import replacement.Account;
import replacement.PeerClient;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenJobsTest extends ScreenJobs {

    /** Opens the chat with the contact from its row on the contacts tab. */
    private ConversationActivity chat(ListView contacts, String name) {
        // The click passes getHeaderViewsCount() as the position, which is the first item after
        // the list's headers, with id 0.
        View row = row(contacts, R.id.textview_contact_nickname, name);
        contacts.performItemClick(row, contacts.getHeaderViewsCount(), 0);
        return phone.openStarted(ConversationActivity.class);
    }

    private void send(ConversationActivity chat, String text) {
        type(chat, R.id.edittext_conversation_message, text);
        chat.findViewById(R.id.button_conversation_send).performClick();
        // Pumping runs the send before the caller reads what the peer was pushed.
        phone.pump();
    }

    private BNReceiveOfflineV5ReqArgs received(PeerClient peer) {
        // The peer's next push with code 90108 is cast to the offline message args; its
        // getContext() holds the message body.
        return (BNReceiveOfflineV5ReqArgs) pushed(peer, 90108);
    }

    private NotificationManager notifications() {
        return (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(int id) {
        // Tests pass a buddy's userId as the id, so this returns that buddy's notification, or
        // null when none is posted.
        return shadowOf(notifications()).getNotification(id);
    }

    @Test
    public void aChatWithABuddyBothWays() throws Exception {
        Account me = phone.server.createAccount("13800070001", "123456");
        Account ann = buddy(me, "13800070002", "Ann");
        ContactAndConversationListActivity main = login("13800070001", "123456");
        ConversationActivity chat = chat(contacts(main, "Ann"), "Ann");
        // The peer is closed at the end of the block, before the test reopens the conversation
        // from the recent list.
        try (PeerClient peer = new PeerClient(phone.server, ann, "123456")) {
            send(chat, "hello Ann");
            assertEquals("hello Ann", received(peer).getContext());
            // An emoticon from the panel the button beside the input opens goes into the text.
            chat.findViewById(R.id.imageview_conversation_default_ability).performClick();
            phone.pump();
            // The lookup first finds the expression pager anywhere in the window, then the first
            // GridView inside it.
            GridView faces = find(find(chat.getWindow().getDecorView(), FetionExpressionViewPager.class), GridView.class);
            View cell = faces.getAdapter().getView(0, null, faces);
            // The face shows its picture from the assets.
            assertTrue(((ImageView) cell.findViewById(R.id.imageview_smiley_image)).getDrawable() != null);
            faces.performItemClick(cell, 0, 0);
            // The input now holds the face's code, so the whole text, code plus " ok", goes out as
            // one message.
            send(chat, text(chat.getWindow().getDecorView(), R.id.edittext_conversation_message) + " ok");
            BNReceiveOfflineV5ReqArgs face = received(peer);
            assertEquals("text/html-fragment", face.getContentType());
            // The face arrives as an HTML fragment containing the code; the content is the
            // assertion message, so it is printed on failure.
            assertTrue(face.getContext(), face.getContext().contains(">/wx</"));
            // The input takes no more than the longest message (400 unless the server says otherwise).
            send(chat, "y".repeat(401));
            // 401 characters are typed, but only the first 400 arrive.
            assertEquals("y".repeat(400), received(peer).getContext());
            // What Ann writes while her chat is open is read there, with no notification.
            say(peer, me, "r0", "still there?");
            // Waiting for the new-message broadcast makes sure the app has handled the message
            // before the open chat's list is read.
            phone.awaitBroadcast("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
            ListView open = chat.findViewById(R.id.bulksms_conversationListView);
            phone.await(() -> rows(open, R.id.textview_msg_text).contains("still there?"));
            // With the chat on screen, no notification is posted for the buddy.
            assertNull(notification(ann.userId));
            // Leaving the chat makes the next message count as unread on the recent list.
            phone.back(chat);

            say(peer, me, "r1", "hi, me here");
            ListView list = recent(main);
            phone.await(() -> rows(list, R.id.textview_conversation_list_unread).equals(Arrays.asList("1")));
            assertEquals(Arrays.asList("Ann"), rows(list, R.id.textview_conversation_list_title));
            assertEquals(Arrays.asList("hi, me here"), rows(list, R.id.textview_conversation_list_content));
            // phone.await hands back the non-null notification it waited for.
            Notification shown = phone.await(() -> notification(ann.userId));
            assertEquals("hi, me here", shown.extras.getString(Notification.EXTRA_TEXT));
        }
        // After the peer is closed, opening the conversation from the recent list clears the
        // unread count and cancels the buddy's notification.
        ListView list = recent(main);
        list.performItemClick(row(list, R.id.textview_conversation_list_title, "Ann"), 0, 0);
        ListView messages = phone.openStarted(ConversationActivity.class).findViewById(R.id.bulksms_conversationListView);
        phone.await(() -> rows(messages, R.id.textview_msg_text).contains("hi, me here"));
        phone.await(() -> rows(list, R.id.textview_conversation_list_unread).isEmpty());
        assertNull(notification(ann.userId));
    }

    /** Each chat row that holds the text, with the pictures shown in place of its codes. */
    private static List<Drawable> pictures(ListView messages, String text) {
        // Every adapter position gets a fresh view, so rows outside the visible area are checked
        // too. Only rows whose whole text equals the given text contribute their ImageSpan
        // drawables.
        List<Drawable> pictures = new ArrayList<>();
        for (int i = 0; i < messages.getCount(); i++) {
            TextView shown = messages.getAdapter().getView(i, null, messages).findViewById(R.id.textview_msg_text);
            if (shown != null && text.equals(String.valueOf(shown.getText()))) {
                for (ImageSpan each : ((Spanned) shown.getText()).getSpans(0, text.length(), ImageSpan.class)) {
                    pictures.add(each.getDrawable());
                }
            }
        }
        return pictures;
    }

    @Test
    public void emotionsShowAsPicturesOnBothSides() throws Exception {
        Account me = phone.server.createAccount("13800070021", "123456");
        Account ann = buddy(me, "13800070022", "Ann");
        ContactAndConversationListActivity main = login("13800070021", "123456");
        // The animated faces come in the package that the app fetches 15 s after the login.
        phone.awaitBroadcastLater(UserLogic.FALG_NEW_DYNAMIC_EMOTION_DOWNLOAD_FINISH);
        ConversationActivity chat = chat(contacts(main, "Ann"), "Ann");
        ListView messages = chat.findViewById(R.id.bulksms_conversationListView);
        try (PeerClient peer = new PeerClient(phone.server, ann, "123456")) {
            chat.findViewById(R.id.imageview_conversation_default_ability).performClick();
            phone.pump();
            FetionExpressionViewPager panel = find(chat.getWindow().getDecorView(), FetionExpressionViewPager.class);
            // The ok face, the last of the first page, sent and answered with its code.
            GridView faces = find(panel, GridView.class);
            faces.performItemClick(faces.getAdapter().getView(7, null, faces), 7, 0);
            send(chat, text(chat.getWindow().getDecorView(), R.id.edittext_conversation_message));
            BNReceiveOfflineV5ReqArgs ok = received(peer);
            // The peer echoes the same content and type back under message id "r0".
            say(peer, me, "r0", ok.getContext(), ok.getContentType());
            // Two drawables are expected, the sent row and the echoed row each showing the code as
            // a picture.
            phone.await(() -> pictures(messages, "/OK").size() == 2);
            // The animated tab shows the package's faces; a tapped one goes out on its own.
            ViewGroup column = (ViewGroup) panel.getChildAt(0);
            ((ViewGroup) column.getChildAt(3)).getChildAt(1).performClick();
            phone.pump();
            GridView animated = find(column.getChildAt(1), GridView.class);
            View smile = animated.getAdapter().getView(0, null, animated);
            assertTrue(((ImageView) smile.findViewById(R.id.imageview_smiley_image)).getDrawable() != null);
            // An animated face is sent on the tap itself, with no press of the send button, so a
            // pump is enough before reading the peer.
            animated.performItemClick(smile, 0, 0);
            phone.pump();
            BNReceiveOfflineV5ReqArgs face = received(peer);
            assertTrue(face.getContext(), face.getContext().contains("ID=\"smile\">/微笑</"));
            // The peer echoes the animated face back, and the wait then expects the sent and the
            // echoed row to show it as a picture.
            say(peer, me, "r1", face.getContext(), face.getContentType());
            phone.await(() -> pictures(messages, "/微笑").size() == 2);
        }
    }

    /** Long-presses the row with the text and presses the button of the menu that pops up. */
    private void longPress(ListView list, String content, int button) {
        // The rows as the adapter has them now, not as the last frame drew them.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Only the children laid out now are searched. The adapter position is
        // firstVisiblePosition plus the child index.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (content.equals(text(child, R.id.textview_conversation_list_content))) {
                // The long-click listener is called directly with id 0. The menu it opens is the
                // latest popup window, and its button is then pressed.
                list.getOnItemLongClickListener().onItemLongClick(list, child, list.getFirstVisiblePosition() + i, 0);
                shadowOf(phone.app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
                phone.pump();
                return;
            }
        }
        // No visible row showed the text, so the test fails here.
        throw new AssertionError("no row " + content);
    }

    @Test
    public void recentConversationsArePinnedDeletedAndCleared() throws Exception {
        Account me = phone.server.createAccount("13800070011", "123456");
        List<Account> peers = Arrays.asList(buddy(me, "13800070012", "Bob"), buddy(me, "13800070013", "Cid"),
                buddy(me, "13800070014", "Dee"));
        ContactAndConversationListActivity main = login("13800070011", "123456");
        contacts(main, "Bob", "Cid", "Dee");
        // Each buddy sends one message with a distinct id and disconnects before the next buddy
        // connects.
        for (Account each : peers) {
            try (PeerClient peer = new PeerClient(phone.server, each, "123456")) {
                say(peer, me, "m" + each.userId, "from " + each.userId);
            }
        }
        String bob = "from " + peers.get(0).userId;
        String cid = "from " + peers.get(1).userId;
        String dee = "from " + peers.get(2).userId;
        ListView list = recent(main);
        // The three messages are compared as a set, since the list's order is not fixed until one
        // is pinned.
        phone.await(() -> new HashSet<>(rows(list, R.id.textview_conversation_list_content)).equals(Set.of(bob, cid, dee)));
        // Bob's, the oldest, goes to the top once pinned.
        longPress(list, bob, R.id.btn_converlist_item_top);
        phone.await(() -> rows(list, R.id.textview_conversation_list_content).get(0).equals(bob));
        // Deleting the middle conversation leaves the pinned one first and the remaining one after
        // it.
        longPress(list, cid, R.id.btn_converlist_item_delete);
        phone.await(() -> rows(list, R.id.textview_conversation_list_content).equals(Arrays.asList(bob, dee)));

        // A notification is checked to be showing first, so the zero count after clearing proves
        // that clearing cancels notifications.
        assertTrue(phone.await(() -> notifications().getActiveNotifications().length > 0));
        titleButton(main);
        // The title button opens a dialog whose clear item asks for confirmation, and the positive
        // button answers it.
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_conversation).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        phone.await(() -> rows(list, R.id.textview_conversation_list_content).isEmpty());
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void anSmsInSmsMode() throws Exception {
        Account me = phone.server.createAccount("13800070021", "123456");
        buddy(me, "13800070022", "Bea");
        ConversationActivity chat = chat(contacts(login("13800070021", "123456"), "Bea"), "Bea");
        // The mode toggle switches the chat to SMS, whose input is edittext_conversation_sms.
        chat.findViewById(R.id.textview_conversation_mode).performClick();
        // An empty SMS is not sent.
        chat.findViewById(R.id.button_conversation_send).performClick();
        type(chat, R.id.edittext_conversation_sms, "by sms");
        chat.findViewById(R.id.button_conversation_send).performClick();
        // The server's SMS for the buddy's number must carry the typed text.
        phone.await(() -> "by sms".equals(phone.server.smsTo("13800070022")));
        ListView messages = chat.findViewById(R.id.bulksms_conversationListView);
        phone.await(() -> rows(messages, R.id.textview_msg_text).equals(Arrays.asList("by sms")));
        View row = messages.getAdapter().getView(0, null, messages);
        // The row is marked with the SMS icon.
        assertEquals(View.VISIBLE, row.findViewById(R.id.message_sms_icon).getVisibility());
    }

    @Test
    public void voiceMessagesGoInPackagesAndOneFromThePeerPlays() throws Exception {
        Account me = phone.server.createAccount("13800070031", "123456");
        Account cai = buddy(me, "13800070032", "Cai");
        ConversationActivity chat = chat(contacts(login("13800070031", "123456"), "Cai"), "Cai");
        // Ability 3 makes the record button used below available.
        useAbility(chat, 3);
        ListView messages = chat.findViewById(R.id.bulksms_conversationListView);
        byte[] sound = new byte[2000];
        // The peer's sound is 2000 bytes, all of value 9, so the file written from it can be
        // recognised exactly.
        Arrays.fill(sound, (byte) 9);
        try (PeerClient peer = new PeerClient(phone.server, cai, "123456")) {
            // A press too short to record a second is dropped.
            View button = chat.findViewById(R.id.button_conversation_record);
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            // Down and up share event time 0, a press of no length.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            phone.await(() -> chat.getString(R.string.activity_conversation_record_audio_too_short).equals(toast()));

            // 2.5 s of sound: two full packages of 50 frames and a last one of 25.
            talk(chat, 320 * 125);
            BNMMCreateConvReqArgs created = (BNMMCreateConvReqArgs) pushed(peer, 90102);
            int bytes = 0;
            // The loop expects three successive data pushes numbered 1, 2 and 3 in order.
            for (int i = 1; i <= 3; i++) {
                BNMMSendDataReqArgs data = (BNMMSendDataReqArgs) pushed(peer, 90112);
                assertEquals(i, data.getPackageNumber());
                bytes += Base64.getDecoder().decode(data.getData()).length;
            }
            // The decoded parts must add up to 125 times 32 = 4000 bytes.
            assertEquals(125 * 32, bytes);
            BNMMSendFinishReqArgs finished = (BNMMSendFinishReqArgs) pushed(peer, 90111);
            assertEquals(created.getConvId(), finished.getConvId());
            // The finish push names the same conversation as the create push and reports three
            // packages.
            assertEquals(3, finished.getPackageCount());

            sendVoice(peer, me, sound);
            // Two rows are expected: the recording sent and the voice message from the peer.
            phone.await(() -> messages.getCount() == 2);
        }
        // A one-element array lets the lambda hand out the player it captures.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        // Every player reports a 3000 ms duration and no preparation delay, so playback can start
        // at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Row 1 is the peer's message, and a click on its content starts playback.
        messages.getAdapter().getView(1, null, messages).findViewById(R.id.linearlayout_msg_content).performClick();
        phone.await(() -> player[0] != null && shadowOf(player[0]).isReallyPlaying());
        // What plays is the .amr file the app wrote: the header, then the packages.
        ByteArrayOutputStream amr = new ByteArrayOutputStream();
        amr.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        amr.write(sound);
        File written = null;
        for (File each : Config.getPublicDir(Config.messageAudioDir).listFiles()) {
            // The loop keeps the last file in the audio directory whose bytes equal the AMR header
            // followed by the peer's sound.
            written = Arrays.equals(amr.toByteArray(), Files.readAllBytes(each.toPath())) ? each : written;
        }
        // The player's data source must be that file's path.
        assertEquals(DataSource.toDataSource(written.getPath()), shadowOf(player[0]).getDataSource());
    }

    /** The peer sends the account a voice message in two packages. */
    private static void sendVoice(PeerClient peer, Account to, byte[] sound) throws Exception {
        MMCreateConvReqArgs create = new MMCreateConvReqArgs();
        create.setToUserId(List.of(to.userId));
        create.setAudioType("amr");
        create.setBitRate((short) 12200);
        // The create request's response carries the conversation id that every later request of
        // this message uses.
        String convId = ((MMCreateConvRspArgs) peer.request(50101, create)).getConvId();
        for (int i = 0; i < 2; i++) {
            MMSendDataReqArgs data = new MMSendDataReqArgs();
            data.setConvId(convId);
            data.setPkgIdx(i + 1);
            // The parts are 1600 bytes each: 0 to 1600, then 1600 to 2000, so 400 bytes. Math.min
            // stops the last slice at the array's end; without it, copyOfRange would pad that part
            // with zero bytes up to 1600.
            byte[] part = Arrays.copyOfRange(sound, i * 1600, Math.min(sound.length, i * 1600 + 1600));
            data.setContent(Base64.getEncoder().encode(part));
            peer.request(50104, data);
        }
        MMSendFinishReqArgs finish = new MMSendFinishReqArgs();
        finish.setConvId(convId);
        finish.setPkgCount(2);
        finish.setTimeLength((short) 2);
        // The finish request tells the peer's side the message has two packages and a time length
        // of 2.
        peer.request(50105, finish);
    }

    @Test
    public void picturesPickedOrTakenReachThePeerAndOneReceivedIsViewed() throws Exception {
        Gallery gallery = Gallery.install();
        // External storage is marked as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Account me = phone.server.createAccount("13800070041", "123456");
        Account dan = buddy(me, "13800070042", "Dan");
        ConversationActivity chat = chat(contacts(login("13800070041", "123456"), "Dan"), "Dan");
        File photo = picture(new File(phone.app.getFilesDir(), "photo.png"), 110);
        File notes = new File(phone.app.getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
        try (PeerClient peer = new PeerClient(phone.server, dan, "123456")) {
            // What the gallery gives that is no JPEG or PNG is refused.
            useAbility(chat, 1);
            // The picker's result is delivered by hand, and it points at a gallery entry for a
            // text file.
            shadowOf(chat).receiveResult(startedForResult(chat, Intent.ACTION_GET_CONTENT), Activity.RESULT_OK,
                    new Intent().setData(gallery.add(notes)));
            assertEquals(chat.getString(R.string.toast_conversation_send_picture_format), toast());

            sendPicture(chat, gallery.add(photo));
            BNReceiveOfflineV5ReqArgs message = received(peer);
            BNMMSendImageNotifyReqArsg notice = (BNMMSendImageNotifyReqArsg) pushed(peer, 90103);
            // The file downloaded from the notice's URI must be byte for byte the picked photo.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), peer.download(notice.getDownloadUri()));

            // The camera writes its photo where the app asks.
            useAbility(chat, 2);
            Intent take = startedForResult(chat, MediaStore.ACTION_IMAGE_CAPTURE);
            // The photo is written at the path the capture intent asked for before RESULT_OK is
            // delivered. The 300 given here is the width the viewer is later awaited to show.
            File taken = picture(new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300);
            shadowOf(chat).receiveResult(take, Activity.RESULT_OK, null);
            // The taken photo must be confirmed in ImageActivity before it is sent.
            confirm(phone.openStarted(ImageActivity.class), chat);
            message = received(peer);
            notice = (BNMMSendImageNotifyReqArsg) pushed(peer, 90103);
            assertArrayEquals(Files.readAllBytes(taken.toPath()), peer.download(notice.getDownloadUri()));

            // The peer passes the photo back; a tap on it fetches it and shows it.
            SendOfflineV5ReqArgs back = new SendOfflineV5ReqArgs();
            back.setUserId(me.userId);
            back.setContent(message.getContext());
            back.setContentType(message.getContentType());
            back.setMessageId("back");
            MMSendImageNotifArgs info = new MMSendImageNotifArgs();
            info.setFileName(notice.getFileName());
            info.setFileSize(notice.getFileSize());
            info.setFileType(notice.getFileType());
            info.setFileUri(notice.getDownloadUri());
            info.setPreviewImage(notice.getImgData());
            back.setImageInfo(info);
            peer.request(30101, back);
        }
        ListView messages = chat.findViewById(R.id.bulksms_conversationListView);
        // Three rows are expected: two pictures sent and one received.
        phone.await(() -> messages.getCount() == 3);
        for (int i = 0; i < 3; i++) {
            View row = messages.getAdapter().getView(i, null, messages);
            // Only the received row shows the sender's photo frame, so only its content is
            // clicked.
            if (row.findViewById(R.id.framelayout_receive_user_photo).getVisibility() == View.VISIBLE) {
                row.findViewById(R.id.linearlayout_msg_content).performClick();
            }
        }
        ImageActivity viewer = phone.openStarted(ImageActivity.class);
        ImageView shown = viewer.findViewById(R.id.image);
        // The wait ends once the viewer shows a bitmap 300 wide, the taken photo.
        phone.await(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 300);
        // Two fingers that close to half their spread show the picture at half its size.
        shown.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 50));
        // The action carries pointer index 1 in its index bits. The two fingers at x 50 and 250
        // are 200 apart.
        shown.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 250));
        // The second finger moves to 150, so the spread drops from 200 to 100 and the expected
        // scale is 100 / 200 = 0.5.
        shown.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 50, 150));
        float[] matrix = new float[9];
        shown.getImageMatrix().getValues(matrix);
        assertEquals(0.5f, matrix[Matrix.MSCALE_X], 0.001f);
    }

    /** A touch with a finger at each x, all at y 100. */
    private static MotionEvent fingers(int action, float... xs) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = 100;
        }
        // Each pointer's id equals its index. The event is built with pointer count xs.length,
        // precision 1 on both axes, and zero for the remaining fields.
        return MotionEvent.obtain(0, 0, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void whereIAmGoesAsALocationCard() throws Exception {
        // The fix given to LocationClient is a latitude, a longitude and a place name, separated
        // by commas.
        System.setProperty(LocationClient.FIX_PROPERTY, "39.908700,116.397500,北京市");
        Account me = phone.server.createAccount("13800070051", "123456");
        Account eve = buddy(me, "13800070052", "Eve");
        ConversationActivity chat = chat(contacts(login("13800070051", "123456"), "Eve"), "Eve");
        try (PeerClient peer = new PeerClient(phone.server, eve, "123456")) {
            useAbility(chat, 4);
            MapActivity map = phone.openStarted(MapActivity.class);
            assertEquals(map.getString(R.string.activity_map_title), title(map));
            TextView address = map.findViewById(R.id.textview_map_pop);
            // The popup shows the coordinates with six decimals, separated by a comma and a space.
            phone.await(() -> "39.908700, 116.397500".equals(address.getText().toString()));
            titleButton(map);
            // The title button confirms the place, and its result is delivered to the chat.
            returnResult(map, chat);
            phone.pump();
            BNReceiveOfflineV5ReqArgs card = received(peer);
            assertEquals("text/object", card.getContentType());
            // The card arrives as "text/object" content that MediaMsg.parseMsg reads back; its
            // type and description are checked against the fix.
            MediaMsg place = MediaMsg.parseMsg(card.getContext());
            assertEquals(8, place.type);
            assertEquals("39.908700, 116.397500", place.description);
        } finally {
            System.clearProperty(LocationClient.FIX_PROPERTY);
        }
        ListView messages = chat.findViewById(R.id.bulksms_conversationListView);
        // The chat shows the card's address in its row.
        phone.await(() -> rows(messages, R.id.textview_location_address).equals(Arrays.asList("39.908700, 116.397500")));
    }

    @Test
    public void aFastReplyFromTheNotification() throws Exception {
        Account me = phone.server.createAccount("13800070061", "123456");
        Account fay = buddy(me, "13800070062", "Fay");
        contacts(login("13800070061", "123456"), "Fay");
        try (PeerClient peer = new PeerClient(phone.server, fay, "123456")) {
            say(peer, me, "f1", "are you there?");
            // Sending the notification's content intent opens the fast-reply screen for the
            // message.
            phone.await(() -> notification(fay.userId)).contentIntent.send();
            FastReplyActivity fast = phone.openStarted(FastReplyActivity.class);
            ListView messages = fast.findViewById(R.id.bulksms_conversationListView);
            phone.await(() -> "Fay".equals(text(fast.getWindow().getDecorView(), R.id.textview_fast_reply_name))
                    && rows(messages, R.id.textview_msg_text).equals(Arrays.asList("are you there?")));
            // Blanks are not sent.
            type(fast, R.id.edittext_conversation_message, "  ");
            // The received message checked below is the first one the peer gets, so it shows the
            // blank input was not sent.
            fast.findViewById(R.id.button_conversation_send).performClick();
            type(fast, R.id.edittext_conversation_message, "on my way");
            fast.findViewById(R.id.button_conversation_send).performClick();
            phone.pump();
            assertEquals("on my way", received(peer).getContext());
            phone.await(() -> rows(messages, R.id.textview_msg_text).equals(Arrays.asList("are you there?", "on my way")));
            // The name leads to the whole conversation.
            fast.findViewById(R.id.textview_fast_reply_name).performClick();
            // A tap on the name closes the fast reply and opens the full conversation titled with
            // the buddy's name.
            assertTrue(fast.isFinishing());
            ConversationActivity chat = phone.openStarted(ConversationActivity.class);
            assertEquals("Fay", chat.getTitle().toString());
        }
    }

    @Test
    public void aBulkSmsToSeveralContacts() throws Exception {
        Account me = phone.server.createAccount("13800070071", "123456");
        buddy(me, "13800070072", "Gus");
        buddy(me, "13800070073", "Hal");
        buddy(me, "13800070074", "Ivy");
        ContactAndConversationListActivity main = login("13800070071", "123456");
        contacts(main, "Gus", "Hal", "Ivy");
        // The header's message item opens the list of bulk SMS sent.
        main.findViewById(R.id.item_header_view_message).performClick();
        BulkSMSListActivity sent = phone.openStarted(BulkSMSListActivity.class);
        assertEquals(sent.getString(R.string.activity_bulksms_dialog_titile), title(sent));
        // The compose button shows in the title bar, as large as its back button.
        View back = sent.findViewById(R.id.imageview_left);
        assertTrue(titleBarButton(sent).getWidth() >= back.getWidth() && titleBarButton(sent).getHeight() >= back.getHeight());
        titleButton(sent);
        BulkSMSConversationActivity compose = phone.openStarted(BulkSMSConversationActivity.class);
        // The user taps the input (Robolectric's window keeps no focus of its own).
        shadowOf(compose).setCurrentFocus(compose.findViewById(R.id.edittext_conversation_sms));
        type(compose, R.id.edittext_conversation_sms, "party at 8");
        // Nobody to send to yet.
        compose.findViewById(R.id.button_conversation_send).performClick();
        // Sending with text but no recipients only shows a toast.
        assertEquals(compose.getString(R.string.toast_please_chose_friends), toast());

        compose.findViewById(R.id.add_recipient).performClick();
        MultiselectActivity picker = phone.openStarted(MultiselectActivity.class);
        // Only two of the three contacts are picked.
        pick(picker, "Gus", "Ivy");
        picker.findViewById(R.id.button_multiselect_done).performClick();
        returnResult(picker, compose);
        compose.findViewById(R.id.button_conversation_send).performClick();
        // Sending closes the compose screen.
        assertTrue(compose.isFinishing());
        phone.await(() -> "party at 8".equals(phone.server.smsTo("13800070072"))
                && "party at 8".equals(phone.server.smsTo("13800070074")));
        // The contact not picked gets no SMS.
        assertNull(phone.server.smsTo("13800070073"));
        ListView list = sent.findViewById(R.id.multiSmsListView);
        phone.await(() -> rows(list, R.id.textview_multisms_content).equals(Arrays.asList("party at 8")));

        // A bulk SMS that failed goes out again from its menu.
        ContentValues failed = new ContentValues();
        failed.put("send_status", 3);
        // A null selection updates every bulk SMS row to status 3, and the pump lets the list
        // catch up.
        phone.app.getContentResolver().update(ProviderUris.bulkSmsMessageUri, failed, null, null);
        phone.pump();
        // The long-click listener is called directly for the first row with its adapter id, and
        // its menu offers the resend entry.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        choose("重发");
        // The status column, read through the provider, must return to "1" after the resend.
        phone.await(() -> "1".equals(phone.column(ProviderUris.bulkSmsMessageUri, "send_status", null)));
    }

    @Test
    public void anSmsTemplateFromTheServerKeptAsAFavouriteGoesIntoTheInput() throws Exception {
        Account me = phone.server.createAccount("13800070081", "123456");
        buddy(me, "13800070082", "Jon");
        ConversationActivity chat = chat(contacts(login("13800070081", "123456"), "Jon"), "Jon");
        // An earlier visit kept the first category; the server has added the second since.
        ContentValues earlier = new ContentValues();
        earlier.put("tab_id", 1);
        earlier.put("name", "节日祝福");
        earlier.put("msgcount", 3);
        // A category row is stored locally before the screen opens, with tab_id 1 and a message
        // count of 3.
        phone.app.getContentResolver().insert(ProviderUris.smsbibleTabUri, earlier);
        chat.findViewById(R.id.textview_conversation_mode).performClick();
        // Ability 7 opens the SMS template categories once the chat is in SMS mode.
        useAbility(chat, 7);
        SmsBibleActivity categories = phone.openStarted(SmsBibleActivity.class);
        ListView tabs = categories.findViewById(R.id.listview_smsbible);
        // The list shows the stored category and the one the server added, in that order.
        phone.await(() -> rows(tabs, R.id.textview_smsbible_name).equals(Arrays.asList("节日祝福", "生日祝福")));
        // Position 1 passes over the item at position 0, which is clicked later to open the
        // favourites.
        tabs.performItemClick(row(tabs, R.id.textview_smsbible_name, "节日祝福"), 1, 0);
        SmsBibleListActivity festival = phone.openStarted(SmsBibleListActivity.class);
        ListView page = festival.findViewById(R.id.listview_smsbiblelist);
        phone.await(() -> rows(page, R.id.textview_smsbible_content)
                .equals(Arrays.asList("节日快乐！", "假期愉快，好好休息。", "新年好，万事如意！")));
        // The store icon keeps this template as a favourite.
        row(page, R.id.textview_smsbible_content, "新年好，万事如意！").findViewById(R.id.imageview_smsbible_store)
                .performClick();
        festival.onBackPressed();

        tabs.performItemClick(tabs.getChildAt(0), 0, 0);
        SmsBibleListActivity favourites = phone.openStarted(SmsBibleListActivity.class);
        ListView kept = favourites.findViewById(R.id.listview_smsbiblelist);
        phone.await(() -> rows(kept, R.id.textview_smsbible_content).equals(Arrays.asList("新年好，万事如意！")));
        kept.performItemClick(row(kept, R.id.textview_smsbible_content, "新年好，万事如意！"), 0, 0);
        // The picked template's result goes back through the categories screen to the chat.
        returnResult(favourites, categories);
        returnResult(categories, chat);
        // The picked template fills the SMS input.
        assertEquals("新年好，万事如意！", text(chat.getWindow().getDecorView(), R.id.edittext_conversation_sms));
    }

    /** The user speaks to the speech dialog the screen opened and taps it when done; its text goes back. */
    private void speak(Activity screen, String words) {
        // The recognizer is given the words it will return; null stands for nothing heard.
        SpeechRecognizer.setResultText(words);
        AudioToTextDialogActivity dialog = phone.openStarted(AudioToTextDialogActivity.class);
        dialog.findViewById(R.id.layout_audio_to_text).performClick();
        // The dialog finishes once it has the text, and its result is then delivered back to the
        // screen that opened it.
        phone.await(dialog::isFinishing);
        returnResult(dialog, screen);
        phone.pump();
    }

    @Test
    public void speechGoesIntoTheChatInputAndTheContactSearch() throws Exception {
        Account me = phone.server.createAccount("13800070091", "123456");
        buddy(me, "13800070092", "李四");
        buddy(me, "13800070093", "王五");
        ContactAndConversationListActivity main = login("13800070091", "123456");
        ListView list = contacts(main, "李四", "王五");
        try {
            main.findViewById(R.id.imageview_audio_search).performClick();
            speak(main, "王五。");
            // The recognised "王五。" arrives in the search box without its trailing full stop, and
            // the contacts are filtered to that one name.
            phone.await(() -> "王五".equals(text(main.getWindow().getDecorView(), R.id.edittext_search))
                    && rows(list, R.id.textview_contact_nickname).equals(Arrays.asList("王五")));

            ConversationActivity chat = chat(list, "王五");
            // Nothing heard, nothing put in.
            useAbility(chat, 5);
            speak(chat, null);
            // With nothing heard, the chat input stays empty.
            assertEquals("", text(chat.getWindow().getDecorView(), R.id.edittext_conversation_message));
            useAbility(chat, 5);
            speak(chat, "明天见！");
            // "明天见！" goes into the input without its trailing exclamation mark.
            assertEquals("明天见", text(chat.getWindow().getDecorView(), R.id.edittext_conversation_message));
        } finally {
            // The result text is reset even when an assertion fails, so later tests do not get
            // these words.
            SpeechRecognizer.setResultText(null);
        }
    }
}
