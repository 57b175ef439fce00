/*
 * Converts an AMR recording to text with the iFlytek recognizer, feeding the audio from a
 * background thread and reporting one string and status code through ResultCallback. getInstance
 * keeps one shared helper and swaps in the latest context and callback. recognizeFile given a path
 * estimates the length and, above 30 seconds, splits the file with AmrFileUtils. The listener then
 * drives the run: each successful onEnd starts the next segment, onResults collects text until the
 * last segment, and finishResults or an error reports the outcome and calls reset.
 */
package cn.com.bellarex.image;

import android.content.Context;
import android.text.TextUtils;

import cn.com.bellarex.R;

import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechRecognizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SpeechRecognizerHelper {

	private static SpeechRecognizerHelper instance;
	/**
	 * Collects text across every segment of one run and is emptied only by reset.
	 */
	private final StringBuilder resultText = new StringBuilder();
	private final SpeechRecognizer recognizer;
	private ResultCallback callback;
	/**
	 * Non-null marks a split run in progress and holds the segment paths returned by splitAmrFile.
	 */
	private String[] splitFiles;
	private int splitIndex;
	/**
	 * Cleared only by reset, so a split run gets one retry in total, not one per segment.
	 */
	private int retryCount;
	private static Context context;

	public SpeechRecognizerHelper(Context context, ResultCallback callback) {
		SpeechRecognizerHelper.context = context;
		recognizer = SpeechRecognizer.createRecognizer(context, "appid=YOUR_APP_ID");
		this.callback = callback;
	}

	public static SpeechRecognizerHelper getInstance(Context context, ResultCallback callback) {
		SpeechRecognizerHelper.context = context;
		if (instance == null) {
			instance = new SpeechRecognizerHelper(context, callback);
		} else {
			instance.setCallback(callback);
		}
		return instance;
	}

	private void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	// 设置监听回调
	private final RecognizerListener listener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {}

		@Override
		public void onVolumeChanged(int arg0) {}

		@Override
		public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {

			// A non-final segment's last result does nothing here because onEnd starts the next
			// segment.
			for (int i = 0; i < results.size(); i++) {
				RecognizerResult recognizerResult = results.get(i);
				resultText.append(recognizerResult.text);
			}
			if (isLast) {
				if (splitFiles != null) {
					// 超长拆分文件时识别成功 判断是否最后一条
					if (splitIndex < (splitFiles.length - 1)) {
						//不是 循环继续
					} else {
						//是 回调给调用 发送
						finishResults();
					}
				} else {
					//回调给调用 发送
					finishResults();
				}
			}
		}

		private void finishResults() {
			int version = 200;
			String result;
			// Status 200 adds a fixed suffix to the recognised text; with no text, status 201
			// returns only the other resource string.
			if (!TextUtils.isEmpty(resultText)) {
				result = resultText.append(context.getString(R.string.activity_base_conversation_ui_audio_is_only_for)).toString();
			} else {
				version = 201;
				result = resultText.append(context.getString(R.string.activity_base_conversation_ui_audio_file_can_not_to_text)).toString();
			}
			callback.onResult(result, version);
			reset();
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onEnd(SpeechError error) {
			// In a split run the failed segment is sent once more, and a second error reports the
			// engine's code with null text; without splitting, the first error is reported.
			if (error != null) {
				if (splitFiles != null) {
					// 超长拆分文件时识别失败
					if (retryCount > 0) {
						//已经重试
						callback.onResult(null, error.getErrorCode());
						reset();
					} else {
						//继续识别该文件（一遍）
						retryCount++;
						recognizeFile(null, splitIndex);
					}
				} else {
					callback.onResult(null, error.getErrorCode());
					reset();
				}
			} else {
				if (splitFiles != null) {
					// 拆分文件循环识别
					splitIndex++;
					// After the last segment no further call is made here; the final onResults
					// reports the text.
					if (splitIndex < splitFiles.length) {
						recognizeFile(null, splitIndex);
					}
				}
			}
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * 回调接口
	 */
	public interface ResultCallback {
		void onResult(String text, int error);
	}

	/**
	 * 取消本次识别
	 */
	public void cancel() {
		recognizer.cancel();
	}

	public void recognizeFile(final String audioFilePath, final int index) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				InputStream fis = null;
				try {
					// Each call opens a new stream session and sets 8 kHz before any audio is
					// written.
					recognizer.recognizeStream(listener, "sms", "aue=amr;-1", null);
					recognizer.setSampleRate(SpeechConfig.RATE.rate8k);
					// A null path continues the current split run at index; a path starts a new
					// run.
					if (audioFilePath == null) {
						if (splitFiles != null) {
							fis = new FileInputStream(new File(splitFiles[index]));
						}
					} else {
						// 超过30秒的音频需拆分后分段识别
						int duration = AmrFileUtils.estimateDuration(1, audioFilePath);
						// Integer division to seconds means 30900 ms becomes 30, which is not
						// split.
						duration = duration / 1000;
						if (duration > 30) {
							splitFiles = AmrFileUtils.splitAmrFile(context, audioFilePath, duration, getSplitDuration(duration));
							fis = new FileInputStream(new File(splitFiles[index]));
						} else {
							fis = new FileInputStream(new File(audioFilePath));
						}
					}
					if (splitFiles != null) {
					}
					byte[] buffer = new byte[1024];
					// Audio goes in 1024-byte chunks with a 64 ms pause after each, while more
					// than a full buffer remains.
					while (true) {
						// 每次读取1024字节写入识别器
						// 读取音频流并识别
						if (fis.available() > buffer.length) {
							int len = fis.read(buffer, 0, buffer.length);
							recognizer.writeAudio(buffer, 0, len);
							Thread.sleep(64);
						} else {
							break;
						}
					}
					// The remaining bytes, at most 1024, go in one final write before
					// stopListening ends the input.
					if (fis.available() > 0) {
						if (buffer.length < fis.available()) {
							//最后缓存的音频
						} else {
							int len = fis.read(buffer, 0, fis.available());
							recognizer.writeAudio(buffer, 0, len);
						}
					}
					recognizer.stopListening();
				} catch (Exception e) {
					// Any failure, including a split or read error, clears the run, cancels the
					// session and reports status 201.
					e.printStackTrace();
					reset();
					recognizer.cancel();
					callback.onResult(context.getString(R.string.activity_base_conversation_ui_audio_file_can_not_to_text), 201);
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	// 计算每段拆分的秒数
	private int getSplitDuration(int duration) {
		int colciSize = 30;
		// 31–59 s is halved (45 gives 22); from 60 s segments are 25 s when duration % 30 is at
		// most 20 (70 gives 25, so 3 segments), otherwise 30 s (85 gives 3 segments).
		if (duration > 30 && duration < 60) {
			colciSize = duration / 2;
		} else {
			if (duration % 30 <= 20) {
				colciSize = 25;
			}
		}
		return colciSize;
	}

	private void reset() {
		retryCount = 0;
		splitIndex = 0;
		if (resultText.length() > 0) {
			resultText.replace(0, resultText.length(), "");
		}
		splitFiles = null;
	}

}
