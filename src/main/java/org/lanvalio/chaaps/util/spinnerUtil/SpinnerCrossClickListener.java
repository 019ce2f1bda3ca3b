/*
 * Callback with no arguments, invoked for a tap on a spinner's cross.
 */
package org.lanvalio.chaaps.util.spinnerUtil;

public interface SpinnerCrossClickListener {
    void onCrossClicked();
}
