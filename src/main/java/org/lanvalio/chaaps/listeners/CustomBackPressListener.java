package org.lanvalio.chaaps.listeners;

/**
 * Takes over the back press of the activity while registered.
 */
public interface CustomBackPressListener {
    void onCustomBackPress();
}
