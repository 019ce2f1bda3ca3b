package org.lanvalio.chaaps.communication.uiinterface;

/**
 * Receives the window focus changes of MainActivity.
 */
public interface OnWindowFocusPassListener {
    void onWindowFocusChanged(boolean hasFocus);
}
