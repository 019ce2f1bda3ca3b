package org.lanvalio.chaaps.listeners;

/**
 * Receives the index of the dialog button that was clicked.
 */
public interface DialogOptionCallBack {
    void passClickedPosition(int position);
}
