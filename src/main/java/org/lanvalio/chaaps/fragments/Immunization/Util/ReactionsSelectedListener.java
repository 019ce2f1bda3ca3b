/*
 * Callback handing back every reaction option the user selected at once.
 */
package org.lanvalio.chaaps.fragments.Immunization.Util;

import java.util.ArrayList;

import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationOptionsModel;

public interface ReactionsSelectedListener {
    void onItemsSelected(ArrayList<ImmunizationOptionsModel> list);
}
