/*
 * A dialog-style activity that starts speech listening on a FetionAudioToTextViewLayout as soon as
 * it opens. When listening stops, an AsyncTask reads the recognized text off the main thread and
 * records a statistics event chosen by BaseConversationUiActivity.mTypeOfActivity and by whether
 * any text came back. The task then strips punctuation and, in pinyin mode, converts the text to
 * space-separated pinyin. A non-empty result returns to the caller under AUDIO_SEARCH_RESULT with
 * RESULT_OK. The layout's finish callback cancels the task and closes the activity, while Back or
 * a stray touch cancels listening.
 */
package cn.com.bellarex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;

import cn.com.bellarex.R;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.view.FetionAudioToTextViewLayout;

import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.lite.PinyinHelper;

public class AudioToTextDialogActivity extends Activity {
    /**
     * This is the extra key under which the recognized string goes back to the caller in the
     * result intent.
     */
    public static final String AUDIO_SEARCH_RESULT = "audio_search_result";

    private FetionAudioToTextViewLayout mAudioToTextLayout;
    private AsyncTask<?, ?, ?> mSyncTask;

    /**
     * The mode is read from the "ActivityMode" extra, defaulting to VOICE_TO_PINYIN. Because the
     * field is static, its value is shared by all instances of this activity.
     */
    private static int mCurrentMode = 0;

    public static final int VOICE_TO_PINYIN = 0;
    public static final int VOICE_TO_TEXT = 1;

    private boolean DEBUG = true;
    private static final String TAG = "AudioToTextDialogActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DEBUG) {
            Log.i(TAG, "onCreate");
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_audio_to_text);


        final Intent intent = getIntent();
        mCurrentMode = intent.getIntExtra("ActivityMode", VOICE_TO_PINYIN);
        mAudioToTextLayout = (FetionAudioToTextViewLayout) findViewById(R.id.layout_audio_to_text);
        // A clickable layout consumes touches that land on it, so only touches outside it reach
        // the activity's onTouchEvent.
        mAudioToTextLayout.setClickable(true);
        mAudioToTextLayout.setOnKedaListener(new FetionAudioToTextViewLayout.ListeningListener() {

            @Override
            public void onStart() {
                // When speech starts, the layout switches into its recognizing state.
                mAudioToTextLayout.kedaChangeStatueToRecognizeing();
            }

            @Override
            public void onStop() {
                // The task is kept in mSyncTask so that onFinish and onBackPressed can cancel it.
                mSyncTask = new AsyncTask<Void, Void, String>() {

                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected String doInBackground(Void... params) {

                        return processResult(params);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        handleResult(result);
                    }

                    protected String processResult(Void... params) {
                        // Activity types 2, 3 and 4 each select their own event id, and any other
                        // type records nothing. The success and failure branches use matching
                        // pairs.
                        int activityType = BaseConversationUiActivity.mTypeOfActivity;
                        String result = mAudioToTextLayout.getResult();
                        String highestTypeStr = result;
                        if (!TextUtils.isEmpty(result)) {

                            switch (activityType) {
                                case 2:
                                    EventStats.onEvent(11517020004L);
                                    break;
                                case 3:
                                    EventStats.onEvent(11519050004L);
                                    break;
                                case 4:
                                    EventStats.onEvent(11525050004L);
                                    break;
                                default:
                                    break;
                            }
                            // The pattern removes the ASCII characters . , " ? ! : ' plus three
                            // full-width marks written as escapes. Example: "hello, world?"
                            // becomes "hello world".
                            Pattern punctuationPattern = Pattern
                                    .compile("[.,\"\\?!:'\uff1f\u3002\uff01]");
                            highestTypeStr = punctuationPattern.matcher(result)
                                    .replaceAll("");
                            if (mCurrentMode == VOICE_TO_PINYIN) {
                                // In pinyin mode the cleaned text is converted to pinyin with
                                // syllables joined by single spaces; in text mode it is returned
                                // as is.
                                highestTypeStr = PinyinHelper.getInstance().getPinyins(
                                        highestTypeStr, " ");
                            }
                        } else {

                            switch (activityType) {
                                case 2:
                                    EventStats.onEvent(11517020005L);
                                    break;
                                case 3:
                                    EventStats.onEvent(11519050005L);
                                    break;
                                case 4:
                                    EventStats.onEvent(11525050005L);
                                    break;
                                default:
                                    break;
                            }
                            // Empty recognition gives null, so handleResult sets no result and the
                            // caller receives the activity's default result.
                            highestTypeStr = null;
                        }

                        return highestTypeStr;

                    }

                    // This runs on the main thread. It sets RESULT_OK only for a non-empty string,
                    // but resets the layout in every case.
                    protected void handleResult(String highestTypeStr) {

                        if (!TextUtils.isEmpty(highestTypeStr)) {
                            Intent intent = new Intent();
                            intent.putExtra(AUDIO_SEARCH_RESULT, highestTypeStr);
                            setResult(Activity.RESULT_OK, intent);
                        }
                        mAudioToTextLayout.kedaFinishAndReset();
                    }
                }.execute();

            }
        });

        mAudioToTextLayout.setOnKedaFinishListener(new FetionAudioToTextViewLayout.FinishListener() {

            @Override
            public void onFinish() {
                // cancel(true) may interrupt the background work, and a cancelled task does not
                // run onPostExecute, so no result is set after finishing.
                if (null != mSyncTask) {
                    mSyncTask.cancel(true);
                }
                finish();
            }
        });

        // Any earlier result is cleared before listening starts, so the text read later comes from
        // this session.
        mAudioToTextLayout.clearResult();
        mAudioToTextLayout.kedaStartListening();
    }

    @Override
    public void onBackPressed() {
        // Recognition is cancelled and the layout reset only while the layout is on screen. The
        // pending task is cancelled either way before the activity closes.
        if(mAudioToTextLayout.isShown()){
            mAudioToTextLayout.kedaCancel();
            mAudioToTextLayout.kedaFinishAndReset();
        }
        if (null != mSyncTask) {
            mSyncTask.cancel(true);
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        if (DEBUG) {
            Log.i(TAG, "onPause");
        }
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch not consumed by the layout is treated as Back, so tapping outside the dialog
        // cancels and closes it.
        onBackPressed();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStop() {
        if (DEBUG) {
            Log.i(TAG, "onStop");
        }
        super.onStop();
    }
}
