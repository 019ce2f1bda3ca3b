package com.tellalix.chipdnamobile;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import timber.log.Timber;

/**
 * Validation and formatting helpers for settings, card data and listener parameters.
 */
class ChipDnaMobileUtils {

    /**
     * Adds each code's string to the ERRORS parameter, leaving codes already there.
     */
    static Parameters addErrors(Parameters parameters, Set<AbstractChipDnaMobileErrorCode> errorCodes) {
        for (AbstractChipDnaMobileErrorCode errorCode : errorCodes) {
            parameters.addError(errorCode.getErrorString());
        }
        return parameters;
    }

    static String getErrorsString(ArrayList<AbstractChipDnaMobileErrorCode> errorCodes) {
        StringBuilder builder = new StringBuilder();
        for (AbstractChipDnaMobileErrorCode errorCode : errorCodes) {
            builder.append(builder.length() > 0 ? "," : "").append(errorCode.getErrorString());
        }
        return builder.toString();
    }

    /**
     * An expiry date in YYMM form is valid up to the end of its month, checked against now when
     * no date is given.
     */
    static void checkExpiryDate(String expiry, Date now) throws TransactionException {
        SimpleDateFormat format = new SimpleDateFormat("yyMM", Locale.US);
        format.setLenient(false);
        Calendar end = Calendar.getInstance();
        try {
            end.setTime(format.parse(expiry));
        } catch (ParseException e) {
            throw new TransactionException(TransactionErrorCode.ExpiryDateMissing);
        }
        end.add(Calendar.MONTH, 1);
        if (!(now == null ? new Date() : now).before(end.getTime())) {
            throw new TransactionException(TransactionErrorCode.CardExpired);
        }
    }

    /**
     * The four YYMM digits after the '=' or 'D' separator of track 2 data.
     */
    static String extractExpiry(String track2) {
        if (track2 == null) {
            return null;
        }
        int separator = track2.indexOf('=');
        if (separator == -1) {
            separator = track2.toUpperCase(Locale.US).indexOf('D');
        }
        if (separator == -1 || separator + 5 > track2.length()) {
            return null;
        }
        return track2.substring(separator + 1, separator + 5);
    }

    static Currency findCurrency(String charCode, ArrayList<Currency> currencies) {
        if (charCode != null && currencies != null) {
            for (Currency currency : currencies) {
                if (charCode.equalsIgnoreCase(currency.getCharCode())) {
                    return currency;
                }
            }
        }
        return null;
    }

    /**
     * The name field of track 1 data ("SURNAME/GIVEN" between '^' separators) as "GIVEN SURNAME".
     * Track 2 data carries no name, so it gives null.
     */
    static String getCardholderName(String track) {
        if (track == null || track.indexOf('^') == -1) {
            return null;
        }
        String[] parts = track.split("\\^");
        if (parts.length < 2 || parts[1].trim().isEmpty()) {
            return null;
        }
        String given = ChipDnaUtils.getSecondSegment(parts[1]);
        String surname = ChipDnaUtils.getFirstSegment(parts[1]);
        return given == null ? surname : given + " " + surname;
    }

    /**
     * Service codes whose first digit is 2 or 6 mark a card with a chip.
     */
    static boolean isMagstripeOnlyServiceCode(String serviceCode) {
        return serviceCode == null || serviceCode.isEmpty()
                || (serviceCode.charAt(0) != '2' && serviceCode.charAt(0) != '6');
    }

    /**
     * Digits only; an empty string counts as numeric.
     */
    static boolean isNumeric(String value) {
        return value != null && value.matches("[0-9]*");
    }

    static boolean isValidAmount(String amount) {
        return amount != null && amount.matches("[0-9]+(\\.[0-9]+)?");
    }

    static boolean isValidApiKey(String apiKey) {
        return apiKey != null && apiKey.matches("[A-Za-z0-9-]{1,64}");
    }

    static boolean isValidEmailAddress(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static boolean isValidLanguageCode(String code) {
        return code != null && code.matches("[A-Za-z]+");
    }

    static boolean isValidPassword(String password) {
        return password != null && password.length() >= 1 && password.length() <= 50;
    }

    static boolean isValidSerialNumber(String serialNumber) {
        return serialNumber != null && serialNumber.matches("[A-Za-z0-9]+");
    }

    /**
     * Gateway terminal ids are eight digits.
     */
    static boolean isValidTerminalID(String terminalId) {
        return terminalId != null && terminalId.matches("[0-9]{8}");
    }

    static boolean isValidTransactionKey(String transactionKey) {
        return transactionKey != null && transactionKey.matches("[A-Za-z0-9]{1,64}");
    }

    /**
     * Keeps the first six and last four digits, for example 4111********1111.
     */
    static String maskPan(String pan) {
        if (pan == null || pan.length() <= 10) {
            return pan;
        }
        StringBuilder builder = new StringBuilder(pan.substring(0, 6));
        for (int i = 6; i < pan.length() - 4; i++) {
            builder.append('*');
        }
        return builder.append(pan.substring(pan.length() - 4)).toString();
    }

    static String padLeft(String value, char pad, int length) {
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = value.length(); i < length; i++) {
            builder.append(pad);
        }
        return builder.append(value).toString();
    }

    /**
     * A whole number of seconds, zero or more.
     */
    static int parseTimeInterval(String interval) throws ChipDnaMobileFormatException {
        if (interval == null || !interval.trim().matches("[0-9]{1,9}")) {
            throw new ChipDnaMobileFormatException("Invalid time interval: " + interval);
        }
        return Integer.parseInt(interval.trim());
    }

    /**
     * A major-unit amount such as "12.50" in minor units for the exponent, 1250 for exponent 2.
     */
    static int toMinorUnits(String amount, int exponent) {
        return new BigDecimal(amount).movePointRight(exponent).intValue();
    }

    static void validateAuthCode(String authCode) throws TransactionException {
        if (authCode == null || !authCode.matches("[A-Za-z0-9 ]{1,12}")) {
            throw new TransactionException(TransactionErrorCode.AuthCodeInvalid);
        }
    }

    /**
     * An operator PIN is four digits. The operation is only logged.
     */
    static void validateOperatorPin(String operatorPin, String operation) throws TransactionException {
        if (operatorPin == null || !operatorPin.matches("[0-9]{4}")) {
            Timber.i("Invalid operator PIN format [operation=%s]", operation);
            throw new TransactionException(TransactionErrorCode.OperatorPinIncorrect);
        }
    }
}
