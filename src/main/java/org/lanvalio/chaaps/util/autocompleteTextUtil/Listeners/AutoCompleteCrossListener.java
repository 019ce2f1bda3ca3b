/*
 * Single-method callback that takes no arguments and is notified when a cross element is clicked.
 */
package org.lanvalio.chaaps.util.autocompleteTextUtil.Listeners;

public interface AutoCompleteCrossListener {

    void onCrossClicked();
}
