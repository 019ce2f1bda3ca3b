/*
 * Keeps one process-wide TextToSpeech engine; init must run before speak, because speak uses the
 * static engine directly.
 */
package org.lanvalio.chaaps.apiAI;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TTS {

    private static TextToSpeech textToSpeech = null;

    /**
     * Only the first call creates the engine; later contexts are ignored, and the init status is
     * not checked.
     */
    public static void init(Context mContext) {
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(mContext, status -> {
            });
        }
    }

    /**
     * Sets US English on every call; QUEUE_FLUSH drops any speech still queued or playing.
     */
    public static void speak(String str) {
        textToSpeech.setLanguage(Locale.US);
        textToSpeech.speak(str, TextToSpeech.QUEUE_FLUSH, null);
    }
}
