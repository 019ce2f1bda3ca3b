/*
 * Callback passing the dose unit option the user picked.
 */
package org.lanvalio.chaaps.fragments.Immunization.Util;

import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationOptionsModel;

public interface DoseUnitSelectedListener {
    void onUnitSelected(ImmunizationOptionsModel model);
}
