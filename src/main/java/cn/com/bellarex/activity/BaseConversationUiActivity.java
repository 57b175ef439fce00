/*
 * Wires the message list, the inputs and the ability panel of a conversation, and leaves the
 * actual sends to subclass hooks. Data arrives through the async query handler: token 0 replaces
 * the name cursor and sets the title, and token 1 asks the subclass for its cursor adapter and
 * then scrolls to the end. The feature chosen before onCreate fixes the layout and the allowed
 * input modes, and onPostCreate enters the first mode after subclasses have loaded their data. The
 * static screen type and the app's current target are shared state: they are set on resume and
 * cleared or overwritten when another screen comes forward.
 */
package cn.com.bellarex.activity;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.R;
import cn.com.bellarex.adapter.BaseConversationAdapter;
import cn.com.bellarex.adapter.FetionOpenApiViewPagerAdapter;
import cn.com.bellarex.dialog.AlertDialogF;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.image.SpeechRecognizerHelper;
import cn.com.bellarex.launcher.CounterReceiver;
import cn.com.bellarex.message.media.MediaMsg;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.AudioPlayer;
import cn.com.bellarex.util.PreferenceHelper;
import cn.com.bellarex.util.audio.AmrRecorder;
import cn.com.bellarex.view.FetionConversationTitleRightContextView;
import cn.com.bellarex.view.FetionExpressionViewPager;
import cn.com.bellarex.view.FetionOpenApiViewPager;
import cn.com.bellarex.view.PullDownRefreshListView;
import cn.com.bellarex.view.VolumeMicrophone;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The screen of one conversation, shared by the 1:1 chat, the discussion group, the private group,
 * the bulk SMS and the fast reply screens. It shows the messages of the target, the text input (or
 * the SMS input, or the hold-to-talk button) and the "more" panel with the abilities of the screen,
 * and hands each send to the subclass.
 * <p>
 * Before super.onCreate a subclass asks for its feature (requestFetionFeature): 7 text and SMS,
 * 5 text only, 2 SMS only, 4 the fast-reply popup; mTypeOfActivity names the screen for the
 * adapters and the screens it opens (1 bulk SMS, 2 chat, 3 discussion group, 4 private group,
 * 5 fast reply while it sets up).
 */
public class BaseConversationUiActivity extends BaseActivity implements View.OnClickListener,
		AmrRecorder.AmrRecorderListener {

	private static final String TAG = "BaseConversationUiActivity";

	/**
	 * Static, so every conversation screen in the process shares it; each instance saves its own
	 * value in onPostCreate and puts it back in onResume, so the screen in front wins.
	 */
	public static int mTypeOfActivity;

	protected static final int FEATURE_BULK_SMS = 2;
	protected static final int FEATURE_FAST_REPLY = 4;
	protected static final int FEATURE_TEXT = 5;
	protected static final int FEATURE_TEXT_AND_SMS = 7;

	protected static final int INPUT_MODE_TEXT = 0;
	protected static final int INPUT_MODE_SMS = 1;

	/**
	 * onActivityResult maps each of these codes back to the panel adapter, to a send or to an
	 * insert, and ignores any code it does not know.
	 */
	private static final int REQUEST_GALLERY = 100;
	private static final int REQUEST_CAMERA = 101;
	private static final int REQUEST_EDIT_IMAGE = 102;
	private static final int REQUEST_LOCATION = 103;
	private static final int REQUEST_VOICE_TO_TEXT = 104;
	private static final int REQUEST_SMS_BIBLE = 105;

	/**
	 * Extra that names the conversation target; onCreate reads it unless a subclass set mTarget
	 * first, and resends carry it back.
	 */
	private static final String EXTRA_TARGET = "cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET";

	protected String mTarget;
	/**
	 * Queries started through it report back by token: 0 for the name, 1 for the messages.
	 */
	protected AsyncQueryHandler mQueryHandler;
	/**
	 * Owned here: the token 0 result replaces and closes it, and onDestroy closes the last one.
	 */
	protected Cursor mNameCursor;
	protected PullDownRefreshListView mConversationListView;
	protected View.OnClickListener mMessageBodyClickListener;
	protected EditText mMessageContentEditText;
	protected EditText mSmsContentEditText;
	protected Cursor mCursorSMS;
	/**
	 * Recorders keyed by record id, which is the start time in milliseconds as text. The map is
	 * concurrent because recorder callbacks may run off the main thread. Cancelled recordings are
	 * removed; stopped ones are not removed here.
	 */
	protected Map<String, AmrRecorder> mAudioRecordThreadMap = new ConcurrentHashMap<String, AmrRecorder>();
	protected TextView mRecordAudioHint;
	protected LinearLayout mRootLinearLayout;

	/** The fast-reply popup: the peer's portrait and name, and its text input. */
	protected ImageView userIcon;
	protected TextView talkFriendName;
	protected EditText contentText;

	/**
	 * Stays at text-only unless a subclass asks for another feature before super.onCreate.
	 */
	private int mFeature = FEATURE_TEXT;
	private int mInputMode = INPUT_MODE_TEXT;
	/**
	 * The mode asked for by the intent (always SMS for bulk SMS); it is applied only in
	 * onPostCreate.
	 */
	private int mFirstInputMode;
	/**
	 * This instance's own copy of the static screen type.
	 */
	private int mScreenType;
	private String mSid;
	/**
	 * Main-thread handler for delayed scrolls; onDestroy clears its queue so no scroll runs after
	 * the views are gone.
	 */
	private final Handler mHandler = new Handler();

	private View mOpenApiPanel;
	private FetionOpenApiViewPager mOpenApiViewPager;
	private FetionOpenApiViewPagerAdapter mOpenApiAdapter;
	private TextView mModeButton;
	private ImageView mDefaultAbilityButton;
	private View mRecordButton;
	private View mRecordLayout;
	private VolumeMicrophone mRecordVolume;
	/**
	 * True while the hold-to-talk button takes the place of the text field.
	 */
	private boolean mRecordMode;
	/**
	 * Non-null exactly while a recording runs; stop and cancel clear it before touching the
	 * recorder, so a second stop finds null and does nothing.
	 */
	private AmrRecorder mRecorder;
	/**
	 * The ability on the button beside the input; it is read from preferences on each resume and
	 * changed by an icon swap in the panel.
	 */
	private int mDefaultAbility;
	private AudioPlayer mAudioPlayer;

	/** Asks for the screen's feature; called before super.onCreate. */
	protected void requestFetionFeature(int feature) {
		// Set after onCreate, the value would change the mode checks but not the layout, which
		// onCreate has already chosen.
		mFeature = feature;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fast-reply popup runs without a title bar, and this is asked for ahead of the base
		// onCreate.
		if (mFeature == FEATURE_FAST_REPLY) {
			requestWindowNoTitle(true);
		}
		super.onCreate(savedInstanceState);
		// A subclass may set mTarget before calling super; the intent extra fills it only when the
		// subclass did not.
		if (mTarget == null) {
			mTarget = getIntent().getStringExtra(EXTRA_TARGET);
		}
		mSid = getIntent().getStringExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID");
		// The layout depends on the feature, so the feature must be settled by this point.
		setContentView(mFeature == FEATURE_FAST_REPLY ? R.layout.activity_fast_reply
				: R.layout.activity_base_conversation);

		mRootLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_conversation_root);
		mConversationListView = (PullDownRefreshListView) findViewById(R.id.bulksms_conversationListView);
		mMessageContentEditText = (EditText) findViewById(R.id.edittext_conversation_message);
		findViewById(R.id.button_conversation_send).setOnClickListener(this);
		// The popup layout has only the text input, so on the popup the mode, record, SMS and
		// panel fields all stay null.
		if (mFeature == FEATURE_FAST_REPLY) {
			userIcon = (ImageView) findViewById(R.id.imageview_fast_reply_icon);
			talkFriendName = (TextView) findViewById(R.id.textview_fast_reply_name);
			contentText = mMessageContentEditText;
		} else {
			mSmsContentEditText = (EditText) findViewById(R.id.edittext_conversation_sms);
			mRecordAudioHint = (TextView) findViewById(R.id.textview_record_audio_hint);
			mRecordLayout = findViewById(R.id.layout_record_audio);
			mRecordVolume = (VolumeMicrophone) findViewById(R.id.volume_record_audio);
			mRecordButton = findViewById(R.id.button_conversation_record);
			// A touch listener rather than a click listener drives recording, so that press, slide
			// and release can each act.
			mRecordButton.setOnTouchListener(new RecordTouchListener());
			mModeButton = (TextView) findViewById(R.id.textview_conversation_mode);
			mModeButton.setOnClickListener(this);
			// The mode button shows only on screens that allow both inputs.
			mModeButton.setVisibility(mFeature == FEATURE_TEXT_AND_SMS ? View.VISIBLE : View.GONE);
			mDefaultAbilityButton = (ImageView) findViewById(R.id.imageview_conversation_default_ability);
			mDefaultAbilityButton.setOnClickListener(this);
			findViewById(R.id.imageview_conversation_more).setOnClickListener(this);
			// A tap on either input closes the panel through onClick.
			mMessageContentEditText.setOnClickListener(this);
			mSmsContentEditText.setOnClickListener(this);
			initOpenApiPanel();
		}

		mQueryHandler = new ConversationQueryHandler();
		mMessageBodyClickListener = new MessageBodyClickListener();
		mAudioPlayer = new AudioPlayer();

		// If building the title view fails, the failure is logged and the screen goes on without
		// it.
		try {
			FetionConversationTitleRightContextView titleRight = onCreateFetionTitleRightContextView();
			if (titleRight != null) {
				requestWindowTitle(false, titleRight);
			}
		} catch (Exception e) {
			if (DebugLog.enabled) {
				DebugLog.error(TAG, "title menu: " + e.getMessage());
			}
		}

		// Text shared into the screen is placed in the input with the cursor at its end; nothing
		// is sent.
		String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		if (!TextUtils.isEmpty(text)) {
			mMessageContentEditText.setText(text);
			mMessageContentEditText.setSelection(text.length());
		}
		// Bulk SMS always starts in SMS mode; other screens take the mode from the intent, and
		// text when the extra is absent.
		mFirstInputMode = mFeature == FEATURE_BULK_SMS ? INPUT_MODE_SMS : getIntent().getIntExtra(
				SmsBibleListActivity.ACTIVITY_INPUT_MODE, INPUT_MODE_TEXT);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The subclass has named its screen by now; a screen coming back to the front names
		// itself again for the adapters and the screens it opens.
		mScreenType = mTypeOfActivity;
		// The popup has no title bar; its name goes into its own field when the name query
		// returns.
		if (mFeature != FEATURE_FAST_REPLY) {
			setTitle(getConversationTitle());
		}
		// The SMS checks of the subclasses read what they load in their own onCreate, so the
		// first mode is entered once that has run.
		onInputModeSwitch(mFirstInputMode == INPUT_MODE_SMS && canSwitchToInputMode(INPUT_MODE_SMS)
				? INPUT_MODE_SMS : INPUT_MODE_TEXT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTypeOfActivity = mScreenType;
		// Falls back to the emoticon ability when the preference is unset, and is read on every
		// resume so a change made on another screen shows here.
		mDefaultAbility = new PreferenceHelper(this, "OpenApiIcon").getInt("default", FetionOpenApiViewPager.EXPRESS);
		updateDefaultAbilityButton();
		// While shown, the target's new messages are read at once and raise no notification.
		mApp.setCurrentTarget(mTarget);
		// Marking read both here and in onPause covers messages that came in while the screen was
		// away and while it was shown.
		markRead();
	}

	/** The messages of the target on the screen are read: its unread count drops to 0. */
	private void markRead() {
		if (mTarget != null) {
			ContentValues values = new ContentValues(1);
			values.put("unread_count", 0);
			// update returns the number of rows it matched; when no row for the target exists, the
			// notifications are left alone.
			if (getContentResolver().update(ProviderUris.recentConversationUri, values, "target=?",
					new String[] { mTarget }) > 0) {
				mApp.updateNotifications(false, 0);
			}
		}
	}

	@Override
	protected void onPause() {
		// A recording still running when the screen leaves is dropped, not sent.
		if (mRecorder != null) {
			cancelRecording();
		}
		mAudioPlayer.stop();
		ListAdapter adapter = mConversationListView.getAdapter();
		if (adapter instanceof BaseConversationAdapter) {
			((BaseConversationAdapter) adapter).pauseDelUpdateRecentConversation();
		}
		// Once the current target is cleared, later messages for it count as unread again.
		markRead();
		mApp.setCurrentTarget(null);
		// Sent on every pause, whether or not a count changed.
		sendBroadcast(new Intent(CounterReceiver.ACTION_UPDATE_COUNTER));
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops pending delayed scrolls so that none of them touches the list after destruction.
		mHandler.removeCallbacksAndMessages(null);
		mAudioPlayer.release();
		if (mNameCursor != null) {
			mNameCursor.close();
			mNameCursor = null;
		}
		ListAdapter adapter = mConversationListView.getAdapter();
		// The adapter's cursor is closed here, because the adapter goes away with the screen.
		if (adapter instanceof CursorAdapter && ((CursorAdapter) adapter).getCursor() != null) {
			((CursorAdapter) adapter).getCursor().close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves edit mode and closes the panel, and the key is consumed; only a later
		// back reaches the code below.
		if (keyCode == KeyEvent.KEYCODE_BACK && isPanelShown()) {
			exitMode();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& "ConversatioList".equals(getIntent().getStringExtra("BackActivityKey"))) {
			// Opened from a notification: back leads to the conversation list.
			Intent intent = new Intent(this, ContactAndConversationListActivity.class);
			intent.putExtra("tab", 0);
			startActivity(intent);
		}
		// After the list has been started, the key is still passed on to the base handling.
		return super.onKeyDown(keyCode, event);
	}

	/** The title of the conversation; the subclasses read it from their name cursor. */
	public String getConversationTitle() {
		// Empty in the base, so the title stays blank unless a subclass overrides this.
		return "";
	}

	public String getTarget() {
		return mTarget;
	}

	/** The action the screen's messages are sent (and sent again) with. */
	protected String getSendMessageAction() {
		// A null action makes resendMessage do nothing.
		return null;
	}

	/** The adapter for the messages of the target; the cursor is what query token 1 found. */
	protected CursorAdapter getConversationAdapter(Cursor cursor) {
		// Returning null makes the query handler close the cursor and leave the list as it is.
		return null;
	}

	/** The right side of the title bar, or null for none. */
	protected FetionConversationTitleRightContextView onCreateFetionTitleRightContextView() throws Exception {
		return null;
	}

	/** Whether the input may switch to the mode (0 text, 1 SMS); the subclasses add their checks. */
	protected boolean canSwitchToInputMode(int mode) {
		// For example, bulk SMS (2) accepts only mode 1, fast reply (4) and text (5) accept only
		// mode 0, and text-and-SMS (7) accepts both.
		switch (mFeature) {
		case FEATURE_TEXT_AND_SMS:
			return true;
		case FEATURE_BULK_SMS:
			return mode == INPUT_MODE_SMS;
		default:
			return mode == INPUT_MODE_TEXT;
		}
	}

	/**
	 * The input has switched to the mode; the subclasses then add the abilities of the mode.
	 */
	protected void onInputModeSwitch(int mode) {
		mInputMode = mode;
		// The popup has neither mode views nor a panel, so only the mode value is kept.
		if (mFeature == FEATURE_FAST_REPLY) {
			return;
		}
		hidePanel();
		// "All" stands only for the text mode of the chat; the subclass adds it again there.
		mOpenApiViewPager.removeAbility(FetionOpenApiViewPager.ALL);
		mOpenApiAdapter = null;
		boolean sms = mode == INPUT_MODE_SMS;
		// setRecordMode reads mInputMode, which is set above, to decide whether the text field
		// shows.
		setRecordMode(false);
		mMessageContentEditText.setVisibility(sms ? View.GONE : View.VISIBLE);
		mSmsContentEditText.setVisibility(sms ? View.VISIBLE : View.GONE);
		// The button names the mode a tap switches to.
		mModeButton.setText(sms ? R.string.conversation_mode_text : R.string.conversation_mode_sms);
		(sms ? mSmsContentEditText : mMessageContentEditText).requestFocus();
		// The default-ability button shows only in text mode.
		updateDefaultAbilityButton();
	}

	public void addAbility(int ability) {
		// Null on the fast-reply popup, where ability changes are ignored.
		if (mOpenApiViewPager != null) {
			mOpenApiViewPager.addAbility(ability);
		}
	}

	/**
	 * Always false on the popup, which has no panel.
	 */
	public boolean containsAbility(int ability) {
		return mOpenApiViewPager != null && mOpenApiViewPager.containsAbility(ability);
	}

	/**
	 * The abilities the panel may show in the input mode, in their order: in SMS mode the SMS
	 * templates and voice to text, otherwise the order kept in the "OpenApiIcon" settings.
	 */
	public List<Integer> getOpenApiAbility(int inputMode) {
		// Arrays.asList gives a fixed-size list, so callers cannot add to the SMS list; the
		// text-mode list is a fresh copy of the panel's order that callers may change.
		if (inputMode == INPUT_MODE_SMS) {
			return Arrays.asList(FetionOpenApiViewPager.SMS_BIBLE, FetionOpenApiViewPager.VOICE_CONVER);
		}
		return new ArrayList<Integer>(mOpenApiViewPager.getSmsAbilities());
	}

	/** Leaves the panel's edit mode and closes the panel and the keyboard. */
	protected void exitMode() {
		// Edit mode is recognised by the adapter's long-click flag being 1.
		if (mOpenApiViewPager != null && mOpenApiViewPager.getAdapter() != null
				&& mOpenApiViewPager.getAdapter().getLongClickFlag() == 1) {
			mOpenApiViewPager.exitEditMode();
		}
		hidePanel();
		AppUtils.hideKeyboard(this, mMessageContentEditText);
	}

	/** Marks the voice message (its message row id) as listened to. */
	protected void updateAudioPlayStatus(long conversationId) {
		// Every rich-text row whose conversation_id equals the id gets click_status 1; playAudio
		// writes this as soon as playback starts.
		ContentValues cv = new ContentValues();
		cv.put("click_status", 1);
		getContentResolver().update(ProviderUris.richTextMessageUri, cv, "conversation_id = ? ",
				new String[] { String.valueOf(conversationId) });
	}

	/**
	 * Hooks for the subclasses, which do nothing here, so a screen that overrides none of them
	 * sends nothing. clear is true from the send button and false for an animated emoticon.
	 */
	protected void sendFetionTextMessage(String text, boolean clear) {
	}

	protected void sendFetionSMSMessage(String text, boolean clear) {
	}

	/**
	 * The target is passed in explicitly; the location result passes mTarget.
	 */
	protected void sendFetionMediaMessage(String target, MediaMsg msg) {
	}

	/** Sends the message of the given row again. */
	public void resendMessage(int messageRowId) {
		String action = getSendMessageAction();
		if (action == null) {
			return;
		}
		Intent intent = new Intent(action);
		// This is the same action as a first send, told apart by the resend flag and the row id.
		intent.putExtra("_id", messageRowId);
		intent.putExtra("cn.com.bellarex.logic.BaseMessageLogic.RE_SEND_MESSAGE", true);
		intent.putExtra(EXTRA_TARGET, mTarget);
		intent.putExtra("cn.com.fetion.logic.MessageLogic.EXTRA_SID", mSid);
		sendAction(intent);
	}

	protected void positionListView() {
		// An empty list has no last row to select.
		if (mConversationListView.getCount() > 0) {
			mConversationListView.setSelection(mConversationListView.getCount() - 1);
		}
	}

	protected void positionListViewPostDelayed(int ms) {
		// Runs on the main thread after the delay, and onDestroy removes any run still pending.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				positionListView();
			}
		}, ms);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_conversation_send) {
			// In SMS mode the text goes as typed, even when blank, and the list is not scrolled
			// here; text mode skips blank input and scrolls to the end.
			if (mInputMode == INPUT_MODE_SMS) {
				sendFetionSMSMessage(mSmsContentEditText.getText().toString(), true);
			} else {
				String text = mMessageContentEditText.getText().toString();
				if (text.trim().length() > 0) {
					sendFetionTextMessage(text, true);
					positionListView();
				}
			}
		} else if (id == R.id.textview_conversation_mode) {
			// The target mode is always the other one, and a refused switch leaves everything as
			// it was.
			int mode = mInputMode == INPUT_MODE_SMS ? INPUT_MODE_TEXT : INPUT_MODE_SMS;
			if (canSwitchToInputMode(mode)) {
				onInputModeSwitch(mode);
			}
		} else if (id == R.id.imageview_conversation_more) {
			if (isPanelShown()) {
				hidePanel();
			} else {
				AppUtils.hideKeyboard(this, mMessageContentEditText);
				refreshOpenApi();
				mOpenApiViewPager.getFetionExpressionViewPager().setVisibility(View.GONE);
				mOpenApiViewPager.setVisibility(View.VISIBLE);
				mOpenApiPanel.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.imageview_conversation_default_ability) {
			AppUtils.hideKeyboard(this, mMessageContentEditText);
			refreshOpenApi();
			// A fresh adapter is built, then the stored default ability is handled as a tap on its
			// item.
			mOpenApiAdapter.handleItemClick(mDefaultAbility);
		} else if (id == R.id.edittext_conversation_message || id == R.id.edittext_conversation_sms) {
			hidePanel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are dropped before the request code is looked at.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_GALLERY:
			getOpenApiAdapter().handleImageIntent(data);
			break;
		case REQUEST_CAMERA:
			// The camera's result data is not read; the adapter goes on with editCapturedImage.
			getOpenApiAdapter().editCapturedImage();
			break;
		case REQUEST_EDIT_IMAGE:
			// A missing data intent or an empty path sends nothing.
			String path = data == null ? null : data.getStringExtra(ImageActivity.EXTRA_EDITED_URI);
			if (!TextUtils.isEmpty(path)) {
				getOpenApiAdapter().sendOpenApiIntent(path, getSendMessageAction());
				positionListViewPostDelayed(600);
			}
			break;
		case REQUEST_LOCATION:
			if (data != null) {
				MediaMsg location = new MediaMsg();
				// Type 8 is the location, read back the same way in openMessage; content is
				// "longitude,latitude", for example "12.5,40.25", with 0 for a missing extra.
				location.type = 8;
				location.description = data.getStringExtra(MapActivity.ADDRESS);
				location.content = data.getFloatExtra(MapActivity.LONGITUDE, 0) + ","
						+ data.getFloatExtra(MapActivity.LATITUDE, 0);
				sendFetionMediaMessage(mTarget, location);
				positionListViewPostDelayed(600);
			}
			break;
		case REQUEST_VOICE_TO_TEXT:
			if (data != null) {
				// Recognised text and template text are inserted into the input, not sent.
				insertText(data.getStringExtra(AudioToTextDialogActivity.AUDIO_SEARCH_RESULT));
			}
			break;
		case REQUEST_SMS_BIBLE:
			if (data != null) {
				insertText(data.getStringExtra("cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_MSG"));
			}
			break;
		default:
			break;
		}
	}

	// AmrRecorder.AmrRecorderListener: the chat sends a voice message in parts while it is
	// recorded (create, bodies, finish); the groups send the whole file once it is written
	// (recordFinish). The recorder calls from its own thread as well as from the main one.

	@Override
	public void sendAudioCreateMessage(long recordThreadId, String filePath) {
	}

	@Override
	public void sendAudioBodyMessage(byte[] data, int index, String conversationId) {
	}

	@Override
	public void sendAudioFinishMessage(int totalCount, int retry, String conversationId,
			long recordThreadId, String uuid, long timeLength) {
	}

	@Override
	public void recordFinish(File audioFile, long size, long time, String message) {
	}

	@Override
	public void updateAudioTime(long time, String filePath) {
	}

	@Override
	public void startToRecord() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mRecordAudioHint.setText(R.string.activity_conversation_record_audio_release_to_send);
			}
		});
	}

	@Override
	public void volumeChange(final byte volume) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Scales the 0..127 byte to the meter's range with integer division, so 127 gives
				// MAX_VOLUME and 64 gives about half of it, rounded down.
				mRecordVolume.setVolume(volume * VolumeMicrophone.MAX_VOLUME / 127);
			}
		});
	}

	@Override
	public void recordTimeLength(final long seconds) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mRecordAudioHint.setText(getString(R.string.activity_conversation_record_audio_seconds, seconds));
			}
		});
	}

	@Override
	public void isRecordTimeTooShort(boolean tooShort) {
		if (tooShort) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.makeText(BaseConversationUiActivity.this,
							R.string.activity_conversation_record_audio_too_short, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void audioRecordFinish() {
		// The longest voice message is recorded: it ends as if the button were let go.
		if (mRecorder != null) {
			// mRecorder is already null once the button was let go or the recording dropped, so a
			// late callback does nothing.
			stopRecording();
		}
	}

	private void startRecording() {
		// The start time serves as the record id and, as text, as the map key; the new recorder
		// reports back to this screen through the listener methods above.
		long recordId = System.currentTimeMillis();
		mRecorder = new AmrRecorder(this, recordId);
		mAudioRecordThreadMap.put(String.valueOf(recordId), mRecorder);
		// Prompt and meter are reset before start so a reading from the last recording is not
		// shown.
		mRecordAudioHint.setText(R.string.activity_conversation_record_audio_release_to_send);
		mRecordVolume.setVolume(0);
		mRecordLayout.setVisibility(View.VISIBLE);
		mRecorder.start();
	}

	private void stopRecording() {
		// Cleared first so the touch handler and the maximum-length callback cannot stop the same
		// recording twice.
		AmrRecorder recorder = mRecorder;
		mRecorder = null;
		mRecordLayout.setVisibility(View.GONE);
		recorder.cancelTimer();
		recorder.stopRecording();
		// The list is scrolled later, once the sent message has had time to appear.
		positionListViewPostDelayed(600);
	}

	private void cancelRecording() {
		AmrRecorder recorder = mRecorder;
		mRecorder = null;
		mRecordLayout.setVisibility(View.GONE);
		recorder.cancelTimer();
		recorder.cancelRecording();
		// Removed by value because the key is not kept here, so a cancelled recording leaves no
		// entry in the map.
		mAudioRecordThreadMap.values().remove(recorder);
	}

	/** Hold to talk: let go to send, slide up off the button to drop the recording. */
	private class RecordTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// A press starts recording at once; every later event acts only while mRecorder is
			// set.
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				startRecording();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mRecorder != null) {
					// A negative y means the finger is above the button's top edge, which turns a
					// release into a cancel.
					mRecordAudioHint.setText(event.getY() < 0
							? R.string.activity_conversation_record_audio_release_to_cancel
							: R.string.activity_conversation_record_audio_release_to_send);
				}
				break;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				if (mRecorder != null) {
					if (event.getY() < 0) {
						cancelRecording();
					} else {
						stopRecording();
					}
				}
				break;
			// A cancel from the system always drops the recording, wherever the finger is.
			case MotionEvent.ACTION_CANCEL:
				v.setPressed(false);
				if (mRecorder != null) {
					cancelRecording();
				}
				break;
			default:
				break;
			}
			// Returning true keeps this view receiving the rest of the gesture.
			return true;
		}
	}

	private void setRecordMode(boolean recordMode) {
		mRecordMode = recordMode;
		// The SMS field is left untouched; only the text field and the record button trade places.
		mRecordButton.setVisibility(recordMode ? View.VISIBLE : View.GONE);
		mMessageContentEditText.setVisibility(!recordMode && mInputMode == INPUT_MODE_TEXT ? View.VISIBLE : View.GONE);
	}

	private void initOpenApiPanel() {
		mOpenApiPanel = findViewById(R.id.layout_conversation_openapi);
		mOpenApiPanel.setVisibility(View.GONE);
		mOpenApiViewPager = (FetionOpenApiViewPager) findViewById(R.id.conversation_openapi_panel);
		mOpenApiViewPager.setOnOpenApiItemClickListener(new FetionOpenApiViewPager.OnOpenApiItemClickListener() {
			@Override
			public void onOpenApiItemClick(int ability) {
				switch (ability) {
				case FetionOpenApiViewPager.EXPRESS:
					// The panel turned to the emoticons itself.
					mOpenApiPanel.setVisibility(View.VISIBLE);
					if (mRecordMode) {
						setRecordMode(false);
					}
					break;
				case FetionOpenApiViewPager.INPUT_VOICE:
					hidePanel();
					// A toggle: voice input replaces the text field, and a second tap brings the
					// field back.
					setRecordMode(!mRecordMode);
					break;
				case FetionOpenApiViewPager.VOICE_CONVER:
					// Without a network the panel stays open with its "no network" toast.
					if (!AppUtils.isNetworkConnected(BaseConversationUiActivity.this)) {
						break;
					}
					hidePanel();
					Intent intent = new Intent(BaseConversationUiActivity.this, AudioToTextDialogActivity.class);
					intent.putExtra("ActivityMode", AudioToTextDialogActivity.VOICE_TO_TEXT);
					startActivityForResult(intent, REQUEST_VOICE_TO_TEXT);
					break;
				// Any other ability only closes the panel here.
				default:
					hidePanel();
					break;
				}
			}
		});
		mOpenApiViewPager.setOnOpenApiChangeListener(new FetionOpenApiViewPager.OnChangeClickListener() {
			@Override
			public void onOpenApiChangeListener(int position) {
				// An icon was swapped with the one beside the input: it names the ability that
				// takes that place (the panel stores it only after this call).
				mDefaultAbility = position;
				updateDefaultAbilityButton();
			}

			@Override
			public void longClickBackground(int flag) {
				// The cells show the edit mode themselves (they shake).
			}
		});
		mOpenApiViewPager.getFetionExpressionViewPager().setOnExpressionListener(
				new FetionExpressionViewPager.OnExpressionListener() {
					@Override
					public void onExpressionClick(String code, int type) {
						if (type == FetionExpressionViewPager.TYPE_DYNAMIC) {
							// An animated emoticon travels as a message of its own.
							sendFetionTextMessage(code, false);
							positionListView();
						} else {
							// Inserted at the cursor; with no cursor, getSelectionStart gives -1,
							// so the code goes in at position 0.
							mMessageContentEditText.getText().insert(
									Math.max(0, mMessageContentEditText.getSelectionStart()), code);
						}
					}

					@Override
					public void onDeleteClick() {
						// A down and an up key event delete one step at the cursor, as the
						// keyboard's delete key would.
						mMessageContentEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						mMessageContentEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
					}
				});
	}

	/** A fresh panel adapter for the abilities the screen has now. */
	private void refreshOpenApi() {
		// The holder gives the adapter the screen, the sid and the target it works with.
		FetionOpenApiViewPagerAdapter.HostHolder host = new FetionOpenApiViewPagerAdapter.HostHolder();
		host.activity = this;
		host.sid = mSid;
		host.target = mTarget;
		// Built for the current input mode; a mode switch sets mOpenApiAdapter to null so the next
		// use rebuilds it.
		mOpenApiAdapter = new FetionOpenApiViewPagerAdapter(this, host, mInputMode);
		mOpenApiViewPager.setViewPagerAdapter(mOpenApiAdapter);
	}

	private FetionOpenApiViewPagerAdapter getOpenApiAdapter() {
		// A result arriving after a mode switch gets a new adapter built for the new mode.
		if (mOpenApiAdapter == null) {
			refreshOpenApi();
		}
		return mOpenApiAdapter;
	}

	private void updateDefaultAbilityButton() {
		// Null on the fast-reply popup.
		if (mDefaultAbilityButton == null) {
			return;
		}
		int icon;
		switch (mDefaultAbility) {
		case FetionOpenApiViewPager.IMAGE:
			icon = R.drawable.item_talk_poptoolbar_image;
			break;
		case FetionOpenApiViewPager.CAMERA:
			icon = R.drawable.item_talk_poptoolbar_camera;
			break;
		case FetionOpenApiViewPager.INPUT_VOICE:
			icon = R.drawable.item_talk_poptoolbar_iv;
			break;
		case FetionOpenApiViewPager.MAP:
			icon = R.drawable.item_talk_poptoolbar_position;
			break;
		case FetionOpenApiViewPager.VOICE_CONVER:
			icon = R.drawable.item_talk_poptoolbar_vtt;
			break;
		// Emoticons and any unknown ability show the emoticon icon.
		default:
			icon = R.drawable.item_talk_poptoolbar_expression;
			break;
		}
		mDefaultAbilityButton.setImageResource(icon);
		// Hidden in SMS mode, whatever the ability is.
		mDefaultAbilityButton.setVisibility(mInputMode == INPUT_MODE_TEXT ? View.VISIBLE : View.GONE);
	}

	private boolean isPanelShown() {
		// The panel counts as shown only while visible; on the popup it never is, so back always
		// goes on past the panel check.
		return mOpenApiPanel != null && mOpenApiPanel.getVisibility() == View.VISIBLE;
	}

	private void hidePanel() {
		if (mOpenApiPanel != null) {
			mOpenApiPanel.setVisibility(View.GONE);
		}
	}

	/** Puts text (a template, recognized speech) into the input of the current mode. */
	private void insertText(String text) {
		// Null or empty text inserts nothing and leaves record mode as it is.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// Leaving record mode brings the text field back so the inserted text can be seen.
		if (mRecordMode) {
			setRecordMode(false);
		}
		EditText input = mInputMode == INPUT_MODE_SMS ? mSmsContentEditText : mMessageContentEditText;
		Editable editable = input.getText();
		// As with emoticons, a selection start of -1 inserts at position 0.
		editable.insert(Math.max(0, input.getSelectionStart()), text);
		input.requestFocus();
	}

	/** Token 0 is the name of the target (the title), token 1 its messages. */
	private class ConversationQueryHandler extends AsyncQueryHandler {
		ConversationQueryHandler() {
			super(getContentResolver());
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A query that finishes after the screen has closed still owns its cursor, so the
			// cursor is closed here.
			if (isFinishing() || isDestroyed()) {
				if (cursor != null) {
					cursor.close();
				}
				return;
			}
			if (token == 0) {
				// The old name cursor is closed unless the same cursor came back; subclass titles
				// read mNameCursor, so it is replaced before the title is set.
				if (mNameCursor != null && mNameCursor != cursor) {
					mNameCursor.close();
				}
				mNameCursor = cursor;
				if (mFeature == FEATURE_FAST_REPLY) {
					talkFriendName.setText(getConversationTitle());
				} else {
					setTitle(getConversationTitle());
				}
			} else if (token == 1) {
				CursorAdapter adapter = getConversationAdapter(cursor);
				if (adapter == null) {
					// With no adapter the cursor has no owner, so it is closed here.
					if (cursor != null) {
						cursor.close();
					}
					return;
				}
				// The adapter is set only the first time; later results swap the cursor, and
				// changeCursor closes the old one.
				if (mConversationListView.getAdapter() != adapter) {
					mConversationListView.setAdapter(adapter);
				}
				adapter.changeCursor(cursor);
				positionListView();
			}
		}
	}

	/**
	 * Taps on a message body: a voice message plays, an image opens (or downloads first), a
	 * location opens the map, a card with a link opens it; a tap on the "to text" mark of a voice
	 * message shows its text, recognizing it first if needed.
	 */
	private class MessageBodyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			// A view with any other tag, or none, does nothing.
			if (tag instanceof BaseConversationAdapter.MessageExtra) {
				showAudioText((BaseConversationAdapter.MessageExtra) tag);
			} else if (tag instanceof BaseConversationAdapter.ConversationMessage) {
				openMessage(v, (BaseConversationAdapter.ConversationMessage) tag);
			}
		}
	}

	// ConversationMessage: type is the message type (5 card), status the rich type (2 image,
	// 3 voice), content the text or the thumbnail path, imagePath the saved file.
	private void openMessage(View v, BaseConversationAdapter.ConversationMessage message) {
		// The rich type is checked first, so a voice or image row is never handled as a card even
		// when its type is 5.
		if (message.status == 3) {
			playAudio(v, message);
		} else if (message.status == 2) {
			Intent intent = new Intent(this, ImageActivity.class);
			intent.putExtra(ImageActivity.EXTRA_URI_THUMBNAIL, message.content);
			// An image saved on disk is shown; otherwise the viewer is asked to download it by the
			// message id, passed as text.
			if (!TextUtils.isEmpty(message.imagePath) && new File(message.imagePath).exists()) {
				intent.setAction(ImageActivity.ACTION_SHOW);
				intent.putExtra(ImageActivity.EXTRA_URI, message.imagePath);
			} else {
				intent.setAction(ImageActivity.ACTION_DOWNLOAD);
				intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONVERSATION_ID",
						String.valueOf(message.messageId));
			}
			startActivity(intent);
		} else if (message.type == 5) {
			MediaMsg media = MediaMsg.parseMsg(message.content);
			// Content that does not parse is ignored.
			if (media == null) {
				return;
			}
			if (media.type == 8) {
				Intent intent = new Intent(this, MapActivity.class);
				intent.putExtra(MapActivity.ADDRESS, media.description);
				String[] position = media.content == null ? new String[0] : media.content.split(",");
				// Only exactly two parts are read, as in "12.5,40.25"; any other count opens the
				// map with the address alone, and a part that is not a number opens nothing.
				if (position.length == 2) {
					try {
						intent.putExtra(MapActivity.LONGITUDE, Float.parseFloat(position[0]));
						intent.putExtra(MapActivity.LATITUDE, Float.parseFloat(position[1]));
					} catch (NumberFormatException e) {
						return;
					}
				}
				startActivity(intent);
			} else if (!TextUtils.isEmpty(media.url)) {
				Intent intent = new Intent(this, AmsBrowserActivity.class);
				intent.putExtra(AmsBrowserActivity.ACTION_URL, media.url);
				startActivity(intent);
			}
		}
	}

	private void playAudio(View v, final BaseConversationAdapter.ConversationMessage message) {
		// For voice rows imagePath holds the voice file, and until that file exists on disk the
		// tap only shows a toast.
		if (TextUtils.isEmpty(message.imagePath) || !new File(message.imagePath).exists()) {
			ToastUtil.makeText(this, R.string.activity_conversation_audio_not_ready, Toast.LENGTH_SHORT).show();
			return;
		}
		final ListAdapter listAdapter = mConversationListView.getAdapter();
		// Null when the list holds another adapter; showPlaying then skips the playing marker.
		final BaseConversationAdapter adapter = listAdapter instanceof BaseConversationAdapter
				? (BaseConversationAdapter) listAdapter : null;
		mAudioPlayer.play(v, message.imagePath, new AudioPlayer.PlaybackListener() {
			@Override
			public void onPlaybackEnded(View playingView, boolean needReset) {
				showPlaying(adapter, -1);
			}

			@Override
			public void onError() {
				showPlaying(adapter, -1);
			}
		});
		// The message is marked as listened to as soon as playback starts, not when it ends.
		updateAudioPlayStatus(message.messageId);
		// The playing marker is set by message id and cleared with -1 when playback ends or fails.
		showPlaying(adapter, message.messageId);
	}

	private void showPlaying(final BaseConversationAdapter adapter, final long messageId) {
		if (adapter == null) {
			return;
		}
		// Posted to the main thread so that callbacks can call this from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.setMessae_ID_playing(messageId);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void showAudioText(final BaseConversationAdapter.MessageExtra extra) {
		// Text already stored in the subtitle is shown without recognising again.
		if (!TextUtils.isEmpty(extra.getSubtitle())) {
			showText(extra.getSubtitle());
			return;
		}
		// The title holds the voice file path, and recognition needs that file on disk.
		if (TextUtils.isEmpty(extra.getTitle()) || !new File(extra.getTitle()).exists()) {
			ToastUtil.makeText(this, R.string.activity_conversation_audio_not_ready, Toast.LENGTH_SHORT).show();
			return;
		}
		ToastUtil.makeText(this, R.string.activity_conversation_is_recognizing, Toast.LENGTH_SHORT).show();
		SpeechRecognizerHelper.getInstance(this, new SpeechRecognizerHelper.ResultCallback() {
			@Override
			public void onResult(final String text, final int error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only result code 200 stores the text, in audio_content of the row whose
						// conversation_id equals the extra's url.
						if (error == 200) {
							ContentValues values = new ContentValues(1);
							values.put("audio_content", text);
							getContentResolver().update(ProviderUris.richTextMessageUri, values,
									"conversation_id = ?", new String[] { extra.getUrl() });
						}
						// The row is updated even while the screen is finishing; only the dialog
						// and the toast are skipped then.
						if (!isFinishing()) {
							if (TextUtils.isEmpty(text)) {
								ToastUtil.makeText(BaseConversationUiActivity.this,
										R.string.activity_base_conversation_ui_audio_file_can_not_to_text,
										Toast.LENGTH_SHORT).show();
							} else {
								showText(text);
							}
						}
					}
				});
			}
		}).recognizeFile(extra.getTitle(), 0);
	}

	private void showText(String text) {
		// A dialog whose one OK button only closes it.
		new AlertDialogF.AlertDialogBuilder(this)
				.setTitle(R.string.activity_conversation_audio_to_text_title)
				.setMessage(text)
				.setPositiveButton(android.R.string.ok, null)
				.create(R.style.FetionTheme_Dialog_Alert)
				.show();
	}
}
