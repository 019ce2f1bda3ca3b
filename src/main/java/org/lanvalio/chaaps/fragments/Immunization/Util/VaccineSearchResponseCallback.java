/*
 * Callbacks from vaccine search: one for a chosen result, one for tapping the cross.
 */
package org.lanvalio.chaaps.fragments.Immunization.Util;

import org.lanvalio.chaaps.fragments.Immunization.models.VaccineSearchModel;

public interface VaccineSearchResponseCallback {
    void onVaccineSearchCallback(VaccineSearchModel model);
    void onCrossClick();
}
