/*
 * Reports a checked-state change with the item of type T and its button.
 */
package org.lanvalio.chaaps.listeners;

import android.widget.CompoundButton;

public interface IRvCheckChangeListener<T> {
	void onCheckChangeListener(T data, CompoundButton compoundButton, boolean isChecked);
}
