/*
 * Wraps one SpeechRecognizer, created on the first start. Each session feeds the shared callback
 * object, which passes volume to the linked microphone, appends every recognized fragment to
 * mResult, calls onStart at the end of speech and calls onStop when the session ends, with or
 * without an error. Text builds up across sessions until kedaClearResult, so callers clear it
 * before starting and read getRecogResult after onStop. kedaChangeStatueToRecognizeing and
 * kedaFinishAndReset only switch the enabled state and reset the volume bar.
 */
package cn.com.bellarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * The bottom of the voice-input panel, which drives the speech recognizer: listening from the
 * microphone, then recognizing, then the text. It tells its listener when recognizing starts
 * (the speech ended) and when it stopped (the text, possibly none, is in getRecogResult).
 */
public class VoiceToTextBottomView extends ImageView {

	public interface KedaEventListener {
		void onStart();

		void onStop();
	}

	private static final String APP_PARAMS = "appid=YOUR_APP_ID";

	private final StringBuilder mResult = new StringBuilder();
	private SpeechRecognizer mRecognizer;
	private VolumeMicrophone mVolumeMicrophone;
	private KedaEventListener mListener;

	private final RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onVolumeChanged(int volume) {
			if (mVolumeMicrophone != null) {
				mVolumeMicrophone.setVolume(volume);
			}
		}

		@Override
		public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
			for (RecognizerResult result : results) {
				// Every batch, last or not, is appended, so the result is all fragments joined in
				// the order they arrived.
				mResult.append(result.text);
			}
		}

		@Override
		public void onEndOfSpeech() {
			if (mListener != null) {
				mListener.onStart();
			}
		}

		@Override
		public void onEnd(SpeechError error) {
			// The error is not passed on; the listener gets onStop either way and finds whatever
			// text arrived before it.
			if (mListener != null) {
				mListener.onStop();
			}
		}

		@Override
		public void onCancel() {
		}
	};

	public VoiceToTextBottomView(Context context) {
		super(context);
	}

	public VoiceToTextBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VoiceToTextBottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setVolumeMicrophone(VolumeMicrophone volumeMicrophone) {
		mVolumeMicrophone = volumeMicrophone;
	}

	public void setOnKedaListener(KedaEventListener listener) {
		mListener = listener;
	}

	public void kedaStartListening() {
		if (mRecognizer == null) {
			mRecognizer = SpeechRecognizer.createRecognizer(getContext(), APP_PARAMS);
		}
		setEnabled(true);
		mRecognizer.startListening(mRecognizerListener, "sms", null, null);
	}

	/** Ends the audio; the text follows. */
	public void kedaStopListening() {
		if (mRecognizer != null) {
			mRecognizer.stopListening();
		}
		if (mVolumeMicrophone != null) {
			// The bar drops to empty at once instead of waiting for a last volume callback.
			mVolumeMicrophone.setVolume(0);
		}
	}

	public void kedaCancel() {
		if (mRecognizer != null) {
			mRecognizer.cancel();
		}
	}

	/** Shows that the speech is being recognized: the bottom turns grey. */
	public void kedaChangeStatueToRecognizeing() {
		setEnabled(false);
	}

	public void kedaFinishAndReset() {
		setEnabled(true);
		if (mVolumeMicrophone != null) {
			mVolumeMicrophone.setVolume(0);
		}
	}

	public void kedaClearResult() {
		mResult.setLength(0);
	}

	public String getRecogResult() {
		return mResult.toString();
	}
}
