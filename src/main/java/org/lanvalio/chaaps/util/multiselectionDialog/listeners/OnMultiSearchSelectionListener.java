/*
 * Callback receiving the selected items as an ArrayList of Object.
 */
package org.lanvalio.chaaps.util.multiselectionDialog.listeners;

import java.util.ArrayList;

public interface OnMultiSearchSelectionListener {
    void onItemSelected(ArrayList<Object> selectedItems);
}
