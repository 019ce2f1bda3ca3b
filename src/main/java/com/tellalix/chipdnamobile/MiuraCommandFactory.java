/*
 * Builds the byte sequences sent to a PIN pad, one static method per command, each returning a new
 * MiuraCommand of its type. Each sequence starts with a class byte, an instruction byte, P1 and
 * P2. Many commands then add a data length byte and an E0 template of tag-length-value entries.
 * Most length bytes are fixed numbers that must match the entries written after them, so adding or
 * removing an entry means updating both the data length and the template length. Menu and
 * continue-transaction commands work out their sizes first and use HexCodec.encodeLength for the
 * template length. The class holds no state, and each ...Now method only passes a fresh Date to
 * its date-taking counterpart.
 */
package com.tellalix.chipdnamobile;

import com.tellalix.AuthorisationEntity;
import com.tellalix.ICCTag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class MiuraCommandFactory {

    /**
     * P2 packs the two flags into bits 0 and 1: p2Bit1 true with p2Bit0 false gives 2, and both
     * true gives 3.
     */
    static MiuraCommand getNumericDataWithPrefix(final int max, final String prompt, final boolean p2Bit1, final boolean p2Bit0) {
        MiuraCommand command = new MiuraCommand(MiuraCommand.MiuraCommandType.GetNumericData);

        command.write(0xd2);   // Class.

        command.write(0x04); // Instruction.

        command.write(0x00);   // P1.

        command.write((p2Bit0 ? 1 : 0) + (p2Bit1 ? 2 : 0));   // P2.

        // 23 is the E0 tag plus its length byte plus the 21 template bytes. Those 21 bytes are a
        // DF A2 06 entry with six value bytes (10), a DF A2 07 entry with two (6) and a 5F 2A
        // entry with two (5).
        command.write(23);      // Data length.

        command.write(0xe0);    // Template tag.
        command.write(21);      // Template length.
        command.write(0xdf);
        command.write(0xa2);
        command.write(6);
        command.write(6);
        command.write(0x00);
        command.write('C');
        command.write(0);
        command.write(0);
        command.write(0);
        command.write(0);
        command.write(0xdf);
        command.write(0xa2);
        command.write(7);
        command.write(2);
        command.write(6);
        // The cast keeps only the low eight bits of max, so 300 would be sent as 44.
        command.write((byte) max);
        command.write(0x5f);        // Currency code tag.
        command.write(0x2a);
        command.write(2);
        // prompt is prefixed with '0' and hex-decoded as the currency code value. It must decode
        // to the two bytes declared above, for example "123" becoming "0123".
        command.write(HexCodec.hexToBytes('0' + prompt));
        return command;
    }

    /**
     * Builds a menu as DF A5 entries inside an E0 template: an optional header entry with id 1,
     * then one id-2 entry per option plus a closing entry. Whether a header is given selects both
     * the layout template name and the P2 byte.
     */
    static MiuraCommand getMenuOption(String[] options, String header) {
        String template = (header == null) ? "size48" : "size42";

        // Holds one slot more than there are options. The last slot is formatted from the template
        // and the total count, so three options give four slots and the last is built with 4.
        String[] optionsXml = new String[options.length + 1];

        for (int i = 0; i < options.length; i++) {
            optionsXml[i] = String.format(
                    Locale.US,
                    "",
                    template,
                    i + 1,
                    options[i].replace("$", "$$"));
        }
        optionsXml[optionsXml.length - 1] = String.format(
                Locale.US,
                "",
                template,
                optionsXml.length);

        MiuraCommand res = new MiuraCommand(MiuraCommand.MiuraCommandType.GetMenuOption);

        res.write(0xD2);
        res.write(6);
        res.write(header == null ? 24 : 18);
        res.write(0);

        // size totals the template content. Each entry costs its text bytes plus 4, for DF, A5,
        // the id byte and the length byte. A 3-byte header and one 10-byte entry give 7 + 14 = 21.
        int size = 0;

        if (header != null) {
            size += header.getBytes().length + 4;
        }

        for (String option : optionsXml) {
            size += option.getBytes().length + 4;
        }

        // These sizes use getBytes() with the platform charset, so writeText must emit the same
        // bytes for the declared lengths to hold.
        byte[] len = HexCodec.encodeLength(size);

        // The data length covers the E0 tag, the encoded template length and the content. With
        // size 21 and a one-byte encoded length it is 1 + 1 + 21 = 23.
        res.write(1 + len.length + size);
        res.write(0xE0);

        res.write(len);

        if (header != null) {
            res.write(0xDF);
            res.write(0xA5);
            res.write(1);
            res.write(header.getBytes().length);
            res.writeText(header);
        }

        for (String option : optionsXml) {
            res.write(0xDF);
            res.write(0xA5);
            res.write(2);
            res.write(option.getBytes().length);
            res.writeText(option);
        }

        return res;
    }

    /**
     * Uses the same class and instruction as getNumericDataWithPrefix, but P1 is 1 and there is no
     * currency entry. 18 is E0, the length 16, a 10-byte DF A2 06 entry and a 6-byte DF A2 07
     * entry.
     */
    static MiuraCommand getNumericDataFlags(boolean p2Bit1, boolean p2Bit0) {
        MiuraCommand command = new MiuraCommand(MiuraCommand.MiuraCommandType.GetNumericData);

        command.write(0xd2);   // Class.

        command.write(0x04); // Instruction.

        command.write(0x01);   // P1.

        command.write((p2Bit0 ? 1 : 0) + (p2Bit1 ? 2 : 0));   // P2.

        command.write(18);      // Data length.

        command.write(0xe0);    // Template tag.
        command.write(16);      // Template length.

        command.write(0xdf);
        command.write(0xa2);
        command.write(6);
        command.write(6);
        command.write(0x00);
        command.write(0x39);
        command.write(0x00);
        command.write(0x3a);
        command.write(0x00);
        command.write(0x3b);

        command.write(0xdf);
        command.write(0xa2);
        command.write(7);
        command.write(2);
        command.write(1);
        command.write(0x00);

        return command;

    }

    static MiuraCommand getConfiguration() {
        MiuraCommand getConfigurationCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.GetConfiguration);
        getConfigurationCommand.write(0xd0);
        getConfigurationCommand.write(1);
        getConfigurationCommand.write(0);
        getConfigurationCommand.write(0);

        return getConfigurationCommand;
    }

    static MiuraCommand resetDevice(Boolean clearTransactionLog) {
        MiuraCommand resetDeviceCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.ResetDevice);

        resetDeviceCommand.write(0xd0);
        resetDeviceCommand.write(0);
        // P2 is 0 when the log is to be cleared and 1 otherwise. The Boolean is unboxed here, so a
        // null argument throws NullPointerException.
        resetDeviceCommand.write(clearTransactionLog ? 0 : 1);
        resetDeviceCommand.write(0);

        return resetDeviceCommand;
    }

    static MiuraCommand keyboardStatusSet(boolean enabled) {
        MiuraCommand keyboardStatusSetCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.KeyboardStatus);

        keyboardStatusSetCommand.write(0xd0);
        keyboardStatusSetCommand.write(0x61);
        keyboardStatusSetCommand.write(0x01);
        // P2 is 1 to enable and 0 to disable.
        keyboardStatusSetCommand.write(enabled ? 1 : 0);

        return keyboardStatusSetCommand;
    }

    static MiuraCommand keyboardStatusDisableAll() {
        MiuraCommand keyboardStatusSetCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.KeyboardStatus);

        keyboardStatusSetCommand.write(0xd0);
        keyboardStatusSetCommand.write(0x61);
        keyboardStatusSetCommand.write(0x01);
        // P2 0xff replaces the 0 or 1 that keyboardStatusSet sends.
        keyboardStatusSetCommand.write(0xff);

        return keyboardStatusSetCommand;
    }

    static MiuraCommand cardStatus() {
        MiuraCommand cardStatusCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.CardStatus);

        cardStatusCommand.write(0xd0);
        cardStatusCommand.write(0x60);
        cardStatusCommand.write(0x0f);
        cardStatusCommand.write(0x01);

        return cardStatusCommand;
    }

    static MiuraCommand batteryStatus() {
        MiuraCommand batteryStatusCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.BatteryStatus);

        batteryStatusCommand.write(0xd0);
        batteryStatusCommand.write(0x62);
        batteryStatusCommand.write(0);
        batteryStatusCommand.write(0);

        return batteryStatusCommand;
    }

    /**
     * P1 1 clears the display before drawing. P2 is 0x80, with bit 0 added for inverse text.
     */
    static MiuraCommand displayText(String text, boolean inverse, boolean clearDisplay) {
        MiuraCommand displayTextCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.DisplayText);

        displayTextCommand.write(0xd2);
        displayTextCommand.write(1);
        displayTextCommand.write(clearDisplay ? 1 : 0);
        displayTextCommand.write(inverse ? 0x81 : 0x80);
        // The length is the text's byte count in the platform charset, which writeText must match.
        displayTextCommand.write(text.getBytes().length);
        displayTextCommand.writeText(text);

        return displayTextCommand;
    }

    /**
     * Joins three lines with a 3-byte separator after the first and a 4-byte separator after the
     * second. The display is never cleared first, since P1 is 0. lines needs at least three
     * elements, or indexing throws ArrayIndexOutOfBoundsException.
     */
    static MiuraCommand displayThreeLines(String[] lines, boolean inverse) {
        MiuraCommand displayTextCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.DisplayText);

        displayTextCommand.write(0xd2);
        displayTextCommand.write(1);
        displayTextCommand.write(0);
        displayTextCommand.write(inverse ? 0x81 : 0x80);
        // The length counts characters, not encoded bytes, so it matches what writeText sends only
        // when each character is written as one byte. Lines of 5, 6 and 7 characters give 5 + 3 +
        // 6 + 4 + 7 = 25.
        displayTextCommand.write(lines[0].length() + 3 + lines[1].length() + 4 + lines[2].length());
        displayTextCommand.writeText(lines[0]);
        displayTextCommand.write(0xe2); displayTextCommand.write(0x9c); displayTextCommand.write(0x93);// 3 bytes
        displayTextCommand.writeText(lines[1]);
        displayTextCommand.write(0xc2); displayTextCommand.write(0x81); displayTextCommand.write(0xc2); displayTextCommand.write(0x82);// 4 bytes
        displayTextCommand.writeText(lines[2]);

        return displayTextCommand;
    }

    /**
     * Starts a contact transaction with class DE, instruction D1 and zero P1 and P2. 0x36 (54)
     * data bytes follow: the E0 tag, the template length 0x34 (52), and ten entries of 9, 5, 6, 3,
     * 5, 5, 4, 5, 5 and 5 bytes.
     */
    static MiuraCommand startTransaction(
            String amount,
            long amountOther,
            TransactionTypeEnum transactionType,
            String currencyCode,
            int currencyExponent,
            int transactionFlags,
            Date date,
            boolean printQuestionMarks) {


        MiuraCommand res = new MiuraCommand(MiuraCommand.MiuraCommandType.StartTransaction);

        res.write(0xDE);
        res.write(0xD1);
        res.write(0x00);
        res.write(0x00);
        res.write(0x36);

        res.write(0xE0);
        res.write(0x34);

        // Amount.
        res.write(0x9F); res.write(0x02); res.write(0x06);
        // The other amount is merged into the amount string before parsing. Long.parseLong throws
        // NumberFormatException if the result is not a plain decimal number.
        amount = ChipDnaUtils.addToAmountString(amount, amountOther);
        amount = String.format("", Long.parseLong(amount));
        // Tag 9F 02 declares six value bytes, so the formatted amount must decode to exactly six
        // bytes for the template length to hold.
        res.write(HexCodec.hexToBytes(amount));

        // Date.
        res.write(0x9A); res.write(0x03);
        String m = new SimpleDateFormat("", Locale.US).format(date);
        // Date and time come from the same Date. Each must decode to the three bytes its length
        // byte declares.
        res.write(HexCodec.hexToBytes(m));

        // Time.
        res.write(0x9F); res.write(0x21);
        res.write(3);
        m = new SimpleDateFormat("", Locale.US).format(date);
        res.write(HexCodec.hexToBytes(m));

        // Sale/Refund flag.
        res.write(0x9C); res.write(0x01);
        // Only REFUND sends 0x20. Every other type, and null, sends 0x00.
        if (transactionType == TransactionTypeEnum.REFUND) {
            res.write(0x20);
        } else {
            res.write(0x00);
        }

        res.write(0xDF); res.write(0xA2);
        res.write(3);
        res.write(1);
        res.write(1);

        res.write(0x5F); res.write(0x2A); res.write(2);
        // The currency code is left-padded with '0' to fill the two value bytes, so "123" becomes
        // "0123".
        res.write(HexCodec.hexToBytes('0' + currencyCode));

        res.write(0x5F); res.write(0x36); res.write(1);
        // The cast keeps only the low byte of the exponent.
        res.write((byte) currencyExponent);

        res.write(0xDF); res.write(0xA2); res.write(4); res.write(1); res.write(1);

        res.write(0xDF); res.write(0xA2);
        res.write(13);
        res.write(1);
        res.write(transactionFlags);

        res.write(0xDF); res.write(0xA2);
        res.write(11);
        res.write(1);
        // The value is inverted: true sends 0x00 and false sends 0x01.
        if (printQuestionMarks) {
            res.write(0x00);
        } else {
            res.write(0x01);
        }

        return res;
    }

    /**
     * Passes the current time, so the date and time tags show when the command was built, not when
     * it is sent.
     */
    static MiuraCommand startTransactionNow(
            String amount,
            long amountOther,
            TransactionTypeEnum transactionType,
            String currencyCode,
            int currencyExponent,
            int transactionFlags,
            boolean printQuestionMarks) {

        return startTransaction(amount,
                amountOther,
                transactionType,
                currencyCode,
                currencyExponent,
                transactionFlags,
                new Date(),
                printQuestionMarks);
    }

    /**
     * Uses the same entries as startTransaction minus DF A2 03 and DF A2 04 (5 bytes each), with
     * instruction C1 and P1 7. The template shrinks from 52 to 0x2a (42) bytes and the data length
     * to 0x2c (44). The Date comes last here, but seventh in startTransaction.
     */
    static MiuraCommand startContactlessTransaction(String amount,
                                                    long amountOther,
                                                    TransactionTypeEnum transactionType,
                                                    String currencyCode,
                                                    int currencyExponent,
                                                    int transactionFlags,
                                                    boolean printQuestionMarks,
                                                    Date date) {

        MiuraCommand res = new MiuraCommand(MiuraCommand.MiuraCommandType.StartContactlessTransaction);

        res.write(0xDE);
        res.write(0xC1);
        res.write(0x07);
        res.write(0x00);
        res.write(0x2c);

        res.write(0xE0);
        res.write(0x2a);

        // Amount.
        res.write(0x9F); res.write(0x02); res.write(0x06);
        // As in startTransaction, the merged amount must parse as a long, and the formatted amount
        // must decode to six bytes.
        amount = ChipDnaUtils.addToAmountString(amount, amountOther);
        amount = String.format("", Long.parseLong(amount));
        res.write(HexCodec.hexToBytes(amount));

        // Date.
        res.write(0x9A); res.write(0x03);
        String m = new SimpleDateFormat("", Locale.US).format(date);
        res.write(HexCodec.hexToBytes(m));

        // Time.
        res.write(0x9F); res.write(0x21);
        res.write(3);
        m = new SimpleDateFormat("", Locale.US).format(date);
        res.write(HexCodec.hexToBytes(m));

        // Sale/Refund flag.
        res.write(0x9C); res.write(0x01);
        if (transactionType == TransactionTypeEnum.REFUND) {
            res.write(0x20);
        } else {
            res.write(0x00);
        }

        res.write(0x5F); res.write(0x2A); res.write(2);
        res.write(HexCodec.hexToBytes('0' + currencyCode));

        res.write(0x5F); res.write(0x36); res.write(1);
        res.write((byte) currencyExponent);

        res.write(0xDF); res.write(0xA2);
        res.write(13);
        res.write(1);
        res.write(transactionFlags);

        res.write(0xDF); res.write(0xA2);
        res.write(11);
        res.write(1);
        if (printQuestionMarks) {
            res.write(0x00);
        } else {
            res.write(0x01);
        }

        return res;
    }

    /**
     * Passes the fresh Date as the last argument, to match startContactlessTransaction's parameter
     * order.
     */
    static MiuraCommand startContactlessTransactionNow(
            String amount,
            long amountOther,
            TransactionTypeEnum transactionType,
            String currencyCode,
            int currencyExponent,
            int transactionFlags,
            boolean printQuestionMarks) {

        return startContactlessTransaction(amount,
                amountOther,
                transactionType,
                currencyCode,
                currencyExponent,
                transactionFlags,
                printQuestionMarks,
                new Date());
    }

    /**
     * Sends the host's authorisation outcome back to the reader. Response TLVs are gathered only
     * in StateOnlineAuthComplete, with an online result other than Empty and an entity that is
     * neither Acquirer nor CardAcceptor. Any other case gives a command of the four header bytes
     * alone.
     */
    static MiuraCommand continueTransaction(MiuraPinPad.State state, AuthResponse response, String cardFormFactor) {
        TlvBuilder tlvBuilder = null;

        switch (state) {
            case StateOnlineAuthComplete: {
                if (response.getOnlineResult() != OnlineResult.Empty &&
                        response.getAuthorisationEntity() != AuthorisationEntity.Acquirer &&
                        response.getAuthorisationEntity() != AuthorisationEntity.CardAcceptor) {
                    tlvBuilder = new TlvBuilder();

                    ICCTag responseTag = null;
                    List<ICCTag> iccTagList = response.getIccTags();

                    if (iccTagList != null && !iccTagList.isEmpty()){
                        for (ICCTag iccTag : iccTagList){

                            if ("".compareToIgnoreCase(iccTag.getID()) == 0) {
                                byte[] iccData = HexCodec.tagToBytes(iccTag);
                                tlvBuilder.write(iccData, 0, iccData.length);

                            } else if("IssuerScriptData".compareToIgnoreCase(iccTag.getID()) == 0) {
                                // Leading '0', 'F' or 'f' characters are skipped and the rest is
                                // hex-decoded and appended. "FF0071AB" starts decoding at index 4,
                                // at "71AB". Skipping stops at the first other character, so
                                // padding-like characters later in the script are kept.
                                String scriptValue = iccTag.getValue();
                                int count = 0;

                                // Skip leading '0' / 'F' padding.
                                for (int i = 0; i < scriptValue.length(); i++) {
                                    char ch = scriptValue.charAt(i);

                                    if (ch == '0' || ch == 'F' || ch == 'f') {
                                        count++;
                                    } else {
                                        break;
                                    }
                                }

                                // If the value is empty or made only of padding characters,
                                // nothing is appended for this tag.
                                if (count < scriptValue.length()) {
                                    byte[] iccData = HexCodec.hexToBytes(scriptValue.substring(count));
                                    tlvBuilder.write(iccData, 0, iccData.length);
                                }

                            } else if("".compareToIgnoreCase(iccTag.getID()) == 0) {
                                if (cardFormFactor != null && cardFormFactor.length() > 0) {
                                    responseTag = new ICCTag("", cardFormFactor);
                                } else {
                                    responseTag = iccTag;
                                }
                            }
                        }
                    }

                    // With no response tag supplied, a default value is chosen from the online
                    // result. Approved maps to "3030", VoiceReferralRequired to "3032", and every
                    // other result to "3531".
                    if (responseTag == null) {
                        String s = "3531";

                        if (response.getOnlineResult() == OnlineResult.Approved) {
                            s = "3030";
                        } else if (response.getOnlineResult() == OnlineResult.VoiceReferralRequired) {
                            s = "3032";
                        }
                        responseTag = new ICCTag("", s);
                    }

                    // The response tag is appended after all script and ICC data, so it is always
                    // the last TLV in the template.
                    byte[] tagData = HexCodec.tagToBytes(responseTag);
                    tlvBuilder.write(tagData, 0, tagData.length);
                }

                break;
            } default: {
                break;
            }
        }

        MiuraCommand res = new MiuraCommand(MiuraCommand.MiuraCommandType.ContinueTransaction);
        res.write(0xde);
        res.write(0xd2);
        res.write(0x00);        // P1
        res.write(0x00);

        // The length byte and E0 template are written only when something was gathered. An empty
        // builder gives a header-only command, not an empty template.
        if (tlvBuilder != null && tlvBuilder.size() > 0) {
            byte[] len = HexCodec.encodeLength(tlvBuilder.size());
            // 20 TLV bytes with a one-byte encoded length give 1 + 1 + 20 = 22.
            res.write(1 + len.length + tlvBuilder.size());
            res.write(0xE0);
            res.write(len);
            res.write(tlvBuilder.toByteArray());
        }

        return res;
    }

    /**
     * With removeCard set or a script given, the data is 8 bytes: E0, the length 6, then tag 9F 33
     * with a 3-byte value. Otherwise it is 2 bytes, an E0 template of length 0.
     */
    static MiuraCommand continueTransactionTrm(boolean removeCard, byte[] script71or72) {
        MiuraCommand res = new MiuraCommand(MiuraCommand.MiuraCommandType.ContinueTransactionTRM);
        boolean isRemoveCardOrImportTagDataResponse = removeCard || (script71or72 != null);

        res.write(0xde);
        res.write(0xd2);
        res.write(0x00);        // P1
        res.write(0x00);
        res.write(isRemoveCardOrImportTagDataResponse ? 8 : 2);
        res.write(0xe0);

        if (isRemoveCardOrImportTagDataResponse) {
            res.write(6);
            res.write(0x9F); res.write(0x33); res.write(3);
            // removeCard takes precedence: when it is set, any script is ignored and three fixed
            // value bytes are sent.
            if (removeCard) {
                res.write(0xe0);
                res.write(8);
                res.write(0xc8);
            } else {
                // The script is written whole, so it must be exactly three bytes for the declared
                // 9F 33 length and the data length of 8 to hold.
                res.write(script71or72);
            }
        } else {
            res.write(0);
        }

        return res;
    }

    /**
     * P1 is 1 in StateConfigUpdateRequired or StateP2PEImport, whatever requestNextFile says. It
     * is 0x80 only when requestNextFile is set in StateConfigValidationValidationGetFile, and 0
     * otherwise.
     */
    static MiuraCommand selectFile(String filename, MiuraPinPad.State state, boolean requestNextFile) {
        MiuraCommand selectFileCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.SelectFile);

        selectFileCommand.write(0x00);
        selectFileCommand.write(0xa4);

        if (state == MiuraPinPad.State.StateConfigUpdateRequired || state == MiuraPinPad.State.StateP2PEImport) {
            selectFileCommand.write(1);
        } else if (requestNextFile && (state == MiuraPinPad.State.StateConfigValidationValidationGetFile)){
            selectFileCommand.write(0x80);
        } else {
            selectFileCommand.write(0x00);
        }

        selectFileCommand.write(0x00);
        // The length byte counts characters, so it matches the sent bytes only when each character
        // of the filename is written as one byte.
        selectFileCommand.write(filename.length());
        selectFileCommand.write(filename);

        return selectFileCommand;
    }

    static MiuraCommand setSystemClock(Date date) {
        MiuraCommand setSystemClockCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.SetSystemClock);

        setSystemClockCommand.write(0xd0);
        setSystemClockCommand.write(0x10);
        setSystemClockCommand.write(0x00);
        setSystemClockCommand.write(0x00);
        // 13 is E0, the template length 11, then tag 9A with a 3-byte date (5 bytes) and tag 9F 21
        // with a 3-byte time (6 bytes).
        setSystemClockCommand.write(13);
        setSystemClockCommand.write(0xe0);
        setSystemClockCommand.write(11);
        setSystemClockCommand.write(0x9a);
        // 03 is an octal literal in Java, but it equals 3 either way; the same holds for the time
        // length below.
        setSystemClockCommand.write(03);

        String format = "";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        String m = sdf.format(date);
        setSystemClockCommand.write(HexCodec.hexToBytes(m));
        setSystemClockCommand.write(0x9f);
        setSystemClockCommand.write(0x21);
        setSystemClockCommand.write(03);

        format = "";
        sdf = new SimpleDateFormat(format, Locale.US);
        // The time is formatted from the same Date as the date, so both values describe one
        // instant.
        m = sdf.format(date);

        setSystemClockCommand.write(HexCodec.hexToBytes(m));

        return setSystemClockCommand;
    }

    static MiuraCommand setSystemClockNow() {
        return setSystemClock(new Date());
    }

    static MiuraCommand getSystemClock() {
        MiuraCommand getSystemClockCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.GetSystemClock);

        getSystemClockCommand.write(0xd0);
        getSystemClockCommand.write(0x10);
        getSystemClockCommand.write(0);
        getSystemClockCommand.write(0);

        return getSystemClockCommand;
    }

    /**
     * The three P2PE commands share class EE. They differ only in instruction (E0, E1, E2) and
     * carry no data.
     */
    static MiuraCommand p2peStatus() {
        MiuraCommand p2pStatusCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.P2PEStatus);

        p2pStatusCommand.write(0xee);
        p2pStatusCommand.write(0xe0);
        p2pStatusCommand.write(0);
        p2pStatusCommand.write(0);

        return p2pStatusCommand;
    }

    static MiuraCommand p2peInitialise() {
        MiuraCommand p2pInitialiseCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.P2PEInitialise);

        p2pInitialiseCommand.write(0xee);
        p2pInitialiseCommand.write(0xe1);
        p2pInitialiseCommand.write(0);
        p2pInitialiseCommand.write(0);

        return p2pInitialiseCommand;
    }

    static MiuraCommand p2peImport() {
        MiuraCommand p2PEImportCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.P2PEImport);

        p2PEImportCommand.write(0xee);
        p2PEImportCommand.write(0xe2);
        p2PEImportCommand.write(0);
        p2PEImportCommand.write(0);

        return p2PEImportCommand;
    }

    /**
     * The offset is spread over P1 (bit 7 set, offset bits 16-22 in the low bits), P2 (bits 8-15)
     * and the first data byte (bits 0-7), so the data length is length + 1. Offset 0x012345 with
     * length 16 gives P1 0x81, P2 0x23, length 17, then 0x45 and 16 buffer bytes.
     */
    static MiuraCommand updateBinary(byte[] buffer, int offset, int length) {
        MiuraCommand updateBinaryCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.UpdateBinary);

        updateBinaryCommand.write(0);
        updateBinaryCommand.write(0xd6);
        // Shift binds tighter than |, so this is 0x80 | ((offset & 0x7F0000) >> 16). Offset bit 23
        // is dropped.
        updateBinaryCommand.write(0x80 | (offset & 0x7F0000) >> 16);
        updateBinaryCommand.write((offset & 0xFF00) >> 8);
        // length + 1 goes into a single length byte, so length must stay small enough for that sum
        // to fit.
        updateBinaryCommand.write(length + 1);
        updateBinaryCommand.write(offset & 0xFF);

        for (int i = 0; i < length; i++) {
            // offset is also the read position in buffer. buffer therefore holds the whole image,
            // and buffer[offset] through buffer[offset + length - 1] must exist, or indexing
            // throws ArrayIndexOutOfBoundsException.
            updateBinaryCommand.write(buffer[offset + i]);
        }

        return updateBinaryCommand;
    }

    /**
     * Encodes the offset exactly as updateBinary does, with a data length of 1 carrying the low
     * offset byte, then sends length as the expected response size. Offset 0x000200 with length
     * 0xF0 gives 0x80, 0x02, 1, 0x00, 0xF0.
     */
    static MiuraCommand readBinary(int offset, int length) {
        MiuraCommand readBinaryCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.ReadBinary);

        readBinaryCommand.write(0);
        readBinaryCommand.write(0xb0);
        readBinaryCommand.write(0x80 | (offset & 0x7F0000) >> 16);
        readBinaryCommand.write((offset & 0xFF00) >> 8);
        readBinaryCommand.write(1);
        readBinaryCommand.write(offset & 0xFF);
        readBinaryCommand.write(length);

        return readBinaryCommand;
    }

    /**
     * Unlike readBinary, the offset and length are sent as full 24-bit big-endian values in DF A3
     * 01 and DF A3 02 entries (7 bytes each), plus a fixed DF A3 03 entry (5 bytes). That makes 19
     * template bytes, and 21 with E0 and its length byte.
     */
    static MiuraCommand streamBinary(int offset, int length) {
        MiuraCommand streamBinaryCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.StreamBinary);

        streamBinaryCommand.write(0);
        streamBinaryCommand.write(0xd7);
        streamBinaryCommand.write(0);
        streamBinaryCommand.write(0);
        streamBinaryCommand.write(21);

        streamBinaryCommand.write(0xe0);
        streamBinaryCommand.write(19);

        streamBinaryCommand.write(0xdf);
        streamBinaryCommand.write(0xa3);
        streamBinaryCommand.write(1);
        streamBinaryCommand.write(3);
        // Only the low 24 bits are kept, so offset 0x012000 is sent as 01 20 00.
        streamBinaryCommand.write((offset & 0xFF0000) >> 16);
        streamBinaryCommand.write((offset & 0xFF00) >> 8);
        streamBinaryCommand.write(offset & 0xFF);

        streamBinaryCommand.write(0xdf);
        streamBinaryCommand.write(0xa3);
        streamBinaryCommand.write(2);
        streamBinaryCommand.write(3);
        streamBinaryCommand.write((length & 0xFF0000) >> 16);
        streamBinaryCommand.write((length & 0xFF00) >> 8);
        streamBinaryCommand.write(length & 0xFF);

        streamBinaryCommand.write(0xdf);
        streamBinaryCommand.write(0xa3);
        streamBinaryCommand.write(3);
        streamBinaryCommand.write(1);
        streamBinaryCommand.write(100);

        return streamBinaryCommand;
    }

    static MiuraCommand getDeviceInfo() {
        MiuraCommand getDeviceInfoCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.GetDeviceInfo);

        getDeviceInfoCommand.write(0xd0);
        getDeviceInfoCommand.write(2);
        getDeviceInfoCommand.write(0);
        getDeviceInfoCommand.write(0);

        return  getDeviceInfoCommand;
    }

    static MiuraCommand getEmvHashValues() {
        MiuraCommand getEMVHashValuesCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.GetEMVHashValues);

        getEMVHashValuesCommand.write(0xde);
        getEMVHashValuesCommand.write(1);
        getEMVHashValuesCommand.write(0);
        getEMVHashValuesCommand.write(0);

        return  getEMVHashValuesCommand;
    }

    static MiuraCommand getContactlessHashValues() {
        MiuraCommand getContactlessHashValuesCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.GetContactlessHashValues);

        getContactlessHashValuesCommand.write(0xde);
        getContactlessHashValuesCommand.write(0xc2);
        // Unlike getEmvHashValues, this command's P1 is 1 and its instruction is C2.
        getContactlessHashValuesCommand.write(1);
        getContactlessHashValuesCommand.write(0);

        return  getContactlessHashValuesCommand;
    }

    static MiuraCommand abort() {
        MiuraCommand abortCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.Abort);

        abortCommand.write(0xd0);
        abortCommand.write(0xff);
        abortCommand.write(0);
        abortCommand.write(0);

        return abortCommand;
    }

    static MiuraCommand usbDisconnect() {
        MiuraCommand usbDisconnectCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.UsbDisconnect);

        usbDisconnectCommand.write(0xd0);
        usbDisconnectCommand.write(0xc0);
        usbDisconnectCommand.write(0);
        usbDisconnectCommand.write(0);

        return usbDisconnectCommand;
    }

    /**
     * With n digit-size entries the template holds 25 + n bytes: the amount (9), tag 50 with one
     * byte (3), a DF AE entry of 4 + n, the currency code (5) and the exponent (4). The data
     * length adds 2 for E0 and its length byte, so n = 2 gives 29 and 27.
     */
    static MiuraCommand onlinePin(PinPad.InterfaceType interfaceType, ArrayList<Integer> pinPadDigitSizes, String amountString, long amountOtherLong, String currencyCode, int currencyExponent) {
        MiuraCommand onlinePINCommand = new MiuraCommand(MiuraCommand.MiuraCommandType.OnlinePin);

        onlinePINCommand.write(0xde);
        onlinePINCommand.write(0xd6);

        onlinePINCommand.write(1);

        onlinePINCommand.write(0);

        onlinePINCommand.write(pinPadDigitSizes.size() + 27);

        onlinePINCommand.write(0xe0);
        onlinePINCommand.write(pinPadDigitSizes.size() + 25);

        onlinePINCommand.write(0x9f); onlinePINCommand.write(0x02); onlinePINCommand.write(0x06); // tag

        amountString = ChipDnaUtils.addToAmountString(amountString, amountOtherLong);
        // As in startTransaction, the other amount is merged first and the formatted amount must
        // decode to the six bytes declared by 9F 02.
        onlinePINCommand.write(HexCodec.hexToBytes(String.format("", Long.parseLong(amountString))));

        onlinePINCommand.write(0x50); onlinePINCommand.write(01); onlinePINCommand.write(0x20);

        onlinePINCommand.write(0xdf); onlinePINCommand.write(0xae);

        // ContactMag selects the DF AE 22 entry and every other interface type selects DF AE 57.
        // Both carry the same digit-size list.
        if (interfaceType == PinPad.InterfaceType.ContactMag) {
            onlinePINCommand.write(0x22);
        } else {
            onlinePINCommand.write(0x57);
        }
        onlinePINCommand.write(pinPadDigitSizes.size());
        // The declared lengths assume the list is written as one byte per element.
        onlinePINCommand.write(pinPadDigitSizes);

        onlinePINCommand.write(0x5f); onlinePINCommand.write(0x2a); onlinePINCommand.write(2);
        onlinePINCommand.write(HexCodec.hexToBytes('0' + currencyCode));

        onlinePINCommand.write(0x5f); onlinePINCommand.write(0x36); onlinePINCommand.write(1);
        onlinePINCommand.write((byte) currencyExponent);

        return onlinePINCommand;
    }

    static MiuraCommand setContactlessLeds() {
        // Configuration for contactless LEDs.

        MiuraCommand res = new MiuraCommand(MiuraCommand.MiuraCommandType.SetContactlessLEDs);

        res.write(0xd2);
        res.write(0xc2);

        res.write(0x00);
        res.write(0x00);

        return res;
    }

    /**
     * P1 is 1; P2 takes bit 0 from p2Bit0 and bit 1 from displayInput. 17 is E0, 15, a 10-byte DF
     * A2 06 entry and a 5-byte DF A2 10 entry, whose last bytes depend on type.
     */
    static MiuraCommand getSecureData(int type, boolean displayInput, boolean p2Bit0) {
        MiuraCommand res = new MiuraCommand(MiuraCommand.MiuraCommandType.GetSecureData);

        res.write(0xd2);
        res.write(0xe0);

        res.write(0x01);

        res.write((p2Bit0 ? 1 : 0) + (displayInput ? 2 : 0));

        res.write(17);

        res.write(0xe0);
        res.write(15);

        res.write(0xdf);
        res.write(0xa2);
        res.write(6);
        res.write(6);
        res.write(0x00);
        res.write(0x00);
        res.write(0);
        res.write(0);
        res.write(0);

        // type selects a pair of values for the two entries: 0 gives 11 and 5, 1 gives 4 and 1, 2
        // gives 9 and 3, and 4 gives 12 and 6. Any other type writes no byte in either switch.
        switch (type) {
            case 0: {
                res.write(11);
                break;
            } case 1: {
                res.write(4);
                break;
            } case 2: {
                res.write(9);
                break;
            } case 4: {
                res.write(12);
                break;
            }
        }

        res.write(0xdf);
        res.write(0xa2);
        res.write(16);
        res.write(1);

        switch (type) {
            case 0: {
                res.write(5);
                break;
            } case 1: {
                res.write(1);
                break;
            } case 2: {
                res.write(3);
                break;
            } case 4: {
                res.write(6);
                break;
            }
        }

        return res;
    }

    /**
     * Header-only. It shares class D2 and instruction E0 with getSecureData, which uses P1 1
     * instead.
     */
    static MiuraCommand getStoredSecureData() {
        MiuraCommand res = new MiuraCommand(MiuraCommand.MiuraCommandType.GetStoredSecureData);

        res.write(0xd2);
        res.write(0xe0);
        res.write(0x02);        // Return the stored secure data.
        res.write(0x00);

        return res;
    }

    static MiuraCommand clearStoredSecureData() {
        MiuraCommand res = new MiuraCommand(MiuraCommand.MiuraCommandType.ClearStoredSecureData);

        res.write(0xd2);
        res.write(0xe0);

        res.write(0x00);    // Clear the stored secure data.
        res.write(0x00);

        return res;
    }

    /**
     * P2 always has bit 2 set, with bit 0 from p2Bit0 and bit 1 from displayInputErrors, so p2Bit0
     * true and displayInputErrors false give 5. The template has the same 16-byte shape as
     * getNumericDataFlags.
     */
    static MiuraCommand getNumericDataWithMask(boolean displayInput, boolean displayInputErrors, boolean p2Bit0) {
        MiuraCommand res = new MiuraCommand(MiuraCommand.MiuraCommandType.GetNumericData);

        res.write(0xd2);
        res.write(0x04);

        res.write(0x00);

        res.write((p2Bit0 ? 1 : 0) + (displayInputErrors ? 2 : 0) + 4);

        res.write(18);

        res.write(0xe0);
        res.write(16);

        res.write(0xdf);
        res.write(0xa2);
        res.write(6);
        res.write(6);
        res.write(0x00);
        res.write(0x00);
        res.write(0x00);
        res.write(0x00);
        res.write(0x00);

        // Only this last value byte of the DF A2 06 entry changes with displayInput.
        res.write(displayInput ? 'Q' : 'R');

        res.write(0xdf);
        res.write(0xa2);
        res.write(7);
        res.write(2);
        // The DF A2 07 value here is 12 and 0, where getNumericDataFlags sends 1 and 0.
        res.write(12);
        res.write(0x00);

        return res;
    }
}
