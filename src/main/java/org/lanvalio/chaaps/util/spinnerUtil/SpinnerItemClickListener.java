/*
 * Callback that hands the listener the SpinnerItem row that was clicked.
 */
package org.lanvalio.chaaps.util.spinnerUtil;

public interface SpinnerItemClickListener {
    void onItemClicked(SpinnerItem item);
}
