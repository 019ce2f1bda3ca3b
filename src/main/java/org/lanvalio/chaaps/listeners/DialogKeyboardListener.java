package org.lanvalio.chaaps.listeners;

/**
 * Told when the soft keyboard opens or closes while a dialog is shown.
 */
public interface DialogKeyboardListener {
    void showHideKeyboard(boolean show);
}
