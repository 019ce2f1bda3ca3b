/*
 * Callback given a search text and a data listener; results are handed back through that
 * listener's setRequiredData.
 */
package org.lanvalio.chaaps.util.autocompleteTextUtil.Listeners;

public interface AutoCompleteResponseListener {

	void serviceResponse(String searchText, AutoCompleteDataListener dataLoadListener);
}
