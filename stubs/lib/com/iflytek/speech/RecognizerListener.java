// Stand-in for the speech-to-text SDK's recognition callback (see SpeechRecognizer).
package com.iflytek.speech;

import java.util.ArrayList;

public interface RecognizerListener {
    void onBeginOfSpeech();

    void onVolumeChanged(int volume);

    void onResults(ArrayList<RecognizerResult> results, boolean isLast);

    void onEndOfSpeech();

    /** error is null when the session ended with results. */
    void onEnd(SpeechError error);

    void onCancel();
}
