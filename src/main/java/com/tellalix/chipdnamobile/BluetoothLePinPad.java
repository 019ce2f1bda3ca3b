/*
 * Drives a reader over Bluetooth Low Energy. beginConnection builds a BluetoothLePortComms and
 * wraps it in the transport field. The port's listener starts the transport's reading and writing
 * once the link is up, records make and model, and reports the status; on a disconnect it calls
 * onConnectionClosed. isConnected, configuration and release all go through transport, so before
 * beginConnection assigns it they report not connected or do nothing. Payment requests end in a
 * transaction error, while reading, application selection and reset throw UnsupportedCommand.
 */
package com.tellalix.chipdnamobile;

import android.content.Context;

import java.util.HashMap;

import timber.log.Timber;

/**
 * A CHB reader over Bluetooth Low Energy through a MultiPacketTransport. The connection,
 * device status and configuration are handled; card transactions are not offered by this
 * driver and end with UnableToStartPinpadTransaction.
 */
class BluetoothLePinPad extends PinPad {
    /**
     * Null until beginConnection succeeds; every use outside the listener checks for null first.
     */
    private MultiPacketTransport transport;

    BluetoothLePinPad(String deviceIdentifier, Context context) {
        super(deviceIdentifier, context, ConnectionType.Bluetooth);
        deviceStatus.setDeviceName(deviceIdentifier);
    }

    @Override
    protected void beginConnection() throws PaymentDeviceException {
        // The port constructor throws PaymentDeviceException when the adapter is absent or
        // switched off, or when no bonded device has this name, so beginConnection then leaves
        // transport unset.
        BluetoothLePortComms port = new BluetoothLePortComms(deviceAddress, context, new CommsListener() {
            @Override
            public void onConnectionResult(boolean connected) {
                if (connected) {
                    transport.startReading();
                    transport.startWriting();
                    // Make is fixed at CHB and model is the device address, because no identity is
                    // read from the reader itself.
                    deviceStatus.setMake("CHB");
                    deviceStatus.setModel(deviceAddress);
                    terminalProperties.setMake("CHB");
                    terminalProperties.setModel(deviceAddress);
                    updateDeviceStatusAsync(true, null);
                } else {
                    // A failed GATT connection or service discovery lands here and is reported as
                    // ConnectionFailed.
                    updateDeviceStatusAsync(false, PaymentDeviceErrorCode.ConnectionFailed);
                }
            }

            @Override
            public void onDisconnected() {
                onConnectionClosed();
            }
        });
        // Unsolicited reader events are only logged with their error code and have no other
        // effect.
        transport = new MultiPacketTransport(port, response -> Timber.i("Reader event, error=%s", response.getErrorCode()));
    }

    @Override
    boolean isConnected() {
        return transport != null && transport.isConnected();
    }

    @Override
    protected void requestPinPadInfo() throws PaymentDeviceException {
        // Reports success exactly when the transport is connected; otherwise it reports
        // ConnectionFailed.
        completePinPadInfo(isConnected(), isConnected() ? null : PaymentDeviceErrorCode.ConnectionFailed);
    }

    @Override
    protected void startConfiguration() throws ConfigurationException {
        if (!isConnected()) {
            throw new ConfigurationException(ConfigurationErrorCode.PinPadNotConnected);
        }
        finishConfiguration(true, null);
    }

    @Override
    protected DeviceCapabilities getDeviceCapabilities() {
        // Built once and cached in the inherited field, so later calls return the same object.
        if (deviceCapabilities == null) {
            deviceCapabilities = new DeviceCapabilities();
            deviceCapabilities.supportsBluetooth = true;
            deviceCapabilities.supportsCardReader = true;
        }
        return deviceCapabilities;
    }

    @Override
    protected void applyTransactionConfiguration() {
        // Goes straight to startPayment, which reports UnableToStartPinpadTransaction, so every
        // transaction on this driver ends there.
        startPayment();
    }

    @Override
    void startPayment() throws PaymentDeviceException {
        sendTransactionError(TransactionErrorCode.UnableToStartPinpadTransaction);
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
    protected void closeConnection() {
        // The transport is closed before the close is announced, so listeners never see a closed
        // state while the port is still open.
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
    }

    @Override
    void terminateTransaction() {
        // Only sets the checklist flag; nothing is sent to the reader.
        checkList.cancelled = true;
    }

    @Override
    void resetDevice() throws PaymentDeviceException {
        throw new PaymentDeviceException(PaymentDeviceErrorCode.UnsupportedCommand);
    }

    @Override
    protected boolean isContactEmvReady() {
        return false;
    }

    @Override
    protected boolean isContactlessReady() {
        return false;
    }

    @Override
    protected HashMap<String, String> getDataMapping() {
        return new HashMap<>();
    }

    @Override
    protected HashMap<String, Boolean> getFlagMap() {
        return new HashMap<>();
    }

    @Override
    protected String getDukptProduct() {
        return null;
    }

    @Override
    protected String getOnlinePinProduct() {
        return null;
    }

    @Override
    protected String getOnlinePinType() {
        return null;
    }

    @Override
    protected boolean isOnlinePinEnabled() {
        return false;
    }
}
