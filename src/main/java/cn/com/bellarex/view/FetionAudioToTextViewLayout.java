/*
 * Voice input panel that wraps an inflated layout and drives a click-based state machine whose
 * only state is the tip text: press-to-speak starts listening, speaking stops and moves to
 * recognizing, and recognizing cancels and resets. Entering recognizing posts a 10 second timeout
 * to a handler; if the text still reads recognizing when it fires, the recognition is cancelled
 * and reset. Start and stop events from the bottom view are forwarded to a ListeningListener, and
 * a FinishListener, if set, takes over what happens after reset.
 */
package cn.com.bellarex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.EventTracker;
import cn.com.bellarex.dialog.ToastUtil;
import cn.com.bellarex.util.AppUtils;

/**
 *  语音识别的输入框
 */
public class FetionAudioToTextViewLayout extends FrameLayout {

	private static final String TAG = "FetionAudioToTextViewLayout";
	private Context mContext;
	private TextView mTextviewAudioTip;
	private ImageView mVoiceWave;
	private VolumeMicrophone mMicrophoneView;
	private ListeningListener mListener;
	
	private VoiceToTextBottomView mVoiceToTextBottomView;
	private FinishListener mFinishListener;
	private ProgressBar mProgressBar;
	
	
	public FetionAudioToTextViewLayout(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	
	public FetionAudioToTextViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}


	public FetionAudioToTextViewLayout(Context context) {
		super(context);
		init(context);
	}


	private void init(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's layout attributes are dropped and addView gives
		// it FrameLayout's default match_parent params.
		View view = inflater.inflate(R.layout.fetion_audio_to_text_view_layout, null);
		mTextviewAudioTip = (TextView)view.findViewById(R.id.textview_audio_tip);
		mVoiceWave = (ImageView)view.findViewById(R.id.voice_wave);
		mMicrophoneView = (VolumeMicrophone)view.findViewById(R.id.microphone);
		
		mVoiceWave.setBackgroundResource(R.anim.voice_search_wave_animation);
		mProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
		
		mVoiceToTextBottomView = (VoiceToTextBottomView)view.findViewById(R.id.imageview_audio_to_text_gray);
		mVoiceToTextBottomView.setVolumeMicrophone(mMicrophoneView);
		
		// Forwards the bottom view's start and stop events; events arriving before
		// setOnKedaListener are dropped by the null checks.
		mVoiceToTextBottomView.setOnKedaListener(new VoiceToTextBottomView.KedaEventListener() {
			
			@Override
			public void onStop() {
				if (mListener != null) {
					mListener.onStop();
				}
			}
			
			@Override
			public void onStart() {
				if(mListener != null){
					mListener.onStart();
				}
			}
		});
		addView(view);
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks count only while this view and all its ancestors are visible.
				if (isShown()) {
					// 待机,点击后换状态和起动语音识别
					if(AppUtils.isNetworkConnected(mContext)){
						// States are matched against the displayed strings, so any other tip text
						// makes a click do nothing.
						if (getStateString().equals(getResources().getString(R.string.activity_conversation_is_speaking))) {
							EventStats.onEvent(11514010008L);
							kedaStopListening();
							// kedaChangeStatueToRecognizeing calls kedaStopListening again, so the
							// bottom view's stop is invoked twice on this path.
							kedaChangeStatueToRecognizeing();
						} else if (getStateString().equals(getResources().getString(R.string.activity_conversation_is_recognizing))) {
							// 识别中的点击是返回
							kedaCancel();
							kedaFinishAndReset();
						} else if (getStateString().equals(getResources().getString(R.string.activity_conversation_press_to_speak))) {
							// 待机状态，开始语音识别
							kedaStartListening();
						}
					}else{
						// Without network the state is left unchanged and only a toast is shown.
						ToastUtil.makeText(mContext, R.string.activity_conversation_audio_to_text_nonetwork, Toast.LENGTH_LONG).show();
					}

				}
			}
		});
	}
	
	/**
	 * The tip text serves as the panel's state.
	 */
	public String getStateString(){
		return mTextviewAudioTip.getText().toString();
	}
	

	/**
	 * 开始语音识别
	 */
	public void kedaStartListening(){
		mVoiceToTextBottomView.kedaStartListening();
		// No progress is shown while the user is speaking.
		mProgressBar.setVisibility(View.INVISIBLE);
 		EventTracker.onEvent(241000002);
 		mTextviewAudioTip.setText(R.string.activity_conversation_is_speaking);
	}
	
	// 语音识别停止，等待识别中
	private void kedaStopListening(){
		mVoiceToTextBottomView.kedaStopListening();
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	public void kedaCancel() {
		mVoiceToTextBottomView.kedaCancel();
		mProgressBar.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Recognition timeout in milliseconds, with the handler message code that carries it.
	 */
	private static final int AUDIO_TO_TEXT_TIMER = 10000;
	private static final int WHAT_AUDIO_TO_TEXT_TIMER = 10003;
	
	
	/**
	 * 语音识别,标志语音输入结束
	 */
	public void kedaChangeStatueToRecognizeing(){
		// 设置一个10s的timer，时间到切换到待机状态
		if (mHandler.hasMessages(WHAT_AUDIO_TO_TEXT_TIMER)) {
            // Clears any pending timeout so only one runs; re-entering recognizing restarts the
            // full 10 s.
            mHandler.removeMessages(WHAT_AUDIO_TO_TEXT_TIMER);
        }
        Message m = mHandler.obtainMessage(WHAT_AUDIO_TO_TEXT_TIMER, null);
        mHandler.sendMessageDelayed(m, AUDIO_TO_TEXT_TIMER);
		mTextviewAudioTip.setText(R.string.activity_conversation_is_recognizing);
		mVoiceToTextBottomView.kedaChangeStatueToRecognizeing();
		mProgressBar.setVisibility(View.VISIBLE);
		kedaStopListening();
	}
	
	// 识别超时：仍在识别中则取消并复位
	public void kedaCheckRecognizeing() {
		// Acts only if still recognizing, so a timeout arriving after the user already reset does
		// nothing.
		if (getStateString().equals(getResources().getString(R.string.activity_conversation_is_recognizing))) {
			kedaCancel();
			kedaFinishAndReset();
		}
		// When called from the handler, the message being handled has already been dequeued, so
		// this only clears other pending timeouts.
		if (mHandler.hasMessages(WHAT_AUDIO_TO_TEXT_TIMER)) {
            mHandler.removeMessages(WHAT_AUDIO_TO_TEXT_TIMER);
        }
	}
	
	public void kedaFinishAndReset(){
		mVoiceToTextBottomView.kedaFinishAndReset();
		// With a FinishListener set, the tip text is not restored here; unless the listener sets
		// press-to-speak again, later clicks match no state.
		if (mFinishListener != null) {
			mFinishListener.onFinish(); // 语音识别,标志语音识别结束
		} else {
			mTextviewAudioTip.setText(R.string.activity_conversation_press_to_speak);
		}
		mProgressBar.setVisibility(View.INVISIBLE);
	}
	
	
	
	@SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_AUDIO_TO_TEXT_TIMER:
                    kedaCheckRecognizeing();
                    break;
                default:
                    break;
            }
        }
    };
	
	public void setOnKedaListener(ListeningListener listener){
		mListener = listener;
	}
	
	public interface ListeningListener{
		void onStart();
		void onStop();
	}
	
	public void setOnKedaFinishListener(FinishListener listener){
		mFinishListener = listener;
	}
	
	public String getResult(){
		return mVoiceToTextBottomView.getRecogResult();
	}
	
	public void clearResult(){
		mVoiceToTextBottomView.kedaClearResult();
	}
	
	
	
	public interface FinishListener{
        void onFinish();
    }
	
}
