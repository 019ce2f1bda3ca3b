/*
 * Gives the writer one type for both kinds of work. Bluepad50Action names a state machine step and
 * carries no data. Bluepad50Command collects TLV data tags through addTag and turns them into a
 * complete frame in getData. Tags keep the order they were added in, and getData builds the frame
 * anew on each call without clearing them.
 */
package com.tellalix.chipdnamobile;

import java.util.ArrayList;

/**
 * Work queued for the Bluepad50 writer thread: a command for the device, or an action of the
 * state machine.
 */
abstract class Bluepad50Operation {

    static class Bluepad50Action extends Bluepad50Operation {

        enum Bluepad50ActionType {
            CheckConfiguration,
            CloseConnection,
            ContactlessConfiguration,
            StartTransaction,
            OnlineAuthorisation,
            OnlineConfirmation,
            OnlineVoid,
            OfflineNotification,
            VoiceReferralNotification,
            MerchantTerminate,
            PinPadTerminate,
            SignatureVerificationCallback,
            SignatureCaptureCallback,
            VoiceReferralCallback,
            IdVerificationCallback,
            PartialApprovalCallback
        }

        private final Bluepad50ActionType type;

        Bluepad50Action(Bluepad50ActionType type) {
            this.type = type;
        }

        Bluepad50ActionType getType() {
            return type;
        }
    }

    /**
     * A command frame: 01, a format byte of 00, the payload, 03 and an XOR of the bytes from the
     * format byte through the 03. The payload is D0, the command code, a two-byte length and a
     * template (tag E0) holding the command's data tags.
     */
    static class Bluepad50Command extends Bluepad50Operation {

        /**
         * The code is the byte that follows D0 in the payload.
         */
        enum Bluepad50CommandType {
            DisplayText(0x01),
            GetInformation(0x02),
            CardStatus(0x03),
            KeyboardStatus(0x04),
            GetDateAndTime(0x05),
            SetDateAndTime(0x06),
            StartEMVTransaction(0x07),
            StartContactlessTransaction(0x08),
            ContinueEMVTransaction(0x09),
            RetrieveNumber(0x0A),
            SetLanguage(0x0B),
            StartFileLoad(0x0C),
            WriteFile(0x0D),
            EndFileLoad(0x0E),
            RestartDevice(0x0F),
            KeyStatus(0x10),
            Abort(0x11),
            OnlinePin(0x12);

            final int code;

            Bluepad50CommandType(int code) {
                this.code = code;
            }
        }

        private final Bluepad50CommandType type;
        private final TlvBuilder tags = new TlvBuilder();

        Bluepad50Command(Bluepad50CommandType type) {
            this.type = type;
        }

        Bluepad50CommandType getType() {
            return type;
        }

        void addTag(int tag, byte[] value) {
            // A tag above FF is written high byte first, so 9F02 goes out as 9F then 02; each
            // value follows its encoded length.
            if (tag > 0xFF) {
                tags.write(tag >> 8);
            }
            tags.write(tag);
            byte[] length = HexCodec.encodeLength(value.length);
            tags.write(length, 0, length.length);
            tags.write(value, 0, value.length);
        }

        ArrayList<Integer> getData() {
            ArrayList<Integer> payload = new ArrayList<>();
            payload.add(0xD0);
            payload.add(type.code);
            byte[] template = new byte[0];
            // With no tags, the template stays empty, the length bytes are 00 00, and no E0 is
            // sent.
            if (tags.size() > 0) {
                byte[] length = HexCodec.encodeLength(tags.size());
                template = new byte[1 + length.length + tags.size()];
                template[0] = (byte) 0xE0;
                System.arraycopy(length, 0, template, 1, length.length);
                System.arraycopy(tags.toByteArray(), 0, template, 1 + length.length, tags.size());
            }
            // The two-byte length counts the whole template, E0 and its length included.
            // getFrameLength in Bluepad50Utils adds 8 to it for the six header bytes, the 03 and
            // the checksum.
            payload.add((template.length >> 8) & 0xFF);
            payload.add(template.length & 0xFF);
            for (byte b : template) {
                payload.add(b & 0xFF);
            }
            ArrayList<Integer> frame = new ArrayList<>();
            frame.add(0x01);
            frame.add(0x00);
            frame.addAll(payload);
            frame.add(0x03);
            int lrc = 0;
            // The XOR starts at index 1, so the leading 01 is left out. For GetInformation, which
            // has no tags, the frame is 01 00 D0 02 00 00 03, and the checksum is
            // 00^D0^02^00^00^03 = D1.
            for (int i = 1; i < frame.size(); i++) {
                lrc ^= frame.get(i);
            }
            frame.add(lrc);
            return frame;
        }
    }
}
