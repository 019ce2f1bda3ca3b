/*
 * Single-method callback handed the chosen item, typed only as Object.
 */
package org.lanvalio.chaaps.util.autocompleteTextUtil.Listeners;

public interface OnAutoCompleteSelected {
	void onItemSelected(Object model);
}
