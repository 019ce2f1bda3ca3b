/*
 * Callback interface whose one method takes a single boolean.
 */
package org.lanvalio.chaaps.util.keyboard;

public interface KeyBoardCallBackListener {
    void showHideKeyboard(boolean bVal);
}
