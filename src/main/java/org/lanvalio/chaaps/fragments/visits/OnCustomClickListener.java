/*
 * Receives the tapped row's data as a plain Object, which the listener casts back to the adapter's
 * item type.
 */
package org.lanvalio.chaaps.fragments.visits;

public interface OnCustomClickListener {

    void onItemClick(Object data);
}
