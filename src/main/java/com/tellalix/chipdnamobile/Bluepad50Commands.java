/*
 * Turns driver requests into Bluepad50Command objects, each a command type plus data tags added in
 * a fixed order, ready for the command to frame itself. Private helpers encode the values: bcd for
 * numbers, text for strings and transactionType for the kind of transaction. Both start commands
 * share one builder that puts the total amount, gratuity, transaction type, currency and country
 * first. continueEmvTransaction forwards the issuer's ICC tags and fills in a response code when
 * the issuer gave none.
 */
package com.tellalix.chipdnamobile;

import com.tellalix.ICCTag;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.tellalix.chipdnamobile.Bluepad50Operation.Bluepad50Command;
import com.tellalix.chipdnamobile.Bluepad50Operation.Bluepad50Command.Bluepad50CommandType;

/**
 * Builds the Bluepad50 commands. Amounts, currency and country codes, dates and times are BCD;
 * texts are sent as bytes of the device code table.
 */
class Bluepad50Commands {

    private static Bluepad50Command command(Bluepad50CommandType type) {
        return new Bluepad50Command(type);
    }

    /**
     * Pads the decimal value with zeros to the given digit count and reads the digits as hex
     * pairs. For example, 1250 at 12 digits becomes 000000001250, then the six BCD bytes 00 00 00
     * 00 12 50.
     */
    private static byte[] bcd(long value, int digits) {
        return HexCodec.hexToBytes(String.format(Locale.US, "%0" + digits + "d", value));
    }

    private static byte[] text(String value) {
        // A null value is sent as no bytes. ISO-8859-1 gives one byte per character, and a
        // character outside it becomes a question mark.
        return (value == null ? "" : value).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] transactionType(TransactionTypeEnum type) {
        // REFUND is 20, ACCOUNT_VERIFICATION is 30, and any other type, null included, is 00.
        return new byte[]{(byte) (type == TransactionTypeEnum.REFUND ? 0x20 : type == TransactionTypeEnum.ACCOUNT_VERIFICATION ? 0x30 : 0x00)};
    }

    /**
     * Up to four lines (tags C2 to C5) in the given code table (tag C1).
     */
    static Bluepad50Command displayText(String[] lines, String codeTable) {
        Bluepad50Command command = command(Bluepad50CommandType.DisplayText);
        command.addTag(0xC1, text(codeTable));
        // Lines after the fourth are dropped, and a null array sends only the code table tag.
        for (int i = 0; lines != null && i < lines.length && i < 4; i++) {
            command.addTag(0xC2 + i, text(lines[i]));
        }
        return command;
    }

    static Bluepad50Command getInformation() {
        return command(Bluepad50CommandType.GetInformation);
    }

    static Bluepad50Command cardStatus() {
        return command(Bluepad50CommandType.CardStatus);
    }

    static Bluepad50Command keyboardStatus() {
        return command(Bluepad50CommandType.KeyboardStatus);
    }

    static Bluepad50Command keyStatus() {
        return command(Bluepad50CommandType.KeyStatus);
    }

    static Bluepad50Command getDateAndTime() {
        return command(Bluepad50CommandType.GetDateAndTime);
    }

    static Bluepad50Command setDateAndTime(Date date) {
        Bluepad50Command command = command(Bluepad50CommandType.SetDateAndTime);
        // Both fields use the JVM default time zone; 14:05:09 is formatted as 140509 and sent as
        // the bytes 14 05 09.
        command.addTag(0x9A, HexCodec.hexToBytes(new SimpleDateFormat("yyMMdd", Locale.US).format(date)));
        command.addTag(0x9F21, HexCodec.hexToBytes(new SimpleDateFormat("HHmmss", Locale.US).format(date)));
        return command;
    }

    static Bluepad50Command restartDevice() {
        return command(Bluepad50CommandType.RestartDevice);
    }

    static Bluepad50Command abort() {
        return command(Bluepad50CommandType.Abort);
    }

    static Bluepad50Command onlinePin() {
        return command(Bluepad50CommandType.OnlinePin);
    }

    static Bluepad50Command setLanguage(String language) {
        Bluepad50Command command = command(Bluepad50CommandType.SetLanguage);
        command.addTag(0xC1, text(language));
        return command;
    }

    static Bluepad50Command startFileLoad(byte fileId) {
        Bluepad50Command command = command(Bluepad50CommandType.StartFileLoad);
        command.addTag(0xC1, new byte[]{fileId});
        return command;
    }

    static Bluepad50Command writeFile(byte[] data, int offset) {
        Bluepad50Command command = command(Bluepad50CommandType.WriteFile);
        // The offset is sent big-endian in four bytes, so 4096 goes out as 00 00 10 00.
        command.addTag(0xC1, new byte[]{(byte) (offset >> 24), (byte) (offset >> 16), (byte) (offset >> 8), (byte) offset});
        command.addTag(0xC2, data);
        return command;
    }

    static Bluepad50Command endFileLoad() {
        return command(Bluepad50CommandType.EndFileLoad);
    }

    /**
     * The gratuity entry, with the currency's decimal places (C1) and symbol (C2).
     */
    static Bluepad50Command retrieveNumber(int exponent, String currencyCode) {
        Bluepad50Command command = command(Bluepad50CommandType.RetrieveNumber);
        command.addTag(0xC1, new byte[]{(byte) exponent});
        command.addTag(0xC2, text(currencyCode));
        return command;
    }

    /**
     * Amount (9F02) includes the gratuity, which is also sent as the other amount (9F03). The
     * card scheme name (C1) and the zero CVM limit flag (C2) follow.
     */
    private static Bluepad50Command start(Bluepad50CommandType type, String amount, long gratuity, String currency, String country,
                                          TransactionTypeEnum transactionType, String cardScheme, boolean zeroCvmLimit) {
        Bluepad50Command command = command(type);
        // Amount "1000" with gratuity 150 gives 9F02 as 1150 (00 00 00 00 11 50) and 9F03 as 150.
        // Currency "978" pads to 0978, the two bytes 09 78. The amount, currency and country
        // strings must be decimal, or Long.parseLong throws.
        command.addTag(0x9F02, bcd(Long.parseLong(amount) + gratuity, 12));
        command.addTag(0x9F03, bcd(gratuity, 12));
        command.addTag(0x9C, transactionType(transactionType));
        command.addTag(0x5F2A, bcd(Long.parseLong(currency), 4));
        command.addTag(0x9F1A, bcd(Long.parseLong(country), 4));
        // C1 is left out when no scheme is given, while C2 is always sent.
        if (cardScheme != null) {
            command.addTag(0xC1, text(cardScheme));
        }
        command.addTag(0xC2, new byte[]{(byte) (zeroCvmLimit ? 1 : 0)});
        return command;
    }

    static Bluepad50Command startEmvTransaction(String amount, long gratuity, TransactionTypeEnum transactionType, String currency,
                                                String country, String cardScheme, boolean zeroCvmLimit) {
        return start(Bluepad50CommandType.StartEMVTransaction, amount, gratuity, currency, country, transactionType, cardScheme, zeroCvmLimit);
    }

    /**
     * The two start commands differ only in command type. The contactless one takes
     * transactionType after country, so its callers pass arguments in a different order from the
     * EMV one.
     */
    static Bluepad50Command startContactlessTransaction(String amount, long gratuity, String currency, String country,
                                                        TransactionTypeEnum transactionType, String cardScheme, boolean zeroCvmLimit) {
        return start(Bluepad50CommandType.StartContactlessTransaction, amount, gratuity, currency, country, transactionType, cardScheme, zeroCvmLimit);
    }

    /**
     * The host's answer for the card: the issuer's ICC tags, an authorisation response code (8A,
     * "00" approved, "01" referral, "05" declined, "Z3" not online), and the online result (C1).
     */
    static Bluepad50Command continueEmvTransaction(Bluepad50State state, AuthResponse authResponse) {
        Bluepad50Command command = command(Bluepad50CommandType.ContinueEMVTransaction);
        // A null response counts as OnlineResult.Empty, which yields code Z3 below.
        OnlineResult result = authResponse == null ? OnlineResult.Empty : authResponse.getOnlineResult();
        boolean hasResponseCode = false;
        if (authResponse != null) {
            for (ICCTag tag : authResponse.getIccTags()) {
                String id = String.valueOf(tag.getID());
                // Only tags whose ID starts with 0x and has a value are forwarded, and the hex
                // after 0x becomes the tag number (0x91 gives tag 91). Named tags are skipped. If
                // one of the tags is 8A, the issuer's own code is kept and no default is added.
                if (id.toLowerCase(Locale.US).startsWith("0x") && tag.getValue() != null) {
                    hasResponseCode |= id.equalsIgnoreCase("0x8a");
                    command.addTag(Integer.parseInt(id.substring(2), 16), HexCodec.hexToBytes(tag.getValue()));
                }
            }
        }
        if (!hasResponseCode) {
            String code = result == OnlineResult.Approved || result == OnlineResult.PartialApproval ? "00"
                    : result == OnlineResult.VoiceReferralRequired ? "01" : result == OnlineResult.Empty ? "Z3" : "05";
            command.addTag(0x8A, text(code));
        }
        // C1 is the enum ordinal, so reordering OnlineResult's constants changes the byte the
        // device receives.
        command.addTag(0xC1, new byte[]{(byte) result.ordinal()});
        return command;
    }
}
