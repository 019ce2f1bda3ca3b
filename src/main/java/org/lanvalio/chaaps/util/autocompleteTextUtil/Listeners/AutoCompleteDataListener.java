/*
 * Single-method callback that receives a list of rows, each a map from string keys to arbitrary
 * values.
 */
package org.lanvalio.chaaps.util.autocompleteTextUtil.Listeners;

import java.util.ArrayList;
import java.util.HashMap;

public interface AutoCompleteDataListener {

     void setRequiredData(ArrayList<HashMap<String, Object>> keywords);
}
