package org.lanvalio.chaaps.listeners;

import java.util.ArrayList;

import org.lanvalio.chaaps.apiAI.VoiceCommandFragment;

/**
 * Dictation events for a VoiceCommandFragment. Results carry the fragment, so one listener can
 * serve several fragments.
 */
public interface ContinuousDictationFragmentResultsCallback {

    /**
     * On continuous recognition results listener.
     *
     * @param voiceCommandFragment the caller fragment instance
     * @param results              the recognition results
     */
    void onResults(VoiceCommandFragment voiceCommandFragment, ArrayList<String> results);

    /**
     * Called when the recognition process starts
     */
    void onDictationStart();

    /**
     * Called when the recognition process finished
     */
    void onDictationFinish();
}
