package com.tellalix.chipdnamobile;

import com.tellalix.ExtendedProperty;
import com.tellalix.ICCTag;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What is needed to complete a transaction after its authorisation: the kind of completion, the
 * card data and the gateway's transaction id, which the completion refers to.
 */
class CompletionDetails implements Serializable {
    private TransactionRegisterEntry.CompletionDetailsType type;
    private ArrayList<ICCTag> iccTags;
    private ArrayList<ExtendedProperty> extendedProperties;
    private PinPad.PinPadTerminalProperties terminalProperties;
    private String transactionId;
    private String cardData;
    private String trackData;
    private String offlineAuthCode;

    TransactionRegisterEntry.CompletionDetailsType getType() {
        return type;
    }

    void setType(TransactionRegisterEntry.CompletionDetailsType type) {
        this.type = type;
    }

    ArrayList<ICCTag> getIccTags() {
        return iccTags;
    }

    void setIccTags(ArrayList<ICCTag> iccTags) {
        this.iccTags = iccTags;
    }

    ArrayList<ExtendedProperty> getExtendedProperties() {
        return extendedProperties;
    }

    void setExtendedProperties(ArrayList<ExtendedProperty> extendedProperties) {
        this.extendedProperties = extendedProperties;
    }

    PinPad.PinPadTerminalProperties getTerminalProperties() {
        return terminalProperties;
    }

    void setTerminalProperties(PinPad.PinPadTerminalProperties terminalProperties) {
        this.terminalProperties = terminalProperties;
    }

    /**
     * The gateway transaction the completion refers to.
     */
    String getReference() {
        return transactionId;
    }

    void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    void setCardData(String cardData) {
        this.cardData = cardData;
    }

    void setTrackData(String trackData) {
        this.trackData = trackData;
    }

    /**
     * The approval code of a transaction the card approved offline.
     */
    String getOfflineAuthCode() {
        return offlineAuthCode;
    }

    void setOfflineAuthCode(String offlineAuthCode) {
        this.offlineAuthCode = offlineAuthCode;
    }
}
