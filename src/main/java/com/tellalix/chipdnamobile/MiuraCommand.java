/*
 * Collects the bytes of one Miura command, in write order, in a growable buffer tagged with the
 * command type. Callers write the header and payload through the write overloads, then pass
 * getData to the transport; this class adds no length or framing itself.
 */
package com.tellalix.chipdnamobile;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * A command for a Miura PIN pad: CLA, INS, P1, P2, then an optional length and data.
 */
class MiuraCommand {

    enum MiuraCommandType {
        Abort,
        BatteryStatus,
        CardStatus,
        ClearStoredSecureData,
        ContinueTransaction,
        ContinueTransactionTRM,
        DisplayText,
        GetConfiguration,
        GetContactlessHashValues,
        GetDeviceInfo,
        GetEMVHashValues,
        GetMenuOption,
        GetNumericData,
        GetSecureData,
        GetStoredSecureData,
        GetSystemClock,
        KeyboardStatus,
        OnlinePin,
        P2PEImport,
        P2PEInitialise,
        P2PEStatus,
        ReadBinary,
        ResetDevice,
        SelectFile,
        SetContactlessLEDs,
        SetSystemClock,
        StartContactlessTransaction,
        StartTransaction,
        StreamBinary,
        UpdateBinary,
        UsbDisconnect
    }

    private final MiuraCommandType type;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    MiuraCommand(MiuraCommandType type) {
        this.type = type;
    }

    MiuraCommandType getType() {
        return type;
    }

    /**
     * ByteArrayOutputStream keeps only the low eight bits, so 0x1FF writes 0xFF.
     */
    void write(int value) {
        data.write(value);
    }

    /**
     * A negative byte is widened to int and then truncated again, so its bit pattern is kept.
     */
    void write(byte value) {
        data.write(value);
    }

    /**
     * Only the char's low eight bits are written, so a character above 0xFF loses its high byte.
     */
    void write(char value) {
        data.write(value);
    }

    void write(byte[] values) {
        data.write(values, 0, values.length);
    }

    void write(ArrayList<Integer> values) {
        for (Integer value : values) {
            // Each Integer is unboxed and truncated to one byte; a null element throws
            // NullPointerException.
            data.write(value);
        }
    }

    void write(String text) {
        writeText(text);
    }

    void writeText(String text) {
        // Encoded with the platform default charset, with no length prefix or terminator.
        write(text.getBytes());
    }

    /**
     * Returns a new copy each time, so later writes do not change arrays already handed out.
     */
    byte[] getData() {
        return data.toByteArray();
    }
}
