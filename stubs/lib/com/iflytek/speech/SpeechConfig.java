// Stand-in for the speech-to-text SDK's settings (see SpeechRecognizer): the sample rate.
package com.iflytek.speech;

public class SpeechConfig {
    public enum RATE {
        rate8k
    }
}
