/*
 * Carries every input of one authorisation as immutable final fields, filled once by the
 * constructor and only read after that. The card data (masked track 2, PAN, ICC tags and interface
 * type) sits beside the amounts, the references and the optional merchant, billing, level 2,
 * capability, link and credential data, so one object holds everything the request needs.
 */
package com.tellalix.chipdnamobile;

import com.tellalix.BillingInformation;
import com.tellalix.CredentialOnFile;
import com.tellalix.ExtendedProperty;
import com.tellalix.ICCTag;
import com.tellalix.PurchaseLevel2Data;
import com.tellalix.TerminalCapabilities;
import com.tellalix.TransactionLink;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What a PIN pad transaction sends for authorisation. Amounts are in minor units; tipAmount is
 * the part of amount added on top of the base amount.
 */
class AuthRequest {
    final TransactionTypeEnum transactionType;
    final String amount;
    final ChipDnaMobileAmountTypeEnum amountType;
    final String tipAmount;
    final String userReference;
    final String cardEaseReference;
    final String transactionTypeCode;
    final String maskedTrack2;
    final String pan;
    final PinPad.InterfaceType interfaceType;
    /**
     * The constructor keeps the caller's list and map objects, not copies. Later changes a caller
     * makes to iccTags, extendedProperties, merchantDefinedFields or transactionLinks show through
     * here, because final only fixes the reference.
     */
    final ArrayList<ICCTag> iccTags;
    final ArrayList<ExtendedProperty> extendedProperties;
    final HashMap<String, String> merchantDefinedFields;
    final boolean contactlessPinBypass;
    final String extraData;
    final boolean autoConfirm;
    final BillingInformation billingInformation;
    final PurchaseLevel2Data purchaseLevel2Data;
    final TerminalCapabilities terminalCapabilities;
    final ArrayList<TransactionLink> transactionLinks;
    final CredentialOnFile credentialOnFile;
    final String sessionToken;
    final String sessionKey;

    /**
     * Arguments are positional, and many neighbours are plain Strings (amount, tipAmount,
     * userReference, cardEaseReference, transactionTypeCode, maskedTrack2, pan), so swapping two
     * of them still compiles and callers must keep this exact order. No argument is checked, so
     * any object field may be null.
     */
    AuthRequest(TransactionTypeEnum transactionType, String amount, ChipDnaMobileAmountTypeEnum amountType, String tipAmount,
                String userReference, String cardEaseReference, String transactionTypeCode, String maskedTrack2, String pan,
                PinPad.InterfaceType interfaceType, ArrayList<ICCTag> iccTags, ArrayList<ExtendedProperty> extendedProperties,
                HashMap<String, String> merchantDefinedFields, boolean contactlessPinBypass, String extraData, boolean autoConfirm,
                BillingInformation billingInformation, PurchaseLevel2Data purchaseLevel2Data, TerminalCapabilities terminalCapabilities,
                ArrayList<TransactionLink> transactionLinks, CredentialOnFile credentialOnFile, String sessionToken, String sessionKey) {
        this.transactionType = transactionType;
        this.amount = amount;
        this.amountType = amountType;
        this.tipAmount = tipAmount;
        this.userReference = userReference;
        this.cardEaseReference = cardEaseReference;
        this.transactionTypeCode = transactionTypeCode;
        this.maskedTrack2 = maskedTrack2;
        this.pan = pan;
        this.interfaceType = interfaceType;
        this.iccTags = iccTags;
        this.extendedProperties = extendedProperties;
        this.merchantDefinedFields = merchantDefinedFields;
        this.contactlessPinBypass = contactlessPinBypass;
        this.extraData = extraData;
        this.autoConfirm = autoConfirm;
        this.billingInformation = billingInformation;
        this.purchaseLevel2Data = purchaseLevel2Data;
        this.terminalCapabilities = terminalCapabilities;
        this.transactionLinks = transactionLinks;
        this.credentialOnFile = credentialOnFile;
        this.sessionToken = sessionToken;
        this.sessionKey = sessionKey;
    }
}
