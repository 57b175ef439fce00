// Stand-in for the speech-to-text SDK's recognizer (a device/outside service that can't be had
// here). It recognizes nothing: every session it closes answers with the text a test gives it
// (setResultText) or, if none was given, the system property "speech.result"; with neither it
// ends with a "no match" error. Callbacks come on the main thread, as the real SDK delivers them.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class SpeechRecognizer {
    /** Error code of a session that heard nothing it could turn into text. */
    public static final int ERROR_NO_MATCH = 10118;

    private static volatile String resultText;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;
    private int session;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, String params) {
        return new SpeechRecognizer();
    }

    /** The text every later session answers with; null falls back to the setting. */
    public static void setResultText(String text) {
        resultText = text;
    }

    /** Opens a session fed by writeAudio. */
    public void recognizeStream(RecognizerListener listener, String grammar, String params, String grammarId) {
        begin(listener);
    }

    /** Opens a session on the microphone; the stand-in hears nothing but the given text. */
    public void startListening(RecognizerListener listener, String grammar, String params, String grammarId) {
        begin(listener);
    }

    public void setSampleRate(SpeechConfig.RATE rate) {
    }

    public void writeAudio(byte[] data, int offset, int length) {
        final RecognizerListener l;
        final int volume;
        synchronized (this) {
            l = listener;
            int peak = 0;
            for (int i = offset; i + 1 < offset + length; i += 2) {
                peak = Math.max(peak, Math.abs((short) ((data[i + 1] << 8) | (data[i] & 0xff))));
            }
            volume = peak * 30 / 32768;
        }
        if (l != null) {
            post(l, new Runnable() {
                public void run() {
                    l.onVolumeChanged(volume);
                }
            });
        }
    }

    /** Ends the audio of the session; the results and the end of the session follow. */
    public void stopListening() {
        final RecognizerListener l;
        synchronized (this) {
            l = listener;
            listener = null;
        }
        if (l == null) {
            return;
        }
        String text = resultText != null ? resultText : System.getProperty("speech.result");
        final ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
        if (text != null && text.length() > 0) {
            RecognizerResult result = new RecognizerResult();
            result.text = text;
            results.add(result);
        }
        post(l, new Runnable() {
            public void run() {
                l.onEndOfSpeech();
                if (results.isEmpty()) {
                    l.onEnd(new SpeechError(ERROR_NO_MATCH, "no match"));
                } else {
                    l.onResults(results, true);
                    l.onEnd(null);
                }
            }
        });
    }

    /** Drops the session; no results follow. */
    public void cancel() {
        final RecognizerListener l;
        synchronized (this) {
            l = listener;
            listener = null;
            session++;
        }
        if (l != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    l.onCancel();
                }
            });
        }
    }

    private void begin(final RecognizerListener l) {
        synchronized (this) {
            listener = l;
            session++;
        }
        post(l, new Runnable() {
            public void run() {
                l.onBeginOfSpeech();
            }
        });
    }

    // A callback of a session that was cancelled meanwhile is dropped.
    private void post(final RecognizerListener l, final Runnable r) {
        final int posted;
        synchronized (this) {
            posted = session;
        }
        mainHandler.post(new Runnable() {
            public void run() {
                synchronized (SpeechRecognizer.this) {
                    if (posted != session) {
                        return;
                    }
                }
                r.run();
            }
        });
    }
}
