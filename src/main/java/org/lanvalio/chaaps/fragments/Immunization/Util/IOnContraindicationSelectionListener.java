/*
 * Callback handing back the list of contraindications chosen in a selection screen.
 */
package org.lanvalio.chaaps.fragments.Immunization.Util;

import java.util.ArrayList;

import org.lanvalio.chaaps.fragments.Immunization.models.ContraindicationListItemModel;

public interface IOnContraindicationSelectionListener{
   void onDataSelected(ArrayList<ContraindicationListItemModel> list);
}
