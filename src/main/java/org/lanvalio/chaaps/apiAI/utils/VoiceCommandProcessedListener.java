package org.lanvalio.chaaps.apiAI.utils;

/**
 * It will be invoked when the voice command is processed
 */
public interface VoiceCommandProcessedListener {
    /**
     * The voice command is loaded completely and all the details will be here
     *
     * @param command    The {@link String} object
     * @param navModule  The {@link String} object
     * @param formData   The {@link String} object
     */
    void onCommandLoaded(String command, String navModule, String formData);

    /**
     * If any error is occurred while processing the incoming speech then this method will be called
     *
     * @param message - {@link String}
     */
    void onError(String message);
}
