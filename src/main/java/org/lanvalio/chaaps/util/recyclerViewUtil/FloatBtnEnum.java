/*
 * Two constants, SHOW_BTN and HIDE_BTN, for a floating button's state.
 */
package org.lanvalio.chaaps.util.recyclerViewUtil;

public enum FloatBtnEnum {
    SHOW_BTN,
    HIDE_BTN
}
