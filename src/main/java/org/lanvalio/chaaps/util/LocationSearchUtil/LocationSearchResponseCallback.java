/*
 * Callback pair: one delivers a LocationModel, the other reports a cross click.
 */
package org.lanvalio.chaaps.util.LocationSearchUtil;

public interface LocationSearchResponseCallback {
    void onLocationSearchCallback(LocationModel locationModel);
    void onCrossClick();
}
