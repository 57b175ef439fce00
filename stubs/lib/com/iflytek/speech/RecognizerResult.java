// Stand-in for the speech-to-text SDK's result item (see SpeechRecognizer).
package com.iflytek.speech;

public class RecognizerResult {
    public String text;
}
