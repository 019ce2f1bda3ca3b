package org.lanvalio.chaaps.listeners;

/**
 * Called when the cross that clears a date field is tapped.
 */
public interface DateCrossListener {
    void crossClicked();
}
