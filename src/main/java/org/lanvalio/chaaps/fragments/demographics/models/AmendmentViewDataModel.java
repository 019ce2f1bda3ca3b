/*
 * Serializable holder pairing an AmendmentViewDirection with the amendment model that direction
 * needs.
 */
package org.lanvalio.chaaps.fragments.demographics.models;

import java.io.Serializable;

public class AmendmentViewDataModel implements Serializable {

    public AmendmentViewDirection direction;

    public AmendmentHistoryItemModel historyDataModel; // VIEW

    public AmendmentRequestModel requestModelForCancel; // CANCEL

}
