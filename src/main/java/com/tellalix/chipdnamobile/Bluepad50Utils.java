package com.tellalix.chipdnamobile;

import com.tellalix.ICCTag;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Helpers of the Bluepad50 driver. GetInformation reports the kernel version (tag C2), hardware
 * version (C3), contactless support (C4, 01 when present), firmware version (C8), serial number
 * (C9), production mode (CE) and the version of each file it holds. An installed file named
 * "tag,fileId", for example "c7,e4", is file E4 of the device, whose version the device reports
 * under tag C7.
 */
class Bluepad50Utils {

    static String toAscii(ArrayList<Integer> data) {
        if (data == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Integer value : data) {
            builder.append((char) (value & 0xFF));
        }
        return builder.toString().trim();
    }

    static String formatSerialNumber(ArrayList<Integer> data) {
        return data == null ? null : HexCodec.toHexString(data, data.size()).toUpperCase(Locale.US);
    }

    static String getKernelVersion(ArrayList<Integer> data) {
        return toAscii(data);
    }

    static String getFirmwareVersion(Hashtable<String, ArrayList<Integer>> tags) {
        return toAscii(tags.get("c8"));
    }

    static String getHardwareVersion(Hashtable<String, ArrayList<Integer>> tags) {
        return toAscii(tags.get("c3"));
    }

    static boolean isContactlessSupported(Hashtable<String, ArrayList<Integer>> tags) {
        return tags != null && tags.get("c4") != null && !tags.get("c4").isEmpty() && tags.get("c4").get(0) == 1;
    }

    static String describeInformation(Hashtable<String, ArrayList<Integer>> tags) {
        return String.format("hardware=%s, firmware=%s, kernel=%s, serial=%s, contactless=%s", getHardwareVersion(tags),
                getFirmwareVersion(tags), getKernelVersion(tags.get("c2")), formatSerialNumber(tags.get("c9")), isContactlessSupported(tags));
    }

    static byte getFileId(String fileName) {
        return (byte) Integer.parseInt(fileName.substring(fileName.indexOf(',') + 1).trim(), 16);
    }

    /**
     * Installed files of a category whose version differs from the one the device reports.
     */
    private static ArrayList<String> outdatedFiles(Hashtable<String, ArrayList<Integer>> tags, ChipDnaMobileProperties properties,
                                                   ChipDnaMobileProperties.FileCategory category) {
        ArrayList<String> files = new ArrayList<>();
        HashMap<String, String> installed = properties.listFileNames(category);
        if (installed != null) {
            for (Map.Entry<String, String> file : installed.entrySet()) {
                if (file.getKey().matches("[0-9A-Fa-f]{2},[0-9A-Fa-f]{2}")) {
                    String deviceVersion = toAscii(tags.get(file.getKey().substring(0, 2).toLowerCase(Locale.US)));
                    if (deviceVersion == null || !deviceVersion.equals(file.getValue())) {
                        files.add(file.getKey());
                    }
                }
            }
        }
        return files;
    }

    static ArrayList<String> getSoftwareUpdates(Hashtable<String, ArrayList<Integer>> tags, ChipDnaMobileProperties properties) {
        return outdatedFiles(tags, properties, ChipDnaMobileProperties.FileCategory.Software);
    }

    static EnumMap<ChipDnaMobileProperties.FileCategory, ArrayList<String>> getConfigurationUpdates(Hashtable<String, ArrayList<Integer>> tags,
                                                                                                  ChipDnaMobileProperties properties) {
        EnumMap<ChipDnaMobileProperties.FileCategory, ArrayList<String>> updates = new EnumMap<>(ChipDnaMobileProperties.FileCategory.class);
        for (ChipDnaMobileProperties.FileCategory category : new ChipDnaMobileProperties.FileCategory[]{
                ChipDnaMobileProperties.FileCategory.Configuration, ChipDnaMobileProperties.FileCategory.ConfigurationContactless}) {
            ArrayList<String> files = outdatedFiles(tags, properties, category);
            if (!files.isEmpty()) {
                updates.put(category, files);
            }
        }
        return updates;
    }

    /**
     * The length of the frame at the start of the buffer (01, format, D0, code, two length bytes,
     * data, 03, checksum), or -1 while it is incomplete.
     */
    static int getFrameLength(ArrayList<Integer> buffer) {
        if (buffer.size() < 6) {
            return -1;
        }
        int length = ((buffer.get(4) & 0xFF) << 8) + (buffer.get(5) & 0xFF) + 8;
        if (buffer.size() < length) {
            return -1;
        }
        int lrc = 0;
        for (int i = 1; i < length - 1; i++) {
            lrc ^= buffer.get(i);
        }
        if (buffer.get(length - 2) != 0x03 || lrc != buffer.get(length - 1)) {
            Timber.w("Bluepad50 frame check failed");
        }
        return length;
    }

    static void logMessage(ArrayList<Integer> message, boolean received) {
        Timber.d("%s %s", received ? "Bluepad50 ->" : "Bluepad50 <-", HexCodec.toHexString(message, message.size()));
    }

    /**
     * The idle message as display lines: up to four, split at line breaks or commas.
     */
    static String[] toDisplayLines(String text) {
        String[] lines = text == null ? new String[0] : text.split("\\r?\\n|,");
        String[] result = new String[Math.min(4, lines.length)];
        for (int i = 0; i < result.length; i++) {
            result[i] = lines[i].trim();
        }
        return result;
    }

    /**
     * Device error codes, as sent after 9F in an error response.
     */
    static AbstractChipDnaMobileErrorCode toErrorCode(Integer code) {
        switch (code) {
            case 0x01: return PaymentDeviceErrorCode.ActionCancelled;
            case 0x02: return PaymentDeviceErrorCode.TimeOut;
            case 0x03: return PaymentDeviceErrorCode.InvalidPinData;
            case 0x04: return PaymentDeviceErrorCode.DataMissing;
            case 0x05: return PaymentDeviceErrorCode.EmvFallbackRequired;
            case 0x06: return PaymentDeviceErrorCode.ContactlessFallforwardRequired;
            case 0x07: return PaymentDeviceErrorCode.ContactlessRetapRequired;
            case 0x08: return PaymentDeviceErrorCode.PresentCardAgain;
            case 0x09: return PaymentDeviceErrorCode.ProcessingInProgress;
            case 0x0A: return PaymentDeviceErrorCode.CommandNotApplicable;
            case 0x0B: return TransactionErrorCode.InvalidApplicationError;
            case 0x0C: return TransactionErrorCode.NoSmartcardInSlotError;
            case 0x0D: return PaymentDeviceErrorCode.InvalidRequest;
            case 0x0E: return PaymentDeviceErrorCode.UnsupportedCommand;
            default: return PaymentDeviceErrorCode.General;
        }
    }

    /**
     * Progress the device reports in tag C8: 1 card inserted, 2 card removed, 3 card swiped, 4
     * card tapped.
     */
    static TransactionUpdate toTransactionUpdate(ArrayList<Integer> status) {
        switch (status.isEmpty() ? 0 : status.get(0)) {
            case 1: return TransactionUpdate.SmartcardInserted;
            case 2: return TransactionUpdate.SmartcardRemoved;
            case 3: return TransactionUpdate.CardSwiped;
            case 4: return TransactionUpdate.CardTapped;
            default: return null;
        }
    }

    /**
     * A card valid only at ATMs: its application usage control (9F07) allows ATMs but no other
     * terminal, or its track 2 service code ends in 3.
     */
    static boolean isAtmCashOnlyCard(ArrayList<ICCTag> iccTags, String track2) {
        if (iccTags != null) {
            for (ICCTag tag : iccTags) {
                if (tag.getID().equalsIgnoreCase("0x9f07") && tag.getValue() != null && tag.getValue().length() >= 2) {
                    int usage = Integer.parseInt(tag.getValue().substring(0, 2), 16);
                    if ((usage & 0x02) == 0x02 && (usage & 0x01) == 0) {
                        return true;
                    }
                    break;
                }
            }
        }
        String serviceCode = ChipDnaUtils.extractServiceCode(track2);
        return serviceCode != null && serviceCode.charAt(2) == '3';
    }

    static String getResponseReference(AuthResponse authResponse) {
        return authResponse == null ? null : authResponse.getGuid();
    }

    /**
     * The card entry prompt for the enabled interfaces, or null when none is. The insert and
     * swipe prompts follow the capability flags the same way as Bluepad50.displayCardEntryPrompt.
     */
    static Bluepad50Operation.Bluepad50Command buildCardEntryCommand(PromptTable promptTable, ChipDnaMobileProperties properties,
                                                                     boolean contactless, boolean cardPresent, boolean insertOnly) {
        String key;
        if (insertOnly) {
            key = "PLEASE_INSERT_CARD";
        } else if (properties.isCardDataSwipeCapable() && properties.isCardDataInsertCapable()) {
            key = "PLEASE_INSERT_OR_SWIPE_CARD";
        } else if (properties.isCardDataSwipeCapable()) {
            key = "PLEASE_INSERT_CARD";
        } else if (properties.isCardDataInsertCapable()) {
            key = "PLEASE_SWIPE_CARD";
        } else if (contactless) {
            key = "PLEASE_TAP_CARD";
        } else {
            return null;
        }
        if (contactless && !key.equals("PLEASE_TAP_CARD")) {
            key = key.replace("PLEASE_", "PLEASE_TAP_");
        }
        if (cardPresent) {
            key += "_CNTL";
        }
        return Bluepad50Commands.displayText(promptTable.getLines(key), promptTable.getCodeTable(key));
    }

    /**
     * APPROVED or DECLINED, asking for the card to be removed while it is in the slot, with the
     * card's remaining offline spend when known.
     */
    static Bluepad50Operation.Bluepad50Command buildResultDisplay(boolean approved, boolean cardInSlot, PromptTable promptTable,
                                                                  AuthResponse authResponse, String offlineAmount, Currency currency) {
        String key = (approved ? "APPROVED" : "DECLINED") + (cardInSlot ? "_REMOVE_CARD" : "");
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("amount", offlineAmount == null ? "" : currency.getCharCode() + offlineAmount);
        parameters.put("authcode", authResponse == null || authResponse.getAuthCode() == null ? "" : authResponse.getAuthCode());
        return Bluepad50Commands.displayText(promptTable.getLines(key, parameters), promptTable.getCodeTable(key));
    }
}
