/*
 * Drives a Miura PIN pad for the PinPad base class. beginConnection picks a USB, TCP or Bluetooth
 * port and wraps it in a SingleFrameTransport, and the port listener starts reading and writing
 * once the port reports a connection. Device-info requests, configuration and payments each run on
 * a new thread that sends commands synchronously and reports back through base-class methods such
 * as completePinPadInfo, finishConfiguration and registerTransaction. A payment runs start
 * transaction, online authorisation, and continue transaction with the host result, then sends a
 * confirmation or void when the host approved. Contactless, card reads and application selection
 * are not supported by this class.
 */
package com.tellalix.chipdnamobile;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.tellalix.ICCTag;
import com.tellalix.PointOfInteraction;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import timber.log.Timber;

/**
 * A Miura PIN pad over Bluetooth, USB or TCP. Commands go in single frames (01, PCB, length,
 * data, XOR) through a SingleFrameTransport; responses end with the status bytes 90 00 on
 * success. A transaction is read from the chip, authorised online and then completed on the
 * card.
 */
class MiuraPinPad extends PinPad {

    /**
     * Only StateOnlineAuthComplete is used here; it is passed to continueTransaction after the
     * host reply.
     */
    enum State {
        StateOnlineAuthComplete,
        StateConfigUpdateRequired,
        StateP2PEImport,
        StateConfigValidationValidationGetFile
    }

    /**
     * Limit for short commands such as reading device info and setting the clock; start and
     * continue transaction use TRANSACTION_TIMEOUT_MS, two minutes.
     */
    private static final int COMMAND_TIMEOUT_MS = 5000;
    private static final int TRANSACTION_TIMEOUT_MS = 120000;
    /**
     * Largest data length per frame; a longer command is split, so 600 bytes go out as frames of
     * 254, 254 and 92.
     */
    private static final int MAX_FRAME_DATA = 254;

    private final UsbDevice usbDevice;
    private final String ipAddress;
    private final int port;
    /**
     * Created by beginConnection and null until then, which is why isConnected and releaseDevice
     * test for null.
     */
    private SingleFrameTransport transport;

    private final CommsListener portListener = new CommsListener() {
        @Override
        public void onConnectionResult(boolean connected) {
            // Reading and writing start only after the port reports a connection, and the device
            // status is then updated asynchronously.
            if (connected) {
                transport.startReading();
                transport.startWriting();
                updateDeviceStatusAsync(true, null);
            } else {
                updateDeviceStatusAsync(false, PaymentDeviceErrorCode.ConnectionFailed);
            }
        }

        @Override
        public void onDisconnected() {
            onConnectionClosed();
        }
    };

    MiuraPinPad(UsbDevice usbDevice, String deviceIdentifier, Context context) {
        super(deviceIdentifier, context, ConnectionType.Usb);
        this.usbDevice = usbDevice;
        this.ipAddress = null;
        this.port = 0;
    }

    MiuraPinPad(String deviceIdentifier, Context context) {
        super(deviceIdentifier, context, ConnectionType.Bluetooth);
        this.usbDevice = null;
        this.ipAddress = null;
        this.port = 0;
    }

    MiuraPinPad(String deviceIdentifier, String ipAddress, int port, Context context) {
        super(deviceIdentifier, context, ConnectionType.TcpIp);
        this.usbDevice = null;
        this.ipAddress = ipAddress;
        this.port = port;
    }

    @Override
    protected void beginConnection() throws PaymentDeviceException {
        CommsPort commsPort;
        if (connectionType == ConnectionType.Usb) {
            commsPort = new UsbPaymentDevice(usbDevice, context, portListener);
        } else if (connectionType == ConnectionType.TcpIp) {
            commsPort = new SocketCommsPort(ipAddress, port, portListener);
        } else {
            commsPort = new BluetoothPaymentDevice(deviceAddress, portListener);
        }
        // Unsolicited messages from the pad are only logged.
        transport = new SingleFrameTransport(commsPort, response -> Timber.i("Miura unsolicited message"));
    }

    /**
     * The command's bytes in frames of at most 254 data bytes, all but the last marked as
     * chained.
     */
    private TransportResponse send(MiuraCommand command, int timeoutMs) {
        byte[] data = command.getData();
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        // The offset == 0 test makes an empty command still produce one frame, with a length of
        // zero.
        for (int offset = 0; offset == 0 || offset < data.length; offset += MAX_FRAME_DATA) {
            int length = Math.min(MAX_FRAME_DATA, data.length - offset);
            byte[] frame = new byte[length + 4];
            frame[0] = 1;
            // PCB 1 marks a chained frame and 0 the last one. Example: 300 bytes give a first
            // frame with PCB 1 and length 254, then a frame with PCB 0 and length 46.
            frame[1] = (byte) (offset + length < data.length ? 1 : 0);
            frame[2] = (byte) length;
            System.arraycopy(data, offset, frame, 3, length);
            // The check byte is the XOR of the leading 01, the PCB, the length and the data; it
            // starts at zero because new arrays are zero-filled.
            for (int i = 0; i < length + 3; i++) {
                frame[length + 3] ^= frame[i];
            }
            frames.write(frame, 0, frame.length);
        }
        // All frames of the command go to the transport together in one sendSync call.
        return transport.sendSync(frames.toByteArray(), timeoutMs);
    }

    private static boolean succeeded(TransportResponse response) {
        ArrayList<Integer> data = response.getData();
        // A transport error, missing data or fewer than two bytes counts as failure; otherwise the
        // last two bytes must be 90 00.
        return response.getErrorCode() == null && data != null && data.size() >= 2
                && data.get(data.size() - 2) == 0x90 && data.get(data.size() - 1) == 0x00;
    }

    private static Hashtable<String, ArrayList<Integer>> tags(TransportResponse response) {
        ArrayList<Integer> data = response.getData();
        // The two status bytes are kept out of the TLV range. Constructed tags are flattened, so
        // nested tags such as 9f27 can be found by name.
        return HexCodec.parseTagMap(data, 0, data.size() - 2);
    }

    private static ArrayList<ICCTag> iccTags(TransportResponse response) {
        ArrayList<Integer> data = response.getData();
        ArrayList<ICCTag> tags = new ArrayList<>();
        // Each top-level tag is treated as a template whose contents become ICC tags; the template
        // tags themselves are not returned.
        for (HexCodec.ResponseTag template : HexCodec.parseTagList(data, 0, data.size() - 2)) {
            tags.addAll(HexCodec.parseTagRange(template.getValue(), 0, template.getValue().size()));
        }
        return tags;
    }

    /**
     * Reads the device information (serial number 9F1E, model DF0C, firmware DF0D) into the
     * device status and terminal properties.
     */
    private boolean readDeviceInfo() {
        TransportResponse response = send(MiuraCommandFactory.getDeviceInfo(), COMMAND_TIMEOUT_MS);
        if (!succeeded(response)) {
            return false;
        }
        Hashtable<String, ArrayList<Integer>> info = tags(response);
        // The make is fixed, while the model, serial number and firmware come from the response
        // tags, looked up by name.
        deviceStatus.setMake("Miura");
        deviceStatus.setModel(Bluepad50Utils.toAscii(info.get("df0c")));
        deviceStatus.setSerialNumber(Bluepad50Utils.toAscii(info.get("9f1e")));
        deviceStatus.setFirmwareVersion(Bluepad50Utils.toAscii(info.get("df0d")));
        terminalProperties.setMake(deviceStatus.getMake());
        terminalProperties.setModel(deviceStatus.getModel());
        terminalProperties.setScreen(true);
        // When properties is null, only the device status and terminal properties are filled in.
        if (properties != null) {
            properties.setPointOfInteraction(new PointOfInteraction(deviceStatus.getMake(), deviceStatus.getModel(),
                    deviceStatus.serialNumber, "Miura", deviceStatus.firmwareVersion));
        }
        return true;
    }

    @Override
    protected void requestPinPadInfo() throws PaymentDeviceException {
        // Runs on its own thread because readDeviceInfo blocks in the synchronous send.
        new Thread(() -> {
            boolean success = readDeviceInfo();
            completePinPadInfo(success, success ? null : PaymentDeviceErrorCode.General);
        }).start();
    }

    @Override
    protected void startConfiguration() throws ConfigurationException {
        if (!isConnected()) {
            throw new ConfigurationException(ConfigurationErrorCode.PinPadNotConnected);
        }
        new Thread(() -> {
            // The clock is set only when the device info was read, and a failure of either step
            // ends configuration with CheckNotComplete.
            boolean success = readDeviceInfo() && succeeded(send(MiuraCommandFactory.setSystemClock(new Date()), COMMAND_TIMEOUT_MS));
            finishConfiguration(success, success ? null : ConfigurationErrorCode.CheckNotComplete);
        }).start();
    }

    @Override
    protected DeviceCapabilities getDeviceCapabilities() {
        // Built on the first call and then cached. USB and Bluetooth support follow the connection
        // type, so a TCP connection reports neither.
        if (deviceCapabilities == null) {
            deviceCapabilities = new DeviceCapabilities();
            deviceCapabilities.supportsEmv = true;
            deviceCapabilities.supportsMsr = true;
            deviceCapabilities.supportsScreen = true;
            deviceCapabilities.supportsPinEntry = true;
            deviceCapabilities.supportsCardReader = true;
            deviceCapabilities.supportsAccountVerification = true;
            deviceCapabilities.supportsUsb = connectionType == ConnectionType.Usb;
            deviceCapabilities.supportsBluetooth = connectionType == ConnectionType.Bluetooth;
        }
        return deviceCapabilities;
    }

    @Override
    protected void applyTransactionConfiguration() {
        // No configuration is sent to the pad first; the payment starts straight away.
        startPayment();
    }

    @Override
    void startPayment() throws PaymentDeviceException {
        if (!isConnected()) {
            // A closed connection is reported through the transaction error path rather than
            // thrown.
            sendTransactionError(TransactionErrorCode.PinpadConnectionClosed);
            return;
        }
        new Thread(this::runTransaction).start();
    }

    /**
     * Chip transaction: the card data, the online authorisation, the card's final decision
     * (cryptogram information data 9F27 of an approval is 4x), then the completion.
     */
    private void runTransaction() {
        sendTransactionUpdate(TransactionUpdate.StartingTransaction);
        // The currency code and exponent are read from properties, so properties must be set
        // before a payment starts.
        TransportResponse response = send(MiuraCommandFactory.startTransaction(amount, amountMinorUnits, transactionType,
                properties.getCurrency().getNumericCode(), properties.getCurrency().getExponent(), 0, transactionDate, false),
                TRANSACTION_TIMEOUT_MS);
        if (!succeeded(response)) {
            // The failure is blamed on the connection only when the transport no longer reports
            // itself connected.
            sendTransactionError(isConnected() ? TransactionErrorCode.UnableToStartPinpadTransaction : TransactionErrorCode.PinpadConnectionClosed);
            return;
        }
        // Contact EMV is the only interface set; the card tags from the start response seed
        // iccTags.
        interfaceType = InterfaceType.ContactEMV;
        iccTags = iccTags(response);
        sendTransactionUpdate(TransactionUpdate.SmartcardInserted);

        // authResponse is read right after this call, so performOnlineAuthorisation must leave it
        // set.
        performOnlineAuthorisation();
        OnlineResult result = authResponse.getOnlineResult();
        errors.addAll(authResponse.getErrors());

        // Sent whatever the host result was.
        response = send(MiuraCommandFactory.continueTransaction(State.StateOnlineAuthComplete, authResponse, null), TRANSACTION_TIMEOUT_MS);
        boolean cardApproved = false;
        if (succeeded(response)) {
            ArrayList<Integer> cid = tags(response).get("9f27");
            // The top two bits of 9F27 decide approval: 0x48 masks to 0x40 and counts as approved,
            // while 0x80 or 0x00 do not. A missing or empty 9F27 counts as not approved.
            cardApproved = cid != null && !cid.isEmpty() && (cid.get(0) & 0xC0) == 0x40;
            iccTags.addAll(iccTags(response));
        } else {
            // A failed continue leaves cardApproved false, so a host approval is voided below.
            errors.add(TransactionErrorCode.ChipReadFailure);
        }
        boolean onlineApproved = result == OnlineResult.Approved || result == OnlineResult.PartialApproval;

        // Completion happens only after a host approval: it is a confirmation when the card also
        // approved, and a void when the card did not.
        if (onlineApproved) {
            OnlineData data = buildOnlineData(cardApproved ? OnlineDataType.Conf : OnlineDataType.Void);
            CompletionDetails completion = new CompletionDetails();
            completion.setType(cardApproved ? TransactionRegisterEntry.CompletionDetailsType.Conf : TransactionRegisterEntry.CompletionDetailsType.Void);
            completion.setIccTags(data.getIccTags());
            completion.setExtendedProperties(data.getExtendedProperties());
            completion.setTerminalProperties(terminalProperties);
            completion.setTransactionId(authResponse.getTransactionId());
            completeTransaction(completion);
        }
        if (onlineApproved && cardApproved) {
            // Any other combination, including a host approval the card refused, is recorded as
            // Declined.
            transactionResult = result == OnlineResult.PartialApproval ? TransactionResultEnum.PartialApproval : TransactionResultEnum.Approved;
        } else {
            transactionResult = TransactionResultEnum.Declined;
        }
        // The transaction record is built and registered for every outcome, declines included.
        TransactionDetails details = buildTransactionDetails(null);
        TransactionRecord record = new TransactionRecord(transactionResult, transactionState, getCardSchemeId(), transactionType,
                getAuthValueOrFallback(), getPan(), getApprovalCode(), ChipDnaUtils.addToAmountString(amount, amountMinorUnits), getGuid(),
                ChipDnaUtils.getResponseDateTime(authResponse, transactionDate), ChipDnaUtils.getResponseCode(authResponse),
                ReceiptData.fromTransactionDetails(details), getSchemeReference(), getCustomerVaultId(), properties.getCurrency(),
                authResponse.getCardholderName());
        record.setUserReference(userReference);
        registerTransaction(record, details, errors);
    }

    @Override
    void startRead() throws PaymentDeviceException {
        throw new PaymentDeviceException(PaymentDeviceErrorCode.UnsupportedCommand);
    }

    @Override
    void selectApplication(String applicationName, int applicationIndex) throws PaymentDeviceException {
        throw new PaymentDeviceException(PaymentDeviceErrorCode.UnsupportedCommand);
    }

    @Override
    void respondToPrompt(boolean accepted, String value) throws TransactionException {
    }

    @Override
    boolean isConnected() {
        return transport != null && transport.isConnected();
    }

    @Override
    protected void closeConnection() {
        // The transport is closed first, and the base class is then told that the connection
        // closed.
        releaseDevice();
        onConnectionClosed();
    }

    @Override
    protected void releaseDevice() {
        if (transport != null) {
            transport.close();
        }
    }

    @Override
    void cancelTransaction() {
        if (isConnected()) {
            // The abort is sent without waiting for a reply, and nothing is sent when the pad is
            // not connected.
            transport.sendAsync(MiuraCommandFactory.abort().getData());
        }
    }

    @Override
    void terminateTransaction() {
        // Unlike cancelTransaction, this also marks the checklist as cancelled before sending the
        // abort.
        checkList.cancelled = true;
        cancelTransaction();
    }

    @Override
    void resetDevice() throws PaymentDeviceException {
        if (!isConnected()) {
            throw new PaymentDeviceException(PaymentDeviceErrorCode.ConnectionFailed);
        }
        // The reset is sent without waiting for a reply.
        transport.sendAsync(MiuraCommandFactory.resetDevice(false).getData());
    }

    @Override
    protected boolean isContactEmvReady() {
        // Contact EMV readiness is simply the connection state.
        return isConnected();
    }

    @Override
    protected boolean isContactlessReady() {
        return false;
    }

    @Override
    protected HashMap<String, String> getDataMapping() {
        HashMap<String, String> mapping = new HashMap<>();
        // Keys are ICC tag ids with the 0x prefix, the same form iccTags gives its tags.
        mapping.put("0xdfae22", DataMapIdentifiers.ENCRYPTED_CARD_DETAILS);
        mapping.put("0xdfae03", DataMapIdentifiers.DUKPT_KSN);
        mapping.put("0xdfae57", DataMapIdentifiers.ICC_MASKED_TRACK2);
        return mapping;
    }

    @Override
    protected HashMap<String, Boolean> getFlagMap() {
        return new HashMap<>();
    }

    @Override
    protected String getDukptProduct() {
        return "MIURA";
    }

    @Override
    protected String getOnlinePinProduct() {
        return "MIURA";
    }

    @Override
    protected String getOnlinePinType() {
        return "DUKPT";
    }

    @Override
    protected boolean isOnlinePinEnabled() {
        return false;
    }
}
