/*
 * Static helpers for card-payment processing: masking and parsing magnetic track data and PANs,
 * reading values out of ICC tag lists, formatting amounts and timestamps, and deciding outcomes
 * such as online approval, contactless SCA handling, partial approval and credit/debit type.
 * Several decisions share one lookup: getCardScheme resolves a CardSchemeID from the first tag
 * carrying an AID (or a PAN tag), and canApproveOnline, getOfflineSpendingAmount and
 * isSchemeSupported all branch on it. PAN masking composes extractAccountNumber with maskDigits,
 * and the amount formatters divide by getDecimalMultiplier. The methods share no mutable state;
 * the partial-approval helpers change the objects passed in and return them. The methods after the
 * version checks near the end are thin aliases that delegate to the earlier helpers.
 */
package com.tellalix.chipdnamobile;

import com.tellalix.CredentialOnFile;
import com.tellalix.ICCTag;
import com.tellalix.MerchantDefinedFieldsKeys;
import com.tellalix.TransactionFirstStore;
import com.tellalix.TransactionInitiatedBy;
import com.tellalix.TransactionReason;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Holds no mutable state; its only fields are the four version string constants returned by
 * getEmvVersion.
 */
class ChipDnaUtils {
    /**
     * Mask digits in a string after the given start offset.
     * @param original the original string
     * @param start offset in string
     *
     * @return the masked string, or null if the original was null or 0-length
     */
    static String maskDigits(String original, int start) {

        if (original == null || original.length() == 0) {
            return null;
        }

        StringBuffer stringBuffer;
        int end = original.length();

        final Pattern maxNinePattern = Pattern.compile("[fF]");
        //ignore Fs at the end of the string
        while (end > 4 && maxNinePattern.matcher(original.subSequence(end-1, end)).matches()) {
            end--;
        }

        // The copy is cut at the trimmed end, so the dropped Fs are absent from the result rather
        // than masked.
        stringBuffer = new StringBuffer(original.substring(0, end));

        // The last four characters of the trimmed text are always left visible. Example:
        // "4111111111111111FF" with start 6 trims to 16 characters, end becomes 12, positions 6 to
        // 11 are starred, giving "411111******1111".
        end = stringBuffer.length() - 4;

        // When start is at or past end (text of ten characters or fewer with start 6), the loop
        // does nothing and the text comes back unmasked.
        for (int i = start; i < end; ++i) {
            stringBuffer.setCharAt(i, '*');
        }

        return stringBuffer.toString();
    }

    /**
     * Rebuilds a track as a masked PAN, an "=" and four plain characters after the separator, then
     * one star for each remaining character. Example: ";4111111111111111=2512101?" gives
     * "411111******1111=2512****"; the leading ';' is dropped and the trailing '?' is starred.
     */
    static String maskTrackData(String maskedTrack) {
        if(maskedTrack == null) return null;
        // Lower-casing lets the 'D' separator form be found with a single indexOf('d').
        maskedTrack = maskedTrack.toLowerCase(Locale.ENGLISH);
        int equalIndex = maskedTrack.indexOf('=');
        if(equalIndex == -1) {
            equalIndex = maskedTrack.indexOf('d');
        }
        // The PAN is taken from the first digit, which skips any start sentinel such as ';'.
        int digitIndex = ChipDnaUtils.indexOfAnyChar(maskedTrack, "0123456789");
        StringBuilder buffer = new StringBuilder();
        // A separator at index 11 or lower is not treated as following a PAN, and the whole output
        // is stars counted from the separator.
        if (equalIndex > 11) {
            buffer.append(ChipDnaUtils.maskDigits(maskedTrack.substring(digitIndex, equalIndex), 6));
            // The difference counts the separator plus what follows it, so more than 4 means at
            // least four characters after the separator.
            if(maskedTrack.length() - equalIndex > 4) {
                buffer.append("=" + maskedTrack.substring(equalIndex + 1, equalIndex + 5));
                // With 5 to 7 characters from the separator onward, only "=" and the four plain
                // characters are written and no stars follow.
                if(maskedTrack.length() - equalIndex > 7)
                    for (int i = 0; i < maskedTrack.length() - (equalIndex + 5); i++)
                        buffer.append("*");
            }
            else {
                // One star per character from the separator to the end, the separator included.
                for (int i = 0; i < maskedTrack.length() - equalIndex; i++)
                    buffer.append("*");
            }
        }
        else {
            for (int i = 0; i < maskedTrack.length() - equalIndex; i++)
                buffer.append("*");
        }
        return buffer.toString();
    }

    /**
     * Returns the first position in str holding any character of set, or -1 when none matches or
     * either argument is null or empty. Example: ";4111" with "0123456789" gives 1.
     */
    static int indexOfAnyChar(String str, String set) {
        if (str == null || set == null || str.isEmpty() || set.isEmpty()) {
            return -1;
        }

        int strLength = str.length();
        int setLength = set.length();
        for (int i = 0; i < strLength; i++) {
            char charAt = str.charAt(i);
            for (int j = 0; j < setLength; j++) {
                if (set.charAt(j) == charAt) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Takes a copy of the input and masks the digits after the given start offset.
     * Note the original string is not changed in any way.
     *
     * @param original the card number
     * @param start the index to start masking
     * @return the masked number, or null if original was null
     */
    static String maskAccountNumber(String original, int start) {

        if (original == null) {
            return null;
        }

        // The PAN is pulled out of track-style input first, so plain digits with no '=' or 'D'
        // give a null account number and a null result.
        String accountNumber = extractAccountNumber(original);
        return maskDigits(accountNumber, start);
    }

    /**
     * Extracts the account number from the track data.
     *
     * @param track Track data to get the account nuber from.
     * @return Account nuber from track data, null if not found.
     */
    static String extractAccountNumber(String track) {
        String accountNumber = null;
        if (track != null && !track.isEmpty()) {
            int accountStartIndex = 0;
            int accountEndIndex = -1;
            // With an '=' separator the PAN runs from just after the first ';' to the '='; when
            // there is no ';', indexOf gives -1 and the start becomes 0.
            if (track.contains("=")) {
                accountStartIndex = track.indexOf(";") + 1;
                accountEndIndex = track.indexOf("=");
            } else if (track.toUpperCase(Locale.getDefault()).contains("D")) {
                // In the 'D' form (matched in either case) the start stays 0, so the text must
                // begin with the PAN. Example: "4111111111111111D2512" gives "4111111111111111".
                accountEndIndex = track.toUpperCase(Locale.getDefault()).indexOf("D");
            }

            // A separator at index 0, or an '=' before the ';', yields null instead of an empty or
            // reversed substring.
            if (accountEndIndex != -1 && accountStartIndex < accountEndIndex) {
                accountNumber = track.substring(accountStartIndex, accountEndIndex);
            }
        }

        return accountNumber;
    }

    /**
     * Converts a long amount to its String representation.
     *
     * @param amount the amount to convert
     * @return the amount passed in represented as a String
     */
    static String longToString(long amount){
        return Long.toString(amount);
    }

    /**
     * Adds together a String representation of an amount (e.g. "599" that represents 5.99 with e=2)
     * and a long (e.g. 200) and returns a String representation of the total.
     *
     * @param amount String to convert to long and add to long
     * @param increment long to add to String
     * @return String form of the addition.
     */
    static String addToAmountString(String amount, long increment) {
        long amountLong = Long.parseLong(amount) + increment;
        return Long.toString(amountLong);
    }

    /**
     * Formats a long amount with the given exponent into a String with
     * a decimal point (e.g. 500 with exponent 2 gives 5.00).
     *
     * @param amount the amount to format
     * @param exponent the exponent for this card scheme
     *
     * @return a string representation with a decimal point
     */
    static String formatAmount(int exponent, long amount){
        // Long divided by a double gives floating division. Example: 599 with exponent 2 gives
        // 5.99.
        double decimalAmount = amount/getDecimalMultiplier(exponent);
        // The exponent sets the digit count after the point. String.format uses the default
        // locale, so the decimal separator follows it.
        return String.format("%." + exponent + "f",decimalAmount);
    }

    /**
     * Adds an increment to a String amount and formats the total with the given number of decimal places.
     *
     * @return the formatted total with exponent decimal places.
     */
    static String addAndFormatAmount(String amount, int exponent, long increment) {
        // Same steps as formatAmount after parsing and adding. Example: "599", exponent 2,
        // increment 200 gives 799 / 100.0 and "7.99". Non-numeric text makes Long.parseLong throw
        // NumberFormatException.
        long amountLong = Long.parseLong(amount) + increment;
        double decimalAmount = amountLong / getDecimalMultiplier(exponent);
        return String.format("%." + exponent + "f", decimalAmount);
    }

    /**
     * Converts timestamp string in yyyyMMddHHmmss format to dd/MM/yyyy HH:mm:ss format.
     *
     * @param timestamp timestamp string for conversion
     *
     * @return timestamp in dd/MM/yyyy HH:mm:ss format
     */
    static String formatTimestamp(String timestamp) {
        if (timestamp != null && timestamp.length() > 0) {
            char[] time = timestamp.toCharArray();
            // Only an exact 14-character value is rearranged; any other length is returned as
            // given, without validation.
            if (time.length == 14) {
                // Characters 6–7 become the day, 4–5 the month and 0–3 the year, followed by hour,
                // minute and second from 8–13.
                char[] charTime = {time[6], time[7], '/', time[4], time[5], '/', time[0], time[1], time[2], time[3], ' ', time[8], time[9], ':', time[10], time[11], ':', time[12], time[13]};
                return new String(charTime);
            }
            else {
                return timestamp;
            }
        }

        return null;
    }

    static String formatDate(Date date) {
        // A new formatter is built on every call. Locale.US keeps the digits ASCII whatever the
        // device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        return formatter.format(date);
    }

    /**
     * Returns the date in the correct format from a request response, or generates a timestamp
     *
     * @param requestResponse the request response containing a timestamp
     * @param fallbackDate the date to use on the off chance there is no timestamp in the response
     * @return either the time in the request response or the current time
     */
    static String getResponseDateTime(RequestResponse requestResponse, Date fallbackDate) {

        String dateTimeString;
        if (requestResponse != null) {
            // formatTimestamp returns null only for a null or empty value, so a malformed
            // non-empty value is still returned here instead of the fallback.
            dateTimeString = ChipDnaUtils.formatTimestamp(requestResponse.getDateTime());
            if (dateTimeString != null) {
                return dateTimeString;
            }
        }

        // Reached when there is no response or its date-time is null or empty.
        return ChipDnaUtils.formatDate(fallbackDate);
    }

    /**
     * Like getResponseDateTime but reads getTimestamp and has no fallback: a missing or empty
     * value gives null.
     */
    static String getResponseTimestamp(RequestResponse requestResponse) {

        String formattedDate = null;
        if (requestResponse != null) {
            formattedDate = ChipDnaUtils.formatTimestamp(requestResponse.getTimestamp());
            if (formattedDate != null) {
                return formattedDate;
            }
        }

        return null;
    }

    // Only an empty or declined online result can be approved, depending on the card scheme.
    static boolean canApproveOnline(AuthResponse authResponse, ArrayList<ICCTag> iccTags) {
        OnlineResult onlineResult = authResponse != null ? authResponse.getOnlineResult() : OnlineResult.Empty ;
        // When authResponse is null, onlineResult is Empty, so this short-circuits before
        // authResponse is dereferenced. Only an Empty or Declined result gets past this point.
        if (onlineResult != OnlineResult.Empty && authResponse.getOnlineResult() != OnlineResult.Declined) {
            return false;
        }

        // The scheme comes from AID tags only, since no PAN tag is given.
        CardSchemeID cardScheme = getCardScheme(iccTags, null);
        // hasOnlinePinEntry runs only once the scheme is known to be Maestro, so a null tag list
        // never reaches its loop.
        if (cardScheme == CardSchemeID.Maestro && hasOnlinePinEntry(iccTags)) {
            return false;
        }
        // An Amex decline is approvable only for that one response code; an Amex Empty result
        // falls through to the last line and returns false.
        if (cardScheme == CardSchemeID.Amex && onlineResult == OnlineResult.Declined) {
            return authResponse != null && "65".equalsIgnoreCase(authResponse.getResponseCode());
        }

        // Every other scheme, or a scheme that cannot be resolved, returns false.
        return cardScheme == CardSchemeID.MasterCard || cardScheme == CardSchemeID.Maestro;
    }

    /**
     * Returns the value of the first tag, in list order, whose ID matches any of the three AID tag
     * IDs case-insensitively; null when none matches.
     */
    static String getAid(ArrayList<ICCTag> iccTags) {
        String aid = null;
        if(iccTags == null) {
            return null;
        }
        for (ICCTag iccTag : iccTags) {
            if (iccTag.getID().equalsIgnoreCase("0x9f06") || iccTag.getID().equalsIgnoreCase("0x4f") || iccTag.getID().equalsIgnoreCase("0x84")) {
                aid = iccTag.getValue();
                break;
            }
        }
        return aid;
    }

    /**
     * Walks the tags in order and stops at the first one that yields a scheme; a tag whose lookup
     * returns null is passed over. With a null tagForPan only the AID tags count.
     */
    static CardSchemeID getCardScheme(ArrayList<ICCTag> iccTagsForCardScheme, String tagForPan) {
        CardSchemeID cardScheme = null;

        if (iccTagsForCardScheme == null) {
            return cardScheme;
        }

        for (ICCTag iccTag : iccTagsForCardScheme) {
            if (iccTag.getID().equalsIgnoreCase("0x9f06") || iccTag.getID().equalsIgnoreCase("0x4f") ||
                iccTag.getID().equalsIgnoreCase("0x84")) {
                // Upper-casing the AID value lets lower-case hex match; this uses the default
                // locale.
                cardScheme = CardSchemeID.fromAid(iccTag.getValue().toUpperCase(Locale.getDefault()));
            } else if (tagForPan != null && iccTag.getID().equalsIgnoreCase(tagForPan)) {
                // maskDigits with start 6 leaves the first six PAN characters unmasked, so the
                // first six characters of maskedPan are the real BIN digits. A value with no PAN
                // gives null here.
                String maskedPan = ChipDnaUtils.maskDigits(ChipDnaUtils.extractAccountNumber(iccTag.getValue()), 6);
                if (maskedPan != null && maskedPan.length() > 5) {
                    // Example: "411111******1111" gives the BIN "411111".
                    cardScheme = CardSchemeID.fromBin(maskedPan.substring(0, 6));
                }
            }

            // The loop ends only on a non-null result, so a later tag can still resolve the scheme
            // when an earlier lookup fails.
            if (cardScheme != null) {
                break;
            }
        }

        return cardScheme;
    }

    /**
     * Returns the trimmed text after the first '/', or null when there is none or it is blank.
     * Example: "LAST/FIRST" gives "FIRST"; any third segment is ignored.
     */
    public static String getSecondSegment(String track) {
        String name = null;

        if (track != null) {
            String tNameParts[] = track.split("/");

            if (tNameParts.length > 1 && !tNameParts[1].trim().equals("")) {
                name = tNameParts[1].trim();
            }
        }

        return name;
    }

    /**
     * Returns the trimmed text before the first '/', or null when that part is blank. Example:
     * "LAST/FIRST" gives "LAST", and "/FIRST" gives null.
     */
    public static String getFirstSegment(String track) {
        String name = null;

        if (track != null) {
            String surnameParts[] = track.split("/");

            if (surnameParts != null && surnameParts.length > 0 && !surnameParts[0].trim().equals("")) {
                name = surnameParts[0].trim();
            }
        }

        return name;
    }

    /**
     * Takes the first tag with either name tag ID and hex-decodes its value; a value that does not
     * decode gives null.
     */
    public static String getCardholderName(ArrayList<ICCTag> iccTags) {
        String cardHolderName = null;
        if(iccTags == null){
            return null;
        }

        for (ICCTag iccTag : iccTags) {
            if (iccTag.getID().equalsIgnoreCase("0x9f0B") || iccTag.getID().equalsIgnoreCase("0x5f20")) {
                cardHolderName = iccTag.getValue();
                cardHolderName = hexToAscii(cardHolderName);
                break;
            }
        }
        return cardHolderName;
    }

    /**
     * Each integer becomes one char, and the result is trimmed. Example: [65, 66, 32] gives "AB".
     * An empty list gives "".
     */
    public static String intListToString(ArrayList<Integer> ints) {
        if (ints != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int j = 0; j < ints.size(); j++) {
                stringBuilder.append((char) ((int) ints.get(j)));
            }
            return stringBuilder.toString().trim();
        }
        return null;
    }

    /**
     * Uses the list's bracketed toString form. Example: [10, 255] gives "[a, ff]". A null or empty
     * list gives null, not "[]".
     */
    public static String intListToHexString(ArrayList<Integer> ints) {
        String data = null;
        ArrayList<String> hexValues = new ArrayList<String>();
        if (ints != null && !ints.isEmpty()) {
            for (int i = 0; i < ints.size(); i++) {
                hexValues.add(Integer.toHexString(ints.get(i)));
            }
            data = hexValues.toString();
        }
        return data;
    }

    /**
     * Decodes two hex digits per character. Example: "4142" gives "AB"; an empty string gives "".
     */
    static String hexToAscii(String hexString) {
        StringBuilder stringBuilder = new StringBuilder();

        if (hexString == null) {
            return null;
        }

        for (int i = 0; i < hexString.length(); i = i + 2) {
            String hexPair = hexString.substring(i, i + 2);
            int intValue;
            try {
                // Any pair that is not hex makes the whole result null rather than partly decoded.
                intValue = Integer.parseInt(hexPair, 16);
            } catch (Exception ex) {
                return null;
            }
            stringBuilder.append((char) intValue);
        }

        return stringBuilder.toString();
    }

    /**
     * A value is returned only when the AID tags resolve to Visa; the first 0x9f5d tag's value is
     * returned as raw hex.
     */
    static String getOfflineSpendingAmount(ArrayList<ICCTag> iccTags) {
        String offlineSpendingAmount = null;

        if (iccTags == null) {
            return null;
        }

        if (getCardScheme(iccTags, null) == CardSchemeID.Visa) {
            for (int i = 0; i < iccTags.size(); i++) {
                if (iccTags.get(i).getID().equalsIgnoreCase("0x9f5d")) {
                    offlineSpendingAmount = iccTags.get(i).getValue();
                    break;
                }
            }
        }

        return offlineSpendingAmount;
    }

    // True when a 0x9f39 tag starts with 0x81 or 0x91.
    static boolean hasOnlinePinEntry(ArrayList<ICCTag> iccTags) {
        for (ICCTag iccTag : iccTags) {
            if (iccTag.getID().equalsIgnoreCase("0x9f39") && iccTag.getValue() != null && iccTag.getValue().length() > 0) {
                byte[] terminalCapabilitiesByteArray = HexCodec.hexToBytes(iccTag.getValue());
                // Java bytes are signed, so the literals are cast to byte to compare bit patterns;
                // without the cast, 0x81 as an int would never equal a byte.
                if (terminalCapabilitiesByteArray[0] == (byte) 0x81 || terminalCapabilitiesByteArray[0] == (byte) 0x91) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Looks up the 0x9f33 value for the card's AID in the terminal configuration; null when the
     * properties, the configuration or the AID is missing.
     */
    static String getTerminalCapabilities(ArrayList<ICCTag> iccTags, ChipDnaMobileProperties chipDnaMobileProperties) {
        String terminalCapabilities = null;
        if (chipDnaMobileProperties != null && chipDnaMobileProperties.getTerminalConfiguration() != null) {
            String applicationIdentifier = getApplicationIdentifier(iccTags);
            if (applicationIdentifier != null) {
                terminalCapabilities = chipDnaMobileProperties.getTerminalConfiguration().getTagValue(applicationIdentifier, "0x9f33");
            }
        }

        return terminalCapabilities;
    }


    /**
     * Gives the same result as getAid: the value of the first tag in list order with any of the
     * three IDs.
     */
    static String getApplicationIdentifier(ArrayList<ICCTag> iccTags) {
        String applicationIdentifier = null;

        if (iccTags != null) {
            for (ICCTag iccTag : iccTags) {
                if (iccTag.getID().equalsIgnoreCase("0x9f06") || iccTag.getID().equalsIgnoreCase("0x84") || iccTag.getID().equalsIgnoreCase("0x4f")) {
                    applicationIdentifier = iccTag.getValue();
                    break;
                }
            }
        }

        return applicationIdentifier;
    }

    /**
     * Converts from a PinPad InterfaceType to a ChipDnaMobile Conf InterfaceType.
     *
     * @param pinPadInterface the pin pad interface to convert from
     * @return the ChipDNA mobile Conf interface type converted from the PinPad interface supplied
     */
    static Config.InterfaceType toConfigInterfaceType(PinPad.InterfaceType pinPadInterface) {
        switch (pinPadInterface){
            case ContactEMV:
                return Config.InterfaceType.ContactEMV;
            case ContactMag:
                return Config.InterfaceType.ContactMag;
            case ContactlessEMV:
                return Config.InterfaceType.ContactlessEMV;
            case ContactlessMag:
                return Config.InterfaceType.ContactlessMag;
            // Any pin pad type without a same-named config type, Unknown included, maps to
            // Unknown.
            default:
                return Config.InterfaceType.Unknown;
        }
    }

    /**
     * Manages the partial approval by adjusting the approved amount and balance amount.
     *
     * @param partialApprovalAmounts Object holding original balance and approved amounts.
     *
     * @return object with applied partial approval adjustments.
     */
    static PartialApprovalAmounts applyPartialApprovalAmounts(PartialApprovalAmounts partialApprovalAmounts) {
        long approvedAmount = partialApprovalAmounts.getApprovedAmount();
        long balanceAmount = partialApprovalAmounts.getBalance();
        long requestedAmount = partialApprovalAmounts.getRequestedAmount();
        // Approved above requested: the approval is capped at the request and nothing is left to
        // collect. Example: approved 1200, requested 1000 gives approved 1000, balance 0.
        if (requestedAmount < approvedAmount) {
            partialApprovalAmounts.setBalance(0);
            partialApprovalAmounts.setApprovedAmount(requestedAmount);
        } else if (requestedAmount < balanceAmount + approvedAmount) {
            // Example: approved 600, balance 1000, requested 1000; 1000 < 1600, so balance becomes
            // 400. With balance 300 instead, 1000 < 900 fails and both amounts stay as they were.
            partialApprovalAmounts.setBalance(requestedAmount - approvedAmount);
        }

        return partialApprovalAmounts;
    }

    /**
     * Manages the partial approval by updating the approved amount and balance amount.
     *
     * @param transactionRegisterEntry the entry to adjust
     *
     * @return the transaction register entry
     */
    static TransactionRegisterEntry applyPartialApproval(TransactionRegisterEntry transactionRegisterEntry) {
        if (transactionRegisterEntry.getResult() == TransactionRegisterEntry.TransactionResult.PartialApproval) {
            // The request's amount is read as the approved amount. All three strings must parse as
            // longs, or Long.parseLong throws NumberFormatException.
            long approvedAmount = Long.parseLong(transactionRegisterEntry.getRequest().getAmount());
            long balanceAmount = Long.parseLong(transactionRegisterEntry.getBalance());
            long requestedAmount = Long.parseLong(transactionRegisterEntry.getRequest().getRequestedAmount());

            PartialApprovalAmounts partialApprovalAmounts =
                applyPartialApprovalAmounts(new PartialApprovalAmounts(approvedAmount, balanceAmount, requestedAmount));

            //Store the adjusted balance
            transactionRegisterEntry.setBalance(String.valueOf(partialApprovalAmounts.getBalance()));
            // The entry and its request are both updated so they carry the same balance, and the
            // same amount below.
            transactionRegisterEntry.getRequest().setBalance(partialApprovalAmounts.getBalance());

            //Set the amount to the partially approved amount
            transactionRegisterEntry.setAmount(String.valueOf(partialApprovalAmounts.getApprovedAmount()));
            transactionRegisterEntry.getRequest().setAmount(String.valueOf(partialApprovalAmounts.getApprovedAmount()));
        }

        return transactionRegisterEntry;
    }

    /**
     * Mutable holder passed to applyPartialApprovalAmounts, which changes it in place. The
     * requested amount has no setter, so it stays as constructed.
     */
    static class PartialApprovalAmounts {
        private long approvedAmount;
        private long balance;
        private long requestedAmount;

        public PartialApprovalAmounts(long approvedAmount, long balance, long requestedAmount) {
            this.approvedAmount = approvedAmount;
            this.balance = balance;
            this.requestedAmount = requestedAmount;
        }

        public long getApprovedAmount() {
            return approvedAmount;
        }

        public long getBalance() {
            return balance;
        }

        public void setApprovedAmount(long approvedAmount) {
            this.approvedAmount = approvedAmount;
        }

        public void setBalance(long balance) {
            this.balance = balance;
        }

        public long getRequestedAmount() {
            return requestedAmount;
        }
    }

    /**
     * Renames pin pad field keys to the MerchantDefinedFieldsKeys constants. Keys for fields other
     * than 01 to 20 are dropped, and a null map gives null.
     */
    static HashMap<String, String> mapMerchantDefinedFields(HashMap<String, String> pinPadMerchantDefinedFields) {
        if( pinPadMerchantDefinedFields == null ) return null;

        HashMap<String, String> merchantDefinedFields = new HashMap<>();

        Set<String> keysSet = pinPadMerchantDefinedFields.keySet();
        for(String key : keysSet) {
            // contains is case-sensitive while the matches below ignore case, so a key must hold
            // the upper-case text to be considered at all.
            if(key.contains("MERCHANT_DEFINED_FIELD")) {
                // When two keys differ only in case, whichever the HashMap iterates last wins.
                if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_01")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField01, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_02")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField02, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_03")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField03, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_04")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField04, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_05")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField05, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_06")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField06, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_07")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField07, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_08")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField08, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_09")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField09, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_10")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField10, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_11")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField11, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_12")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField12, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_13")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField13, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_14")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField14, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_15")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField15, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_16")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField16, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_17")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField17, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_18")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField18, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_19")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField19, pinPadMerchantDefinedFields.get(key));
                else if(key.equalsIgnoreCase("MERCHANT_DEFINED_FIELD_20")) merchantDefinedFields.put(MerchantDefinedFieldsKeys.MerchantDefinedField20, pinPadMerchantDefinedFields.get(key));
            }
        }

        return merchantDefinedFields;
    }

    /**
     * Returned by getEmvVersion; getContactlessScaRequired compares against VERSION_4_0_X.
     */
    static final String VERSION_3_0 = "3.0";
    static final String VERSION_3_1 = "3.1";
    static final String VERSION_4_0_X = "4.0.x";
    static final String UNKNOWN_VERSION = "Unknown";

    /**
     * Requires at least three characters. Example: "123" gives true, while "34" gives false
     * because of the length check.
     */
    static boolean endsWithThreeOrFour(String pan) {
        return pan != null
            && pan.length() > 2
            && (pan.charAt(pan.length() - 1) == '3'
            || pan.charAt(pan.length() - 1) == '4');
    }

    /**
     * Extracts the service code from the track data.
     *
     * @param trackData Track data to extract service code from.
     * @return Sevice code from track data, null if not found.
     */
    static String extractServiceCode(String trackData) {
        if (trackData != null && trackData.length() > 0) {
            int idx = trackData.indexOf("=");
            if (idx == -1) {
                // Without '=', a 'd' or 'D' is taken as the separator.
                idx = trackData.toLowerCase().indexOf("d");
            }

            // The check makes sure substring(idx + 5, idx + 8) stays in range. Example:
            // ";4111111111111111=2512101?" has '=' at 17, skips "2512" and returns "101".
            if (idx > -1 && idx + 7 < trackData.length()) {
                return trackData.substring(idx + 5, idx + 8);
            }
        }
        return null;
    }

    /**
     * Makes sure the track starts with ';' and ends with '?'. Example: "xx;123=45?yy" gives
     * ";123=45?", and "123" gives ";123?". Null or empty input is returned unchanged.
     */
    static String normalizeTrackData(String track) {
        if (track != null && track.length() > 0) {
            // Check start.
            int idx = track.indexOf(';');
            if (idx < 0) {
                track = ';' + track;
            }
            else if (idx > 0) {
                // Text before the first ';' is dropped.
                track = track.substring(idx);
            }

            // Check end.
            idx = track.lastIndexOf('?');
            // After the start check the text begins with ';', so any '?' is past index 0 and idx >
            // 0 below holds whenever one exists.
            if (idx < 0) {
                track += '?';
            }
            else if (idx > 0 && idx != track.length() - 1) {
                // Text after the last '?' is dropped.
                track = track.substring(0, idx + 1);
            }
        }

        return track;
    }

    /**
     * Resolves a scheme and reports whether the merchant accounts hold one for it.
     * chipDnaMobileProperties must not be null.
     */
    static boolean isSchemeSupported(ArrayList<ICCTag> iccTagsForCardScheme, String paymentAccountReference, ChipDnaMobileProperties chipDnaMobileProperties) {
        CardSchemeID cardSchemeId = null;

        if (paymentAccountReference != null && paymentAccountReference.length() > 5) {
            cardSchemeId = CardSchemeID.fromBin(paymentAccountReference.substring(0, 6));
        }

        // When tags are present they decide the scheme, replacing the BIN result even when the tag
        // lookup gives null.
        if (iccTagsForCardScheme != null && !iccTagsForCardScheme.isEmpty()) {
            cardSchemeId = getCardScheme(iccTagsForCardScheme, null);
        }

        // A null scheme is passed to getMerchantAccount unchanged.
        return chipDnaMobileProperties.getMerchantAccounts().getMerchantAccount(cardSchemeId) != null;
    }

    /**
     * @param pan Primary Account Number.
     * @return Card scheme name.
     */
    static String getCardSchemeName(String pan) {
        String cardScheme = null;
        if (pan != null) {
            // The first six PAN characters are used as the BIN.
            CardSchemeID cardSchemeID = CardSchemeID.fromBin(pan.substring(0, 6));
            if (cardSchemeID != null) {
                // The scheme ID is mapped to CardSchemeIdEnum and that enum's name is returned.
                CardSchemeIdEnum cardSchemeIdEnum = CardSchemeIdEnum.fromCardSchemeId(cardSchemeID.getCardSchemeID());
                cardScheme = cardSchemeIdEnum.toString();
            }
        }

        return cardScheme;
    }

    /**
     * Example: exponent 2 gives 100.0 and exponent 0 gives 1.0.
     */
    static double getDecimalMultiplier(int exponent) {
        return Math.pow(10, exponent);
    }

    /**
     * Returns online PIN when the scheme's SCA check passes; otherwise Visa's form factor decides;
     * otherwise the result depends on swipe capability. authResponse and chipDnaMobileProperties
     * must not be null.
     */
    static PinPad.ContactlessSCARequired getContactlessScaRequired(CardSchemeIdEnum cardScheme,
                                                            ArrayList<ICCTag> iccTags,
                                                            ChipDnaMobileProperties chipDnaMobileProperties,
                                                            AuthResponse authResponse,
                                                            String viscTvr,
                                                            String ctq) {
        if (cardScheme == CardSchemeIdEnum.AMEX) {
            // The operands are checked left to right, so the tag list is read for the version only
            // after the flag and CTQ checks pass.
            if (authResponse.scaRequired && hasBit6Set(ctq) && getEmvVersion(iccTags).equalsIgnoreCase(VERSION_4_0_X)) {
                return PinPad.ContactlessSCARequired.ContactlessSCARequiredOnlinePIN;
            }
        } else if (cardScheme == CardSchemeIdEnum.VISA) {
            // The TVR hex must be non-empty before it is converted and tested.
            if (authResponse.scaRequired && viscTvr != null && viscTvr.length() > 0 && hasBit2Set(HexCodec.hexToBytes(viscTvr))) {
                return PinPad.ContactlessSCARequired.ContactlessSCARequiredOnlinePIN;
            }
        } else {
            // Schemes other than Amex and Visa, including a null scheme, use only the flag and the
            // CTQ bit.
            if (authResponse.isScaRequired() && hasBit6Set(ctq)) {
                return PinPad.ContactlessSCARequired.ContactlessSCARequiredOnlinePIN;
            }
        }

        // Reached when online PIN was not chosen. A Visa card with a form factor value always
        // returns from this block, so the swipe check below applies to it only when the form
        // factor is missing.
        if (cardScheme == CardSchemeIdEnum.VISA) {
            String formFactorIndicator = getFormFactorIndicator(iccTags);
            PinPad.ContactlessSCARequired contactlessSCARequired;
            if (formFactorIndicator != null) {
                if (isFormFactorClassOne(formFactorIndicator) &&
                    chipDnaMobileProperties.isCardDataSwipeCapable()) {
                    contactlessSCARequired = PinPad.ContactlessSCARequired.ContactlessSCARequiredFallforwardToContact;
                } else if (isFormFactorClassTwo(formFactorIndicator)) {
                    contactlessSCARequired = PinPad.ContactlessSCARequired.ContactlessSCARequiredReTapWithZeroCVMLimit;
                } else {
                    contactlessSCARequired = PinPad.ContactlessSCARequired.ContactlessSCARequiredDecline;
                }
                return contactlessSCARequired;
            }
        }
        // Fallback for every case not decided above.
        if (chipDnaMobileProperties.isCardDataSwipeCapable()) {
            return PinPad.ContactlessSCARequired.ContactlessSCARequiredFallforwardToContact;
        }
        return PinPad.ContactlessSCARequired.ContactlessSCARequiredNotPossible;
    }

    static boolean hasBit6Set(String ctq) {
        boolean hasBit6Set = false;
        if (ctq != null) {
            byte[] ctqByteArray = HexCodec.hexToBytes(ctq);
            if (ctqByteArray.length == 3) {
                // Shifting by 6 and masking with 1 tests 0x40 of the middle byte. Example:
                // "004000" gives true. A value that is not exactly three bytes gives false.
                hasBit6Set = (ctqByteArray[1] >> 6 & 1) != 0;
            }
        }

        return hasBit6Set;
    }

    static boolean hasBit2Set(byte[] viscTvr) {
        boolean hasBit2Set = false;
        if (viscTvr.length == 4) {
            // Tests 0x04 of the first byte. Example: "04000000" gives true; any length other than
            // four bytes gives false.
            hasBit2Set = (viscTvr[0] >> 2 & 1) != 0;
        }

        return hasBit2Set;
    }

    /**
     * The tag list must not be null, since it is iterated directly.
     */
    static String getEmvVersion(ArrayList<ICCTag> iccTags) {

        for (ICCTag iccTag : iccTags) {
            if (iccTag.getID().equalsIgnoreCase("0x9f6e")) {
                byte[] clessOptionsStatusByteArray = HexCodec.hexToBytes(iccTag.getValue());
                // Only a four-byte value counts, and its last byte 1, 2 or 3 picks the version;
                // other values move on to later tags, and with no match the result is
                // UNKNOWN_VERSION.
                if (clessOptionsStatusByteArray.length == 4) {
                    if (clessOptionsStatusByteArray[3] == 1) {
                        return VERSION_3_0;
                    }
                    if (clessOptionsStatusByteArray[3] == 2) {
                        return VERSION_3_1;
                    }
                    if (clessOptionsStatusByteArray[3] == 3) {
                        return VERSION_4_0_X;
                    }
                }
            }
        }

        return UNKNOWN_VERSION;
    }

    /**
     * Uses the response's own scheme when set; otherwise it derives one from the card number's
     * BIN.
     */
    static String getResponseScheme(AuthResponse authResponse) {
        String cardScheme = null;
        if (authResponse != null) {
            cardScheme = authResponse.getCardScheme();
        }
        if (cardScheme == null && authResponse != null) {
            String cardNumber = authResponse.getCardNumber();
            cardScheme = getCardSchemeName(cardNumber);
        }
        return cardScheme;
    }

    static String getResponseSchemeOrDefault(AuthResponse authResponse, String defaultCardScheme) {
        String cardScheme = getResponseScheme(authResponse);
        if (cardScheme == null ) {
            // Falls back to the default scheme name given by the caller.
            cardScheme = defaultCardScheme;
        }
        return cardScheme;
    }

    /**
     * Counts bytes in the platform default charset, so multi-byte characters count more than once;
     * null or empty text gives false, and exactly 64 bytes is rejected.
     */
    static boolean isBelowByteLimit(String text64){
        return (text64 != null) && (!text64.isEmpty()) && text64.getBytes().length < 64;
    }

    /**
     * Only the first 0x9f6e tag is read, even when its value is empty. An empty value is logged
     * and gives null. The list must not be null.
     */
    static String getFormFactorIndicator(ArrayList<ICCTag> iccTags) {
        String formFactorIndicator = null;
        for (ICCTag iccTag : iccTags) {
            if (iccTag.getID().equalsIgnoreCase("0x9f6e")) {
                if (iccTag.getValue().isEmpty()) {
                    Timber.w("Empty Form Factor Indicator");
                }
                else {
                    formFactorIndicator = iccTag.getValue();
                }
                break;
            }
        }

        return formFactorIndicator;
    }

    static Boolean isFormFactorClassOne(String formFactorIndicator) {
        boolean isFormFactorClassOne = false;
        byte[] formFactorByteArray = HexCodec.hexToBytes(formFactorIndicator);
        if (formFactorByteArray.length == 4) {
            // The low five bits of the first byte must all be zero. Example: 0x20 gives 0 and
            // true; 0x21 gives 1 and false.
            int vendorEmv = formFactorByteArray[0] & 0x1F;
            switch (vendorEmv) {
                case 0:
                    isFormFactorClassOne = true;
                    break;
            }
        }
        else {
            Timber.w("Invalid Form Factor Indicator");
        }

        return isFormFactorClassOne;
    }

    static Boolean isFormFactorClassTwo(String formFactorIndicator) {
        boolean isFormFactorClassTwo = false;

        byte[] formFactorByteArray = HexCodec.hexToBytes(formFactorIndicator);

        if (formFactorByteArray.length == 4) {
            // Masking with 1 after the shift makes sign extension harmless, so a byte of 0x80
            // still gives bit7 = 1. Either 0x80 or 0x02 in the second byte is enough.
            int bit7 = formFactorByteArray[1] >> 7 & 1;
            int bit1 = formFactorByteArray[1] >> 1 & 1;

            if (bit7 == 1 || bit1 == 1) {
                isFormFactorClassTwo = true;
            }
        }
        else {
            Timber.w("Invalid Form Factor Indicator");
        }

        return isFormFactorClassTwo;
    }

    static CredentialOnFile buildCredentialOnFile(String storedCredentialTransactionType)
        throws TransactionException {
        TransactionReason transactionReason;
        if (storedCredentialTransactionType != null) {
            // Matching is exact and case-sensitive, so a lower-case reason value throws.
            switch (storedCredentialTransactionType) {
                case "RESUBMISSION":
                    transactionReason = TransactionReason.Resubmission;
                    break;
                case "DELAYED_CHARGE":
                    transactionReason = TransactionReason.DelayedCharge;
                    break;
                case "RE_AUTH":
                    transactionReason = TransactionReason.ReAuth;
                    break;
                case "NO_SHOW":
                    transactionReason = TransactionReason.NoShow;
                    break;
                case "INCREMENTAL":
                    transactionReason = TransactionReason.Incremental;
                    break;
                case "UNSCHEDULED":
                    transactionReason = TransactionReason.Unscheduled;
                    break;
                case "INSTALLMENT":
                    transactionReason = TransactionReason.Installment;
                    break;
                default:
                    throw new TransactionException(TransactionErrorCode.CredentialOnFileReasonInvalid);
            }
        }
        else {
            transactionReason = TransactionReason.Empty;
        }
        // Every credential built here is cardholder-initiated and marked as a first store,
        // whatever the reason.
        return new CredentialOnFile(TransactionInitiatedBy.CardHolder, transactionReason, null,
                                    TransactionFirstStore.True);
    }

    /**
     * The result is "credit" unless one of the checks below finds debit.
     */
    static String getTransactionType(TransactionDetails transactionDetails, ChipDnaMobileProperties chipDnaMobileProperties) {
        String transactionType = "credit";

        // Mag-stripe contact debit is decided from the transaction details alone, before the pin
        // pad or the configuration is looked at.
        if (transactionDetails.getInterfaceType() == PinPad.InterfaceType.ContactMag && transactionDetails.isDebit()) {
            return "debit";
        }
        // Without a valid pin pad name, the terminal configuration is not consulted.
        if (!ChipDnaValidator.isValid(chipDnaMobileProperties.getPinPadName())) {
            return transactionType;
        }

        String aid = transactionDetails.getAid();
        if (aid != null) {
            // The first application whose AID matches exactly (case-sensitive) on a config with
            // the same interface decides the type.
            for (Config config : chipDnaMobileProperties.getTerminalConfiguration().configs) {
                for (TerminalConfigurationApplication application : config.getApplications()) {
                    if (application.getAid().equals(aid)
                        && isMatchingInterface(config.getInterfaceType(), transactionDetails.getInterfaceType())) {
                        return !application.isDebit() ? "credit" : "debit";
                    }
                }
            }
        }

        return transactionType;
    }

    /**
     * True only when both sides hold the same-named interface.
     */
    static boolean isMatchingInterface(Config.InterfaceType configInterfaceType, PinPad.InterfaceType pinPadInterfaceType) {
        return ((configInterfaceType == Config.InterfaceType.ContactEMV
            && pinPadInterfaceType == PinPad.InterfaceType.ContactEMV)
            || (configInterfaceType == Config.InterfaceType.ContactlessEMV
            && pinPadInterfaceType == PinPad.InterfaceType.ContactlessEMV)
            || (configInterfaceType == Config.InterfaceType.ContactMag
            && pinPadInterfaceType == PinPad.InterfaceType.ContactMag)
            || (configInterfaceType == Config.InterfaceType.ContactlessMag
            && pinPadInterfaceType == PinPad.InterfaceType.ContactlessMag)
            || (configInterfaceType == Config.InterfaceType.Unknown
            && pinPadInterfaceType == PinPad.InterfaceType.Unknown));
    }

    static boolean isValidTextLines(String textLines) {

        // Limits: at most 195 bytes in the default charset, at most four lines, each at most 21
        // characters.
        if (textLines == null || textLines.getBytes().length > 195) {
            return false;
        }

        // Each '\n' and '\r' splits on its own, and -1 keeps trailing empties. Example: "A\r\nB"
        // gives three lines, "A", "" and "B".
        String[] stringSplit = textLines.split("[\\n\\r]", -1);
        if (stringSplit.length > 4) {
            return false;
        }

        for (String currentLine : stringSplit) {
            if (currentLine.length() > 21) {
                return false;
            }
        }

        return true;
    }

    static int[] parseTippingValues(String tippingValues, boolean isPercentageType)
        throws TransactionException {
        if (tippingValues == null) {
            throw new TransactionException(TransactionErrorCode.DynamicTippingValueInvalid);
        }

        // The limit -1 keeps trailing empty parts, so "5,10," gives three parts and then fails on
        // the empty one.
        String[] adjustmentStrings = tippingValues.split(",", -1);
        if (adjustmentStrings.length != 3) {
            throw new TransactionException(TransactionErrorCode.DynamicTippingValueInvalid);
        }
        int[] parsedIntegers = new int[adjustmentStrings.length];

        for (int i = 0; i < parsedIntegers.length; i++) {
            try {
                parsedIntegers[i] = Integer.parseInt(adjustmentStrings[i]);
                // Percentages must be 0–100 and other values 0–1000000. Example: "10,15,20" as
                // percentages gives [10, 15, 20], while "10,150,20" throws.
                int upperBound = isPercentageType ? 100 : 1000000;
                if (parsedIntegers[i] < 0 || parsedIntegers[i] > upperBound) {
                    // This TransactionException is not caught by the NumberFormatException handler
                    // below, so it reaches the caller unchanged.
                    throw new TransactionException(TransactionErrorCode.DynamicTippingValueInvalid);
                }
            }
            catch (NumberFormatException e) {
                throw new TransactionException(TransactionErrorCode.DynamicTippingValueInvalid);
            }
        }

        return parsedIntegers;
    }

    // Names Bluepad50 uses for the helpers above.

    static CardSchemeID getCardSchemeId(ArrayList<ICCTag> iccTags, String tagForPan) {
        return getCardScheme(iccTags, tagForPan);
    }

    static String getOfflineAmount(ArrayList<ICCTag> iccTags) {
        return getOfflineSpendingAmount(iccTags);
    }

    static String getServiceCode(String trackData) {
        return extractServiceCode(trackData);
    }

    static String extractPan(String track) {
        return extractAccountNumber(track);
    }

    static String getTransactionDateTime(AuthResponse authResponse, Date fallbackDate) {
        return getResponseDateTime(authResponse, fallbackDate);
    }

    /**
     * Example: "599" with gratuity 200 gives "799".
     */
    static String getTotalAmount(String amount, long gratuity) {
        return addToAmountString(amount, gratuity);
    }

    /**
     * Overloads formatAmount(int, long) with string input and an increment. Example: "599",
     * exponent 2, increment 200 gives "7.99".
     */
    static String formatAmount(String amount, int exponent, long increment) {
        return addAndFormatAmount(amount, exponent, increment);
    }

    /**
     * A contactless decline that the contact interface may still approve.
     */
    static boolean isFallforwardRequired(AuthResponse authResponse, ArrayList<ICCTag> iccTags) {
        return canApproveOnline(authResponse, iccTags);
    }

    static boolean isCardSchemeSupported(ArrayList<ICCTag> iccTags, String pan, ChipDnaMobileProperties properties) {
        return isSchemeSupported(iccTags, pan, properties);
    }

    /**
     * A null response gives null instead of dereferencing it.
     */
    static String getResponseCode(RequestResponse requestResponse) {
        return requestResponse == null ? null : requestResponse.getResponseCode();
    }
}
