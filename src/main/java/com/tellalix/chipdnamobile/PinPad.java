package com.tellalix.chipdnamobile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Build;

import com.tellalix.BillingInformation;
import com.tellalix.CardEaseXMLRequestException;
import com.tellalix.CredentialOnFile;
import com.tellalix.ExtendedProperty;
import com.tellalix.ICCTag;
import com.tellalix.PurchaseLevel2Data;
import com.tellalix.RequestType;
import com.tellalix.TerminalCapabilities;
import com.tellalix.TransactionLink;
import com.tellalix.TransactionLinkType;
import com.tellalix.VoiceReferralResult;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Subclasses supply the device I/O through the hooks declared near the end; the base holds a
 * single set of per-transaction fields and lock objects, so an instance works on one transaction
 * at a time and resetTransactionState clears those fields between transactions.
 */
abstract class PinPad {
    /**
     * isIdleCloseScheduled looks up a broadcast PendingIntent with exactly this action and request
     * code 0, so whatever registers the idle-close broadcast must use the same action and request
     * code for the lookup to find it.
     */
    protected static final String IDLE_CLOSE_ACTION = "com.tellalix.chipdnamobile.gui.idleClose";

    /**
     * Same lookup rule as IDLE_CLOSE_ACTION, used by isIdleMessageScheduled.
     */
    protected static final String IDLE_MESSAGE_ACTION = "com.tellalix.chipdnamobile.gui.idleMessage";

    /**
     * Chooses the driver subclass: with no properties, a USB device alone yields a USB MiuraPinPad
     * with no identifier; with properties, the pin pad name is classified by ChipDnaValidator and
     * the connection type string must match one the chosen driver accepts. For example a name that
     * isMiuraConnection accepts with type "usb_connection_type" builds the USB constructor, while
     * the same name with "BLUETOOTH_LE_CONNECTION_TYPE" throws PinPadConnectionTypeInvalid. The
     * usbDevice argument is ignored on every path with properties except the USB one.
     */
    static PinPad create(ChipDnaMobileProperties properties, Context context, final UsbDevice usbDevice) throws PaymentDeviceException, ChipDnaMobileException {
        // Properties take priority: when they are present this branch is skipped even if a USB
        // device is also given.
        if (properties == null && usbDevice != null) {
            return new MiuraPinPad(usbDevice, null, context);
        } else if (properties != null) {
            final String deviceIdentifier = properties.getPinPadName();
            if (ChipDnaValidator.isMiuraConnection(deviceIdentifier)) {
                final String connectionType = properties.getPinPadConnectionType();
                // equalsIgnoreCase returns false for a null argument, so a missing connection type
                // falls through every branch to PinPadConnectionTypeInvalid.
                if ("BLUETOOTH_CONNECTION_TYPE".equalsIgnoreCase(connectionType)) {
                    return new MiuraPinPad(deviceIdentifier, context);
                } else if ("USB_CONNECTION_TYPE".equalsIgnoreCase(connectionType)) {
                    return new MiuraPinPad(usbDevice, deviceIdentifier, context);
                } else if ("TCPIP_CONNECTION_TYPE".equalsIgnoreCase(connectionType)) {
                    // The TCP/IP driver takes its address and port from the properties, not from
                    // the identifier.
                    return new MiuraPinPad(deviceIdentifier, properties.getPinPadIpAddress(), properties.getPinPadPort(), context);
                } else {
                    throw new ChipDnaMobileException(ChipDnaMobileErrorCode.PinPadConnectionTypeInvalid);
                }
            } else if (ChipDnaValidator.isBluepadConnection(deviceIdentifier)) {
                final String connectionType = properties.getPinPadConnectionType();
                // Bluepad50 accepts only the Bluetooth type; any other type, including USB, is
                // rejected.
                if ("BLUETOOTH_CONNECTION_TYPE".equalsIgnoreCase(connectionType)) {
                    return new Bluepad50(deviceIdentifier, context);
                } else {
                    throw new ChipDnaMobileException(ChipDnaMobileErrorCode.PinPadConnectionTypeInvalid);
                }
            } else if (ChipDnaValidator.isBluetoothLeConnection(deviceIdentifier)) {
                final String connectionType = properties.getPinPadConnectionType();
                // Low-energy devices need the separate BLUETOOTH_LE type string, not
                // BLUETOOTH_CONNECTION_TYPE.
                if ("BLUETOOTH_LE_CONNECTION_TYPE".equalsIgnoreCase(connectionType)) {
                    return new BluetoothLePinPad(deviceIdentifier, context);
                } else {
                    throw new ChipDnaMobileException(ChipDnaMobileErrorCode.PinPadConnectionTypeInvalid);
                }
            }
        }

        // Reached when both arguments are null, or when the name matches none of the three
        // classifiers.
        throw new PaymentDeviceException(PaymentDeviceErrorCode.NoDeviceSelected);
    }

    /**
     * Tag IDs that formatLoggableTags lets into log output. Entries are lower case with the "0x"
     * prefix, so a lookup must lower-case the ID and keep the prefix; an ID written without "0x"
     * never matches.
     */
    protected static final Set<String> ICC_TAG_IDS = new HashSet<>(Arrays.asList(
            "0x9f40",
            "0x81",
            "0x9f02",
            "0x9f04",
            "0x9f03",
            "0x9f3a",
            "0x9f42",
            "0x9f44",
            "0x9f05",
            "0x94",
            "0x82",
            "0x50",
            "0x9f12",
            "0x87",
            "0x9f3b",
            "0x9f43",
            "0x61",
            "0x9f36",
            "0x9f07",
            "0x9f08",
            "0x9f09",
            "0x9f34",
            "0x83",
            "0x84",
            "0x9d",
            "0x73",
            "0x70",
            "0xbf0c",
            "0xa5",
            "0x6f",
            "0x9f4c",
            "0x9f1e",
            "0x9f0d",
            "0x9f0e",
            "0x9f0f",
            "0x9f10",
            "0x9f11",
            "0x5f28",
            "0x5f55",
            "0x5f56",
            "0x42",
            "0x5f50",
            "0x5f2d",
            "0x9f13",
            "0x9f4d",
            "0x9f4f",
            "0x9f14",
            "0x9f15",
            "0x9f4e",
            "0x9f17",
            "0x9f39",
            "0x9f38",
            "0x80",
            "0x77",
            "0x5f30",
            "0x88",
            "0x9f4b",
            "0x93",
            "0x9f33",
            "0x9f1a",
            "0x9f1b",
            "0x9f1c",
            "0x9f1d",
            "0x9f35",
            "0x95",
            "0x98",
            "0x97",
            "0x5f2a",
            "0x5f36",
            "0x9a",
            "0x9f3c",
            "0x9f3d",
            "0x9f41",
            "0x9b",
            "0x9f21",
            "0x9c",
            "0x9f23"));

    /**
     * Builds "ID: value" pairs joined by ", " for tags whose lower-cased ID is in ICC_TAG_IDS or
     * in the caller's piiRegister. For example tags 0x9F02 and 0x9F26 with an empty register give
     * just "0x9F02: " plus its value, because only 0x9f02 is listed. An empty tag list gives an
     * empty string; piiRegister must be non-null and hold lower-case IDs.
     */
    protected String formatLoggableTags(Set<String> piiRegister, ArrayList<ICCTag> iccTags) {
        final StringBuilder builder = new StringBuilder();

        // The separator starts empty and only becomes ", " after the first match, so the output
        // has no leading comma.
        String separator = "";

        for (ICCTag tag : iccTags) {
            if (ICC_TAG_IDS.contains(tag.getID().toLowerCase()) || piiRegister.contains(tag.getID().toLowerCase())) {
                builder.append(separator);
                // The lookup lower-cases the ID, but the output keeps the tag's original case.
                builder.append(String.format("%s: %s", tag.getID(), tag.getValue()));

                separator = ", ";
            }
        }

        return builder.toString();
    }

    /**
     * Serializable holder of the device make, model and feature flags, filled in by subclasses.
     * startTransaction calls getModel().matches when tipping parameters are present, so the model
     * must be set before such a transaction; buildAuthRequest passes the whole object to
     * TerminalCapabilitiesManager.
     */
    protected static class PinPadTerminalProperties implements Serializable {
        private String make;

        private String model;

        private boolean screen;

        private boolean printer;

        private boolean digitalSignature;

        private boolean onDeviceTipping;

        public String getMake() {
            return make;
        }

        public void setMake(String make) {
            this.make = make;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public boolean getScreen() {
            return screen;
        }

        public void setScreen(boolean screen) {
            this.screen = screen;
        }

        public boolean getPrinter() {
            return printer;
        }

        public void setPrinter(boolean printer) {
            this.printer = printer;
        }

        public boolean getDigitalSignature() {
            return digitalSignature;
        }

        public void setDigitalSignature(boolean digitalSignature) {
            this.digitalSignature = digitalSignature;
        }

        public boolean getOnDeviceTipping() {
            return onDeviceTipping;
        }

        public void setOnDeviceTipping(boolean onDeviceTipping) {
            this.onDeviceTipping = onDeviceTipping;
        }
    }

    /**
     * Records which non-transaction operation is running. configure and printReceipt throw
     * DeviceBusy and readPinPadInfo returns a DeviceBusy result unless it is Idle, and
     * onConnectionClosed reads it to decide which blocked caller to release with a failure.
     */
    enum ProcessState {
        Idle,
        Configuration,
        Firmware,
        PinPadInfo,
        Rebooting,
        Printing
    }

    /**
     * Fixed at construction; the two-argument constructor defaults it to Bluetooth.
     */
    enum ConnectionType {
        Usb,
        Bluetooth,
        TcpIp,
        Unknown
    }

    /**
     * Values that a subclass's getDataMapping maps tag IDs to. buildOnlineData compares the mapped
     * value with these constants to move a tag into an extended property or a field, and several
     * of them double as the extended property names sent online.
     */
    protected static class DataMapIdentifiers {
        static final String ENCRYPTED_CARD_DETAILS = "ENCRYPTEDCARDDETAILS";
        static final String DUKPT_PRODUCT = "dukptproduct";
        static final String DUKPT_KSN = "dukptksn";
        static final String ICC_MASKED_TRACK2 = "icc-masked-track2";
        static final String MSD_MASKED_TRACK2 = "msd-masked-track2";
        static final String MASKED_PAN = "masked-pan";
        static final String ONLINE_PIN_BLOCK = "onlinepin-block";
        static final String ONLINE_PIN_TYPE = "onlinepin-type";
        static final String ONLINE_PIN_PRODUCT = "onlinepin-product";
        static final String ONLINE_PIN_DUKPT_KSN = "onlinepin-dukptksn";
    }

    /**
     * How the card was read. It selects the bit tested in isAmountConfirmationRequired and
     * hasCvmCapability and the process type in buildTransactionDetails; resetTransactionState
     * returns it to Unknown.
     */
    protected enum InterfaceType {
        Unknown,
        ContactEMV,
        ContactMag,
        ContactlessEMV,
        ContactlessMag,
        PanKeyEntry;

        /**
         * True for the two contactless values only; ContactEMV, ContactMag, PanKeyEntry and
         * Unknown are all false.
         */
        public boolean isContactless() {
            return this == ContactlessEMV || this == ContactlessMag;
        }
    }

    PinPad(String deviceAddress, Context context) {
        this(deviceAddress, context, ConnectionType.Bluetooth);
    }

    /**
     * The status starts at Disconnected, so the first onConnectionClosed sends no device update
     * and the first finishConfiguration always compares against a known value. properties is not
     * set here; the operation methods assign it.
     */
    PinPad(String deviceAddress, Context context, ConnectionType connectionType) {
        this.connectionType = connectionType;
        this.transactionRegister = OfflineQueueStore.getInstance();
        this.deviceAddress = deviceAddress;
        this.context = context;
        this.deviceStatus = new DeviceStatus();
        deviceStatus.setStatus(DeviceStatus.DeviceStatusEnum.DeviceStatusDisconnected);
    }

    /**
     * Synchronous method that connects to the PIN Pad device and waits for a connection to be made
     * before returning.
     */
    void connect() throws PaymentDeviceException {
        // Blocks the caller until the subclass reports a connection result. beginConnection runs
        // inside connectionLock, so that report cannot notify before this thread waits.
        synchronized (connectionLock) {
            // The subclass starts the attempt here, and connect blocks until connectionLock is
            // notified, which in this class happens only in updateDeviceStatusAsync. The wait has
            // no timeout, so the subclass must report every outcome through that method.
            beginConnection();

            waitForDeviceReady();
        }
    }

    /**
     * Begins connecting to the PIN Pad via Bluetooth and then waits for the connection attempt to complete
     * before returning.
     */
    void connectBluetooth(BluetoothManager bluetoothManager, int timeoutInSeconds) throws PaymentDeviceException {
        // timeoutInSeconds goes to the subclass only; the wait that follows has no timeout of its
        // own, so the subclass must still report failure through updateDeviceStatusAsync when its
        // timeout expires.
        synchronized (connectionLock) {
            beginBluetoothConnection(bluetoothManager, timeoutInSeconds);

            waitForDeviceReady();
        }
    }

    protected void beginConnection() throws PaymentDeviceException {
        // Drivers that connect through beginConnection override this; the default fails at once,
        // before any wait starts.
        throw new PaymentDeviceException(new PaymentDeviceErrorCode("Method must be overridden"));
    }

    protected void beginBluetoothConnection(BluetoothManager bluetoothManager, int timeoutInSeconds) throws PaymentDeviceException {
        // Drivers that connect through a BluetoothManager override this; the default fails at
        // once.
        throw new PaymentDeviceException(new PaymentDeviceErrorCode("Method must be overridden"));
    }

    /**
     * The caller must already hold connectionLock (the monitor is re-entrant here). After waking,
     * it throws only when the status is neither connected value and an error code is set. For
     * example updateDeviceStatusAsync(false, code) sets Disconnected with that code, so connect
     * throws PaymentDeviceException(code), while updateDeviceStatusAsync(true, null) sets
     * ConnectedUnconfigured and connect returns normally.
     */
    private void waitForDeviceReady() throws PaymentDeviceException {
        //Wait for updateDeviceStatusAsync
        synchronized (connectionLock) {
            try {
                connectionLock.wait();
            } catch (InterruptedException e) {
                // An interrupt only prints the trace and then falls through to the status check
                // using whatever status is current.
                e.printStackTrace();
            }
        }

        if (deviceStatus.getStatus() != DeviceStatus.DeviceStatusEnum.DeviceStatusConnected
                && deviceStatus.getStatus() != DeviceStatus.DeviceStatusEnum.DeviceStatusConnectedUnconfigured) {
            // A failed status with a null error code makes the method return normally, so callers
            // cannot treat a normal return as proof of a connection.
            if (deviceStatus.getErrorCode() != null) {
                throw new PaymentDeviceException(deviceStatus.getErrorCode());
            }
        }
    }

    /**
     * Returns the live object that background threads update, not a snapshot.
     */
    DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * Synchronized on the instance, so a second call from another thread blocks rather than
     * overlapping. A busy device gets a failed result instead of an exception; otherwise the
     * subclass request is sent while holding pinPadInfoLock, so completePinPadInfo, which needs
     * that lock to notify, cannot notify before this thread starts waiting.
     */
    synchronized PinPadInfoResult readPinPadInfo(ChipDnaMobileProperties properties) throws PaymentDeviceException {
        // properties is stored even when the device turns out to be busy.
        this.properties = properties;

        if (processState != ProcessState.Idle) {
            PinPadInfoResult result = new PinPadInfoResult();
            result.setSuccess(false);
            result.setErrorMessage(ConfigurationErrorCode.DeviceBusy.getErrorString());
            result.setDeviceStatus(deviceStatus);

            return result;
        }

        // Set before the request so that onConnectionClosed during the request sees PinPadInfo and
        // releases this wait with a ConnectionClosed result.
        processState = ProcessState.PinPadInfo;

        synchronized (pinPadInfoLock) {
            try {
                requestPinPadInfo();
            } catch (PaymentDeviceException e) {
                // A request that fails immediately must restore Idle, or every later configure,
                // print or info call would be refused as busy.
                processState = ProcessState.Idle;
                throw e;
            }

            try {
                pinPadInfoLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        processState = ProcessState.Idle;

        // The result is whatever completePinPadInfo or onConnectionClosed stored last.
        return pinPadInfoResult;
    }

    /**
     * Requires a connected, idle device. startConfiguration is called while holding
     * configurationLock, so the finishConfiguration thread, which must take the same lock to
     * notify, cannot notify before this thread waits. If startConfiguration throws, processState
     * is still Idle and the exception propagates.
     */
    synchronized Parameters configure(ChipDnaMobileProperties properties) throws ConfigurationException {
        if (!isConnected()) {
            throw new ConfigurationException(ConfigurationErrorCode.PinPadNotConnected);
        }

        if (processState != ProcessState.Idle) {
            throw new ConfigurationException(ConfigurationErrorCode.DeviceBusy);
        }

        this.properties = properties;
        // A fresh RequestBuilder is built from the new properties each time, so server settings
        // changed in the properties take effect here.
        this.requestBuilder = new RequestBuilder(this.properties);

        synchronized (configurationLock) {
            startConfiguration();

            // Set after startConfiguration returns, so an onConnectionClosed that arrives during
            // startConfiguration still sees the state set by any send method that call made.
            processState = ProcessState.Configuration;

            try {
                configurationLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Reset whether the result reports success or failure.
        processState = ProcessState.Idle;

        return configurationResult;
    }

    /**
     * Clears the accumulated errors only when the online result is Approved and an automatic
     * completion is still pending. For example an Approved authorisation with
     * autoCompletionPending true and errors {ConfirmRequestFailed} leaves errors empty; a Declined
     * result leaves them untouched.
     */
    final void clearErrorsIfApproved() {
        boolean approved = authResponse != null && authResponse.getOnlineResult() == OnlineResult.Approved
                && checkList != null && checkList.autoCompletionPending;

        if (approved) {
            if (errors != null && !errors.isEmpty()) {
                errors.clear();
            }
        }
    }

    /**
     * Requires a connected, idle device and moves processState to Printing until the finally block
     * restores Idle. The driver's printRaw reports through the callback; a driver without printing
     * throws NotSupported from the default printRaw, which propagates after the state is restored.
     */
    final Parameters printReceipt(String preformattedReceiptText) throws ConfigurationException, PaymentDeviceException {
        if (!isConnected()) {
            throw new ConfigurationException(ConfigurationErrorCode.PinPadNotConnected);
        }

        if (this.processState != ProcessState.Idle) {
            throw new ConfigurationException(ConfigurationErrorCode.DeviceBusy);
        }

        this.processState = ProcessState.Printing;

        final Parameters parameters = new Parameters();

        // The callback may run on any thread. Both branches add PRINT_RECEIPT_RESULT, so
        // parameters is non-empty after either outcome, which is what ends the wait below.
        final PrintCallback callback = new PrintCallback() {
            @Override
            public void onPrintResult(boolean isSuccess, AbstractChipDnaMobileErrorCode errorCode) {
                synchronized (printLock) {
                    if (isSuccess) {
                        parameters.add("PRINT_RECEIPT_RESULT", "True");
                    } else {
                        parameters.add("PRINT_RECEIPT_RESULT", "False");
                        parameters.addError(errorCode.getErrorString());
                    }

                    // notify under printLock wakes the thread waiting in printReceipt.
                    printLock.notify();
                }
            }
        };

        try {
            printRaw(preformattedReceiptText, callback);

            synchronized (printLock) {
                // Waiting while parameters is empty, checked under printLock, means a callback
                // that fires before this point is not missed and a spurious wake just waits again.
                while (parameters.isEmpty()) {
                    printLock.wait();
                }
            }
        } catch (PaymentDeviceException deviceException) {
            throw deviceException;
        } catch (InterruptedException interruptedException) {
            // An interrupted wait is reported as a General device error.
            throw new PaymentDeviceException(PaymentDeviceErrorCode.General);
        } finally {
            this.processState = ProcessState.Idle;
        }

        return parameters;
    }

    /**
     * Validates the request parameters and loads them into the per-transaction fields, throwing on
     * the first rule broken; applyTransactionConfiguration runs last, so the driver sees every
     * field set. Keys are matched exactly, and most flags count only for the exact value "True".
     */
    void startTransaction(Parameters transactionParameters, ChipDnaMobileProperties properties) throws ConfigurationException, TransactionException {
        // Clears the previous transaction's fields first so nothing from it leaks into this one;
        // everything below writes onto the cleared state.
        resetTransactionState();

        this.userReference = transactionParameters.getValue("USER_REFERENCE");
        this.properties = properties;
        this.requestBuilder = new RequestBuilder(properties);

        // Only SALE, REFUND and ACCOUNT_VERIFICATION are recognised, case-insensitively; any other
        // value leaves transactionType null from the reset and validation carries on.
        String transactionType = transactionParameters.getValue("TRANSACTION_TYPE");

        if ("SALE".equalsIgnoreCase(transactionType)) {
            this.transactionType = TransactionTypeEnum.SALE;
        } else if ("REFUND".equalsIgnoreCase(transactionType)) {
            this.transactionType = TransactionTypeEnum.REFUND;
        } else if ("ACCOUNT_VERIFICATION".equalsIgnoreCase(transactionType)) {
            this.transactionType = TransactionTypeEnum.ACCOUNT_VERIFICATION;

            // Account verification needs both the device capability and the property; either one
            // missing gives AccountVerificationNotSupported.
            if (!getDeviceCapabilities().supportsAccountVerification) {
                throw new TransactionException(TransactionErrorCode.AccountVerificationNotSupported);
            }
            if (!properties.isAccountVerificationEnabled()) {
                throw new TransactionException(TransactionErrorCode.AccountVerificationNotSupported);
            }
        }

        amountType = ChipDnaMobileAmountTypeEnum.Actual;

        // AMOUNT_TYPE only counts for a SALE with the local feature enabled; for other types the
        // key is ignored. ESTIMATED_AMOUNT selects Estimate, ACTUAL_AMOUNT keeps Actual, and any
        // other value throws AmountTypeInvalid.
        if (transactionParameters.containsKey("AMOUNT_TYPE") && this.transactionType == TransactionTypeEnum.SALE && ChipDnaMobileLocalProperties.INSTANCE.isAmountTypeEnabled()) {
            String amountTypeValue = transactionParameters.getValue("AMOUNT_TYPE");

            if ("ESTIMATED_AMOUNT".equalsIgnoreCase(amountTypeValue)) {
                amountType = ChipDnaMobileAmountTypeEnum.Estimate;
            } else if (!"ACTUAL_AMOUNT".equalsIgnoreCase(amountTypeValue)) {
                throw new TransactionException(TransactionErrorCode.AmountTypeInvalid);
            }
        }

        if (this.transactionType == TransactionTypeEnum.REFUND) {
            // A refund with standalone refunds disabled fails with a ConfigurationException rather
            // than a TransactionException.
            if (!properties.isStandaloneRefundEnabled()) {
                throw new ConfigurationException(ConfigurationErrorCode.StandaloneRefundNotSupported);
            }
            if (properties.isRefundOperatorPinRequired()) {
                // When a refund operator PIN is required it must be present and equal to the
                // configured PIN; a missing key and a wrong value give the same
                // OperatorPinIncorrect.
                if (!transactionParameters.containsKey("OPERATOR_PIN") ||
                        !properties.getOperatorPin().equals(transactionParameters.getValue("OPERATOR_PIN"))) {
                    throw new TransactionException(TransactionErrorCode.OperatorPinIncorrect);
                }
            }
        }

        // Keeps merchant-defined fields 1 to 20 under their full key. The number is token 3 after
        // splitting on "_": "MERCHANT_DEFINED_FIELD_7" gives 7 and is kept,
        // "MERCHANT_DEFINED_FIELD_21" is dropped, and "MY_MERCHANT_DEFINED_FIELD_3" gives "FIELD",
        // fails to parse and is skipped. Entries with a null value are skipped.
        for (Parameter customParameter : transactionParameters.toList()) {
            if (customParameter.getValue() != null && customParameter.getKey().contains("MERCHANT_DEFINED_FIELD_")) {
                try {
                    final Integer merchantDefinedFieldNumber = Integer.parseInt(customParameter.getKey().split("_")[3]);

                    if (merchantDefinedFieldNumber <= 20 && merchantDefinedFieldNumber > 0) {
                        merchantDefinedFields.put(customParameter.getKey(), customParameter.getValue());
                    }
                } catch (Exception ex) {
                    // Any exception from splitting or parsing just skips that field.
                    continue; //Ignore malformed field numbers
                }
            }
        }

        if (transactionParameters.getValue("CUSTOMER_VAULT_ID") != null) {
            customerVaultId = transactionParameters.getValue("CUSTOMER_VAULT_ID");
        }

        if (transactionParameters.getValue("CUSTOMER_VAULT_COMMAND") != null) {
            customerVaultCommand = transactionParameters.getValue("CUSTOMER_VAULT_COMMAND");
        }

        if (transactionParameters.containsKey("PAN_KEY_ENTRY")) {
            // Case-sensitive: "true" or "TRUE" leave panKeyEntry false.
            panKeyEntry = transactionParameters.getValue("PAN_KEY_ENTRY").equals("True");
        }

        if ("True".equals(transactionParameters.getValue("AUTO_CONFIRM"))) {
            // AUTO_CONFIRM is only ever switched on here; the reset before provides the false
            // default.
            checkList.autoConfirm = true;
        }

        String postalCode = null;
        // When both keys are present BILLING_POSTAL_CODE wins, even if its value is null.
        if (transactionParameters.containsKey("BILLING_ZIP_CODE") || transactionParameters.containsKey("BILLING_POSTAL_CODE")) {
            if (transactionParameters.containsKey("BILLING_POSTAL_CODE")) {
                postalCode = transactionParameters.getValue("BILLING_POSTAL_CODE");
            } else {
                postalCode = transactionParameters.getValue("BILLING_ZIP_CODE");
            }
        }

        // BillingInformation is built only if at least one billing value is non-null; otherwise
        // the field is set to null so an earlier transaction's address is not reused.
        if (transactionParameters.getValue("BILLING_ADDRESS_1") != null
                || transactionParameters.getValue("BILLING_ADDRESS_2") != null
                || transactionParameters.getValue("BILLING_CITY") != null
                || transactionParameters.getValue("BILLING_STATE") != null
                || postalCode != null
                || transactionParameters.getValue("BILLING_COUNTRY") != null
                || transactionParameters.getValue("BILLING_EMAIL_ADDRESS") != null
                || transactionParameters.getValue("BILLING_PHONE_NUMBER") != null) {

            billingInformation = new BillingInformation(
                    transactionParameters.getValue("BILLING_ADDRESS_1"),
                    transactionParameters.getValue("BILLING_ADDRESS_2"),
                    transactionParameters.getValue("BILLING_CITY"),
                    transactionParameters.getValue("BILLING_STATE"),
                    postalCode,
                    transactionParameters.getValue("BILLING_COUNTRY"),
                    transactionParameters.getValue("BILLING_EMAIL_ADDRESS"),
                    transactionParameters.getValue("BILLING_PHONE_NUMBER")
            );
        } else {
            billingInformation = null;
        }

        // Level 2 data needs either a PO number or a tax amount; the other may be null.
        if (transactionParameters.getValue("PO_NUMBER") != null
                || transactionParameters.getValue("TAX_AMOUNT") != null) {

            purchaseLevel2Data = new PurchaseLevel2Data(
                    transactionParameters.getValue("PO_NUMBER"),
                    transactionParameters.getValue("TAX_AMOUNT")
            );
        } else {
            purchaseLevel2Data = null;
        }

        if ("True".equals(transactionParameters.getValue("DELAY_ONLINE_PROCESSING"))) {
            // Delayed online processing needs device support and throws before the checklist flag
            // is set.
            if (!getDeviceCapabilities().supportsDelayOnlineProcessing) {
                throw new TransactionException(TransactionErrorCode.DelayOnlineProcessingNotSupported);
            }

            checkList.delayOnlineProcessing = true;
        }

        // Account verification and delayed processing ignore AMOUNT and use one major unit in
        // minor units: the currency's decimal multiplier cast to long, for example "100" when the
        // multiplier for the exponent is 100. completeTransaction and buildAuthRequest then work
        // from this string.
        if (this.transactionType != TransactionTypeEnum.ACCOUNT_VERIFICATION && !checkList.delayOnlineProcessing) {
            amount = transactionParameters.getValue("AMOUNT");
        } else {
            amount = String.valueOf((long) ChipDnaUtils.getDecimalMultiplier(properties.getCurrency().getExponent()));
        }

        if (this.transactionType == TransactionTypeEnum.SALE && "True".equals(transactionParameters.getValue("CREDENTIAL_ON_FILE_FIRST_STORE"))) {
            // Credential-on-file data is built only for a SALE flagged as the first store; the
            // reason may be null.
            credentialOnFile = ChipDnaUtils.buildCredentialOnFile(transactionParameters.getValue("CREDENTIAL_ON_FILE_REASON"));
        }

        if (transactionParameters.containsKey("ON_DEVICE_TIPPING_PROMPT")) {
            // String.matches needs the whole model to match, so only "M020" or "M021" in any case
            // pass; "M0201" or a longer model string fail.
            if (!terminalProperties.getModel().matches("(?i)M02[01]")) {
                throw new TransactionException(TransactionErrorCode.OnDeviceTippingPromptNotSupported);
            }
            if (!ChipDnaMobileLocalProperties.INSTANCE.isFeatureEnabled()) {
                throw new TransactionException(TransactionErrorCode.OnDeviceTippingPromptNotSupported);
            }
            // Validity is checked before the prompt is stored, so a rejected prompt leaves
            // onDeviceTippingPrompt null.
            if (!ChipDnaUtils.isValidTextLines(transactionParameters.getValue("ON_DEVICE_TIPPING_PROMPT"))) {
                throw new TransactionException(TransactionErrorCode.OnDeviceTippingPromptInvalid);
            }
            onDeviceTippingPrompt = transactionParameters.getValue("ON_DEVICE_TIPPING_PROMPT");
        }

        if (transactionParameters.containsKey("DYNAMIC_TIPPING_AMOUNTS") || transactionParameters.containsKey("DYNAMIC_TIPPING_PERCENTAGES")) {
            if (!terminalProperties.getModel().matches("(?i)M02[01]")) {
                throw new TransactionException(TransactionErrorCode.DynamicTippingNotSupported);
            }
            if (!ChipDnaMobileLocalProperties.INSTANCE.isFeatureEnabled()) {
                throw new TransactionException(TransactionErrorCode.DynamicTippingNotSupported);
            }
            // Amounts and percentages are exclusive: supplying both fails even though either alone
            // is accepted.
            if (transactionParameters.containsKey("DYNAMIC_TIPPING_AMOUNTS") && transactionParameters.containsKey("DYNAMIC_TIPPING_PERCENTAGES")) {
                throw new TransactionException(TransactionErrorCode.DynamicTippingAmountsAndPercentagesNotSupported);
            }
            if (transactionParameters.containsKey("DYNAMIC_TIPPING_AMOUNTS")) {
                dynamicTippingAmounts = ChipDnaUtils.parseTippingValues(transactionParameters.getValue("DYNAMIC_TIPPING_AMOUNTS"), false);
            } else if (transactionParameters.containsKey("DYNAMIC_TIPPING_PERCENTAGES")) {
                // The second argument tells the parser the values are percentages.
                dynamicTippingPercentages = ChipDnaUtils.parseTippingValues(transactionParameters.getValue("DYNAMIC_TIPPING_PERCENTAGES"), true);
            }
        }
        // The header is only considered when amounts or percentages were parsed to a non-null
        // array; without them the header is silently ignored.
        if ((dynamicTippingAmounts != null || dynamicTippingPercentages != null) && transactionParameters.containsKey("DYNAMIC_TIPPING_HEADER")) {
            if (!ChipDnaUtils.isBelowByteLimit(transactionParameters.getValue("DYNAMIC_TIPPING_HEADER"))) {
                throw new TransactionException(TransactionErrorCode.DynamicTippingHeaderInvalid);
            }
            dynamicTippingHeader = transactionParameters.getValue("DYNAMIC_TIPPING_HEADER");
        }

        // Driver hook, run after every field above is set.
        applyTransactionConfiguration();
    }

    /**
     * Starts a card read without payment: the amount is "1" or "0" by property, the user reference
     * is empty and transactionType stays null from the reset, so code that needs a SALE or REFUND
     * type treats this read as neither.
     */
    void startSimpleTransaction(ChipDnaMobileProperties properties) throws PaymentDeviceException {
        resetTransactionState();

        this.properties = properties;

        if (properties.isCardReadAmountNonZero()) {
            amount = "1";
        } else {
            amount = "0";
        }

        userReference = "";
        startRead();
    }

    /**
     * Accepts a signature only while a capture is awaited. The flag is cleared before notify,
     * inside responseLock, so the loop in waitForSignature ends when it wakes; otherwise nothing
     * is stored and false is returned.
     */
    boolean submitSignature(Signature signature) {
        synchronized (responseLock) {
            if (awaitingSignature) {
                this.signature = signature;

                awaitingSignature = false;
                responseLock.notify();

                return true;
            }
        }

        return false;
    }

    Signature getSignature() {
        return signature;
    }

    /**
     * Ignored unless a verification is awaited. An approval with operator PINs enabled must carry
     * the configured PIN: with a maximum of 3 attempts, wrong PINs one and two each sleep 3
     * seconds and throw OperatorPinIncorrect while the flag stays set so the caller can retry, and
     * wrong PIN three turns the approval into a rejection and records the error. The count is
     * reset to zero by sendSignatureRequest.
     */
    void verifySignature(boolean isVerified, String operatorPin) throws TransactionException {
        if (!awaitingSignatureVerification) {
            return;
        }

        if (isVerified && properties.isOperatorPinEnabled() && !checkList.cancelled) {
            // Format validation runs before the comparison, with the flow name as context.
            ChipDnaMobileUtils.validateOperatorPin(operatorPin, "signatureVerification");

            if (!operatorPin.equals(properties.getOperatorPin())) {
                operatorPinAttempts++;

                if (operatorPinAttempts < properties.getOperatorPinMaxAttempts()) {
                    try {
                        // The pause slows repeated guesses before the caller can try again.
                        TimeUnit.SECONDS.sleep(3);
                    } catch (InterruptedException e) {
                    }

                    throw new TransactionException(TransactionErrorCode.OperatorPinIncorrect);
                }

                isVerified = false;

                errors.add(TransactionErrorCode.OperatorPinIncorrect);
            }
        }

        // A cancelled transaction is never marked verified, whatever the operator chose.
        this.signatureVerified = isVerified && !checkList.cancelled;

        awaitingSignatureVerification = false;
        // Marked done even for a rejection; buildTransactionDetails reports this flag.
        checkList.signatureVerificationDone = true;

        // The flag was cleared above, so the thread in waitForSignatureVerification leaves its
        // loop when this notify wakes it.
        synchronized (responseLock) {
            responseLock.notify();
        }
    }

    /**
     * Same operator PIN rules as verifySignature. An accepted referral must also pass
     * validateAuthCode, and the code is written into authResponse, so authResponse must be set
     * while a referral is awaited. voiceReferralApproved then selects the referral result in
     * completeTransaction and updateTransactionState.
     */
    void confirmVoiceReferral(boolean isConfirmed, String authCode, String operatorPin) throws TransactionException {
        if (!awaitingVoiceReferral) {
            return;
        }

        if (isConfirmed && properties.isOperatorPinEnabled() && !checkList.cancelled) {
            ChipDnaMobileUtils.validateOperatorPin(operatorPin, "voiceReferral");

            if (!operatorPin.equals(properties.getOperatorPin())) {
                operatorPinAttempts++;

                if (operatorPinAttempts < properties.getOperatorPinMaxAttempts()) {
                    try {
                        TimeUnit.SECONDS.sleep(3);
                    } catch (InterruptedException e) {
                    }

                    throw new TransactionException(TransactionErrorCode.OperatorPinIncorrect);
                }

                isConfirmed = false;

                errors.add(TransactionErrorCode.OperatorPinIncorrect);
            }
        }

        if (isConfirmed && !checkList.cancelled) {
            // The auth code is only validated and stored for an accepted, uncancelled referral; a
            // declined referral may pass any value.
            ChipDnaMobileUtils.validateAuthCode(authCode);

            authResponse.setAuthCode(authCode);
        }

        // Cancellation overrides the operator's approval.
        this.checkList.voiceReferralApproved = isConfirmed && !this.checkList.cancelled;

        awaitingVoiceReferral = false;

        synchronized (responseLock) {
            responseLock.notify();
        }
    }

    /**
     * Same operator PIN rules as verifySignature; the outcome goes to checkList.idVerified and
     * wakes waitForIdVerification.
     */
    void confirmIdVerified(boolean isConfirmed, String operatorPin) throws TransactionException {
        if (!awaitingIdVerification) {
            return;
        }

        if (isConfirmed && properties.isOperatorPinEnabled() && !checkList.cancelled) {
            ChipDnaMobileUtils.validateOperatorPin(operatorPin, "idVerified");

            if (!operatorPin.equals(properties.getOperatorPin())) {
                operatorPinAttempts++;

                if (operatorPinAttempts < properties.getOperatorPinMaxAttempts()) {
                    try {
                        TimeUnit.SECONDS.sleep(3);
                    } catch (InterruptedException e) {
                    }

                    throw new TransactionException(TransactionErrorCode.OperatorPinIncorrect);
                }

                isConfirmed = false;

                errors.add(TransactionErrorCode.OperatorPinIncorrect);
            }
        }

        checkList.idVerified = isConfirmed && !checkList.cancelled;

        awaitingIdVerification = false;

        synchronized (responseLock) {
            responseLock.notify();
        }
    }

    /**
     * Same operator PIN rules as verifySignature. forceAccepted makes buildOnlineData add a
     * "force-accept" property when it builds Offline data.
     */
    void confirmForceAcceptance(boolean isConfirmed, String operatorPin) throws TransactionException {
        if (!awaitingForceAcceptance) {
            return;
        }

        if (isConfirmed && properties.isOperatorPinEnabled() && !checkList.cancelled) {
            ChipDnaMobileUtils.validateOperatorPin(operatorPin, "forceAcceptance");

            if (!operatorPin.equals(properties.getOperatorPin())) {
                operatorPinAttempts++;

                if (operatorPinAttempts < properties.getOperatorPinMaxAttempts()) {
                    try {
                        TimeUnit.SECONDS.sleep(3);
                    } catch (InterruptedException e) {
                    }

                    throw new TransactionException(TransactionErrorCode.OperatorPinIncorrect);
                }

                isConfirmed = false;

                errors.add(TransactionErrorCode.OperatorPinIncorrect);
            }
        }

        checkList.forceAccepted = isConfirmed && !checkList.cancelled;

        awaitingForceAcceptance = false;

        synchronized (responseLock) {
            responseLock.notify();
        }
    }

    /**
     * Same operator PIN rules as verifySignature; the result lands in
     * deferredAuthorizationApproved for the thread waiting in waitForContinueDeferred.
     */
    void confirmContinueDeferred(boolean isConfirmed, String operatorPin) throws TransactionException {
        if (!awaitingContinueDeferred) {
            return;
        }

        if (isConfirmed && properties.isOperatorPinEnabled() && !checkList.cancelled) {
            ChipDnaMobileUtils.validateOperatorPin(operatorPin, "continueDeferredAuthorization");

            if (!operatorPin.equals(properties.getOperatorPin())) {
                operatorPinAttempts++;

                if (operatorPinAttempts < properties.getOperatorPinMaxAttempts()) {
                    try {
                        TimeUnit.SECONDS.sleep(3);
                    } catch (InterruptedException e) {
                    }

                    throw new TransactionException(TransactionErrorCode.OperatorPinIncorrect);
                }

                isConfirmed = false;

                errors.add(TransactionErrorCode.OperatorPinIncorrect);
            }
        }

        checkList.deferredAuthorizationApproved = isConfirmed && !checkList.cancelled;

        awaitingContinueDeferred = false;

        synchronized (responseLock) {
            responseLock.notify();
        }
    }

    /**
     * Same operator PIN rules as verifySignature; partialApprovalConfirmed holds the operator's
     * answer for the thread in waitForPartialApprovalConfirm.
     */
    void confirmPartialApproval(boolean isConfirmed, String operatorPin) throws TransactionException {
        if (!awaitingPartialApprovalConfirm) {
            return;
        }

        if (isConfirmed && properties.isOperatorPinEnabled() && !checkList.cancelled) {
            ChipDnaMobileUtils.validateOperatorPin(operatorPin, "confirmPartialApproval");

            if (!operatorPin.equals(properties.getOperatorPin())) {
                operatorPinAttempts++;

                if (operatorPinAttempts < properties.getOperatorPinMaxAttempts()) {
                    try {
                        TimeUnit.SECONDS.sleep(3);
                    } catch (InterruptedException e) {
                    }

                    throw new TransactionException(TransactionErrorCode.OperatorPinIncorrect);
                }

                isConfirmed = false;

                errors.add(TransactionErrorCode.OperatorPinIncorrect);
            }
        }

        checkList.partialApprovalConfirmed = isConfirmed && !checkList.cancelled;

        awaitingPartialApprovalConfirm = false;

        synchronized (responseLock) {
            responseLock.notify();
        }
    }

    /**
     * Reads the expiry out of maskedTrack2, so that field must already be filled from the card
     * data.
     */
    protected boolean validateTrackExpiry() {
        String expiry = ChipDnaMobileUtils.extractExpiry(maskedTrack2);

        return validateExpiry(expiry);
    }

    /**
     * Returns false and records ExpiryDateMissing for a null or empty expiry, or records the error
     * carried by checkExpiryDate's exception. errors must already exist, which
     * resetTransactionState guarantees.
     */
    protected boolean validateExpiry(String expiry) {
        if (expiry == null || expiry.length() == 0) {
            errors.add(TransactionErrorCode.ExpiryDateMissing);

            return false;
        }

        try {
            ChipDnaMobileUtils.checkExpiryDate(expiry, null);

            return true;
        } catch (TransactionException e) {
            errors.add(e.getErrorCode());

            return false;
        }
    }

    protected void printRaw(String preformattedReceiptText, final PrintCallback callback) throws PaymentDeviceException {
        // Drivers with a printer override this; printReceipt propagates this exception after
        // restoring Idle.
        throw new PaymentDeviceException(PaymentDeviceErrorCode.NotSupported);
    }

    /**
     * Saves the outcome to the register and then reports it; a null record skips the save and goes
     * straight to sendTransactionResult. Environment precedence is LIVE, then DEV, then STAGING as
     * the default. A failed save adds its error code to errorCodes, so the caller must pass a
     * mutable set, and the result is still reported.
     */
    protected void registerTransaction(TransactionRecord transactionRecord, TransactionDetails transactionDetails, Set<AbstractChipDnaMobileErrorCode> errorCodes) {
        if (transactionRecord != null) {
            TransactionRegisterEntry entry = new TransactionRegisterEntry();
            entry.setUserReference(transactionRecord.getUserReference());
            // Account verification entries carry no amount.
            if (transactionType != TransactionTypeEnum.ACCOUNT_VERIFICATION) {
                entry.setAmount(transactionDetails.getAmount());
                entry.setAmountMinorUnits(String.valueOf(transactionDetails.getAmountMinorUnits()));
            }

            if (properties.isLiveEnvironment()) {
                entry.setEnvironment("LIVE");
            } else if (properties.isDevEnvironment()) {
                entry.setEnvironment("DEV");
            } else {
                entry.setEnvironment("STAGING");
            }
            entry.setCardScheme(transactionDetails.getCardScheme());
            entry.setCardEaseTerminalId(properties.getCardEaseTerminalId());
            entry.setTransactionKey(properties.getTransactionKey());
            entry.setTransactionDetails(transactionDetails);
            entry.setTimestamp(DateUtils2.format(new Date()));
            entry.setOrderNumber(transactionDetails.getOrderNumber());
            switch (transactionDetails.getTransactionResult()) {
                case Approved:
                    entry.setResult(TransactionRegisterEntry.TransactionResult.Approved);
                    entry.setCompletionDetails(completionDetails);
                    break;

                // A partial approval entry is rewritten by applyPartialApproval, and the PAR it
                // produces is copied back to the record so the result sent to listeners includes
                // it.
                case PartialApproval:
                    entry.setResult(TransactionRegisterEntry.TransactionResult.PartialApproval);
                    entry.setTransactionDetails(transactionDetails);
                    entry.setCompletionDetails(completionDetails);

                    entry = ChipDnaUtils.applyPartialApproval(entry);
                    transactionRecord.setPar(entry.getPar());

                    break;

                // Declined entries get no completion details, so they are not picked up later as
                // pending completions.
                case Declined:
                    entry.setResult(TransactionRegisterEntry.TransactionResult.Declined);
                    break;

                default:
                    break;
            }
            switch (transactionDetails.getTransactionState()) {
                case Void:
                    entry.setState(TransactionRegisterEntry.TransactionState.Voided);
                    break;

                case Committed:
                    entry.setState(TransactionRegisterEntry.TransactionState.Confirmed);
                    break;

                case UnCommitted:
                    entry.setState(TransactionRegisterEntry.TransactionState.Authorised);
                    break;

                // UnCommittedVoid is stored as Authorised, the same as UnCommitted.
                case UnCommittedVoid:
                    entry.setState(TransactionRegisterEntry.TransactionState.Authorised);
                    break;

                case DelayedAuth:
                    entry.setState(TransactionRegisterEntry.TransactionState.Delayed);
                    break;

                default:
                    break;
            }
            // offlineEntry is set only when completeTransaction queued a request; the copy kept
            // here moves from Paused to Pending as it is linked to the entry.
            if (offlineEntry != null) {
                offlineEntry.setState(OfflineQueueEntry.OfflineRequestState.Pending);

                entry.setOfflineEntry(offlineEntry);
            }

            entry.getOptions().setAutoConfirm(checkList.autoConfirm);
            entry.getOptions().setDelayOnline(checkList.delayOnlineProcessing);

            try {
                this.transactionRegister.saveTransaction(entry);
            } catch (ChipDnaMobileException e) {
                e.printStackTrace();
                errorCodes.add(e.getChipDnaMobileErrorCode());
            }
            // Receipt data is built from the saved entry's options, so auto-confirm and
            // delay-online settle what the receipt shows.
            transactionRecord.setReceiptData(ReceiptData.build(entry.getOptions()));
            transactionRecord.setAcquirerReference(transactionDetails.getAcquirerReference());
        }

        sendTransactionResult(transactionRecord, errorCodes);
    }

    /**
     * Dispatch happens only when ChipDnaMobile is initialized; before that the update is dropped.
     * Every send method below follows the same rule.
     */
    protected void sendTransactionUpdate(TransactionUpdate transactionUpdate) {
        Parameters parameters = new Parameters();

        parameters.add("TRANSACTION_UPDATE", transactionUpdate.getValue());

        if (ChipDnaMobile.isInitialized()) {
            ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.ProcessUpdate, parameters));
        }
    }

    /**
     * Also sets operatorPinAttempts to zero, so each signature prompt starts a fresh attempt count
     * for verifySignature. A captured signature's image is included so the listener can show it
     * for checking.
     */
    protected void sendSignatureRequest(boolean responseRequired, boolean operatorPinRequired, ReceiptData receiptData) {
        Parameters parameters = new Parameters();

        parameters.add("RESPONSE_REQUIRED", responseRequired ? "True" : "False");
        parameters.add("OPERATOR_PIN_REQUIRED", operatorPinRequired ? "True" : "False");
        parameters.add("DIGITAL_SIGNATURE_SUPPORTED", !properties.isDigitalSignatureEnabled() ? "False" : "True");
        parameters.add("RECEIPT_DATA", ChipDnaMobileSerializer.serialize(receiptData.getReceiptLines()));
        parameters.add("PREFORMATTED_MERCHANT_RECEIPT", receiptData.getPreformattedReceipt(true));
        parameters.add("PREFORMATTED_CUSTOMER_RECEIPT", receiptData.getPreformattedReceipt(false));

        if (signature != null) {
            parameters.add("SIGNATURE_DATA", signature.getImageData());
        }

        // Every prompt that can be answered with an operator PIN resets the counter before
        // dispatch, so the reset happens before any response can arrive.
        operatorPinAttempts = 0;

        if (ChipDnaMobile.isInitialized()) {
            ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.SignatureVerification, parameters));
        }
    }

    /**
     * Opens a voice referral prompt with a fresh operator PIN count; confirmVoiceReferral answers
     * it.
     */
    protected void sendVoiceReferral(boolean responseRequired, String referralNumber, boolean operatorPinRequired) {
        Parameters parameters = new Parameters();

        parameters.add("RESPONSE_REQUIRED", responseRequired ? "True" : "False");
        parameters.add("OPERATOR_PIN_REQUIRED", !operatorPinRequired ? "False" : "True");
        parameters.add("REFERRAL_NUMBER", referralNumber);

        operatorPinAttempts = 0;

        if (ChipDnaMobile.isInitialized()) {
            ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.VoiceReferral, parameters));
        }
    }

    /**
     * ID check prompt; operator PIN is requested only when operator PINs are enabled, and
     * confirmIdVerified answers it.
     */
    protected void sendIdVerification() {
        Parameters parameters = new Parameters();

        parameters.add("RESPONSE_REQUIRED", "True");
        parameters.add("OPERATOR_PIN_REQUIRED", !properties.isOperatorPinEnabled() ? "False" : "True");

        operatorPinAttempts = 0;

        if (ChipDnaMobile.isInitialized()) {
            ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.IdVerification, parameters));
        }
    }

    /**
     * Forced acceptance prompt answered by confirmForceAcceptance; the attempt counter restarts at
     * zero.
     */
    protected void sendForcedAcceptance() {
        Parameters parameters = new Parameters();

        parameters.add("RESPONSE_REQUIRED", "True");
        parameters.add("OPERATOR_PIN_REQUIRED", !properties.isOperatorPinEnabled() ? "False" : "True");

        operatorPinAttempts = 0;

        if (ChipDnaMobile.isInitialized()) {
            ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.ForcedAcceptance, parameters));
        }
    }

    /**
     * Without an auth response the reason is ConnectionFailed; otherwise the reason is taken from
     * the response. The prompt tells the listener whether an online PIN was captured.
     */
    protected void sendDeferredAuthorization() {
        DeferredAuthorizationReason reason = DeferredAuthorizationReason.ConnectionFailed;

        if (authResponse != null) {
            reason = authResponse.getDeferredReason();
        }

        Parameters parameters = new Parameters();

        parameters.add("RESPONSE_REQUIRED", "True");
        parameters.add("OPERATOR_PIN_REQUIRED", properties.isOperatorPinEnabled() ? "True" : "False");
        parameters.add("ONLINE_PIN_PRESENT", !checkList.onlinePinPresent ? "False" : "True");
        parameters.add("DEFERRED_AUTHORIZATION_REASON", reason.name());

        operatorPinAttempts = 0;

        if (ChipDnaMobile.isInitialized()) {
            ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.DeferredAuthorization, parameters));
        }
    }

    /**
     * The authorised amount is passed through as given; confirmPartialApproval answers this
     * prompt.
     */
    protected void sendPartialApproval(String authorizedAmount) {
        Parameters parameters = new Parameters();

        parameters.add("RESPONSE_REQUIRED", "True");
        parameters.add("OPERATOR_PIN_REQUIRED", !properties.isOperatorPinEnabled() ? "False" : "True");
        parameters.add("ONLINE_AUTHORIZED", authorizedAmount);

        operatorPinAttempts = 0;

        if (ChipDnaMobile.isInitialized()) {
            ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.PartialApproval, parameters));
        }
    }

    /**
     * The applications are serialized into one string value for the listener.
     */
    protected void sendApplicationSelection(ArrayList<Application> applications) {
        Parameters parameters = new Parameters();

        parameters.add("RESPONSE_REQUIRED", "True");
        parameters.add("AVAILABLE_APPLICATIONS", ChipDnaMobileSerializer.serialize(applications));

        if (ChipDnaMobile.isInitialized()) {
            ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.ApplicationSelection, parameters));
        }
    }

    /**
     * Notification only: RESPONSE_REQUIRED is False and no wait flag is involved.
     */
    protected void sendUserNotification(UserNotification userNotification) {
        Parameters parameters = new Parameters();

        parameters.add("RESPONSE_REQUIRED", "False");
        parameters.add("USER_NOTIFICATION", userNotification.getValue());

        if (ChipDnaMobile.isInitialized()) {
            ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.UserNotification, parameters));
        }
    }

    /**
     * Asks the listener to capture a signature; submitSignature delivers it.
     */
    protected void sendSignatureCapture(ReceiptData receiptData) {
        Parameters parameters = new Parameters();

        parameters.add("RESPONSE_REQUIRED", "True");
        parameters.add("RECEIPT_DATA", ChipDnaMobileSerializer.serialize(receiptData.getReceiptLines()));

        if (ChipDnaMobile.isInitialized()) {
            ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.SignatureCapture, parameters));
        }
    }

    /**
     * Builds the result sent to listeners from the record, then the encoded delayed request, the
     * customer vault ID and the errors. It reads transactionType, checkList and authResponse
     * before calling resetTransactionState, and that order matters because the reset clears them.
     * Listeners receive only what is copied into parameters here.
     */
    protected void sendTransactionResult(TransactionRecord transactionRecord, Set<AbstractChipDnaMobileErrorCode> errorCodes) {
        Parameters parameters = new Parameters();

        parameters.add("PAYMENT_METHOD", "CARD");

        if (transactionRecord != null) {
            // These switches have no default, so a state, type or result not listed adds no key.
            switch (transactionRecord.getTransactionState()) {
                case Void:
                    parameters.add("TRANSACTION_STATE", "VOIDED");
                    break;
                case Committed:
                    parameters.add("TRANSACTION_STATE", "COMMITTED");
                    break;
                case UnCommitted:
                    parameters.add("TRANSACTION_STATE", "UNCOMMITTED");
                    break;
                case UnCommittedVoid:
                    parameters.add("TRANSACTION_STATE", "UNCOMMITTED_VOID");
                    break;
                case DelayedAuth:
                    parameters.add("TRANSACTION_STATE", "DELAYED");
                    break;
            }

            switch (transactionRecord.getTransactionType()) {
                case SALE:
                    parameters.add("TRANSACTION_TYPE", "SALE");
                    break;
                case REFUND:
                    parameters.add("TRANSACTION_TYPE", "REFUND");
                    break;
                case ACCOUNT_VERIFICATION:
                    parameters.add("TRANSACTION_TYPE", "ACCOUNT_VERIFICATION");
                    break;
            }

            // Empty strings are treated like null and omitted, here and for the optional fields
            // that follow.
            if (transactionRecord.getTransactionId() != null && transactionRecord.getTransactionId().length() > 0) {
                parameters.add("TRANSACTION_ID", transactionRecord.getTransactionId());
            }

            if (transactionRecord.getUserReference() != null && transactionRecord.getUserReference().length() > 0) {
                parameters.add("USER_REFERENCE", transactionRecord.getUserReference());
            }

            if (transactionRecord.getMaskedPan() != null && transactionRecord.getMaskedPan().length() > 0) {
                parameters.add("MASKED_PAN", transactionRecord.getMaskedPan());
            }

            if (transactionRecord.getPar() != null && transactionRecord.getPar().length() > 0) {
                parameters.add("PAR", transactionRecord.getPar());
            }

            if (transactionRecord.getCardHolderFirstName() != null && transactionRecord.getCardHolderFirstName().length() > 0) {
                parameters.add("CARD_HOLDER_FIRST_NAME", transactionRecord.getCardHolderFirstName());
            }

            if (transactionRecord.getCardHolderLastName() != null && transactionRecord.getCardHolderLastName().length() > 0) {
                parameters.add("CARD_HOLDER_LAST_NAME", transactionRecord.getCardHolderLastName());
            }

            if (transactionRecord.getAuthCode() != null && transactionRecord.getAuthCode().length() > 0) {
                parameters.add("AUTH_CODE", transactionRecord.getAuthCode());
            }

            // The hash is sent as a one-element serialized collection; its value must be non-null
            // for the length check.
            if (transactionRecord.getCardHash() != null && transactionRecord.getCardHash().getValue().length() > 0) {
                parameters.add("CARD_HASH_COLLECTION", ChipDnaMobileSerializer.serialize(Arrays.asList(transactionRecord.getCardHash())));
            }

            if (transactionRecord.getCardReference() != null && transactionRecord.getCardReference().length() > 0) {
                parameters.add("CARD_REFERENCE", transactionRecord.getCardReference());
            }

            switch (transactionRecord.getTransactionResult()) {
                case Approved:
                    parameters.add("TRANSACTION_RESULT", "APPROVED");
                    break;
                case PartialApproval:
                    parameters.add("TRANSACTION_RESULT", "PARTIALLY_APPROVED");
                    break;
                case Declined:
                    parameters.add("TRANSACTION_RESULT", "DECLINED");
                    break;
            }

            // Account verification and delayed processing omit AMOUNT, matching startTransaction,
            // which put a placeholder amount there.
            if (transactionType != TransactionTypeEnum.ACCOUNT_VERIFICATION && !checkList.delayOnlineProcessing) {
                parameters.add("AMOUNT", transactionRecord.getAmount());
            }

            if (transactionRecord.getCardEaseReference() != null && transactionRecord.getCardEaseReference().length() > 0) {
                parameters.add("CARD_EASE_REFERENCE", transactionRecord.getCardEaseReference());
            }

            if (transactionRecord.getTransactionDateTime() != null && transactionRecord.getTransactionDateTime().length() > 0) {
                // The format key is added once, whether one or both date-time values are present.
                parameters.add("DATE_TIME_FORMAT", "dd/MM/yyyy HH:mm:ss");
                parameters.add("TRANSACTION_DATE_TIME", transactionRecord.getTransactionDateTime());
            }

            if (transactionRecord.getTransactionDateTimeUtc() != null && transactionRecord.getTransactionDateTimeUtc().length() > 0) {
                if (!parameters.containsKey("DATE_TIME_FORMAT")) {
                    parameters.add("DATE_TIME_FORMAT", "dd/MM/yyyy HH:mm:ss");
                }

                parameters.add("TRANSACTION_DATE_TIME_UTC", transactionRecord.getTransactionDateTimeUtc());
            }

            if (transactionRecord.getReceiptData() != null && transactionRecord.getReceiptData().getReceiptLines().size() > 0) {
                parameters.add("RECEIPT_DATA", ChipDnaMobileSerializer.serialize(transactionRecord.getReceiptData().getReceiptLines()));
                parameters.add("PREFORMATTED_CUSTOMER_RECEIPT", transactionRecord.getReceiptData().getPreformattedReceipt(false));
                parameters.add("PREFORMATTED_MERCHANT_RECEIPT", transactionRecord.getReceiptData().getPreformattedReceipt(true));
            }

            if (transactionRecord.getCurrency() != null && transactionRecord.getTransactionType() != TransactionTypeEnum.ACCOUNT_VERIFICATION) {
                parameters.add("CURRENCY", transactionRecord.getCurrency().getCharCode());
            }

            if (transactionRecord.getCardSchemeId() != null) {
                parameters.add("CARD_SCHEME_ID", transactionRecord.getCardSchemeId().toString());
            }

            if (transactionRecord.getAcquirerResponseCode() != null && transactionRecord.getAcquirerResponseCode().length() > 0) {
                parameters.add("ACQUIRER_RESPONSE_CODE", transactionRecord.getAcquirerResponseCode());
            }

            if (transactionRecord.getExpiryDate() != null) {
                parameters.add("EXPIRY_DATE", transactionRecord.getExpiryDate());
            }
        }

        if (encodedRequest != null) {
            parameters.add("ENCODED_REQUEST", encodedRequest);
        }

        // The vault ID comes from the auth response's extended properties; a later match adds the
        // key again.
        if (authResponse != null && authResponse.getExtendedProperties() != null) {
            for (ExtendedProperty extendedProperty : authResponse.getExtendedProperties()) {
                if (extendedProperty.getName().equals("gw-customer-vault-id")) {
                    parameters.add("CUSTOMER_VAULT_ID", extendedProperty.getValue());
                }
            }
        }

        if (errorCodes != null && !errorCodes.isEmpty()) {
            for (AbstractChipDnaMobileErrorCode errorCode : errorCodes) {
                parameters.addError(errorCode.getErrorString());
            }

            // addErrors returns the Parameters used from here on, and the registration check below
            // reads ERRORS from it.
            parameters = ChipDnaMobileUtils.addErrors(parameters, errorCodes);

            // A substring match on the ERRORS value: if RegistrationRequired appears, the
            // properties are marked for registration and the update flag is set to "true"; each
            // save failure is only logged.
            if (parameters.getValue("ERRORS") != null &&
                    parameters.getValue("ERRORS").contains(TransactionErrorCode.RegistrationRequired.getErrorString())) {
                properties.setRegistrationRequired(true);

                try {
                    properties.save();
                } catch (ChipDnaMobileException e) {
                    Timber.w(e, "Failed to save properties to database");
                }

                TmsUpdateFlag tmsFlag = TmsUpdateFlag.getInstance();
                tmsFlag.setValue("true");

                try {
                    tmsFlag.save();
                } catch (ChipDnaMobileException e) {
                    Timber.w(e, "Failed to set flag for TMS update");
                }
            }
        }

        // Clears the transaction before listeners hear the result, so a new transaction can start
        // from the callback.
        resetTransactionState();

        if (ChipDnaMobile.isInitialized()) {
            ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.TransactionResult, parameters));
        }
    }

    /**
     * Reports errors with no record: only PAYMENT_METHOD plus any encoded request, vault ID and
     * errors are sent, and the state is still reset.
     */
    protected void sendTransactionErrors(Set<AbstractChipDnaMobileErrorCode> errors) {
        sendTransactionResult(null, errors);
    }

    /**
     * Wraps a single code in a new set so sendTransactionResult can handle it like any other set.
     */
    protected void sendTransactionError(TransactionErrorCode errorCode) {
        Set<AbstractChipDnaMobileErrorCode> errors = new HashSet<>();
        errors.add(errorCode);

        sendTransactionResult(null, errors);
    }

    /**
     * RESULT is always present; empty or null card values are omitted, and track data is
     * normalized before sending.
     */
    protected void sendCardDetails(String maskedPan, String maskedTrack2, String expiryDate, boolean result, Set<AbstractChipDnaMobileErrorCode> errors) {
        Parameters parameters = new Parameters();
        parameters.add("RESULT", result ? "True" : "False");

        if (maskedPan != null && maskedPan.length() > 0) {
            parameters.add("MASKED_PAN", maskedPan);
        }
        if (maskedTrack2 != null && maskedTrack2.length() > 0) {
            parameters.add("MASKED_TRACK2", ChipDnaUtils.normalizeTrackData(maskedTrack2));
        }
        if (expiryDate != null && expiryDate.length() > 0) {
            parameters.add("EXPIRY_DATE", expiryDate);
        }
        if (errors != null && !errors.isEmpty()) {
            for (AbstractChipDnaMobileErrorCode errorCode : errors) {
                parameters.addError(errorCode.getErrorString());
            }
        }

        if (ChipDnaMobile.isInitialized()) {
            ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.CardDetails, parameters));
        }
    }

    /**
     * Uses the CardDetails callback type as well; with an empty track the dispatched parameters
     * hold no keys at all.
     */
    protected void sendTrack2ClearText(String clearTrack2) {
        Parameters parameters = new Parameters();

        if (clearTrack2 != null && clearTrack2.length() > 0) {
            parameters.add("TRACK2_CLEAR_TEXT", ChipDnaUtils.normalizeTrackData(clearTrack2));
        }

        if (ChipDnaMobile.isInitialized()) {
            ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.CardDetails, parameters));
        }
    }

    /**
     * Runs on a new thread so a caller inside beginConnection, which holds connectionLock, is not
     * blocked; the thread takes connectionLock only after connect has released it by waiting. A
     * connection becomes ConnectedUnconfigured, not Connected, until finishConfiguration reports
     * success. A disconnect needs a non-null error code, which waitForDeviceReady then throws.
     */
    protected void updateDeviceStatusAsync(final boolean isConnected, final PaymentDeviceErrorCode errorCode) {
        new Thread() {
            @Override
            public void run() {
                if (isConnected) {
                    deviceStatus.setStatus(DeviceStatus.DeviceStatusEnum.DeviceStatusConnectedUnconfigured);
                    deviceStatus.setErrorMessage(null);
                    deviceStatus.setErrorCode(null);
                } else {
                    deviceStatus.setStatus(DeviceStatus.DeviceStatusEnum.DeviceStatusDisconnected);
                    deviceStatus.setErrorMessage(errorCode.getErrorString());
                    deviceStatus.setErrorCode(errorCode);
                }

                Parameters deviceUpdate = new Parameters();

                deviceUpdate.add("DEVICE_UPDATE", ChipDnaMobileSerializer.serialize(deviceStatus));

                if (ChipDnaMobile.isInitialized()) {
                    ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.DeviceUpdate, deviceUpdate));
                }

                // notifyAll releases connect or connectBluetooth; it comes after the device update
                // is dispatched, so listeners hear the status first.
                synchronized (connectionLock) {
                    connectionLock.notifyAll();
                }
            }
        }.start();
    }

    /**
     * processState changes at once on the calling thread, so a connection closed from here on
     * fails the configure wait with ConnectionClosed; only the listener update runs in the
     * background.
     */
    protected void sendConfigurationUpdating() {
        processState = ProcessState.Configuration;

        new Thread() {
            @Override
            public void run() {
                Parameters parameters = new Parameters();
                parameters.add("CONFIGURATION_UPDATE", "UPDATING_PIN_PAD_CONFIGURATION");

                if (ChipDnaMobile.isInitialized()) {
                    ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.ConfigurationUpdate, parameters));
                }
            }
        }.start();
    }

    /**
     * processState becomes Firmware at once; onConnectionClosed treats Firmware like
     * Configuration.
     */
    protected void sendFirmwareUpdating(final boolean isConfigurationOnly) {
        processState = ProcessState.Firmware;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Parameters parameters = new Parameters();
                if (isConfigurationOnly) {
                    parameters.add("CONFIGURATION_UPDATE", "UPDATING_PIN_PAD_FIRMWARE_CONFIG");
                } else {
                    parameters.add("CONFIGURATION_UPDATE", "UPDATING_PIN_PAD_FIRMWARE");
                }

                if (ChipDnaMobile.isInitialized()) {
                    ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.ConfigurationUpdate, parameters));
                }
            }
        }).start();
    }

    /**
     * Runs in the background and notifies configure. The status before the change is kept so
     * DEVICE_UPDATE is sent only on a real change: ConnectedUnconfigured followed by success
     * becomes Connected and is reported, while a second success while already Connected is not.
     * Failure leaves ConnectedUnconfigured with the error message but does not set the error code.
     */
    protected void finishConfiguration(final boolean success, final AbstractChipDnaMobileErrorCode errorCode) {
        new Thread() {
            @Override
            public void run() {
                DeviceStatus.DeviceStatusEnum status = deviceStatus.getStatus();

                if (success) {
                    deviceStatus.setStatus(DeviceStatus.DeviceStatusEnum.DeviceStatusConnected);
                    deviceStatus.setErrorMessage(null);
                } else {
                    deviceStatus.setStatus(DeviceStatus.DeviceStatusEnum.DeviceStatusConnectedUnconfigured);
                    deviceStatus.setErrorMessage(errorCode.getErrorString());
                }

                if (status != deviceStatus.getStatus()) {
                    Parameters deviceUpdate = new Parameters();

                    deviceUpdate.add("DEVICE_UPDATE", ChipDnaMobileSerializer.serialize(deviceStatus));

                    if (ChipDnaMobile.isInitialized()) {
                        ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.DeviceUpdate, deviceUpdate));
                    }
                }

                Parameters parameters = new Parameters();

                if (success) {
                    parameters.add("RESULT", "True");
                } else {
                    parameters.addError(errorCode.getErrorString());
                    parameters.add("RESULT", "False");
                }

                // The result is stored in the volatile field before notifyAll, so configure reads
                // the new value when it wakes.
                PinPad.this.configurationResult = parameters;
                synchronized (configurationLock) {
                    configurationLock.notifyAll();
                }
            }
        }.start();
    }

    /**
     * processState becomes Rebooting, so a connection that closes during the reboot ends the
     * configure wait with DeviceRebooting rather than ConnectionClosed.
     */
    protected void sendRebooting(final boolean terminalReboot) {
        processState = ProcessState.Rebooting;

        new Thread() {
            @Override
            public void run() {
                final Parameters parameters = new Parameters();

                parameters.add("CONFIGURATION_UPDATE", "REBOOTING_PIN_PAD");
                parameters.add("AUTOMATIC_REBOOT", terminalReboot ? "True" : "False");

                if (ChipDnaMobile.isInitialized()) {
                    ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.ConfigurationUpdate, parameters));
                }
            }
        }.start();
    }

    /**
     * Runs on the calling thread: the status becomes Disconnected, wait flags are cleared and
     * waiting transaction threads are woken, and the blocked operation picked by processState gets
     * a failure result. Printing and Idle release no operation waiter here. Listeners get
     * DEVICE_UPDATE only when the device was not already disconnected, so repeated closes report
     * once.
     */
    protected void onConnectionClosed() {
        final DeviceStatus.DeviceStatusEnum originalStatus = deviceStatus.getStatus();

        deviceStatus.setStatus(DeviceStatus.DeviceStatusEnum.DeviceStatusDisconnected);

        resetWaitFlags();

        // The result is set inside configurationLock before notifyAll, so configure returns this
        // failure.
        if (processState == ProcessState.Configuration || processState == ProcessState.Firmware) {
            synchronized (configurationLock) {
                this.configurationResult = new Parameters();
                configurationResult.add("RESULT", "False");
                configurationResult.addError(ConfigurationErrorCode.ConnectionClosed.getErrorString());

                configurationLock.notifyAll();
            }
        } else if(processState == ProcessState.Rebooting) {
            synchronized (configurationLock) {
                this.configurationResult = new Parameters();
                configurationResult.add("RESULT", "False");
                configurationResult.addError(ConfigurationErrorCode.DeviceRebooting.getErrorString());

                configurationLock.notifyAll();
            }
        } else if(processState == ProcessState.PinPadInfo) {
            // The result keeps the now-disconnected device status.
            synchronized (pinPadInfoLock) {
                this.pinPadInfoResult = new PinPadInfoResult();

                pinPadInfoResult.setSuccess(false);
                pinPadInfoResult.setErrorMessage(ConfigurationErrorCode.ConnectionClosed.getErrorString());
                pinPadInfoResult.setDeviceStatus(deviceStatus);

                pinPadInfoLock.notifyAll();
            }
        }

        new Thread() {
            @Override
            public void run() {
                if (originalStatus != DeviceStatus.DeviceStatusEnum.DeviceStatusDisconnected) {
                    Parameters deviceUpdate = new Parameters();

                    deviceUpdate.add("DEVICE_UPDATE", ChipDnaMobileSerializer.serialize(deviceStatus));

                    if (ChipDnaMobile.isInitialized()) {
                        ChipDnaMobile.getInstance().dispatch(new ListenerCallback(ListenerCallback.CallbackType.DeviceUpdate, deviceUpdate));
                    }
                }
            }
        }.start();
    }

    /**
     * Success attaches the device status; failure attaches only the error message, so errorCode
     * must be non-null then. The result is assigned before the notify so readPinPadInfo returns
     * it.
     */
    protected void completePinPadInfo(boolean success, PaymentDeviceErrorCode errorCode){
        pinPadInfoResult = new PinPadInfoResult();

        pinPadInfoResult.setSuccess(success);

        if (success) {
            pinPadInfoResult.setDeviceStatus(deviceStatus);
        } else {
            pinPadInfoResult.setErrorMessage(errorCode.getErrorString());
        }

        synchronized (pinPadInfoLock) {
            pinPadInfoLock.notifyAll();
        }
    }

    /**
     * Clears every awaiting flag and pendingAbort, then sends one notify on responseLock. Each
     * wait loop re-checks its flag, and all are now false, so whichever thread is woken leaves its
     * loop.
     */
    protected void resetWaitFlags() {
        if (awaitingContinueDeferred) {
            awaitingContinueDeferred = false;
        }
        if (awaitingSignatureVerification) {
            awaitingSignatureVerification = false;
        }
        if (awaitingForceAcceptance) {
            awaitingForceAcceptance = false;
        }
        if (awaitingIdVerification) {
            awaitingIdVerification = false;
        }
        if (awaitingVoiceReferral) {
            awaitingVoiceReferral = false;
        }
        if (awaitingPartialApprovalConfirm) {
            awaitingPartialApprovalConfirm = false;
        }
        if (pendingAbort) {
            pendingAbort = false;
        }
        if (awaitingSignature) {
            awaitingSignature = false;
        }

        synchronized (responseLock) {
            responseLock.notify();
        }
    }

    //WAITING METHODS

    protected void waitForContinueDeferred() {
        // The caller must hold responseLock's monitor, as Object.wait requires. The loop re-checks
        // the flag after each wake, so a spurious wake or a notify for another prompt just waits
        // again until confirmContinueDeferred or resetWaitFlags clears it.
        while (awaitingContinueDeferred) {
            try {
                responseLock.wait();
            } catch (InterruptedException e) {
                // An interrupt is printed and the loop continues, so it does not end the wait.
                e.printStackTrace();
            }
        }
    }

    protected void waitForSignatureVerification() {
        // Same contract; verifySignature or resetWaitFlags ends it.
        while (awaitingSignatureVerification) {
            try {
                responseLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected void waitForForceAcceptance() {
        // Same contract; confirmForceAcceptance or resetWaitFlags ends it.
        while (awaitingForceAcceptance) {
            try {
                responseLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected void waitForIdVerification() {
        // Same contract; confirmIdVerified or resetWaitFlags ends it.
        while (awaitingIdVerification) {
            try {
                responseLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected void waitForVoiceReferral() {
        // Same contract; confirmVoiceReferral or resetWaitFlags ends it.
        while (awaitingVoiceReferral) {
            try {
                responseLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected void waitForSignature() {
        // Same contract; submitSignature or resetWaitFlags ends it.
        while (awaitingSignature) {
            try {
                responseLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected void waitForPartialApprovalConfirm() {
        // Same contract; confirmPartialApproval or resetWaitFlags ends it.
        while (awaitingPartialApprovalConfirm) {
            try {
                responseLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected void waitForPartialApprovalFinal() {
        // Waits on the same awaitingPartialApprovalConfirm flag as waitForPartialApprovalConfirm.
        while (awaitingPartialApprovalConfirm) {
            try {
                responseLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when the field is set and a matching broadcast still exists. FLAG_NO_CREATE makes
     * getBroadcast return the existing PendingIntent for IDLE_CLOSE_ACTION with request code 0, or
     * null, without creating one.
     */
    protected boolean isIdleCloseScheduled() {
        if (this.idleCloseIntent != null) {
            int flags = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;
            } else {
                flags = PendingIntent.FLAG_NO_CREATE;
            }

            if (PendingIntent.getBroadcast(this.context, 0, new Intent(IDLE_CLOSE_ACTION), flags) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same lookup as isIdleCloseScheduled, for IDLE_MESSAGE_ACTION.
     */
    protected boolean isIdleMessageScheduled() {
        if (this.idleMessageIntent != null) {
            int flags = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;
            } else {
                flags = PendingIntent.FLAG_NO_CREATE;
            }

            if (PendingIntent.getBroadcast(this.context, 0, new Intent(IDLE_MESSAGE_ACTION), flags) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * The auth response's hash takes priority over the completion response's; both are tagged
     * Platform scope and source, and null means neither response carried a hash.
     */
    protected CardHash buildCardHash() {
        if (authResponse != null && authResponse.getCardHashValue() != null) {
            return new CardHash(authResponse.getCardHashValue(), CardHash.Scope.Platform, CardHash.Source.Platform);
        }
        if (requestResponse != null && requestResponse.getCardHashValue() != null) {
            return new CardHash(requestResponse.getCardHashValue(), CardHash.Scope.Platform, CardHash.Source.Platform);
        }

        return null;
    }

    /**
     * When authResponse exists its token is returned even if null; requestResponse is consulted
     * only when there is no auth response.
     */
    protected String getCardToken() {
        if (authResponse != null) {
            return authResponse.getCardToken();
        }
        if (requestResponse != null) {
            return requestResponse.getCardToken();
        }
        return null;
    }

    //AMOUNT CONFIRMATION

    protected boolean isAmountConfirmationRequired() {
        // Confirmation is never asked once given, for account verification, or with delayed
        // processing. The rules' flags use bit 1 for contact EMV, 2 for contact mag, 4 for
        // contactless EMV, 8 for contactless mag and 16 for keyed entry. For example flags 5
        // require confirmation for contact and contactless EMV only, unless the local feature is
        // on and the type is SALE, which forces it for the four card interfaces.
        if (checkList.amountConfirmed || transactionType == TransactionTypeEnum.ACCOUNT_VERIFICATION || checkList.delayOnlineProcessing) {
            return false;
        }

        final ConfirmationRules confirmationRules;

        if (transactionType == TransactionTypeEnum.SALE) {
            confirmationRules = properties.getSaleAmountConfirmationRules();
        } else if (transactionType == TransactionTypeEnum.REFUND) {
            confirmationRules = properties.getRefundAmountConfirmationRules();
        } else {
            // Also reached when transactionType is null, as after startSimpleTransaction.
            throw new IllegalStateException("AmountConfirmationRequired - Unknown transaction type");
        }

        switch (interfaceType) {
            case ContactEMV:
                return (confirmationRules.flags & 1) == 1
                        || (ChipDnaMobileLocalProperties.INSTANCE.isFeatureEnabled() && transactionType == TransactionTypeEnum.SALE);

            case ContactMag:
                return (confirmationRules.flags & 2) == 2
                        || (ChipDnaMobileLocalProperties.INSTANCE.isFeatureEnabled() && transactionType == TransactionTypeEnum.SALE);

            case ContactlessEMV:
                return (confirmationRules.flags & 4) == 4
                        || (ChipDnaMobileLocalProperties.INSTANCE.isFeatureEnabled() && transactionType == TransactionTypeEnum.SALE);

            case ContactlessMag:
                return (confirmationRules.flags & 8) == 8
                        || (ChipDnaMobileLocalProperties.INSTANCE.isFeatureEnabled() && transactionType == TransactionTypeEnum.SALE);

            case PanKeyEntry:
                // Bit 16 selects keyed entry. The local feature flag does not apply to keyed
                // entry.
                return (confirmationRules.flags & 16) == 16;

            default:
                // Reached for Unknown, when no card interface has been set yet.
                throw new IllegalStateException("AmountConfirmationRequired - Unknown transaction interface");
        }
    }

    //AMOUNT ENTRY

    protected boolean isAmountEntryRequired() {
        // Entry is asked only for a SALE with the local feature enabled and no amount entered yet.
        if (!ChipDnaMobileLocalProperties.INSTANCE.isFeatureEnabled() || transactionType != TransactionTypeEnum.SALE || checkList.amountEntered) {
            return false;
        }

        return true;
    }

    /**
     * Preference order: a full card number, then masked track 2, then the PAN returned by the auth
     * response; both masking helpers are given 6.
     */
    protected String getPan() {
        String maskedpan = null;

        if (cardNumber != null) {
            maskedpan = ChipDnaUtils.maskDigits(cardNumber, 6);
        } else if (maskedTrack2 != null) {
            maskedpan = ChipDnaUtils.maskAccountNumber(maskedTrack2, 6);
        } else if (authResponse != null) {
            maskedpan = authResponse.getPan();
        }

        return maskedpan;
    }

    protected String getApprovalCode() {
        String approvalCode = null;

        if (authResponse != null) {
            approvalCode = authResponse.getApprovalCode();
        }

        return approvalCode;
    }

    /**
     * Preference order: the auth response's scheme number, the completion response's scheme ID,
     * then the scheme found from getPan's result; OTHER is the default when none yields one.
     */
    protected CardSchemeIdEnum getCardSchemeId() {
        CardSchemeIdEnum cardSchemeId = CardSchemeIdEnum.OTHER;

        if (authResponse != null && authResponse.getCardSchemeNumber() != null && ChipDnaMobileUtils.isNumeric(authResponse.cardSchemeId)) {
            cardSchemeId = CardSchemeIdEnum.fromCode(Integer.parseInt(authResponse.getCardSchemeNumber()));
        } else if (requestResponse != null && requestResponse.getCardSchemeNumber() != null && ChipDnaMobileUtils.isNumeric(requestResponse.cardSchemeId)) {
            cardSchemeId = CardSchemeIdEnum.fromCode(Integer.parseInt(requestResponse.cardSchemeId));
        } else {
            String pan = getPan();

            if (pan != null) {
                CardSchemeID cardSchemeIdFromName = CardSchemeID.fromName(pan);

                if (cardSchemeIdFromName != null) {
                    cardSchemeId = CardSchemeIdEnum.fromCode(cardSchemeIdFromName.getCardSchemeID());
                }
            }
        }

        return cardSchemeId;
    }

    protected String getCardSchemeName() {
        return getCardSchemeId().toString();
    }

    /**
     * The auth response's scheme name, else the fallback name a driver may set.
     */
    protected String getAuthValueOrFallback() {
        if (authResponse != null && authResponse.getCardSchemeName() != null) {
            return authResponse.getCardSchemeName();
        }

        return fallbackCardSchemeName;
    }

    protected String getApprovedAmount() {
        String approvedAmount = null;

        if (authResponse != null) {
            approvedAmount = authResponse.getApprovedAmount();
        }

        return approvedAmount;
    }

    // Returns a copy of the tag with its ID and value in upper case
    protected ICCTag toUpperCaseTag(ICCTag tag) {
        // A null tag or ID comes back as the same object, not a copy.
        if (tag == null || tag.getID() == null) {
            return tag;
        }

        String id = tag.getID();
        // The prefix stays lower case while the rest is upper-cased: "0x9f02" becomes "0x9F02",
        // and "df01" becomes "DF01". Locale.US keeps letters such as "i" from changing under other
        // default locales.
        String upperId = id.contains("0x") ? String.format("0x%s", id.replace("0x", "").toUpperCase(Locale.US))
                : id.toUpperCase(Locale.US);

        String value = tag.getValue();
        String upperValue = value != null ? value.toUpperCase(Locale.US) : value;

        return new ICCTag(upperId, upperValue);
    }

    /**
     * True only for a SALE with deferred authorisation, offline processing and deferral on timeout
     * all enabled, where an online attempt was made but returned no result (Empty), and then only
     * for ready contact EMV, ready contactless, or contact mag without contactless PIN bypass.
     * Keyed entry and Unknown always give false.
     */
    protected boolean isOperatorPinRequired() {
        if (!properties.isDeferredAuthorizationEnabled()) {
            return false;
        }
        if (!checkList.onlineAuthorisationPerformed) {
            return false;
        }
        if (transactionType != TransactionTypeEnum.SALE) {
            return false;
        }
        if (!properties.isOfflineProcessingEnabled()) {
            return false;
        }

        OnlineResult onlineResult = OnlineResult.Empty;

        if (authResponse != null) {
            onlineResult = authResponse.getOnlineResult();
        }

        if (onlineResult != OnlineResult.Empty) {
            return false;
        }

        if (!properties.isDeferredAuthorizationOnTimeoutEnabled()) {
            return false;
        }

        return (interfaceType == InterfaceType.ContactEMV && isContactEmvReady())
                || (interfaceType.isContactless() && isContactlessReady())
                || (interfaceType == InterfaceType.ContactMag && !checkList.contactlessPinBypass);
    }

    /**
     * Prepares for a re-read: the current tags and interface become the previous ones, the current
     * list is replaced rather than cleared so previousIccTags keeps its content, and the flags
     * mark a pending read with no online authorisation yet.
     */
    protected void rotateIccTags() {
        checkList.cardReadPending = true;
        checkList.onlineAuthorisationPerformed = false;
        previousIccTags = iccTags;
        previousInterfaceType = interfaceType;
        iccTags = new ArrayList<>();
    }

    /**
     * Called at the start of startTransaction and startSimpleTransaction and at the end of
     * sendTransactionResult. It does not touch the awaiting flags, operatorPinAttempts,
     * billingInformation, purchaseLevel2Data, gratuity, processState, deviceStatus, properties or
     * requestBuilder; startTransaction assigns billingInformation and purchaseLevel2Data itself.
     */
    protected void resetTransactionState() {
        authResponse = null;
        requestResponse = null;
        interfaceType = InterfaceType.Unknown;
        // A new checklist brings back its field defaults, including the ones that start true.
        checkList = new TransactionCheckList();
        transactionType = null;
        transactionState = TransactionStateEnum.UnCommitted;
        transactionResult = null;
        errors = new HashSet<>();
        amount = null;
        amountMinorUnits = 0;
        amountType = null;
        transactionDate = new Date();
        userReference = null;
        maskedTrack2 = null;
        cardNumber = null;
        previousIccTags = new ArrayList<>();
        previousInterfaceType = InterfaceType.Unknown;
        fallbackCardSchemeName = null;
        fallbackCardType = null;
        transactionTypeCode = null;
        processingId = null;
        iccTags = new ArrayList<>();
        customerVaultId = null;
        customerVaultCommand = null;
        merchantDefinedFields = new HashMap<>();
        signatureVerified = false;
        maskedPan = null;
        emvTrack1 = null;
        emvTrack2 = null;
        emvTrack3 = null;
        dukptKsn = null;
        onlinePinBlock = null;
        onlinePinKsn = null;
        contactlessScaRequired = ContactlessSCARequired.ContactlessSCARequiredUnknown;
        offlineEntry = null;
        completionDetails = null;
        signature = null;
        processType = ProcessType.Unknown;
        encodedRequest = null;
        credentialOnFile = null;
        onDeviceTippingPrompt = null;
        dynamicTippingHeader = null;
        dynamicTippingAmounts = null;
        dynamicTippingPercentages = null;
        pendingData = new PendingTransactionData();
        extraData = null;
        sessionToken = null;
        sessionKey = null;
        panKeyEntry = false;
        transactionLinks = null;
        paymentFlag = false;
        try {
            // properties must be set, since it is dereferenced here; a failure to clear the stored
            // details is ignored.
            properties.setTransactionDetails(null);
        } catch (ChipDnaMobileException e) {
        }
    }

    protected ProcessState getProcessState() {
        return processState;
    }

    /**
     * Sends or queues the follow-up request for a finished authorisation and returns the response.
     * An earlier decline returns an empty response without touching the requestResponse field or
     * the state. Otherwise the response starts Empty, a request is built per completion type,
     * sent, queued offline or skipped, and updateTransactionState sets the final state.
     */
    protected RequestResponse completeTransaction(CompletionDetails completionDetails) {
        Timber.i("Completing transaction [reference=%s, type=%s, auto-confirm=%s]", userReference, completionDetails.getType().toString(), Boolean.toString(checkList.autoConfirm));

        // Check if decline is already encountered
        if ((authResponse != null && authResponse.getOnlineResult() == OnlineResult.Declined) ||
                (checkList.offlineDeclined && !checkList.autoCompletionPending))
        {
            Timber.i("Transaction was declined [reference=%s]", userReference);

            checkList.autoCompletionPending = false;

            return new RequestResponse();
        }

        requestResponse = new RequestResponse();
        requestResponse.setOnlineResult(OnlineResult.Empty);

        String completionRequest = null;
        // No request is sent for account verification, or in manual-confirm mode (not delayed, not
        // auto-confirm) for any type except Void and an unapproved voice referral; the result is
        // set to Approved locally. For example a SALE without auto-confirm completing with Conf is
        // Approved here and then stays UnCommitted, because the Conf branch of
        // updateTransactionState commits only with auto-confirm.
        if (transactionType == TransactionTypeEnum.ACCOUNT_VERIFICATION || (!checkList.delayOnlineProcessing && !checkList.autoConfirm && completionDetails.getType() != TransactionRegisterEntry.CompletionDetailsType.Void && (completionDetails.getType() != TransactionRegisterEntry.CompletionDetailsType.VoiceReferral || checkList.voiceReferralApproved))) {
            requestResponse.setOnlineResult(OnlineResult.Approved);
        } else {
            try {
                if (completionDetails.getType() == TransactionRegisterEntry.CompletionDetailsType.Conf) {
                    String amountStr = amount;
                    long amountMinor = amountMinorUnits;

                    if (authResponse != null && authResponse.getOnlineResult() == OnlineResult.PartialApproval) {
                        // For a partial approval the confirmation uses the approved amount and the
                        // balance worked out by applyPartialApprovalAmounts instead of the
                        // requested amount; amount and the approved amount must be digit strings
                        // for Long.parseLong.
                        final ChipDnaUtils.PartialApprovalAmounts partialApprovalAmounts = new ChipDnaUtils.PartialApprovalAmounts(Long.parseLong(amount), amountMinorUnits, Long.parseLong(authResponse.getApprovedAmount()));
                        final ChipDnaUtils.PartialApprovalAmounts approvedAmounts = ChipDnaUtils.applyPartialApprovalAmounts(partialApprovalAmounts);

                        amountStr = String.valueOf(approvedAmounts.getApprovedAmount());
                        amountMinor = approvedAmounts.getBalance();
                    }

                    String updatedAmount = ChipDnaUtils.addToAmountString(amountStr, amountMinor);
                    String updatedAmountMinor = ChipDnaUtils.longToString(amountMinor);

                    completionRequest = requestBuilder.buildConfirmation(
                            getGuid(),
                            getSchemeReference(),
                            updatedAmount,
                            updatedAmountMinor,
                            completionDetails.getIccTags(),
                            completionDetails.getExtendedProperties(),
                            completionDetails.getReference(),
                            false,
                            this.transactionType
                    );
                } else if (completionDetails.getType() == TransactionRegisterEntry.CompletionDetailsType.VoiceReferral) {
                    // The referral result sent follows the operator's answer recorded by
                    // confirmVoiceReferral.
                    completionRequest = requestBuilder.buildVoiceReferral(authResponse, checkList.voiceReferralApproved ? VoiceReferralResult.Approved : VoiceReferralResult.Declined, completionDetails.getExtendedProperties());
                } else if (completionDetails.getType() == TransactionRegisterEntry.CompletionDetailsType.Void) {
                    // A void refers to the original authorisation's GUID and scheme reference, so
                    // authResponse must be set.
                    completionRequest = requestBuilder.buildVoid(
                            this.authResponse.getGuid(),
                            this.authResponse.getSchemeRef(),
                            completionDetails.getIccTags(),
                            completionDetails.getExtendedProperties(),
                            completionDetails.getReference());
                } else if (completionDetails.getType() == TransactionRegisterEntry.CompletionDetailsType.DelayOnline) {
                    // Delayed processing encodes the whole auth request for the result instead of
                    // building a completion; completionRequest stays null, so nothing is sent or
                    // queued.
                    encodedRequest = requestBuilder.buildDelayedOnline(buildAuthRequest());
                } else {
                    // Covers Offline, DeferredAuth and any other type: the request type is Offline
                    // unless this is an offline refund (Refund) or a deferred authorisation
                    // (DeferredAuth).
                    RequestType requestType = RequestType.Offline;
                    String updatedAmount = ChipDnaUtils.addToAmountString(amount, amountMinorUnits);
                    String updatedAmountMinor = ChipDnaUtils.longToString(amountMinorUnits);

                    if (completionDetails.getType() == TransactionRegisterEntry.CompletionDetailsType.Offline && transactionType == TransactionTypeEnum.REFUND) {
                        requestType = RequestType.Refund;
                    } else if (completionDetails.getType() == TransactionRegisterEntry.CompletionDetailsType.DeferredAuth) {
                        requestType = RequestType.DeferredAuth;

                    }

                    TerminalCapabilities terminalCapabilities = new TerminalCapabilitiesManager().createTerminalCapabilities(properties, completionDetails.getTerminalProperties());

                    completionRequest = requestBuilder.buildCompletion(
                            requestType,
                            updatedAmount,
                            amountType,
                            updatedAmountMinor,
                            userReference,
                            completionDetails.getReference(),
                            getAuthValueOrFallback(),
                            interfaceType,
                            completionDetails.getIccTags(),
                            completionDetails.getExtendedProperties(),
                            checkList.contactlessPinBypass,
                            true,
                            purchaseLevel2Data,
                            this.properties.getCurrency(),
                            transactionDate,
                            completionDetails.getOfflineAuthCode(),
                            terminalCapabilities,
                            credentialOnFile
                    );
                }

                // With delayed processing the response is replaced by a new empty one and nothing
                // goes to the server.
                if (checkList.delayOnlineProcessing) {
                    requestResponse = new RequestResponse();
                } else if (transactionType != TransactionTypeEnum.REFUND || completionDetails.getType() == TransactionRegisterEntry.CompletionDetailsType.Void) {
                    Timber.i("Performing completion request [reference=%s]", userReference);
                    requestResponse = requestBuilder.sendRequest(completionRequest);
                    Timber.i("Completion request performed [reference=%s, result=%s]", userReference, requestResponse.getOnlineResult().toString());
                } else if (transactionType == TransactionTypeEnum.REFUND && completionDetails.getType() != TransactionRegisterEntry.CompletionDetailsType.Offline) {
                    //Refund completions that are not sent online are treated as approved
                    requestResponse.setOnlineResult(OnlineResult.Approved);
                }
            } catch (CardEaseXMLRequestException e) {
                // Each build or send failure marks the response Declined and records a matching
                // error, so the queueing step below is skipped.
                Timber.w(e, "Failed to generate request XML [reference=%s]", userReference);
                requestResponse.setOnlineResult(OnlineResult.Declined);
                errors.add(TransactionErrorCode.ServerRequestError);
            } catch (CertificateException e) {
                Timber.w(e, "Certificate exception when generating request [reference=%s]", userReference);
                requestResponse.setOnlineResult(OnlineResult.Declined);
                errors.add(TransactionErrorCode.RequestEncryptionFailed);
            } catch (UnsupportedEncodingException e) {
                Timber.w(e, "Encoding error when generating request [reference=%s]", userReference);
                requestResponse.setOnlineResult(OnlineResult.Declined);
                errors.add(TransactionErrorCode.RequestEncodingFailed);
            } catch (IOException e) {
                Timber.w(e, "IO error when generating request [reference=%s]", userReference);
                requestResponse.setOnlineResult(OnlineResult.Declined);
                errors.add(TransactionErrorCode.RequestEncryptionFailed);
            }

            // Queueing needs an Empty result, a non-empty request, and offline processing enabled
            // or a refund. A void under auto-confirm is never queued.
            if (requestResponse.getOnlineResult() == OnlineResult.Empty && (properties.isOfflineProcessingEnabled() || transactionType == TransactionTypeEnum.REFUND)) {
                if (completionRequest != null && completionRequest.length() > 0) {
                    if (!(completionDetails.getType() == TransactionRegisterEntry.CompletionDetailsType.Void && checkList.autoConfirm)) {
                        Timber.i("Attempting to save completion request offline [reference=%s]", userReference);
                        try {
                            // Non-void requests must fit the offline limit checked on the amount
                            // string. Failing it, or an error during the check, declines with
                            // ServerCommunicationError and returns early, which skips merging
                            // response errors and keeping completionDetails.
                            if (completionDetails.getType() != TransactionRegisterEntry.CompletionDetailsType.Void &&
                                    !DateUtils2.isWithinOfflineLimit(ChipDnaUtils.addToAmountString(amount, amountMinorUnits))) {
                                requestResponse.setOnlineResult(OnlineResult.Declined);
                                errors.add(TransactionErrorCode.ServerCommunicationError);

                                updateTransactionState(completionDetails);

                                Timber.i("Failed to save completion request offline [reference=%s, reason=%s]", userReference, "Offline queue full");

                                return requestResponse;
                            }
                        } catch (ChipDnaMobileException e) {
                            Timber.w(e, "Failed to save completion request offline [reference=%s, error=%s]", userReference, e.getChipDnaMobileErrorCode().getErrorString());

                            requestResponse.setOnlineResult(OnlineResult.Declined);
                            errors.add(TransactionErrorCode.ServerCommunicationError);

                            updateTransactionState(completionDetails);

                            return requestResponse;
                        }

                        // The entry is stored Paused; registerTransaction later switches the kept
                        // copy to Pending when it saves the register entry.
                        OfflineQueueEntry offlineEntry = new OfflineQueueEntry();
                        offlineEntry.setUserReference(userReference);
                        offlineEntry.setTimestamp(DateUtils2.format(new Date()));
                        offlineEntry.setRequestXml(completionRequest);
                        offlineEntry.setState(OfflineQueueEntry.OfflineRequestState.Paused);

                        switch (completionDetails.getType()) {
                            case Conf:
                                offlineEntry.setRequestType(OfflineRequest.OfflineRequestType.Conf);
                                break;
                            case Offline:
                                if (this.transactionType == TransactionTypeEnum.REFUND) {
                                    offlineEntry.setRequestType(OfflineRequest.OfflineRequestType.Refund);
                                } else {
                                    offlineEntry.setRequestType(OfflineRequest.OfflineRequestType.Offline);
                                }
                                break;
                            case DeferredAuth:
                                offlineEntry.setRequestType(OfflineRequest.OfflineRequestType.DeferredAuth);
                                break;
                            case Void:
                                offlineEntry.setRequestType(OfflineRequest.OfflineRequestType.Void);
                                break;
                            case VoiceReferral:
                                offlineEntry.setRequestType(OfflineRequest.OfflineRequestType.VoiceReferral);
                                break;
                            default:
                                offlineEntry.setRequestType(OfflineRequest.OfflineRequestType.Unknown);
                                break;
                        }
                        offlineEntry.setServerUrl(properties.getServerUrl());
                        offlineEntry.setServerTimeout(properties.getServerTimeout());

                        try {
                            // The queue returns the stored entry, which registerTransaction links
                            // to the register entry.
                            this.offlineEntry = this.transactionRegister.enqueue(offlineEntry);
                            // offlineQueued is what lets updateTransactionState commit a queued
                            // request even though no online result came back.
                            checkList.offlineQueued = true;

                            Timber.i("Stored completion request offline [reference=%s]", userReference);
                        } catch (ChipDnaMobileException e) {
                            Timber.w(e, "Failed to store completion request offline [reference=%s, error=%s]", userReference, e.getChipDnaMobileErrorCode().getErrorString());

                            errors.add(e.getChipDnaMobileErrorCode());
                            checkList.offlineQueued = false;
                        }
                    }
                }
            }

            // Server-reported errors join the transaction errors before the state is derived, so
            // updateTransactionState can still clear them on commit.
            if (requestResponse.getErrors() != null && !requestResponse.getErrors().isEmpty()) {
                errors.addAll(requestResponse.getErrors());
            }
        }

        updateTransactionState(completionDetails);

        // Completion details are kept only while an auto-completion is pending and the transaction
        // is still uncommitted, for a transaction that is neither account verification nor
        // delayed; registerTransaction saves them with approved entries.
        if (checkList.autoCompletionPending) {
            if ((transactionState == TransactionStateEnum.UnCommitted || transactionState == TransactionStateEnum.UnCommittedVoid) && transactionType != TransactionTypeEnum.ACCOUNT_VERIFICATION && !checkList.delayOnlineProcessing) {
                this.completionDetails = completionDetails;
            }
        }

        Timber.i("Complete transaction complete [reference=%s, result=%s, state=%s, errors=%s]", userReference, requestResponse.getOnlineResult().toString(), transactionState.toString(), ChipDnaMobileUtils.getErrorsString(new ArrayList<>(errors)));
        return requestResponse;
    }

    /**
     * Sets transactionState from the completion type and response. Account verification always
     * stays UnCommitted. Conf, Offline and DeferredAuth commit only under auto-confirm with an
     * Approved result or a queued request. A voice referral commits only under auto-confirm with
     * the referral approved and either queued or Approved online. A void becomes Void when
     * Approved or queued, otherwise UnCommittedVoid. A commit clears the errors.
     */
    private void updateTransactionState(CompletionDetails completionDetails) {
        if (transactionType == TransactionTypeEnum.ACCOUNT_VERIFICATION) {
            transactionState = TransactionStateEnum.UnCommitted;
        } else if (completionDetails.getType() == TransactionRegisterEntry.CompletionDetailsType.DelayOnline) {
            // A delayed transaction counts as Declined when the build failed and encodedRequest is
            // still null; otherwise it becomes DelayedAuth and Approved.
            if (requestResponse.getOnlineResult() == OnlineResult.Declined || encodedRequest == null) {
                checkList.autoCompletionPending = false;
                transactionState = TransactionStateEnum.UnCommitted;
                transactionResult = TransactionResultEnum.Declined;
            } else {
                transactionState = TransactionStateEnum.DelayedAuth;
                transactionResult = TransactionResultEnum.Approved;
            }
        } else if (completionDetails.getType() == TransactionRegisterEntry.CompletionDetailsType.Void) {
            if (requestResponse.getOnlineResult() == OnlineResult.Approved) {
                transactionState = TransactionStateEnum.Void;
            } else if (requestResponse.getOnlineResult() == OnlineResult.Empty && checkList.offlineQueued) //Queued offline
            {
                transactionState = TransactionStateEnum.Void;
                errors.clear();
            } else {
                // Only under auto-confirm does a failed void count as an error; in manual mode the
                // void is left uncommitted without one.
                if (checkList.autoConfirm) {
                    errors.add(TransactionErrorCode.VoidRequestFailed);
                }
                transactionState = TransactionStateEnum.UnCommittedVoid;
            }
        } else if (completionDetails.getType() == TransactionRegisterEntry.CompletionDetailsType.VoiceReferral) {
            if ((!checkList.autoConfirm || ((!checkList.offlineQueued || !checkList.voiceReferralApproved) && !(checkList.voiceReferralApproved && requestResponse.getOnlineResult() == OnlineResult.Approved)))) {
                if (checkList.autoConfirm) {
                    checkList.autoCompletionPending = false;
                }

                transactionState = TransactionStateEnum.UnCommitted;
            } else {
                errors.clear();
                transactionState = TransactionStateEnum.Committed;

                // A referral approved online may return a new GUID, which replaces the one in
                // authResponse for later requests.
                if (requestResponse.getGuid() != null && requestResponse.getGuid().length() > 0) {
                    authResponse.setGuid(requestResponse.getGuid());
                }
            }
        } else if (completionDetails.getType() == TransactionRegisterEntry.CompletionDetailsType.Conf) {
            if (checkList.autoConfirm && (requestResponse.getOnlineResult() == OnlineResult.Approved || checkList.offlineQueued)) {
                errors.clear();
                transactionState = TransactionStateEnum.Committed;
            } else {
                if (checkList.autoConfirm) {
                    // Under auto-confirm a failed confirmation adds ConfirmRequestFailed; in
                    // manual mode the state just stays UnCommitted.
                    errors.add(TransactionErrorCode.ConfirmRequestFailed);
                }
                transactionState = TransactionStateEnum.UnCommitted;
            }
        } else if (completionDetails.getType() == TransactionRegisterEntry.CompletionDetailsType.Offline || completionDetails.getType() == TransactionRegisterEntry.CompletionDetailsType.DeferredAuth) {
            if (checkList.autoConfirm && (requestResponse.getOnlineResult() == OnlineResult.Approved || checkList.offlineQueued)) {
                errors.clear();
                transactionState = TransactionStateEnum.Committed;
            } else {
                // A failed offline or deferred completion stops further auto-completion under
                // auto-confirm, while in manual mode its errors are dropped and the transaction
                // waits uncommitted.
                if (checkList.autoConfirm) {
                    checkList.autoCompletionPending = false;
                } else {
                    errors.clear();
                }

                transactionState = TransactionStateEnum.UnCommitted;
            }
        }
    }

    /**
     * Only mag stripe reads without an online PIN can require a signature here: a SALE or REFUND
     * follows its property, and account verification follows the mag bit of the CVM rules. The
     * flags are only ever set, never cleared.
     */
    protected void updateSignatureFlag() {
        boolean signatureCheckRequired = false;

        if (interfaceType == InterfaceType.ContactMag && !checkList.magOnlinePinEntered) {
            if (transactionType == TransactionTypeEnum.SALE && properties.isSignatureCheckRequired()) {
                signatureCheckRequired = true;
            } else if (transactionType == TransactionTypeEnum.REFUND && properties.isRefundMagSignatureRequired()) {
                signatureCheckRequired = true;
            } else if (transactionType == TransactionTypeEnum.ACCOUNT_VERIFICATION) {
                signatureCheckRequired = hasCvmCapability();
            }
        }

        if (signatureCheckRequired) {
            checkList.signatureRequired = checkList.signatureRequested = true;
        }
    }

    /**
     * tagIndexes is keyed by lower-case IDs without the "0x" prefix. The first value of 9f34 is
     * masked to its low six bits, and any of the three listed codes requires a signature.
     */
    protected void updateFromIccTags(Hashtable<String, ArrayList<Integer>> tagIndexes) {
        if (tagIndexes.containsKey("9f34")) {
            int cvm = tagIndexes.get("9f34").get(0) & 0x3f;

            if (cvm == 0x1e || cvm == 0x05 || cvm == 0x03) {
                checkList.signatureRequired = true;
            }
        }

        // For refunds the required property wins over the disabled one; with neither set, the
        // value from the card data stands.
        if (transactionType == TransactionTypeEnum.REFUND) {
            if (interfaceType.isContactless()) {
                if (properties.isRefundContactlessSignatureRequired()) {
                    checkList.signatureRequired = true;
                } else if (properties.isRefundSignatureDisabled()) {
                    checkList.signatureRequired = false;
                }
            } else {
                if (properties.isRefundContactSignatureRequired()) {
                    checkList.signatureRequired = true;
                } else if (properties.isRefundSignatureDisabled()) {
                    checkList.signatureRequired = false;
                }
            }
        } else if (transactionType == TransactionTypeEnum.ACCOUNT_VERIFICATION) {
            // Account verification requires a signature when the interface's CVM bit is set, or
            // when signatures are enabled and the card data already asked for one.
            checkList.signatureRequired = hasCvmCapability() || (properties.isAccountVerificationSignatureEnabled() && checkList.signatureRequired);
        }
    }

    /**
     * Same bit layout as the amount confirmation rules (1, 2, 4, 8) but read from the account
     * verification CVM rules; keyed entry and Unknown have no bit and return false.
     */
    private boolean hasCvmCapability() {
        switch (interfaceType) {
            case ContactEMV:
                return (properties.getAccountVerificationCvmRules().flags & 1) == 1;

            case ContactMag:
                return (properties.getAccountVerificationCvmRules().flags & 2) == 2;

            case ContactlessEMV:
                return (properties.getAccountVerificationCvmRules().flags & 4) == 4;

            case ContactlessMag:
                return (properties.getAccountVerificationCvmRules().flags & 8) == 8;

            default:
                return false;
        }
    }

    /**
     * True for a refund with signatures disabled or an account verification with signatures not
     * enabled.
     */
    protected boolean isOfflineVerificationAllowed() {
        return (transactionType == TransactionTypeEnum.REFUND && properties.isRefundSignatureDisabled()) ||
                (transactionType == TransactionTypeEnum.ACCOUNT_VERIFICATION && !properties.isAccountVerificationSignatureEnabled());
    }

    /**
     * The auth response wins whenever it exists, even if its GUID is null; getSchemeReference uses
     * the same order.
     */
    protected String getGuid() {
        if (authResponse != null) {
            return authResponse.getGuid();
        } else if (requestResponse != null) {
            return requestResponse.getGuid();
        }

        return null;
    }

    protected String getSchemeReference() {
        if (authResponse != null) {
            return authResponse.getSchemeRef();
        } else if (requestResponse != null) {
            return requestResponse.getSchemeRef();
        }

        return null;
    }

    /**
     * Returns the first gw-customer-vault-id property of the auth response, or null when there is
     * no response or no such property.
     */
    protected String getCustomerVaultId() {
        String customerVaultId = null;

        if (authResponse == null) {
            return null;
        }

        if (authResponse.getExtendedProperties() != null && !authResponse.getExtendedProperties().isEmpty()) {
            for (ExtendedProperty property : authResponse.getExtendedProperties()) {
                if (property.getName().equals("gw-customer-vault-id")) {
                    customerVaultId = property.getValue();
                    break;
                }
            }
        }
        return customerVaultId;
    }

    /**
     * True only for MasterCard or Maestro read by chip or contactless when no 0x9F53 tag is
     * present; addMissingTags then adds one from the terminal configuration.
     */
    boolean isCategoryCodeRequired() {
        final CardSchemeID schemeID = ChipDnaUtils.getCardScheme(iccTags, null);

        if ((schemeID == CardSchemeID.MasterCard) || (schemeID == CardSchemeID.Maestro)) {
            if (interfaceType.isContactless() || (interfaceType == InterfaceType.ContactEMV)) {
                boolean categoryCodePresent = false;
                for (ICCTag iccTag : iccTags) {
                    if (iccTag.getID().equalsIgnoreCase("0x9f53")) {
                        categoryCodePresent = true;
                        break;
                    }
                }

                return !categoryCodePresent;
            }
        }

        return false;
    }

    /**
     * Delayed processing skips the server and stores an empty AuthResponse;
     * onlineAuthorisationPerformed stays false, so isOperatorPinRequired returns false afterwards.
     */
    void performOnlineAuthorisation() {
        if (!checkList.delayOnlineProcessing) {
            sendTransactionUpdate(TransactionUpdate.OnlineAuthorisation);
            // The update goes to listeners before the blocking request, so they see authorisation
            // start.
            authResponse = requestBuilder.sendAuthRequest(buildAuthRequest());
            checkList.onlineAuthorisationPerformed = true;
        } else {
            Timber.i("Delaying online processing");

            authResponse = new AuthResponse();
        }
    }

    // Collects the ICC tags and extended properties to be included in an online request.
    protected OnlineData buildOnlineData(OnlineDataType onlineDataType) {
        ArrayList<ICCTag> dataIccTags = new ArrayList<>();
        ArrayList<ExtendedProperty> extendedProperties = new ArrayList<>();

        //Tags added to the request so far, keyed by lower-case ID
        HashMap<String, ICCTag> emvTagsMap = new HashMap<>();

        // Routes each tag: tags absent from getDataMapping are kept unless getFlagMap lists them;
        // mapped tags are renamed and kept, moved into extended properties, or stored in
        // maskedTrack2 and dropped. A PIN block tag when online PIN is disabled falls through and
        // is kept as an ordinary tag.
        if (iccTags != null && !iccTags.isEmpty()) {
            for (ICCTag tag : iccTags) {
                if (!getDataMapping().containsKey(tag.getID().toLowerCase(Locale.US))) {
                    if (tag.getID().equalsIgnoreCase("0x9f5b") && authResponse != null && authResponse.hasIssuerScriptResults()) {
                        // setID changes the tag object in iccTags itself, so the new name stays
                        // for the rest of the transaction; buildTransactionDetails, for instance,
                        // skips tags renamed EncryptedCardDetails.
                        tag.setID("ISSUERSCRIPTRESULTS");
                    } else if (getFlagMap().containsKey(tag.getID().toLowerCase(Locale.US))) {
                        //Flag tags are not added to the request
                        continue;
                    }
                } else {
                    if (getDataMapping().get(tag.getID().toLowerCase(Locale.US)).equals(DataMapIdentifiers.ENCRYPTED_CARD_DETAILS)) {
                        tag.setID("EncryptedCardDetails");
                    } else if (getDataMapping().get(tag.getID().toLowerCase(Locale.US)).equals(DataMapIdentifiers.DUKPT_KSN)) {
                        // The product property is added only when the driver names one, but the
                        // KSN is always added.
                        if (getDukptProduct() != null)
                            extendedProperties.add(new ExtendedProperty(DataMapIdentifiers.DUKPT_PRODUCT, getDukptProduct()));

                        extendedProperties.add(new ExtendedProperty(DataMapIdentifiers.DUKPT_KSN, tag.getValue().toUpperCase(Locale.US)));

                        continue;
                    } else if (getDataMapping().get(tag.getID().toLowerCase(Locale.US)).equals(DataMapIdentifiers.ONLINE_PIN_BLOCK)) {
                        if (isOnlinePinEnabled()) {
                            // onlinePinPresent is set as the block is found;
                            // sendDeferredAuthorization and buildTransactionDetails read it later.
                            checkList.onlinePinPresent = true;

                            if (getOnlinePinType() != null)
                                extendedProperties.add(new ExtendedProperty(DataMapIdentifiers.ONLINE_PIN_TYPE, getOnlinePinType()));

                            if (getOnlinePinProduct() != null)
                                extendedProperties.add(new ExtendedProperty(DataMapIdentifiers.ONLINE_PIN_PRODUCT, getOnlinePinProduct()));

                            extendedProperties.add(new ExtendedProperty(DataMapIdentifiers.ONLINE_PIN_BLOCK, tag.getValue().toUpperCase(Locale.US)));

                            continue;
                        }
                    } else if (getDataMapping().get(tag.getID().toLowerCase(Locale.US)).equals(DataMapIdentifiers.ONLINE_PIN_DUKPT_KSN)) {
                        extendedProperties.add(new ExtendedProperty(DataMapIdentifiers.ONLINE_PIN_DUKPT_KSN, tag.getValue().toUpperCase(Locale.US)));

                        continue;
                    } else if (getDataMapping().get(tag.getID().toLowerCase(Locale.US)).equals(DataMapIdentifiers.ICC_MASKED_TRACK2)) {
                        // Both masked track 2 kinds go to maskedTrack2 rather than the request;
                        // buildAuthRequest sends it as a separate argument.
                        maskedTrack2 = tag.getValue().toUpperCase(Locale.US);

                        continue;
                    } else if (getDataMapping().get(tag.getID().toLowerCase(Locale.US)).equals(DataMapIdentifiers.MSD_MASKED_TRACK2)) {
                        maskedTrack2 = tag.getValue().toUpperCase(Locale.US);

                        continue;
                    }
                }

                // emvTagsMap is keyed by the lower-case ID with the "0x" prefix, which is what
                // addMissingTags checks.
                emvTagsMap.put(tag.getID().toLowerCase(Locale.getDefault()), tag);

                // The request gets upper-cased copies, so later changes to dataIccTags do not
                // reach iccTags.
                dataIccTags.add(toUpperCaseTag(tag));
            }

            // Mag stripe data gets neither the padding tags nor the terminal capabilities rewrite.
            if (this.interfaceType != InterfaceType.ContactMag) {
                dataIccTags = addMissingTags(emvTagsMap, dataIccTags);

                applyDynamicTerminalCapabilities(dataIccTags, this.properties);
            }
        }

        if (onlineDataType == OnlineDataType.Offline && checkList.forceAccepted) {
            extendedProperties.add(new ExtendedProperty("force-accept", "true"));
        }

        // For mag stripe and keyed entry the KSN and PIN block come from fields set by the driver
        // rather than from tags, and the PIN block is sent only when onlinePinPresent is set;
        // voice referral data leaves them out.
        if ((interfaceType == InterfaceType.ContactMag || interfaceType == InterfaceType.PanKeyEntry) && onlineDataType != OnlineDataType.VoiceReferral) {
            if (dukptKsn != null && dukptKsn.length() > 0) {
                extendedProperties.add(new ExtendedProperty(DataMapIdentifiers.DUKPT_PRODUCT, getDukptProduct()));
                extendedProperties.add(new ExtendedProperty(DataMapIdentifiers.DUKPT_KSN, dukptKsn.toUpperCase(Locale.US)));
            }

            if (onlinePinBlock != null && onlinePinBlock.length() > 0 && checkList.onlinePinPresent) {
                extendedProperties.add(new ExtendedProperty(DataMapIdentifiers.ONLINE_PIN_BLOCK, onlinePinBlock.toUpperCase(Locale.US)));
                extendedProperties.add(new ExtendedProperty(DataMapIdentifiers.ONLINE_PIN_DUKPT_KSN, onlinePinKsn.toUpperCase(Locale.US)));

                if (getOnlinePinType() != null)
                    extendedProperties.add(new ExtendedProperty(DataMapIdentifiers.ONLINE_PIN_TYPE, getOnlinePinType()));

                if (getOnlinePinProduct() != null)
                    extendedProperties.add(new ExtendedProperty(DataMapIdentifiers.ONLINE_PIN_PRODUCT, getOnlinePinProduct()));
            }
        }

        // A captured signature travels with the request as a PNG image property.
        if (signature != null) {
            extendedProperties.add(new ExtendedProperty("signature-image", signature.getImageData()));
            extendedProperties.add(new ExtendedProperty("signature-image-media-type", "image/png"));
        }

        if (customerVaultId != null) {
            extendedProperties.add(new ExtendedProperty("gw-customer-vault-id", customerVaultId));
        }

        if (customerVaultCommand != null) {
            extendedProperties.add(new ExtendedProperty("gw-customer-vault", customerVaultCommand));
        }

        return new OnlineData(dataIccTags, extendedProperties);
    }

    /**
     * Adds zero-filled 0x95 (10 hex digits) and 0x9F03 (12 hex digits) when absent, 0x9F53 from
     * the terminal configuration when isCategoryCodeRequired says so, and a zero 0x9F34 for
     * contactless reads. It appends to the list passed in and returns that same list; emvTags must
     * use lower-case "0x" keys.
     */
    private ArrayList<ICCTag> addMissingTags(final HashMap<String, ICCTag> emvTags, ArrayList<ICCTag> iccTags) {
        //Add any remaining mandatory tags that haven't already been added
        if (!emvTags.containsKey("0x95")) //TVR
        {
            iccTags.add(new ICCTag("0x95", "0000000000"));
        }

        if (!emvTags.containsKey("0x9f03")) //Amount, other
        {
            iccTags.add(new ICCTag("0x9F03", "000000000000"));
        }

        if (isCategoryCodeRequired()) {
            final String value = this.properties.getTerminalConfiguration().getTagValue("9f53");

            // With no configured value the tag is left out and only a warning is logged.
            if (value != null && value.length() > 0) {
                Timber.i("Adding missing TransactionCategoryCode (9F53) to ICCTags from terminal configuration");

                iccTags.add(new ICCTag("0x9F53", value.toUpperCase(Locale.US)));
            } else {
                Timber.w("TerminalCategoryCode (9F53) is not available in terminal configuration");
            }
        }

        if (interfaceType.isContactless()) {
            if (!emvTags.containsKey("0x9f34")) //CVM
            {
                iccTags.add(new ICCTag("0x9F34", "000000"));
            }
        }

        return iccTags;
    }

    /**
     * Picks the capabilities value from the terminal configuration for the card's application,
     * interface and type (anything but SALE uses the REFUND settings), falling back to
     * ChipDnaUtils. An existing 0x9F33 value X is replaced by the chosen Y and X is kept under
     * DynamicTerminalCapabilities unless that tag already exists; with no 0x9F33 present, Y is
     * added as one. A null value leaves the list unchanged.
     */
    private void applyDynamicTerminalCapabilities(ArrayList<ICCTag> dataIccTags, ChipDnaMobileProperties properties) {
        final String configTerminalCapabilities = this.properties.getTerminalConfiguration().getTagValueFor(
                ChipDnaUtils.getApplicationIdentifier(this.iccTags),
                "9f33",
                ChipDnaUtils.toConfigInterfaceType(this.interfaceType),
                this.transactionType == TransactionTypeEnum.SALE
                        ? TerminalConfigurationApplication.TransactionType.SALE
                        : TerminalConfigurationApplication.TransactionType.REFUND
        );

        String value = configTerminalCapabilities != null ? configTerminalCapabilities : ChipDnaUtils.getTerminalCapabilities(dataIccTags, properties);
        if (value != null) {
            boolean dynamicTerminalCapabilitiesFound = false;
            boolean terminalCapabilitiesFound = false;
            String originalTerminalCapabilities = null;

            for (int i = 0; i < dataIccTags.size(); i++) {
                if (dataIccTags.get(i).getID().equalsIgnoreCase("0x9F33")) {
                    originalTerminalCapabilities = dataIccTags.get(i).getValue();
                    // The list holds the copies made by toUpperCaseTag or added by addMissingTags,
                    // so this change does not reach iccTags.
                    dataIccTags.get(i).setValue(value.toUpperCase());

                    terminalCapabilitiesFound = true;
                } else if (dataIccTags.get(i).getID().equalsIgnoreCase("DynamicTerminalCapabilities")) {
                    dynamicTerminalCapabilitiesFound = true;
                }
            }

            if (!dynamicTerminalCapabilitiesFound && terminalCapabilitiesFound) {
                dataIccTags.add(new ICCTag("DynamicTerminalCapabilities", originalTerminalCapabilities.toUpperCase(Locale.US)));
            }

            if (!terminalCapabilitiesFound) {
                //Add 9F33 if it is not already present in card data
                dataIccTags.add(new ICCTag("0x9F33", value.toUpperCase(Locale.US)));
            }
        }
    }

    /**
     * Holds the two lists buildOnlineData assembles; buildAuthRequest reads them into the auth
     * request.
     */
    protected class OnlineData {
        public OnlineData(ArrayList<ICCTag> iccTagList, ArrayList<ExtendedProperty> extendedPropertyList) {
            this.iccTags = iccTagList;
            this.extendedProperties = extendedPropertyList;
        }

        private ArrayList<ICCTag> iccTags;

        public ArrayList<ICCTag> getIccTags() {
            return iccTags;
        }

        private ArrayList<ExtendedProperty> extendedProperties;

        public ArrayList<ExtendedProperty> getExtendedProperties() {
            return extendedProperties;
        }
    }

    /**
     * The local amountMinorUnits string shadows the long field, so the field is read through this.
     * The amount sent combines amount with the minor units through addToAmountString, and
     * capabilities are built from the current terminalProperties.
     */
    private AuthRequest buildAuthRequest() {
        final OnlineData onlineDataList = buildOnlineData(OnlineDataType.Auth);

        final String amountString = ChipDnaUtils.addToAmountString(amount, amountMinorUnits);
        final String amountMinorUnits = ChipDnaUtils.longToString(this.amountMinorUnits);
        final TerminalCapabilities terminalCapabilities = new TerminalCapabilitiesManager().createTerminalCapabilities(properties, terminalProperties);

        return new AuthRequest(transactionType, amountString, amountType, amountMinorUnits, userReference, null, transactionTypeCode, maskedTrack2,
                null, interfaceType, onlineDataList.getIccTags(), onlineDataList.getExtendedProperties(), merchantDefinedFields, checkList.contactlessPinBypass,
                extraData, checkList.autoConfirm, billingInformation, purchaseLevel2Data, terminalCapabilities, transactionLinks, credentialOnFile, sessionToken, sessionKey);
    }

    /**
     * Tells buildOnlineData which request the data is for; Offline adds force-accept and
     * VoiceReferral leaves out mag stripe keys and PIN data.
     */
    protected enum OnlineDataType {
        Unknown,
        Auth,
        Conf,
        Void,
        Offline,
        DeferredAuth,
        VoiceReferral,
        Delayed
    }

    /**
     * Set by drivers after a contactless read; linkOnlinePinTransaction acts on the OnlinePIN and
     * fall-forward values only.
     */
    protected enum ContactlessSCARequired {
        ContactlessSCARequiredUnknown,
        ContactlessSCARequiredNotPossible,
        ContactlessSCARequiredOnlinePIN,
        ContactlessSCARequiredFallforwardToContact,
        ContactlessSCARequiredReTapWithZeroCVMLimit,
        ContactlessSCARequiredDecline
    }

    /**
     * For the online PIN and fall-forward cases, links the next authorisation to the previous one
     * through authResponse's GUID, which must therefore be set. transactionLinks is replaced with
     * a one-element list that buildAuthRequest sends; other values leave it untouched.
     */
    protected void linkOnlinePinTransaction() {
        TransactionLink txnLink = new TransactionLink();

        if (this.contactlessScaRequired == PinPad.ContactlessSCARequired.ContactlessSCARequiredOnlinePIN ||
                this.contactlessScaRequired == PinPad.ContactlessSCARequired.ContactlessSCARequiredFallforwardToContact) {
            txnLink.setGuid(authResponse.getGuid());

            if (this.contactlessScaRequired == PinPad.ContactlessSCARequired.ContactlessSCARequiredOnlinePIN) {
                txnLink.setTransactionLinkType(TransactionLinkType.OnlinePinRequiredInitiator);
            } else {
                txnLink.setTransactionLinkType(TransactionLinkType.FallForwardToContactInitiator);
            }

            transactionLinks = new ArrayList<TransactionLink>();
            transactionLinks.add(txnLink);
        }
    }

    /**
     * Assembles the details saved to the register and shown on receipts from the amount,
     * responses, card data and checklist. For chip and contactless reads it walks iccTags to find
     * the application name and CVM result and to copy tags, with tagProcessor deciding which tags
     * to copy.
     */
    protected TransactionDetails buildTransactionDetails(UniqueTagProcessor tagProcessor) {
        TransactionDetails transactionDetails = new TransactionDetails(amount,
                amountMinorUnits,
                this.properties.getCurrency(),
                getAuthValueOrFallback(),
                getGuid(),
                getPan(),
                getApprovalCode(),
                getCardSchemeName(),
                ChipDnaUtils.getResponseDateTime(authResponse, transactionDate),
                transactionResult,
                transactionState,
                null,
                transactionType,
                getApprovedAmount()
        );
        // Response code, voice referral flag and acquirer response come only from an auth
        // response; without one the acquirer response is derived at the end.
        if (authResponse != null) {
            transactionDetails.setResponseCode(authResponse.getResponseCode());

            transactionDetails.setVoiceReferral(authResponse.getOnlineResult() == OnlineResult.VoiceReferralRequired);

            if (authResponse.getAcquirerResponse() != null) {
                transactionDetails.setAcquirerResponse(authResponse.getAcquirerResponse());
            }
        }
        transactionDetails.setSchemeReference(getSchemeReference());
        transactionDetails.setCustomerVaultId(getCustomerVaultId());
        transactionDetails.setDelayOnline(checkList.delayOnlineProcessing);
        transactionDetails.setDeviceEnvironment(ChipDnaMobileLocalProperties.INSTANCE.getEnvironment());
        transactionDetails.setInterfaceType(interfaceType);
        transactionDetails.setAmountType(amountType);
        transactionDetails.setSignatureVerificationDone(checkList.signatureVerificationDone);

        // buildCardHash builds a new object on each call, so the hash stored is the second of two
        // equal builds.
        if (buildCardHash() != null) {
            transactionDetails.setCardHashes(Collections.singletonList(buildCardHash()));
        }
        if (getCardToken() != null) {
            transactionDetails.setCardToken(getCardToken());
        }
        if (credentialOnFile != null) {
            transactionDetails.setCredentialOnFile(credentialOnFile);
        }

        if (signatureVerified) {
            transactionDetails.markSignatureVerified();
        }

        if (purchaseLevel2Data != null) {
            transactionDetails.setPurchaseLevel2Data(purchaseLevel2Data);
        }

        if (interfaceType == InterfaceType.ContactEMV || interfaceType == InterfaceType.ContactlessEMV) {
            if (interfaceType == InterfaceType.ContactlessEMV) {
                transactionDetails.setProcessType(ProcessTypeEnum.CONTACTLESS);
                // A contactless online PIN counts as an applied CVM only when the online result is
                // Approved or PartialApproval.
                if (checkList.onlinePinPresent && authResponse != null)
                    if (authResponse.getOnlineResult() == OnlineResult.Approved || authResponse.getOnlineResult() == OnlineResult.PartialApproval)
                        transactionDetails.setCvmApplied(); // Online PIN for Contactless transactions
            } else {
                transactionDetails.setProcessType(ProcessTypeEnum.ICC);
            }

            String applicationLabel = null;
            String applicationName = null;
            String applicationLabelEncoding = null;

            for (ICCTag tag : iccTags) {
                if (tag.getID().equalsIgnoreCase("0x50")) //Application label
                {
                    applicationLabel = tag.getValue();
                } else if (tag.getID().equalsIgnoreCase("0x9f12")) //Application name
                {
                    applicationName = tag.getValue();
                } else if (tag.getID().equalsIgnoreCase("0x9f11")) //Application label encoding
                {
                    applicationLabelEncoding = tag.getValue();
                } else if (tag.getID().equalsIgnoreCase("0x5f20") || tag.getID().equalsIgnoreCase("EncryptedCardDetails")) {
                    continue;
                } else if (tag.getID().equalsIgnoreCase("0x5f34")) //PSN
                {
                    transactionDetails.setPanSequenceNumber(tag.getValue());
                } else if (tag.getID().equalsIgnoreCase("0x9f34")) //CVM Results
                {
                    // Needs exactly 3 decoded bytes: the code is the low six bits of byte 0 and
                    // the result is byte 2. For example "410302" gives code 0x01 and result 0x02,
                    // which marks a CVM as applied; any other length is ignored.
                    byte[] bytes = HexCodec.decodeHex(tag.getValue());
                    if (bytes.length == 3) {
                        byte cvm = (byte) (bytes[0] & 0x3F);
                        byte cvmResults = bytes[2];

                        // If the CVM code was performed (offline or online)
                        if (((cvm == 0x01 || cvm == 0x04) && cvmResults == 0x02) || ((cvm == 0x03 || cvm == 0x05) && cvmResults != 0x01)) {
                            transactionDetails.setCvmApplied();
                        }

                        // Code 0x02 counts only when the online result is Approved or
                        // PartialApproval.
                        if (cvm == 0x02 && authResponse != null) {
                            // Online approval
                            if (authResponse.getOnlineResult() == OnlineResult.Approved || authResponse.getOnlineResult() == OnlineResult.PartialApproval) {
                                transactionDetails.setCvmApplied();
                            }
                        }
                    }
                }

                // A null processor copies every tag; otherwise the processor may consume a tag and
                // return false to keep it out of the list.
                if (tagProcessor == null || tagProcessor.processUniqueTags(transactionDetails, tag)) {
                    transactionDetails.addIccTag(tag);
                }
            }
            String label = null;

            // The name tag is used only with encoding "01" and a non-empty value; otherwise the
            // label tag is used. The bytes become a String in the platform default charset.
            if (applicationLabelEncoding != null && applicationLabelEncoding.equalsIgnoreCase("01") && applicationName != null && applicationName.length() > 0) {
                byte[] applicationNameBytes = HexCodec.decodeHex(applicationName);

                label = new String(applicationNameBytes);
            } else if (applicationLabel != null && applicationLabel.length() > 0) {
                byte[] applicationLabelBytes = HexCodec.decodeHex(applicationLabel);

                label = new String(applicationLabelBytes);
            }

            if (label != null) {
                transactionDetails.setApplicationName(label);
            }

            if (interfaceType == InterfaceType.ContactlessEMV) {
                // Contactless reads also report the offline spending amount read from the tags.
                transactionDetails.setOfflineSpendingAmount(ChipDnaUtils.getOfflineSpendingAmount(iccTags));
            }

            transactionDetails.setOfflineDeclined(checkList.offlineDeclined);

        } else if (interfaceType == InterfaceType.ContactMag || interfaceType == InterfaceType.PanKeyEntry) {
            if (interfaceType == InterfaceType.ContactMag) {
                transactionDetails.setProcessType(ProcessTypeEnum.MAG);
                // A mag stripe online PIN counts as an applied CVM only when the online result is
                // Approved or PartialApproval.
                if (checkList.magOnlinePinEntered && authResponse != null)
                    if (authResponse.getOnlineResult() == OnlineResult.Approved || authResponse.getOnlineResult() == OnlineResult.PartialApproval)
                        transactionDetails.setCvmApplied();
                transactionDetails.setContactlessPinBypass(checkList.contactlessPinBypass);
            } else if (interfaceType == InterfaceType.PanKeyEntry) {
                transactionDetails.setProcessType(ProcessTypeEnum.KEYED);
            }
        }

        // Fills in an acquirer response derived from the details and properties when the server
        // gave none.
        if (transactionDetails.getAcquirerResponse() == null) {
            transactionDetails.setAcquirerResponse(ChipDnaUtils.getTransactionType(transactionDetails, properties));
        }

        // The card type is derived from the full tag list, including tags the processor kept out.
        transactionDetails.setCardType(transactionDetails.deriveCardType(iccTags));
        transactionDetails.setCardEaseTerminalId(properties.getCardEaseTerminalId());

        return transactionDetails;
    }

    /**
     * Differs from the private overload: this one only dispatches the update and changes no state.
     */
    protected void updateTransactionState(TransactionUpdate transactionUpdate) {
        sendTransactionUpdate(transactionUpdate);
    }

    /**
     * Same as formatLoggableTags with tagRegister as the register.
     */
    protected String formatMatchingTags(Set<String> tagRegister, ArrayList<ICCTag> iccTags) {
        return formatLoggableTags(tagRegister, iccTags);
    }

    /**
     * Signature capture waits on the same flag as waitForSignature, so submitSignature ends it.
     */
    protected void waitForSignatureCapture() {
        waitForSignature();
    }

    /**
     * Delegates to linkOnlinePinTransaction, so it depends on contactlessScaRequired and
     * authResponse as set at the time.
     */
    protected void updateScaStatus() {
        linkOnlinePinTransaction();
    }

    /**
     * The receipt reference is the user reference, which is empty after startSimpleTransaction.
     */
    protected String getReceiptReference() {
        return userReference;
    }

    /**
     * Returns getCardSchemeId unchanged.
     */
    protected CardSchemeIdEnum getDecimalMultiplierPlaceholder() {
        return getCardSchemeId();
    }

    // Device hooks with defaults for drivers that lack the feature.

    protected void updateTerminalProperties() {
    }

    /**
     * Default hook does nothing; drivers with model-specific features override it.
     */
    protected void applyModelCapabilities() {
    }

    void cancelOperation() {
        // Cancelling an operation closes the driver connection; onConnectionClosed is the base
        // method that releases waiters.
        closeConnection();
    }

    void abortConnection() {
        // Delegates to the driver's releaseDevice.
        releaseDevice();
    }

    void connectToDevice(String address, int port) throws PaymentDeviceException {
        // Drivers without address-based connection keep this default and fail with NotSupported.
        throw new PaymentDeviceException(PaymentDeviceErrorCode.NotSupported);
    }

    void resumeConnection() throws PaymentDeviceException {
        // Drivers without resume support fail with NotSupported.
        throw new PaymentDeviceException(PaymentDeviceErrorCode.NotSupported);
    }

    protected boolean isTmsSupported() {
        // Capability defaults: no TMS or battery support and no type, encryption or key management
        // codes unless a driver overrides them.
        return false;
    }

    protected boolean isBatteryStatusSupported() {
        return false;
    }

    protected String getDeviceTypeCode() {
        return null;
    }

    protected String getEncryptionTypeCode() {
        return null;
    }

    protected String getKeyManagement() {
        return null;
    }

    /**
     * Default does nothing; drivers that verify during a transaction override it.
     */
    void processVerification(boolean isCardPresent, String promptSuffix) throws TransactionException {
    }

    /**
     * Must end in completePinPadInfo, or readPinPadInfo waits until the connection closes.
     */
    protected abstract void requestPinPadInfo() throws PaymentDeviceException;

    abstract void selectApplication(String applicationName, int applicationIndex) throws PaymentDeviceException;

    /**
     * Passes the user's answer to a device prompt back to the driver.
     */
    abstract void respondToPrompt(boolean accepted, String value) throws TransactionException;

    protected abstract void closeConnection();

    /**
     * startTransaction reads supportsAccountVerification and supportsDelayOnlineProcessing from
     * the result.
     */
    protected abstract DeviceCapabilities getDeviceCapabilities();

    protected abstract void releaseDevice();

    abstract void cancelTransaction();

    abstract void terminateTransaction();

    abstract boolean isConnected();

    /**
     * Must end in finishConfiguration, or configure waits until onConnectionClosed releases it.
     */
    protected abstract void startConfiguration() throws ConfigurationException;

    /**
     * Called as the last step of startTransaction, once every transaction field is set.
     */
    protected abstract void applyTransactionConfiguration();

    abstract void startPayment() throws PaymentDeviceException;

    abstract void startRead() throws PaymentDeviceException;

    /**
     * Consulted by isOperatorPinRequired for contact EMV reads; isContactlessReady plays the same
     * role for contactless.
     */
    protected abstract boolean isContactEmvReady();

    protected abstract boolean isContactlessReady();

    abstract void resetDevice() throws PaymentDeviceException;

    /**
     * Keys are looked up with the tag ID lower-cased in Locale.US, "0x" prefix included, and
     * values are compared with the DataMapIdentifiers constants.
     */
    protected abstract HashMap<String, String> getDataMapping();

    /**
     * Tags whose lower-case ID is a key here are left out of online requests unless getDataMapping
     * also maps them.
     */
    protected abstract HashMap<String, Boolean> getFlagMap();

    /**
     * May return null; buildOnlineData then omits the product property for chip tags.
     */
    protected abstract String getDukptProduct();

    protected abstract String getOnlinePinProduct();

    protected abstract String getOnlinePinType();

    /**
     * When false, PIN block tags stay in the request as ordinary tags.
     */
    protected abstract boolean isOnlinePinEnabled();

    /**
     * Return true to keep the tag in the details' tag list, false to keep it out.
     */
    interface UniqueTagProcessor {
        boolean processUniqueTags(TransactionDetails details, ICCTag tag);
    }

    /**
     * The awaiting flags are set by the transaction thread before it waits and cleared by the
     * answer methods on the caller's thread; volatile makes each change visible to the loop that
     * re-checks it.
     */
    protected volatile boolean pendingAbort;

    protected volatile boolean awaitingSignature;

    protected volatile boolean awaitingContinueDeferred;

    protected volatile boolean awaitingSignatureVerification;

    protected volatile boolean awaitingForceAcceptance;

    protected volatile boolean awaitingIdVerification;

    protected volatile boolean awaitingVoiceReferral;

    protected volatile boolean awaitingPartialApprovalConfirm;

    protected ChipDnaMobileProperties properties;

    protected Set<AbstractChipDnaMobileErrorCode> errors;

    /**
     * Counts wrong operator PINs across the answer methods; each prompt that can take a PIN resets
     * it to zero.
     */
    protected volatile int operatorPinAttempts;

    protected TransactionTypeEnum transactionType;

    protected TransactionStateEnum transactionState;

    protected TransactionResultEnum transactionResult;

    /**
     * A digit string: completeTransaction parses it with Long.parseLong for partial approvals, and
     * addToAmountString combines it with amountMinorUnits before sending.
     */
    protected String amount;

    protected long amountMinorUnits;

    protected ChipDnaMobileAmountTypeEnum amountType;

    protected String userReference;

    protected Date transactionDate;

    protected InterfaceType interfaceType = InterfaceType.Unknown;

    /**
     * Replaced with a new instance by resetTransactionState, so nothing should keep a reference
     * across transactions.
     */
    protected TransactionCheckList checkList = new TransactionCheckList();

    protected String maskedTrack2;

    protected String cardNumber;

    protected String maskedPan;

    protected String emvTrack1;

    protected String emvTrack2;

    protected String emvTrack3;

    protected ArrayList<ICCTag> previousIccTags;

    protected InterfaceType previousInterfaceType;

    protected String fallbackCardSchemeName;

    protected String fallbackCardType;

    protected String transactionTypeCode;

    protected String processingId;

    protected String dukptKsn;

    protected String onlinePinBlock;

    protected String onlinePinKsn;

    protected ArrayList<ICCTag> iccTags;

    protected ContactlessSCARequired contactlessScaRequired;

    protected String customerVaultId;

    protected String customerVaultCommand;

    protected HashMap<String, String> merchantDefinedFields;

    /**
     * Written by submitSignature and attached to online data and signature prompts.
     */
    Signature signature;

    protected ProcessType processType = ProcessType.Unknown;

    /**
     * Written by verifySignature and read by buildTransactionDetails, possibly on another thread.
     */
    protected volatile boolean signatureVerified;

    protected String encodedRequest;

    protected CredentialOnFile credentialOnFile;

    protected String onDeviceTippingPrompt;

    protected String dynamicTippingHeader;

    protected boolean pinPadInfoOnly;

    protected int[] dynamicTippingAmounts;

    protected int[] dynamicTippingPercentages;

    protected BillingInformation billingInformation;

    protected PurchaseLevel2Data purchaseLevel2Data;

    protected String extraData;

    protected String sessionToken;

    protected String sessionKey;

    protected boolean panKeyEntry;

    protected long gratuity;

    protected String clearTrack2;

    protected String deviceAddress;

    protected String deviceIdentifier;

    protected Context context;

    protected AlarmManager alarmManager;

    protected PendingIntent idleCloseIntent;

    protected PendingIntent idleMessageIntent;

    protected int retryCount;

    protected ArrayList<TransactionLink> transactionLinks;

    /**
     * Filled in by drivers; its model must be set before tipping parameters are accepted.
     */
    protected PinPadTerminalProperties terminalProperties = new PinPadTerminalProperties();

    protected AuthResponse authResponse;

    protected RequestResponse requestResponse;

    protected OfflineQueueEntry offlineEntry;

    /**
     * The offline queue store from the constructor; used both to enqueue completions and to save
     * register entries.
     */
    protected OfflineQueueStore transactionRegister;

    protected CompletionDetails completionDetails;

    /**
     * Shared by the answer methods and the wait loops to hand operator answers back to the
     * transaction thread.
     */
    protected final Object responseLock = new Object();

    protected DeviceCapabilities deviceCapabilities;

    protected PendingTransactionData pendingData = new PendingTransactionData();

    protected boolean paymentFlag;

    protected final ConnectionType connectionType;

    protected RequestBuilder requestBuilder;

    protected DeviceStatus deviceStatus;

    /**
     * Only the base class changes it; drivers read it through getProcessState.
     */
    private ProcessState processState = ProcessState.Idle;

    private final Object configurationLock = new Object();

    private final Object connectionLock = new Object();

    private final Object pinPadInfoLock = new Object();

    private final Object printLock = new Object();

    /**
     * Written by completePinPadInfo or onConnectionClosed and returned by readPinPadInfo.
     */
    PinPadInfoResult pinPadInfoResult = null;

    /**
     * Written by background threads and read by configure after it wakes, hence volatile.
     */
    private volatile Parameters configurationResult = null;

    protected PendingTransactionState pendingTransactionState = new PendingTransactionState();

    /**
     * A new instance per transaction; most flags start false, with cardReadPending, verifiedFlag,
     * readyFlag, abortable and terminable starting true.
     */
    protected class TransactionCheckList {
        boolean deferredAuthPending;
        volatile boolean deferredAuthorizationApproved;
        boolean onlinePinPresent;
        boolean voidRequested;
        boolean refundRequested;
        boolean onlineRequested;
        boolean autoConfirm;
        boolean cvmSkipped;
        boolean signatureRequested;
        boolean delayOnlineProcessing;
        boolean magSignatureDone;
        boolean voiceReferralRequired;
        boolean amountPromptDone;
        boolean contactlessPinBypass;
        boolean reviewPending;
        boolean amountEntered;
        boolean amountConfirmed;
        volatile boolean cancelled;
        volatile boolean operatorPinBypassed;
        volatile boolean voiceReferralApproved;
        volatile boolean idVerified;
        boolean tmsRequired;
        volatile boolean forceAccepted;
        boolean pendingFlag;
        volatile boolean partialApprovalConfirmed;
        boolean signatureRequired;
        boolean signatureVerificationDone;
        boolean magOnlinePinEntered;
        boolean autoCompletionPending;
        boolean declinedFlag;
        boolean offlineQueued;
        boolean offlineDeclined;
        boolean abortFlag;
        boolean commitApproved;
        boolean voidPending;
        boolean onlineAuthorisationPerformed;
        boolean cardReadPending = true;
        volatile boolean verifiedFlag = true;
        boolean readyFlag = true;

        // Used by Bluepad50. abortable and terminable start true.
        boolean abortable = true;
        boolean terminable = true;
        boolean terminated;
        volatile boolean cancelRequested;
        boolean approved;
        boolean offline;
        boolean offlineReferenceRequired;
        boolean onlineAuthorised;
        boolean onlinePinEntered;
        boolean cardInSlot;
        boolean fallback;
        boolean gratuityStarted;
        boolean idVerificationRequired;
        boolean partialApprovalAutoAccepted;
    }

    /**
     * Filled in by drivers; startTransaction reads supportsAccountVerification and
     * supportsDelayOnlineProcessing through getDeviceCapabilities.
     */
    protected class DeviceCapabilities {
        boolean supportsEmv;

        boolean supportsMsr;
        boolean supportsContactless;
        boolean supportsScreen;
        boolean supportsPrinter;
        boolean supportsPinEntry;
        boolean supportsTipping;
        boolean supportsLargeScreen;
        boolean supportsUsb;
        boolean supportsBluetooth;
        boolean supportsAccountVerification;
        boolean supportsDelayOnlineProcessing;
        boolean supportsCardReader;

        boolean supportsBarcode;
        boolean supportsClock;

        boolean supportsOfflinePin;

        // Used by Bluepad50.
        boolean magneticStripe;
        boolean chipCard;
        boolean contactless;
        boolean pinEntry;
        boolean onlinePin;
        boolean amountConfirmation;
        boolean signatureVerification;
        boolean digitalSignature;
        boolean gratuity;
        boolean onDeviceTipping;
        boolean partialApproval;
        boolean screen;
        boolean printer;
    }

    /**
     * resetTransactionState returns it to Unknown at the start and end of each transaction.
     */
    protected enum ProcessType {
        Unknown,
        Online,
        OfflineApproval,
        OfflineDecline
    }
}
