/*
 * Callback shaped like OnMultiSearchSelectionListener, receiving selected items as Objects.
 */
package org.lanvalio.chaaps.util.multiselectionDialog.listeners;

import java.util.ArrayList;

public interface SearchSelectionListener {
    void onItemSelected(ArrayList<Object> selectedItems);
}
