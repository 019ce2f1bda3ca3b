/*
 * Callback passing the lot number chosen from a lot search.
 */
package org.lanvalio.chaaps.fragments.Immunization.Util;

import org.lanvalio.chaaps.fragments.Immunization.models.LotNumberSearchModel;

public interface LotNumberSelectListener {
    void onLotNumberSelected(LotNumberSearchModel model);
}
