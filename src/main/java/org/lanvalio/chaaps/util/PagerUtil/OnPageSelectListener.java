/*
 * A page-selected callback with no arguments; PagerTabUtil holds a static list of them.
 */
package org.lanvalio.chaaps.util.PagerUtil;

public interface OnPageSelectListener {
    void onPageSelected();
}
