/*
 * Builds a receipt from transaction details in two steps. First, fromTransactionDetails (or build,
 * via a register entry) records a "LABEL: value" line for each non-empty field in a fixed order
 * and notes whether a signature is needed. Then getPreformattedReceipt writes those lines under a
 * copy heading and adds a signature line or a retention note. The line list is the state the two
 * steps share, and getReceiptLines hands out that same list rather than a copy.
 */
package com.tellalix.chipdnamobile;

import java.util.ArrayList;

/**
 * Receipt lines for a transaction, each "LABEL: value", and the receipt text built from them.
 */
class ReceiptData {
    private final ArrayList<String> receiptLines = new ArrayList<>();
    private boolean signatureRequired;

    /**
     * With null details the receipt has no lines and signatureRequired stays false, so the
     * formatted text is only the heading and the footer.
     */
    static ReceiptData fromTransactionDetails(TransactionDetails details) {
        ReceiptData receipt = new ReceiptData();
        if (details == null) {
            return receipt;
        }
        Currency currency = details.getCurrency();
        receipt.addLine("TYPE", details.getTransactionType());
        receipt.addLine("CARD", details.getCardSchemeName());
        receipt.addLine("APPLICATION", details.getApplicationName());
        receipt.addLine("AID", details.getAid());
        receipt.addLine("PAN", details.getMaskedPan());
        // AMOUNT is only written when both the amount and the currency are present. The amount
        // must parse as a long, or Long.parseLong throws NumberFormatException out of this method.
        if (details.getAmount() != null && currency != null) {
            receipt.addLine("AMOUNT", currency.getCharCode() + " "
                    + ChipDnaUtils.formatAmount(currency.getExponent(), Long.parseLong(details.getAmount())));
        }
        receipt.addLine("RESULT", details.getTransactionResult());
        receipt.addLine("AUTH CODE", details.getAuthCode());
        receipt.addLine("REFERENCE", details.getReceiptReference());
        receipt.addLine("DATE", details.getDateTime());
        receipt.signatureRequired = details.isSignatureRequired();
        return receipt;
    }

    /**
     * The receipt of a registered transaction.
     */
    static ReceiptData build(TransactionRegisterEntry.Options options) {
        return fromTransactionDetails(options.getTransactionDetails());
    }

    /**
     * Null values and values whose toString is empty are skipped, so an absent field leaves no
     * bare "LABEL: " line.
     */
    private void addLine(String label, Object value) {
        if (value != null && value.toString().length() > 0) {
            receiptLines.add(label + ": " + value);
        }
    }

    ArrayList<String> getReceiptLines() {
        return receiptLines;
    }

    String getPreformattedReceipt(boolean merchantCopy) {
        StringBuilder builder = new StringBuilder(merchantCopy ? "MERCHANT COPY" : "CUSTOMER COPY").append('\n');
        for (String line : receiptLines) {
            builder.append(line).append('\n');
        }
        // There are three cases. A merchant copy that needs a signature gets the signature line,
        // and a merchant copy without one gets no footer. A customer copy always gets the
        // retention note, whatever signatureRequired says.
        if (merchantCopy && signatureRequired) {
            builder.append("SIGNATURE: ____________________\n");
        } else if (!merchantCopy) {
            builder.append("PLEASE RETAIN FOR YOUR RECORDS\n");
        }
        return builder.toString();
    }
}
