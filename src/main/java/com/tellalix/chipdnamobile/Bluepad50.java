/*
 * Drives a card reader over a port with two threads: a reader cuts incoming bytes into frames and
 * passes each through a one-slot MessageQueue, and a writer handles those messages, sends queued
 * commands one at a time and runs queued actions. setState is the state machine; each state queues
 * commands, prompts or actions on pendingOperations, and replies, unsolicited messages and actions
 * move it on. A connection runs a configuration check from the clock to the key status, ending in
 * Idle. Transactions start from Idle and end in Complete or Terminate, which return to Idle.
 * startReaderAndWriter must run before anything is enqueued.
 */
package com.tellalix.chipdnamobile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.util.Pair;

import com.tellalix.ICCTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import timber.log.Timber;

/**
 * setState, processResponse and handleAction are called from the writer thread's loop and the
 * handlers it calls. Connection callbacks, alarm receivers and public methods such as
 * terminateTransaction instead add work through enqueueOperation and let the writer pick it up.
 */
class Bluepad50 extends PinPad {

    /**
     * Fires when the idle-close alarm set in updateIdleTimers goes off. It closes only if the
     * alarm is still marked scheduled and the device is still Idle, so a transaction begun during
     * the five-minute wait keeps the connection. The close itself is queued as a CloseConnection
     * action for the writer thread rather than run here.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.i("close connection awake");
            if (isIdleCloseScheduled() && state == Bluepad50State.Idle) {
                Timber.i("ADDING CLOSE ACTION");
                enqueueOperation(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.CloseConnection));
                try {
                    // The receiver unregisters itself after use. Android throws
                    // IllegalArgumentException when the receiver is no longer registered, for
                    // instance after resetWaitFlags already removed it, so that case is ignored.
                    context.unregisterReceiver(closeReceiver);
                } catch (IllegalArgumentException ignored){};
            }
        }
    };

    /**
     * Fires when the idle-message alarm goes off, 30000 ms after a transaction ended, and queues
     * the configured idle message as display text if the device is still Idle. Unlike
     * closeReceiver it stays registered until updateIdleTimers or resetWaitFlags removes it.
     */
    private BroadcastReceiver idleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.i("setIdleMessage awake");
            if (isIdleMessageScheduled() && state == Bluepad50State.Idle) {
                Timber.i("SENDING IDLE MESSAGE");
                String[] lines = Bluepad50Utils.toDisplayLines(properties.getIdleMessage());
                // The code table argument is the first line of the "Code_table" prompt entry, the
                // same value updateIdleTimers uses when it shows the idle message at once.
                enqueueOperation(Bluepad50Commands.displayText(lines, promptTable.getLines("Code_table")[0]));
            }
        }
    };

    /**
     * One decoded frame: the payload with the two frame bytes at each end removed, and whether the
     * device sent it as a reply to a command or on its own.
     */
    private class BluepadMessage {

        private MessageType type;
        private ArrayList<Integer> payload;

        BluepadMessage(ArrayList<Integer> payload, MessageType type) {
            this.payload = payload;
            this.type = type;
        }
    }

    /**
     * Empty is only the reader's starting value; messages handed to the queue are Response or
     * Unsolicited, chosen by bit 0x80 of the format byte.
     */
    enum MessageType {
        Empty,
        Response,
        Unsolicited
    }

    /**
     * A one-slot handoff between the reader and writer threads. ready is true while the slot is
     * empty: setMessage fills it and blocks the reader until the writer has taken the previous
     * message, and waitForMessage empties it. All three methods share this object's monitor, so
     * notifyAll in any of them wakes both sides to recheck their conditions.
     */
    private class MessageQueue {

        private boolean ready;
        private BluepadMessage message;

        private MessageQueue() {
            ready = true;
        }

        /**
         * Blocks the writer until a message arrives, the port disconnects or an operation is
         * queued. It returns the message when the slot was filled and null otherwise, so a caller
         * can tell a message to read from work to send or a lost link. An interruptWait with
         * nothing queued and the port still connected just puts it back to sleep, because the loop
         * rechecks its condition.
         */
        synchronized BluepadMessage waitForMessage() {
            while (ready && isConnected() && pendingOperations.isEmpty()){
                try {
                    wait();
                } catch (InterruptedException ignored) {};
            }
            // Emptying the slot and notifying releases a reader blocked in setMessage, which can
            // then deliver the next frame.
            if (!ready) {
                ready = true;
                notifyAll();
                return message;
            }
            return null;
        }

        /**
         * Called by the reader thread. Waiting while the slot is full keeps messages in arrival
         * order and stops the reader from overwriting a frame the writer has not yet handled.
         */
        synchronized void setMessage(BluepadMessage message) {
            while(!ready) {
                try {
                    wait();
                } catch (InterruptedException ignored) {};
            }
            ready = false;
            this.message = message;
            Timber.d("Message:setMessage");
            notifyAll();
        }

        /**
         * Wakes the writer so waitForMessage rechecks its loop; enqueueOperation and
         * resetWaitFlags use this after adding work or closing the link.
         */
        synchronized void interruptWait() {
            Timber.d("Message:interruptWait");
            notifyAll();
        }
    }

    /**
     * Reader thread: reads from the port until disconnection, appends bytes to a buffer and cuts
     * complete frames off its front. A frame starts with a byte equal to 1, and getFrameLength
     * gives the length of the whole frame including its framing bytes. A result of -1 stops the
     * pass until more bytes arrive, and bytes before a start byte are discarded.
     */
    private class ReaderTask implements Runnable {
        @Override
        public void run() {
            try {
                ArrayList<Integer> byteBuffer = new ArrayList<>();
                MessageType messageType = MessageType.Empty;
                while (isConnected()) {
                    ArrayList<Integer> bytes;
                    try {
                        // A read error or a null read is skipped and the loop tries again; the
                        // loop ends only when isConnected turns false.
                        bytes = port.read();
                    } catch (PortCommsIOException e) {
                        continue;
                    }
                    if (bytes == null) {
                        continue;
                    }
                    // ArrayList.addAll returns false when bytes is empty, so an empty read skips
                    // the framing pass.
                    if (!byteBuffer.addAll(bytes)) {
                        continue;
                    }
                    while (!byteBuffer.isEmpty()) {
                        int payloadLength;
                        if (byteBuffer.get(0) == 1) {
                            payloadLength = Bluepad50Utils.getFrameLength(byteBuffer);
                            // An incomplete frame stays at the front of the buffer and the next
                            // read extends it.
                            if (payloadLength == -1){
                                break;
                            }
                        } else {
                            // Resynchronises after stray bytes: everything up to the next byte
                            // equal to 1 is dropped, and the continue re-examines the buffer,
                            // which may now be empty.
                            while (!byteBuffer.isEmpty() && byteBuffer.get(0) != 1) {
                                byteBuffer.remove(0);
                            }
                            continue;
                        }
                        int messageFormat = byteBuffer.get(1);

                        ArrayList<Integer> payload = new ArrayList<>(byteBuffer.subList(2, payloadLength - 2)); //Strip the two leading and two trailing frame bytes
                        // Bit 0x80 of the second frame byte marks a message the device sent on its
                        // own; for example a format byte of 0x81 gives Unsolicited and 0x01 gives
                        // Response.
                        messageType = ((messageFormat & 0x80) == 0x80) ? MessageType.Unsolicited : MessageType.Response;
                        // The whole frame, framing bytes included, is removed before the handoff
                        // so a second frame already in the buffer is parsed on the next pass.
                        // Example: a 10-byte frame followed by 3 more bytes delivers the 6 payload
                        // bytes at indexes 2 to 7 and leaves the 3 bytes in the buffer.
                        byteBuffer.subList(0, payloadLength).clear();
                        // May block here until the writer has taken the previous message.
                        messageQueue.setMessage(new BluepadMessage(payload, messageType));
                    }
                }
                Timber.i("EXITING READER");
            } catch (Exception e) {
                // Logged and rethrown, which ends this thread.
                Timber.wtf(e);
                throw e;
            }
        }
    }

    /**
     * Writer thread: between operations it drains and handles any waiting messages, then takes the
     * first pending operation. Actions run directly through handleAction; commands are written to
     * the port and the thread blocks in waitForResponse until the reply has been processed, which
     * keeps one command outstanding at a time. The loop ends on a write failure, when
     * waitForResponse reports disconnection, or when waitForMessage returns null with nothing
     * queued.
     */
    private class WriterTask implements Runnable {
        @Override
        public void run() {
            try {
                while(true) {
                    // True when a message was taken; unsolicited ones are handled, and a response
                    // arriving with no command outstanding is dropped.
                    boolean received = waitForUnsolicitedMessage();
                    // waitForMessage returns null only when the port is disconnected or an
                    // operation is queued, so a null with an empty list ends the thread.
                    if (!received && pendingOperations.isEmpty()) {
                        break;
                    }
                    while (received) {
                        //Keep handling messages until none is waiting
                        received = waitForUnsolicitedMessage();
                    }
                    // The list may have been cleared between the wait and here, for instance by
                    // the Close or Terminate state.
                    if (pendingOperations.isEmpty()) {
                        continue;
                    }
                    // Operations are taken in the order they were added; setState appends to the
                    // end, so work queued by a new state runs after everything already waiting.
                    Object commandOrAction = pendingOperations.remove(0);
                    // Anything that is neither a command nor an action is discarded.
                    if (!(commandOrAction instanceof Bluepad50Operation.Bluepad50Command)) {
                        if (commandOrAction instanceof Bluepad50Operation.Bluepad50Action) {
                            handleAction((Bluepad50Operation.Bluepad50Action)commandOrAction);
                        }
                        continue;
                    }
                    try {
                        sendCommand((Bluepad50Operation.Bluepad50Command) commandOrAction);
                    } catch (PortCommsIOException e) {
                        break;
                    }
                    // Returns false only when the port disconnected before a reply was processed.
                    if (!waitForResponse(((Bluepad50Operation.Bluepad50Command) commandOrAction).getType())) {
                        break;
                    }
                }
                // Decides what to do with a transaction cut off by the loop ending. In idle and
                // configuration states the thread just exits. In any other state a missing
                // connection is recorded as an error, an online approval or partial approval is
                // reversed through an OnlineVoid action, and otherwise the transaction is
                // terminated and reported.
                switch (state) {
                    case Idle:
                    case Close:
                    case Restart:
                    case ConfigUpdateCheckComplete:
                    case SystemClockCheck:
                    case SystemClockUpdate:
                    case SystemClockUpdateComplete:
                    case GetFileVersions:
                    case VerifyFileVersions:
                    case ConfigUpdateCheck:
                    case ConfigUpdateVerification:
                    case ConfigurationFileUpdate:
                    case ConfigurationFileUpdateComplete:
                    case SoftwareFileUpdate:
                    case LanguageSelection:
                    case KeyStatusCheck:
                    case KeyStatusCheckComplete:
                        break;
                    default:
                        if (!isConnected()) {
                            errors.add(TransactionErrorCode.PinpadConnectionClosed);
                        }
                        // The void is run through handleAction directly because the loop has ended
                        // and nothing more will be taken from the queue.
                        if (authResponse != null && (authResponse.getOnlineResult() == OnlineResult.Approved || authResponse.getOnlineResult() == OnlineResult.PartialApproval)) {
                            checkList.approved = false;
                            handleAction(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.OnlineVoid));
                        } else {
                            setState(Bluepad50State.Terminate);
                        }
                        break;
                }
                Timber.i("EXITING WRITER");
            } catch (Exception e) {
                Timber.wtf(e);
                throw e;
            }
        }
    }


    // ICC tags logged from contactless transaction results
    protected static final Set<String> knownTags =
            new HashSet<>(Arrays.asList("0xdfc30b", "0xdf810c", "0xdfc30c", "0xdfc30d", "0xdfc30e", "0xdfc30f",
                    "0xdfc312", "0xdfc313", "0xdfc314", "0xdfc303", "0xdfc304", "0xdfc305", "0xdfc306",
                    "0xdfc307", "0xdfc308", "0xdfc309", "0xdfc30a"));
    /**
     * Shared across instances and filled once by getDataMapping.
     */
    private static HashMap<String, String> tagNames;

    /**
     * Created by the constructors that take properties, or later by beginConnection; isConnected
     * treats a null port as disconnected.
     */
    private Bluepad50Port port;
    /**
     * Device time first and phone time second, captured by the GetDateAndTime reply and compared
     * in the SystemClockUpdate state; cleared once the clock step is done.
     */
    private Pair<Date, Date> clockSyncTimes;
    /**
     * Set to 1 by sendSoftwareFile. The EndFileLoad reply counts it down and moves to Restart at
     * zero, but only when no configuration file count is outstanding.
     */
    private int restartCountdown;
    /**
     * Written in setState on the writer thread and read by the alarm receivers,
     * applyTransactionConfiguration and terminateTransaction on other threads, hence volatile.
     */
    private volatile Bluepad50State state;
    /**
     * Counts prompts to remove a card from the slot; at three or more, card removal and swipe
     * handling switch to fallback. Reset by resetTransactionState.
     */
    private int cardRemovalCount;
    /**
     * Tag values from the last GetInformation reply, keyed by lowercase hex such as "c2", "c8",
     * "c9" and "ce"; read by the ConfigUpdateCheck state and getDeviceCapabilities.
     */
    private Hashtable<String, ArrayList<Integer>> responseTags;

    /**
     * Operations waiting for the writer thread. It is appended to from several threads and
     * consumed from index 0 by WriterTask.
     */
    private volatile ArrayList<Bluepad50Operation> pendingOperations;
    /**
     * Replaced by startReaderAndWriter on each connection and null until the first one, which
     * resetWaitFlags checks for.
     */
    private volatile MessageQueue messageQueue;

    /**
     * Configuration files still to load, by category, from Bluepad50Utils.getConfigurationUpdates.
     * sendConfigFiles queues them and clears the map, and ConfigUpdateVerification refills it to
     * check that nothing is left.
     */
    private EnumMap<ChipDnaMobileProperties.FileCategory, ArrayList<String>> pendingFilesByCategory;
    private ArrayList<String> pendingSoftwareFiles;
    /**
     * Number of configuration files whose EndFileLoad reply is still awaited; reaching zero moves
     * to VerifyFileVersions.
     */
    private int pendingFileCount;
    /**
     * Per-transaction-type file data parsed from the "d3,e7" file. It is loaded on demand by
     * sendTransactionCodes or during a configuration load, and processOnlineResult reads its SALE
     * entry.
     */
    Hashtable<TransactionTypeEnum, byte[]> transactionTypeData;
    /**
     * Set from bit 0x08 of the key status reply when bit 0x04 is also set; reported by
     * isOnlinePinEnabled and needed for an SCA online PIN.
     */
    private boolean onlinePinKeyAvailable;
    /**
     * True when the device reports contactless support and the properties enable it; computed in
     * ConfigUpdateCheck and returned by isContactlessReady.
     */
    private boolean contactlessEnabled;
    /**
     * Tag appended to void completion data when no tag with its ID is present; cleared by
     * resetTransactionState.
     */
    ICCTag matchTag;
    /**
     * Transaction type whose table was last loaded into the device. ContactlessConfiguration skips
     * the reload when the new transaction has the same type, and a failed load clears it so the
     * next attempt reloads.
     */
    private TransactionTypeEnum loadedTransactionType;
    /**
     * Display prompt lookup used by every displayText built here; each constructor sets one, and
     * startConfiguration and the full constructor's connection callback replace it with the stored
     * prompt file.
     */
    private PromptTable promptTable;
    /**
     * Online PIN retries; processUnsolicitedMessage allows two re-entries and terminates on the
     * third bad entry.
     */
    private int pinAttempts;
    /**
     * Set from bit 0x10 of the approved result's CID tag; applied to the transaction details at
     * Complete only for contactless EMV.
     */
    private boolean signatureRequired;

    /**
     * Constructor without a Context. A successful connection sets pinPadInfoOnly, so only device
     * information is collected, and the prompt table starts empty. A disconnect reports the
     * information request as failed.
     */
    Bluepad50(ChipDnaMobileProperties properties) throws PaymentDeviceException {
        super(properties.getPinPadName(), null);

        String deviceAddress = properties.getPinPadName();
        if (!PinPadUtils.isValidDeviceName(deviceAddress)) {
            throw new PaymentDeviceException(PaymentDeviceErrorCode.NoDeviceSelected);
        }

        port = new Bluepad50Port(deviceAddress, new CommsListener() {
            @Override
            public void onConnectionResult(boolean success) {
                if (success) {
                    // startReaderAndWriter must come first: it creates the messageQueue that
                    // enqueueOperation wakes and clears operations left from an earlier
                    // connection.
                    startReaderAndWriter();
                    pinPadInfoOnly = true;
                    promptTable = new PromptTable(new Hashtable<>(), properties.getTerminalLanguage());
                    enqueueOperation(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.CheckConfiguration));
                } else {
                    onConnectionClosed();
                }
            };

            @Override
            public void onDisconnected() {
                resetWaitFlags();
                completePinPadInfo(false, PaymentDeviceErrorCode.ConnectionFailed);
            }
        });

        // startReaderAndWriter clears pendingOperations, so the list must exist before a
        // connection result can arrive.
        requestBuilder = new RequestBuilder(properties);
        pendingOperations = newOperationList();
        errors = new HashSet<>();
    }

    /**
     * Full constructor. On a successful connection it reports the device status, builds the prompt
     * table from the stored "PinPadDisplayPrompts" configuration file in the terminal language and
     * queues the configuration check; a disconnect cancels the idle alarms and reports the
     * connection closed.
     */
    Bluepad50(ChipDnaMobileProperties properties, Context context) throws PaymentDeviceException {
        super(properties.getPinPadName(), context);

        String deviceAddress = properties.getPinPadName();
        if (!PinPadUtils.isValidDeviceName(deviceAddress)) {
            throw new PaymentDeviceException(PaymentDeviceErrorCode.NoDeviceSelected);
        }

        port = new Bluepad50Port(deviceAddress, new CommsListener() {
            @Override
            public void onConnectionResult(boolean success) {
                Timber.i("port connected");
                if (success) {
                    startReaderAndWriter();
                    updateDeviceStatusAsync(true, null);
                    byte[] default_text_file_contents = properties.readFileData("PinPadDisplayPrompts", ChipDnaMobileProperties.FileCategory.Configuration, null);
                    Hashtable<String, String> defaultTxtTable = PromptFileParser.parse(default_text_file_contents);
                    promptTable = new PromptTable(defaultTxtTable, properties.getTerminalLanguage());
                    enqueueOperation(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.CheckConfiguration));
                } else {
                    updateDeviceStatusAsync(false, PaymentDeviceErrorCode.ConnectionFailed);
                }
            };

            @Override
            public void onDisconnected() {
                Timber.i("port disconnected");
                resetWaitFlags();
                onConnectionClosed();
            }
        });

        requestBuilder = new RequestBuilder(properties);
        pendingOperations = newOperationList();
        errors = new HashSet<>();

        // updateIdleTimers and the alarm receivers use context; with it null, the idle alarms are
        // skipped.
        this.context = context;
    }

    /**
     * Deferred constructor: no port is created, so isConnected is false until beginConnection
     * builds one. The empty prompt table with a null language is replaced by startConfiguration.
     */
    Bluepad50(String deviceAddress, Context context) throws PaymentDeviceException {
        super(deviceAddress, context);

        if (!PinPadUtils.isValidDeviceName(deviceAddress)) {
            throw new PaymentDeviceException(PaymentDeviceErrorCode.NoDeviceSelected);
        }

        deviceStatus.setDeviceName(deviceAddress);
        pendingOperations = newOperationList();
        errors = new HashSet<>();
        promptTable = new PromptTable(new Hashtable<>(), null);
    }

    /**
     * Update the terminal properties with details of the device
     */
    @Override
    protected void updateTerminalProperties() {

        // Capabilities must be adjusted before they are copied into the terminal properties below.
        applyModelCapabilities();

        terminalProperties.setMake(deviceStatus.getMake());
        terminalProperties.setModel(deviceStatus.getModel());

        //Include supported peripherals from the device capabilities
        terminalProperties.setPrinter(getDeviceCapabilities().printer);
        terminalProperties.setScreen(getDeviceCapabilities().screen);
        terminalProperties.setDigitalSignature(getDeviceCapabilities().digitalSignature);
        terminalProperties.setOnDeviceTipping(getDeviceCapabilities().onDeviceTipping);
    }

    /**
     * Update the device details with the capabilities of the device
     */
    @Override
    protected void applyModelCapabilities() {
        // Matches on the first ten characters of the model, compared case-insensitively, so both
        // model strings set in ConfigUpdateCheck qualify; a null model or one shorter than ten
        // characters leaves the capabilities unchanged.
        boolean isBluepad50;
        isBluepad50 = deviceStatus.getModel() != null
                && deviceStatus.getModel().length() >= 10
                && deviceStatus.getModel().substring(0,10).equalsIgnoreCase("BluePad-50");

        if (deviceStatus.getModel() != null && isBluepad50) {
            getDeviceCapabilities().printer = false;
            getDeviceCapabilities().screen = true;
            getDeviceCapabilities().digitalSignature = false;
            getDeviceCapabilities().onDeviceTipping = true;
        }
    }

    /**
     * Update deviceCapabilities object with capabilities of the device
     *
     */
    @Override
    protected DeviceCapabilities getDeviceCapabilities() {
        // Built once and cached. The contactless flag depends on responseTags, so
        // startConfiguration sets the cache to null and the flag is recomputed after the next
        // information reply.
        if (deviceCapabilities == null) {
            deviceCapabilities = new DeviceCapabilities();
            deviceCapabilities.magneticStripe = true;
            deviceCapabilities.pinEntry = true;
            deviceCapabilities.amountConfirmation = true;
            deviceCapabilities.chipCard = true;
            deviceCapabilities.signatureVerification = true;
            deviceCapabilities.gratuity = true;
            deviceCapabilities.onlinePin = true;
            deviceCapabilities.partialApproval = true;
            deviceCapabilities.contactless = Bluepad50Utils.isContactlessSupported(responseTags);
        }

        return deviceCapabilities;
    }

    /**
     * Creates the port for the deferred constructor. Unlike the constructors, a successful
     * connection here only starts the threads and reports status; no configuration check is
     * queued.
     */
    @Override
    protected void beginConnection() throws PaymentDeviceException {
        port = new Bluepad50Port(deviceAddress,  new CommsListener() {
            @Override
            public void onConnectionResult(boolean success) {
                Timber.i("port connected");
                if (success) {
                    startReaderAndWriter();
                    updateDeviceStatusAsync(true, null);
                } else {
                    updateDeviceStatusAsync(false, PaymentDeviceErrorCode.ConnectionFailed);
                }
            };

            @Override
            public void onDisconnected() {
                Timber.i("port disconnected");
                resetWaitFlags();
                onConnectionClosed();
            }
        });
    }

    @Override
    protected void requestPinPadInfo() {
        // With pinPadInfoOnly set, the clock check still runs, but ConfigUpdateCheck only reports
        // device details and skips software, file, language and key steps.
        pinPadInfoOnly = true;
        enqueueOperation(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.CheckConfiguration));

    }

    @Override
    protected void startConfiguration() throws ConfigurationException {
        // The configuration check is run by the reader and writer threads, so it needs a live
        // connection.
        if (!isConnected()) {
            throw new ConfigurationException(ConfigurationErrorCode.PinPadNotConnected);
        }
        // Clearing the flag makes ConfigUpdateCheck go on to the software, file, language and key
        // steps, and clearing the pending lists drops anything left from an interrupted earlier
        // check.
        pinPadInfoOnly = false;
        if (pendingSoftwareFiles != null) {
            pendingSoftwareFiles.clear();
        }
        if (pendingFilesByCategory != null) {
            pendingFilesByCategory.clear();
        }
        byte[] default_text_file_contents = properties.readFileData("PinPadDisplayPrompts", ChipDnaMobileProperties.FileCategory.Configuration, null);
        Hashtable<String, String> defaultTxtTable = PromptFileParser.parse(default_text_file_contents);
        promptTable = new PromptTable(defaultTxtTable, properties.getTerminalLanguage());
        // Dropping the cached capabilities makes getDeviceCapabilities recompute contactless
        // support from the fresh information reply.
        deviceCapabilities = null;
        enqueueOperation(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.CheckConfiguration));
    }

    /**
     * The new MessageQueue must exist before either thread starts or anything is enqueued, and
     * operations queued for an earlier connection are discarded.
     */
    private void startReaderAndWriter(){
        messageQueue = new MessageQueue();
        pendingOperations.clear();
        new Thread(new ReaderTask()).start();
        new Thread(new WriterTask()).start();
    }

    /**
     * Blocks until the reply to the command just sent has been processed. Unsolicited messages
     * arriving meanwhile are handled in place, except during Abort when they are skipped, and the
     * wait goes on. Returns true after a Response, or when woken with no message while a cancel is
     * requested so the writer can run the queued MerchantTerminate; returns false if the port
     * disconnects first.
     */
    private boolean waitForResponse(Bluepad50Operation.Bluepad50Command.Bluepad50CommandType commandType) {

        BluepadMessage message;
        Timber.d("waitForResponse");
        boolean result = false;
        while (!result && isConnected()) {
            message = messageQueue.waitForMessage();
            if (message != null) {
                Bluepad50Utils.logMessage(message.payload, true);
                switch (message.type) {
                    case Response:
                        processResponse(commandType, message.payload);
                        break;

                    case Unsolicited:
                        if (commandType == Bluepad50Operation.Bluepad50Command.Bluepad50CommandType.Abort){
                            Timber.i("Abort interrupted by unsolicited response");
                            continue;
                        }
                        processUnsolicitedMessage(message.payload);
                        continue;

                    default:
                        continue;
                }
            } else if (!checkList.cancelRequested){
                continue;
            }
            result = true;
        }
        return result;
    }

    // Waits for a message and handles it if it is unsolicited
    private boolean waitForUnsolicitedMessage() {
        // Returns true whenever a message was taken, even a Response, which is logged and
        // otherwise dropped; false means waitForMessage returned null.
        BluepadMessage message;
        Timber.d("waitForUnsolicitedMessage");
        message = messageQueue.waitForMessage();
        if (message != null) {
            Bluepad50Utils.logMessage(message.payload, true);
            switch (message.type) {

                case Unsolicited:
                    processUnsolicitedMessage(message.payload);
                    break;
                default:
                    break; // do nothing
            }
            return true;
        }
        return false;
    }

    /**
     * Interprets the reply to the command the writer just sent and advances the state. A payload
     * starting with 159 (0x9f) is an error reply whose next byte maps to errorCode through
     * Bluepad50Utils.toErrorCode. During configuration most errors call finishConfiguration(false)
     * and close, while errors on transaction start and continue commands go to handleCommandError.
     */
    private void processResponse(Bluepad50Operation.Bluepad50Command.Bluepad50CommandType commandType, ArrayList<Integer> response) {
        Timber.i("Process Response Message");
        AbstractChipDnaMobileErrorCode errorCode = null;

        if  (response.get(0) == 159) {
            errorCode = Bluepad50Utils.toErrorCode(response.get(1));
        }
        switch (commandType) {
            case DisplayText:
                Timber.i("DisplayText");
                if (errorCode != null) {
                    Timber.i("Unexpected error in display text");
                }
                break;

            case GetInformation:
                Timber.i("GetInformation");
                if (errorCode != null) {
                    finishConfiguration(false, errorCode);
                    setState(Bluepad50State.Close);
                } else {
                    // The first information read (GetFileVersions) leads to ConfigUpdateCheck and
                    // the read after loading files (VerifyFileVersions) to
                    // ConfigUpdateVerification; in other states the tags are stored without a
                    // transition.
                    responseTags = Bluepad50ResponseParser.parseInformation(response);
                    Timber.i("Bluepad50 Information: %s", Bluepad50Utils.describeInformation(responseTags));
                    String fwVersion = Bluepad50Utils.getFirmwareVersion(responseTags);
                    // protocolVersion is set to "v2" only when the hardware and firmware versions
                    // pass PinPadUtils.isVersionSupported; otherwise it is left as it was.
                    if (PinPadUtils.isVersionSupported(Bluepad50Utils.getHardwareVersion(responseTags), fwVersion)) {
                        deviceStatus.setProtocolVersion("v2");
                    }
                    if (state == Bluepad50State.GetFileVersions) {
                        setState(Bluepad50State.ConfigUpdateCheck);
                    } else if (state == Bluepad50State.VerifyFileVersions) {
                        setState(Bluepad50State.ConfigUpdateVerification);
                    }
                }
                break;

            case CardStatus:
                Timber.i("CardStatus");
                if (errorCode != null) {
                    finishConfiguration(false, errorCode);
                    setState(Bluepad50State.Close);
                    break;
                }
                processCardStatus(response);
                break;

            case KeyboardStatus:
                if (errorCode != null) {
                    finishConfiguration(false, errorCode);
                    setState(Bluepad50State.Close);
                } else {
                    Timber.i("KeyboardStatus");
                }
                break;

            // A failed or unparsable clock read skips straight to SystemClockUpdateComplete, so
            // configuration continues without setting the clock.
            case GetDateAndTime:
                Timber.i("GetDateAndTime");
                if (errorCode != null) {
                    Timber.i("System clock not updated");
                    setState(Bluepad50State.SystemClockUpdateComplete);
                    break;
                }
                Date date = Bluepad50ResponseParser.parseDate(response);
                if (date == null) {
                    Timber.i("System clock not updated");
                    setState(Bluepad50State.SystemClockUpdateComplete);
                    break;
                }
                // The phone time is taken right after parsing so that SystemClockUpdate measures
                // the drift between the two clocks.
                clockSyncTimes = new Pair<>(date, new Date());
                setState(Bluepad50State.SystemClockUpdate);
                break;

            case SetDateAndTime:
                Timber.i("SetDateAndTime");
                if (errorCode != null) {
                    Timber.i("System clock not updated");
                }
                setState(Bluepad50State.SystemClockUpdateComplete);
                break;

            case StartEMVTransaction:
            case StartContactlessTransaction:
                Timber.i("StartEMVTransaction/StartContactlessTransaction");
                if (errorCode != null) {
                    handleCommandError(commandType, errorCode);
                    break;
                }
                processCardData(response);
                break;

            case ContinueEMVTransaction:
                Timber.i("ContinueEMVTransaction");
                if (errorCode != null) {
                    handleCommandError(commandType, errorCode);
                    break;
                }
                processCardData(response);
                break;

            case RetrieveNumber:
                Timber.i("RetrieveNumber");
                // The number counts as a gratuity only in RequestGratuity. A timeout or cancel on
                // the keypad means no tip and the transaction goes on, while any other error ends
                // it; errors are compared by their error strings.
                if (state == Bluepad50State.RequestGratuity) {
                    if (errorCode != null) {
                        if (errorCode.getErrorString().equals(PaymentDeviceErrorCode.TimeOut.getErrorString())
                                || errorCode.getErrorString().equals(PaymentDeviceErrorCode.ActionCancelled.getErrorString())) {
                            gratuity = 0L;
                            setState(Bluepad50State.GratuityComplete);
                        } else {
                            gratuity = 0L;
                            errors.add(errorCode);
                            setState(Bluepad50State.Terminate);
                        }
                    } else {
                        gratuity = Bluepad50ResponseParser.parseNumber(response);
                        setState(Bluepad50State.GratuityComplete);
                    }
                }
                break;

            case SetLanguage:
                Timber.i("SetLanguage");
                if (errorCode != null) {
                    finishConfiguration(false, errorCode);
                    setState(Bluepad50State.Close);
                } else {
                    setState(Bluepad50State.KeyStatusCheck);
                }
                break;

            case StartFileLoad:
                Timber.i("StartFileLoad");
                // During TransactionConfiguration a file-load error ends the transaction and
                // clears loadedTransactionType, so the table is loaded again next time. Outside
                // it, the error fails configuration and closes the connection.
                if (state == Bluepad50State.TransactionConfiguration) {
                    if (errorCode != null) {
                        loadedTransactionType = null;
                        errors.add(errorCode);
                        setState(Bluepad50State.Terminate);
                    }
                } else {
                    if (errorCode != null) {
                        finishConfiguration(false, errorCode);
                        setState(Bluepad50State.Close);
                    }
                }
                break;

            case WriteFile:
                Timber.i("WriteFile");
                if (state == Bluepad50State.TransactionConfiguration) {
                    if (errorCode != null) {
                        errors.add(errorCode);
                        setState(Bluepad50State.Terminate);
                        loadedTransactionType = null;
                    }
                } else {
                    if (errorCode != null) {
                        finishConfiguration(false, errorCode);
                        setState(Bluepad50State.Close);
                    }
                }
                break;

            // During TransactionConfiguration a successful end records the loaded type and queues
            // StartTransaction, and the break below skips the file counters. In a configuration
            // load each EndFileLoad counts pendingFileCount down, so three files go 3, 2, 1, 0 and
            // the last reply starts VerifyFileVersions. A software load has pendingFileCount 0 and
            // restartCountdown 1, so its single reply moves to Restart.
            case EndFileLoad:
                Timber.i("EndFileLoad");
                if (state == Bluepad50State.TransactionConfiguration) {
                    if (errorCode != null) {
                        errors.add(errorCode);
                        loadedTransactionType = null;
                        setState(Bluepad50State.Terminate);
                    } else {
                        loadedTransactionType = transactionType;
                        pendingOperations.add(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.StartTransaction));
                    }
                } else {
                    if (errorCode != null) {
                        finishConfiguration(false, errorCode);
                        setState(Bluepad50State.Close);
                        break;
                    }
                }
                if (state == Bluepad50State.TransactionConfiguration) {
                    break;
                }
                if (pendingFileCount > 0) {
                    --pendingFileCount;
                    if (pendingFileCount == 0) {
                        setState(Bluepad50State.VerifyFileVersions);
                    }
                } else if (restartCountdown > 0) {
                    --restartCountdown;
                    if (restartCountdown == 0) {
                        setState(Bluepad50State.Restart);
                    }
                }
                break;

            // Whatever the reply, a restart closes the connection; an error also fails
            // configuration.
            case RestartDevice:
                Timber.i("RestartDevice");
                if (errorCode != null) {
                    finishConfiguration(false, errorCode);
                }
                setState(Bluepad50State.Close);
                break;

            case KeyStatus:
                Timber.i("KeyStatus");
                if (errorCode != null) {
                    finishConfiguration(false, errorCode);
                    setState(Bluepad50State.Close);
                } else {
                    Integer keyStatus = Bluepad50ResponseParser.parseKeyStatus(response);
                    // Bit 0x04 of the key status must be set for configuration to succeed, and bit
                    // 0x08 then enables online PIN. Example: status 0x0C sets
                    // onlinePinKeyAvailable and completes, 0x04 completes without it, and 0x08
                    // alone fails with KeysNotLoaded.
                    if ((keyStatus & 0x04) == 0x04) {
                        if ((keyStatus & 0x08) == 0x08) onlinePinKeyAvailable = true;
                        setState(Bluepad50State.KeyStatusCheckComplete);
                    } else {
                        finishConfiguration(false, ConfigurationErrorCode.KeysNotLoaded);
                        setState(Bluepad50State.Close);
                    }
                }
                break;

            case Abort:
                Timber.i("Abort");
                // After a terminated transaction that was already approved online, the Abort reply
                // leads to a void. After a terminated fallforward with saved tags it restores the
                // earlier contactless result; otherwise the transaction is terminated.
                if(checkList.terminated && checkList.onlineAuthorised && (authResponse.getOnlineResult() == OnlineResult.Approved || authResponse.getOnlineResult() == OnlineResult.PartialApproval)){
                    setState(Bluepad50State.OnlineVoid);
                } else if (state == Bluepad50State.ContactlessFallforward && checkList.terminated && previousIccTags != null) {
                    revertToPreviousInterface();
                } else {
                    setState(Bluepad50State.Terminate);
                }
                break;

            default:
                Timber.i("default");
                break;

        }
    }

    /**
     * Chooses how a transaction goes on after a device error on a start or continue command.
     * Fallback and fallforward go to their states only when the properties allow another
     * interface. A retap or present-again request sleeps three seconds and queues a fresh
     * contactless start or card entry command. ProcessingInProgress and CommandNotApplicable are
     * ignored; any other error is recorded and terminates, voiding first for
     * NoSmartcardInSlotError during ContinueEMVTransaction.
     */
    private void handleCommandError(Bluepad50Operation.Bluepad50Command.Bluepad50CommandType type, AbstractChipDnaMobileErrorCode errorCode) {
        if (errorCode.getErrorString().equals(PaymentDeviceErrorCode.EmvFallbackRequired.getErrorString())
                || errorCode.getErrorString().equals(TransactionErrorCode.InvalidApplicationError.getErrorString())) {

            if (properties.isCardDataInsertCapable()) {
                setState(Bluepad50State.EMVFallback);
            } else {
                errors.add(TransactionErrorCode.MagstripeInterfaceNotEnabledEMVFallbackNotPossible);
                setState(Bluepad50State.Terminate);
            }
        } else if (errorCode.getErrorString().equals(PaymentDeviceErrorCode.ContactlessFallforwardRequired.getErrorString())) {
            if(properties.isCardDataSwipeCapable() || properties.isCardDataInsertCapable()) {
                setState(Bluepad50State.ContactlessFallforward);
            } else {
                errors.add(TransactionErrorCode.EMVInterfaceNotEnabledContactlessFallForwardNotPossible);
                setState(Bluepad50State.Terminate);
            }
        } else if (errorCode.getErrorString().equals(PaymentDeviceErrorCode.ContactlessRetapRequired.getErrorString())) {
            // The sleep runs on the writer thread, so no queued operation or message is handled
            // for these three seconds.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {}
            updateTransactionState(TransactionUpdate.CardEntryPrompted);
            pendingOperations.add(Bluepad50Commands.startContactlessTransaction(
                    amount,
                    gratuity,
                    properties.getCurrency().getNumericCode(),
                    properties.getCountryCode(),
                    transactionType,
                    getCardSchemeName(),
                    (contactlessScaRequired == ContactlessSCARequired.ContactlessSCARequiredReTapWithZeroCVMLimit))
            );
        } else if (errorCode.getErrorString().equals(PaymentDeviceErrorCode.PresentCardAgain.getErrorString())) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {}
            interfaceType = InterfaceType.Unknown;
            updateTransactionState(TransactionUpdate.CardEntryPrompted);
            // interfaceType is reset first so the next card read sets it again and reports
            // CardTapped.
            pendingOperations.add(Bluepad50Utils.buildCardEntryCommand(promptTable, properties, contactlessEnabled, true, (contactlessScaRequired == ContactlessSCARequired.ContactlessSCARequiredFallforwardToContact)));
        } else if (errorCode.getErrorString().equals(PaymentDeviceErrorCode.ProcessingInProgress.getErrorString())
                || errorCode.getErrorString().equals(PaymentDeviceErrorCode.CommandNotApplicable.getErrorString())) {
            //No action for these errors
        } else {
            errors.add(errorCode);
            if (errorCode.getErrorString().equals(TransactionErrorCode.NoSmartcardInSlotError.getErrorString())) {
                if(type == Bluepad50Operation.Bluepad50Command.Bluepad50CommandType.ContinueEMVTransaction){
                    checkList.approved = false;
                    handleAction(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.OnlineVoid));
                } else {
                    setState(Bluepad50State.Terminate);
                }
            } else {
                setState(Bluepad50State.Terminate);
            }
        }
    }

    /**
     * Handles a card data reply to a start or continue command. Byte 4 of the payload is the
     * result type, handled as 0xE2 (online authorisation), 0xE3 (approved) and 0xE4 (declined),
     * per the log texts and case comments below; other values only collect tags. The scheme
     * support and cash-only checks can terminate before any branch is taken.
     */
    private void processCardData(ArrayList<Integer> response) {
        int cardType = response.get(4);
        // Once the card has given an approve or decline result, the transaction is no longer
        // abortable, so MerchantTerminate and PinPadTerminate then record the termination without
        // sending Abort.
        if (cardType == 0xe3 || cardType == 0xe4) {
            checkList.abortable = false;
        }
        iccTags = Bluepad50ResponseParser.parseIccTags(response);
        //Check the scheme code in the tag
        for (ICCTag tag : iccTags) {
            // Tag 0xC6 holds hex-encoded text; its decoded value becomes clearTrack2, used for the
            // scheme check and passed as card data in the completion details. If several match,
            // the last one wins.
            if (tag.getID().equalsIgnoreCase("0xC6")) {
                clearTrack2 = new String(HexCodec.fromHex(tag.getValue()));
            }
        }
        if (!ChipDnaUtils.isCardSchemeSupported(null, clearTrack2, properties)) {
            errors.add(TransactionErrorCode.CardSchemeNotSupported);
            checkList.approved = false;
            setState(Bluepad50State.Terminate);
            return;
        }

        // For the three result types the tags are parsed again, this time also filling emvTags
        // with raw values keyed by lowercase hex, which updateFromIccTags and the CID check below
        // read.
        Hashtable<String, ArrayList<Integer>> emvTags = new Hashtable<>();
        if (cardType == 0xE2 || cardType == 0xE3 || cardType == 0xE4) {
            iccTags = Bluepad50ResponseParser.extractIccTags(response, emvTags);
            switch (cardType) {
                case 0xe2:
                    Timber.i("Online authorisation ICC tags -> %s", formatMatchingTags(knownTags, iccTags));
                    break;
                case 0xe3:
                    Timber.i("Transaction approved ICC tags -> %s", formatMatchingTags(knownTags, iccTags));
                    break;
                case 0xe4:
                    Timber.i("Transaction declined ICC tags -> %s", formatMatchingTags(knownTags, iccTags));
                    break;
            }
            CardSchemeID scheme = ChipDnaUtils.getCardSchemeId(iccTags, null);
            // The cash-only check is skipped for the three schemes listed; any other card flagged
            // as cash-only terminates the transaction.
            if (scheme != CardSchemeID.MasterCard && scheme != CardSchemeID.Maestro && scheme != CardSchemeID.Amex && Bluepad50Utils.isAtmCashOnlyCard(iccTags, null)) {
                errors.add(TransactionErrorCode.AtmCashOnlyCard);
                setState(Bluepad50State.Terminate);
                return;
            }
        }
        switch (cardType) {
            case 0xE2:
                if (interfaceType == InterfaceType.Unknown) {
                    updateTransactionState(TransactionUpdate.CardTapped);
                    interfaceType = InterfaceType.ContactlessEMV;
                }
                processType = ProcessType.Online;
                updateFromIccTags(emvTags);
                if (isAmountConfirmationRequired()) {
                    setState(Bluepad50State.AmountConfirmation);
                } else {
                    setState(Bluepad50State.OnlineAuthorisation);
                }
                break;

            case 0xE3: { //  Transaction Approved
                if (interfaceType == InterfaceType.Unknown) {
                    updateTransactionState(TransactionUpdate.CardTapped);
                    interfaceType = InterfaceType.ContactlessEMV;
                }
                if (!checkList.onlineAuthorised) {
                    processType = ProcessType.OfflineApproval;
                }
                OnlineResult result = OnlineResult.Empty;
                if (authResponse != null) {
                    result = authResponse.getOnlineResult();
                }
                if (result == OnlineResult.Empty) {
                    checkList.offline = true;
                }
                // Byte 0 of tag c1 holds the cryptogram information flags; bit 0x10 there marks
                // the result as needing a signature.
                ArrayList<Integer> cryptogramInformationData = emvTags.get("c1");
                Integer cryptogramInformationDataFlags = cryptogramInformationData.get(0);
                updateFromIccTags(emvTags);

                if ((cryptogramInformationDataFlags & 0x10) == 0x10) {
                    signatureRequired = true;
                }

                // Decision ladder for an approval, first match wins. Example: an offline approval
                // (no auth response, so result Empty) on a SALE with offline approval disallowed
                // is declined at Complete; the same with offline approval allowed and no
                // confirmation, signature or ID check due goes to OfflineNotification.
                if (result == OnlineResult.Empty && !properties.isOfflineApprovalAllowed() && transactionType == TransactionTypeEnum.SALE) {
                    checkList.approved = false;
                    setState(Bluepad50State.Complete);
                } else if (result == OnlineResult.Declined) {
                    checkList.approved = false;
                    setState(Bluepad50State.Complete);
                } else if (result == OnlineResult.PartialApproval) {
                    if (properties.isPartialApprovalSupported()) {
                        if (properties.isPartialApprovalAutoConfirmed() || checkList.partialApprovalAutoAccepted) {
                            if (checkList.signatureRequested && !checkList.signatureVerificationDone) {
                                setState(Bluepad50State.SignatureVerification);
                            } else {
                                checkList.approved = true;
                                setState(Bluepad50State.OnlineConfirmation);
                            }
                        } else {
                            setState(Bluepad50State.PartialApprovalConfirmation);
                        }
                    } else {
                        setState(Bluepad50State.OnlineVoid);
                    }
                } else if (transactionType == TransactionTypeEnum.ACCOUNT_VERIFICATION && checkList.offline) {
                    // An account verification approved offline is forced online; one no longer in
                    // OfflineApproval but still marked offline is declined.
                    if (processType == ProcessType.OfflineApproval) {
                        Timber.i("Forcing Online Authorisation for Account Verification");
                        setState(Bluepad50State.OnlineAuthorisation);
                    } else {
                        checkList.approved = false;
                        setState(Bluepad50State.Complete);
                    }
                } else if (isAmountConfirmationRequired()) {
                    setState(Bluepad50State.AmountConfirmation);
                } else if (checkList.signatureRequested && !checkList.signatureVerificationDone) {
                    setState(Bluepad50State.SignatureVerification);
                } else if (checkList.idVerificationRequired) {
                    setState(Bluepad50State.IdVerification);
                } else if (checkList.offline) {
                    setState(Bluepad50State.OfflineNotification);
                } else {
                    checkList.approved = true;
                    setState(Bluepad50State.OnlineConfirmation);
                }
                break;
            }

            case 0xE4: { //  Transaction Declined
                if (interfaceType == InterfaceType.Unknown) {
                    updateTransactionState(TransactionUpdate.CardTapped);
                    interfaceType = InterfaceType.ContactlessEMV;
                }
                if (!checkList.onlineAuthorised) {
                    processType = ProcessType.OfflineDecline;
                }
                OnlineResult result = OnlineResult.Empty;
                if (authResponse != null) {
                    result = authResponse.getOnlineResult();
                }
                if (result == OnlineResult.Empty) {
                    checkList.offline = true;
                }
                updateFromIccTags(emvTags);

                // A contactless refund declined offline by either of the two listed schemes, with
                // no approval from the host, is sent online, after amount confirmation when
                // required, instead of being declined.
                if (transactionType == TransactionTypeEnum.REFUND && interfaceType.isContactless()
                        && (processType == ProcessType.OfflineDecline)
                        && (ChipDnaUtils.getCardSchemeId(iccTags, null) == CardSchemeID.MasterCard || ChipDnaUtils.getCardSchemeId(iccTags, null) == CardSchemeID.Maestro)
                        && (result == OnlineResult.Empty || result == OnlineResult.Declined)){
                    if (isAmountConfirmationRequired()) {
                        setState(Bluepad50State.AmountConfirmation);
                    } else {
                        setState(Bluepad50State.OnlineAuthorisation);
                    }
                } else if (contactlessScaRequired == ContactlessSCARequired.ContactlessSCARequiredReTapWithZeroCVMLimit) {
                    // With the zero-CVM-limit retap requirement, the decline restarts contactless
                    // card entry and makes the transaction abortable again.
                    checkList.abortable = true;
                    updateTransactionState(TransactionUpdate.CardEntryPrompted);
                    setState(Bluepad50State.ContactlessStart);
                } else if ((interfaceType.isContactless() && ChipDnaUtils.isFallforwardRequired(authResponse, iccTags)
                        && transactionType == TransactionTypeEnum.SALE)
                        || contactlessScaRequired == ContactlessSCARequired.ContactlessSCARequiredFallforwardToContact) {
                    // Fallforward to contact starts for a contactless SALE that
                    // ChipDnaUtils.isFallforwardRequired flags, or whenever SCA demands it;
                    // startContactlessFallforward saves the current tags so a cancel can restore
                    // them.
                    startContactlessFallforward();
                } else if (result == OnlineResult.Declined) {
                    checkList.approved = false;
                    setState(Bluepad50State.Complete);
                } else if (result == OnlineResult.VoiceReferralRequired) {
                    if (transactionType == TransactionTypeEnum.SALE) {
                        setState(Bluepad50State.VoiceReferral);
                    } else {
                        checkList.approved = false;
                        setState(Bluepad50State.Complete);
                    }
                } else if (transactionType == TransactionTypeEnum.REFUND) {
                    // A refund whose host result is neither a decline nor a referral still goes
                    // through amount confirmation, signature or offline notification before it is
                    // approved.
                    if (isAmountConfirmationRequired()) {
                        setState(Bluepad50State.AmountConfirmation);
                    } else  if (checkList.signatureRequested && !checkList.signatureVerificationDone) {
                        setState(Bluepad50State.SignatureVerification);
                    } else if (checkList.offline) {
                        setState(Bluepad50State.OfflineNotification);
                    } else {
                        checkList.approved = true;
                        setState(Bluepad50State.OnlineConfirmation);
                    }
                } else {
                    // A host approval followed by a card decline is voided; otherwise the
                    // transaction completes.
                    if (result == OnlineResult.Approved || result == OnlineResult.PartialApproval) {
                        setState(Bluepad50State.OnlineVoid);
                    } else {
                        setState(Bluepad50State.Complete);
                    }
                }
                break;
            }
        }
    }

    /**
     * Adds a signature request when CID bit 0x04 or 0x08 is set, signature is supported and no
     * online PIN was entered, before the base class reads the tags. Example: flags 0x40 leave
     * signatureRequested unchanged, 0x48 set it.
     */
    @Override
    protected void updateFromIccTags(Hashtable<String, ArrayList<Integer>> emvTags) {
        if (emvTags.containsKey("c1")) {
            ArrayList<Integer> cryptogramInformationData = emvTags.get("c1");
            Integer cryptogramInformationDataFlags = cryptogramInformationData.get(0);

            //Set the signature flag from the CID bits when signature is supported and no online PIN was entered
            if ((((cryptogramInformationDataFlags & 0x04) == 0x04) || ((cryptogramInformationDataFlags & 0x08) == 0x08)) && properties.isSignatureSupported()
                    && !checkList.onlinePinEntered){
                checkList.signatureRequested = true;
            }
        }
        super.updateFromIccTags(emvTags);
    }

    /**
     * Handles the CardStatus reply queued at Start. Tag c1 value 1 prompts to remove a card
     * already in the slot and counts toward fallback; value 3 treats the card as inserted and
     * starts the contact flow. Other values, or a missing tag, do nothing.
     */
    private void processCardStatus(ArrayList<Integer> response){
        Hashtable<String, ArrayList<Integer>> statusTags = Bluepad50ResponseParser.parseTags(response);
        if (statusTags.size() == 0) {
            return;
        }
        ArrayList<Integer> status = statusTags.get("c1");
        if (status == null){
            return;
        }
        switch (status.get(0)){
            case 1:
                checkList.cardInSlot = true;
                cardRemovalCount++;
                pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("PLEASE_REMOVE_CARD"), promptTable.getCodeTable("PLEASE_REMOVE_CARD")));
                break;

            case 3:
                checkList.cardInSlot = true;
                interfaceType = InterfaceType.ContactEMV;
                setState(Bluepad50State.CardInserted);
                break;

            default:
                break;
        }
     }

    /**
     * Handles a message the device sent on its own. An error frame (first byte 0x9f) may cancel,
     * time out or reject a PIN; other error codes fall through to the tag checks. A frame whose
     * byte 4 is 0xe1 carries tags: c1 goes to processStatusFlags, c2 and c3 are the online PIN
     * block and key serial number, c7 a key press and c8 a progress update.
     */
    void processUnsolicitedMessage(ArrayList<Integer> response) {
        Timber.i("processUnsolicitedMessage");
        Bluepad50Operation.Bluepad50Action action;
        if(response.get(0) == 0x9f){
            AbstractChipDnaMobileErrorCode errorCode = Bluepad50Utils.toErrorCode(response.get(1));
            if(errorCode == PaymentDeviceErrorCode.ActionCancelled) {
                errors.add(TransactionErrorCode.PinPadUserCancelled);
                action = new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.PinPadTerminate);
                handleAction(action);
                return;
            } else if (errorCode == PaymentDeviceErrorCode.TimeOut) {
                errors.add(TransactionErrorCode.TimeOutError);
                action = new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.PinPadTerminate);
                handleAction(action);
                return;
            } else if ((state == Bluepad50State.OnlinePin && errorCode == PaymentDeviceErrorCode.InvalidPinData)
                    || errorCode == PaymentDeviceErrorCode.DataMissing) {
                // InvalidPinData counts as a bad PIN only in OnlinePin, DataMissing in any state.
                Timber.i("PIN entered at Online PIN is too short");
                // pinAttempts is compared before it is incremented: at 0 and 1 OnlinePin is
                // retried, and the third failure, at 2, records InvalidPinData and terminates.
                if (pinAttempts++ >= 2) {
                    errors.add(PaymentDeviceErrorCode.InvalidPinData);
                    action = new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.PinPadTerminate);
                    handleAction(action);
                } else {
                    Timber.i("Re-attempting Online PIN");
                    setState(Bluepad50State.OnlinePin);
                }
                return;
            }
        }
        // Byte 4 is checked for every message not returned from above, including error frames with
        // other codes.
        if (response.get(4) == 0xe1) {
            Hashtable<String, ArrayList<Integer>> cvmResult = Bluepad50ResponseParser.parseTags(response);
            if (cvmResult.size() == 0) {
                return;
            }

            ArrayList<Integer> status = cvmResult.get("c1");
            if (status != null) {
                processStatusFlags(status, cvmResult);
            } else {
                ArrayList<Integer> pinBlock = cvmResult.get("c2");
                if (pinBlock != null) {
                    onlinePinBlock = HexCodec.toHex(pinBlock, pinBlock.size());
                }

                ArrayList<Integer> pinKSN = cvmResult.get("c3");
                if (pinKSN != null) {
                    onlinePinKsn = HexCodec.toHex(pinKSN, pinKSN.size());
                }

                // Authorisation resumes only when the host asked for an online PIN and both block
                // and serial number are set; the fields keep earlier values, so parts from
                // separate messages also qualify. They are added to iccTags as 0xc2 and 0xc3 for
                // the next request.
                if (authResponse != null && authResponse.isOnlinePinRequested() &&
                        onlinePinBlock != null && onlinePinKsn != null) {

                    checkList.onlinePinEntered = true;

                    iccTags.add(new ICCTag("0xc2", onlinePinBlock));
                    iccTags.add(new ICCTag("0xc3", onlinePinKsn));

                    setState(Bluepad50State.OnlineAuthorisation);
                    return;
                }

                status = cvmResult.get("c7");
                if (status != null) {
                    handleKeyPress(status);
                    return;
                }

                status = cvmResult.get("c8");
                if (status != null) {
                    TransactionUpdate update = Bluepad50Utils.toTransactionUpdate(status);
                    if (update != null) {
                        updateTransactionState(update);
                    }
                }
            }
        }
    }

    /**
     * Byte 0 of tag c7 is the key. Key 0x01 advances: amount confirmed, gratuity entry requested,
     * or contactless entry started from Start. Key 0x02 cancels: a contactless amount refusal
     * declines, a cancelled fallforward restores the saved result, card entry states terminate,
     * and gratuity states finish gratuity entry.
     */
    private void handleKeyPress(ArrayList<Integer> keyData) {
        Integer key = keyData.get(0);

        if (key == 0x01) {
            if (state == Bluepad50State.AmountConfirmation) {
                setState(Bluepad50State.AmountConfirmed);
            } else if (state == Bluepad50State.StartGratuity) {
                setState(Bluepad50State.RequestGratuity);
            } else if(state == Bluepad50State.Start || state == Bluepad50State.ContactlessStart) {
                if(contactlessEnabled) {
                    setState(Bluepad50State.ContactlessStart);
                }
            }
        } else if (key == 0x02) {
            if (state == Bluepad50State.AmountConfirmation) {
                if (interfaceType.isContactless()) {
                    checkList.approved = false;
                    setState(Bluepad50State.Complete);
                } else if (!(errors.contains(TransactionErrorCode.MerchantTerminatedTransaction))) {
                    // Skipped when the merchant already terminated, so the pin pad cancel is not
                    // recorded on top of it.
                    errors.add(TransactionErrorCode.PinPadUserCancelled);
                    handleAction(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.PinPadTerminate));
                }
            } else if (state == Bluepad50State.ContactlessFallforward && previousIccTags != null) {
                errors.add(TransactionErrorCode.PinPadUserCancelled);
                checkList.terminated = true;
                revertToPreviousInterface();
            } else if (state == Bluepad50State.Start || state == Bluepad50State.EMVFallback
                    || state == Bluepad50State.ContactlessStart || state == Bluepad50State.ContactlessFallforward) {
                if (!(errors.contains(TransactionErrorCode.MerchantTerminatedTransaction))) {
                    errors.add(TransactionErrorCode.PinPadUserCancelled);
                    handleAction(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.PinPadTerminate));
                }
            } else if (state == Bluepad50State.StartGratuity || state == Bluepad50State.RequestGratuity) {
                setState(Bluepad50State.GratuityComplete);
            }
        }
    }

    /**
     * Acts on card reader status bits only in the card entry states. There, bits 0x20 and 0x08
     * together read the tags as swipe data, 0x04 handles a removal if a card was known to be in
     * the slot, and 0x01 handles an inserted card, read when 0x02 is also set and otherwise
     * prompted for removal. Example: status 0x03 calls handleCardInserted, 0x01 calls
     * promptCardRemoval.
     */
    private void processStatusFlags(ArrayList<Integer> statusArray, Hashtable<String, ArrayList<Integer>> cvmResult) {
        Integer status = statusArray.get(0);
        switch (state) {
            case Start:
            case ContactlessStart:
            case ContactlessFallforward:
                if ((status & 0x28) == 0x28) {
                    processSwipeData(cvmResult);
                } else if ((status & 0x04) == 0x04){
                    if(checkList.cardInSlot){
                        handleCardRemoved();
                    }
                } else if((status & 0x01) == 0x01) {
                    if((status & 0x02) == 0x02){
                        handleCardInserted();
                    } else {
                        promptCardRemoval();
                    }
                }
                break;
            case EMVFallback:
                if ((status & 0x28) == 0x28) {
                    processContactMagData(cvmResult);
                } else if ((status & 0x04) == 0x04){
                    checkList.cardInSlot = false;
                }
                break;
            default://do nothing if out of position
                break;
        }
    }

    /**
     * The card is read only when swipe data is enabled in the properties; with insert data enabled
     * and chip card swipe allowed a removal prompt is queued instead, and otherwise the
     * transaction terminates.
     */
    private void handleCardInserted() {
        checkList.cardInSlot = true;
        if (properties.isCardDataSwipeCapable()) {
            interfaceType = InterfaceType.ContactEMV;
            setState(Bluepad50State.CardInserted);
        } else if (properties.isCardDataInsertCapable() && properties.isChipCardSwipeAllowed()) {
            pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("PLEASE_REMOVE_CARD"), promptTable.getCodeTable("PLEASE_REMOVE_CARD")));
        } else {
            errors.add(TransactionErrorCode.MagstripeInterfaceNotEnabledEMVFallbackNotPossible);
            setState(Bluepad50State.Terminate);
        }
    }

    /**
     * Each prompt counts toward the three-removal threshold checked in handleCardRemoved and
     * processSwipeData.
     */
    private void promptCardRemoval() {
        checkList.cardInSlot = true;
        cardRemovalCount++;
        updateTransactionState(TransactionUpdate.SmartcardRemovePrompted);
        pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("PLEASE_REMOVE_CARD"), promptTable.getCodeTable("PLEASE_REMOVE_CARD")));
    }

    /**
     * On removal, the count of earlier removal prompts picks the next step. From three on, an SCA
     * transaction cannot fall back and terminates, and otherwise a swipe is requested when insert
     * data is enabled. Below three the card is asked for again, worded by the SCA requirement and
     * the two capability flags. Example: a third prompted removal with no SCA requirement and
     * insert data enabled shows PLEASE_SWIPE_CARD.
     */
    private void handleCardRemoved() {
        checkList.cardInSlot = false;
        updateTransactionState(TransactionUpdate.SmartcardRemoved);
        if (cardRemovalCount >= 3) {
            if (contactlessScaRequired != ContactlessSCARequired.ContactlessSCARequiredUnknown) {
                Timber.w("Terminal cannot fallback for an SCA transaction");
                errors.add(TransactionErrorCode.ChipReadFailure);
                setState(Bluepad50State.Terminate);
            } else if (properties.isCardDataInsertCapable()) {
                updateTransactionState(TransactionUpdate.CardEntryPrompted);
                pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("PLEASE_SWIPE_CARD"), promptTable.getCodeTable("PLEASE_SWIPE_CARD")));
            } else {
                errors.add(TransactionErrorCode.MagstripeInterfaceNotEnabledEMVFallbackNotPossible);
                setState(Bluepad50State.Terminate);
            }
        } else {
            if (contactlessScaRequired == ContactlessSCARequired.ContactlessSCARequiredFallforwardToContact) {
                pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("PLEASE_INSERT_CARD"), promptTable.getCodeTable("PLEASE_INSERT_CARD")));
            } else if(properties.isCardDataSwipeCapable() && properties.isCardDataInsertCapable()) {
                updateTransactionState(TransactionUpdate.CardEntryPrompted);
                pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("PLEASE_INSERT_OR_SWIPE_CARD"), promptTable.getCodeTable("PLEASE_INSERT_OR_SWIPE_CARD")));
            } else if(properties.isCardDataSwipeCapable()) {
                pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("PLEASE_INSERT_CARD"), promptTable.getCodeTable("PLEASE_INSERT_CARD")));
            } else if(properties.isCardDataInsertCapable()) {
                pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("PLEASE_SWIPE_CARD"), promptTable.getCodeTable("PLEASE_SWIPE_CARD")));
            }
        }
    }

    /**
     * Stores the swipe fields as uppercase hex or text and decides whether the swipe can be used.
     * Nothing is decided until both transactionTypeCode and maskedTrack2 are set, or while an SCA
     * requirement is active. A chip card's swipe gets an insert prompt while cardRemovalCount is
     * below three and is then accepted as fallback; a magstripe-only card goes straight to
     * trySwipeFallback.
     */
    private void processSwipeData(Hashtable<String, ArrayList<Integer>> cvmResult) {

        ArrayList<Integer> processingIdTag = cvmResult.get("c2");
        ArrayList<Integer> transactionTypeCodeTag = cvmResult.get("c3");
        ArrayList<Integer> maskedTrack2Tag = cvmResult.get("c5");
        ArrayList<Integer> ksnTag = cvmResult.get("c4");

        if(processingIdTag != null){
            processingId = HexCodec.toHex(processingIdTag, processingIdTag.size()).toUpperCase(Locale.US);
        }
        if (transactionTypeCodeTag != null) {
            transactionTypeCode = HexCodec.toHex(transactionTypeCodeTag, transactionTypeCodeTag.size()).toUpperCase(Locale.US);
        }
        if(maskedTrack2Tag != null) {
            maskedTrack2 = Bluepad50Utils.toAscii(maskedTrack2Tag).toUpperCase(Locale.US);
        }
        if(ksnTag != null){
            dukptKsn = HexCodec.toHex(ksnTag, ksnTag.size()).toUpperCase(Locale.US);
        }

        if(transactionTypeCode != null && maskedTrack2 != null && contactlessScaRequired == ContactlessSCARequired.ContactlessSCARequiredUnknown) {
            // The service code is taken from the masked track 2 to tell a chip card from a
            // magstripe-only one.
            if (!ChipDnaMobileUtils.isMagstripeOnlyServiceCode(ChipDnaUtils.getServiceCode(maskedTrack2))) {
                if(properties.isCardDataSwipeCapable()) {
                    if (cardRemovalCount < 3) {
                        pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("PLEASE_INSERT_CARD"), promptTable.getCodeTable("PLEASE_INSERT_CARD")));
                    } else {
                        checkList.fallback = true;
                        if(!trySwipeFallback()){
                            errors.add(TransactionErrorCode.MagstripeInterfaceNotEnabledEMVFallbackNotPossible);
                            setState(Bluepad50State.Terminate);
                        }
                    }
                } else if(properties.isCardDataInsertCapable()){
                    if(properties.isChipCardSwipeAllowed()) {
                        if(!trySwipeFallback()) {
                            errors.add(TransactionErrorCode.EMVInterfaceNotEnabled);
                            setState(Bluepad50State.Terminate);
                        }
                    }
                }
            } else if (!trySwipeFallback()){
                errors.add(TransactionErrorCode.MagstripeInterfaceNotEnabled);
                setState(Bluepad50State.Terminate);
            }
        }
    }

    /**
     * Returns false only when insert data is disabled, leaving the caller to pick the error; true
     * means the swipe was taken as CardSwiped or the transaction terminated as cash-only.
     */
    private boolean trySwipeFallback() {
        if(properties.isCardDataInsertCapable()) {
            if(Bluepad50Utils.isAtmCashOnlyCard(null, maskedTrack2)){
                errors.add(TransactionErrorCode.AtmCashOnlyCard);
                setState(Bluepad50State.Terminate);
                return true;
            }
            setState(Bluepad50State.CardSwiped);
            return true;
        }
        return false;
    }

    /**
     * Used in EMVFallback: stores the swipe fields like processSwipeData but, once type code and
     * masked track 2 are present, goes straight to online authorisation as contact magstripe,
     * without the service-code or scheme checks.
     */
    private void processContactMagData(Hashtable<String, ArrayList<Integer>> cvmResult) {
        ArrayList<Integer> processingIdTag = cvmResult.get("c2");
        ArrayList<Integer> transactionTypeCodeTag = cvmResult.get("c3");
        ArrayList<Integer> maskedTrack2Tag = cvmResult.get("c5");
        ArrayList<Integer> ksnTag = cvmResult.get("c4");

        if (processingIdTag != null) {
            processingId = HexCodec.toHex(processingIdTag, processingIdTag.size()).toUpperCase(Locale.US);
        }
        if (transactionTypeCodeTag != null) {
            transactionTypeCode = HexCodec.toHex(transactionTypeCodeTag, transactionTypeCodeTag.size()).toUpperCase(Locale.US);
        }
        if(maskedTrack2Tag != null) {
            maskedTrack2 = Bluepad50Utils.toAscii(maskedTrack2Tag).toUpperCase(Locale.US);
        }
        if(ksnTag != null){
            dukptKsn = HexCodec.toHex(ksnTag, ksnTag.size()).toUpperCase(Locale.US);
        }

        if(transactionTypeCode != null && maskedTrack2 != null) {
            setContactMagFields();
        }

    }

    /**
     * iccTags is set to null so no chip tags from an earlier read go with the magstripe
     * authorisation.
     */
    private void setContactMagFields() {
        iccTags = null;
        interfaceType  = InterfaceType.ContactMag;
        setState(Bluepad50State.OnlineAuthorisation);
    }

    /**
     * The state machine. The new state is stored before its case runs, so nested setState calls
     * leave the last one in state; for instance Complete ends with state Idle before
     * sendTransactionResult is called. Most cases queue commands or actions and return, and the
     * reply or action later moves the state on.
     */
    private void setState(Bluepad50State newState){
        Bluepad50State previousState = state;
        state = newState;
        String kernel = null;
        switch (state){
            // Entering Idle re-arms the idle display and close alarms.
            case Idle:
                Timber.i("Set state: Idle");
                updateIdleTimers(previousState);
                break;

            // Close drops queued work and closes the port through cancelOperation; for an
            // information-only request it also reports completion.
            case Close:
                Timber.i("Set state: Close Connection");
                pendingOperations.clear();
                cancelOperation();
                if(pinPadInfoOnly){
                    completePinPadInfo(true, null);
                }
                break;

            // sendRebooting is reported before the restart command is queued; the RestartDevice
            // reply then moves to Close.
            case Restart:
                Timber.i("Set state: Restart");
                sendRebooting(true);
                pendingOperations.add(Bluepad50Commands.restartDevice());
                break;

            // Reached only from the information-only path of ConfigUpdateCheck.
            case ConfigUpdateCheckComplete:
                Timber.i("Set state: ConfigUpdateCheckComplete");
                if(pinPadInfoOnly){
                    completePinPadInfo(true, null);
                    setState(Bluepad50State.Idle);
                }
                break;
            // First step of the configuration check, entered through the CheckConfiguration
            // action; the prompt is queued ahead of the clock read so it shows while the check
            // runs.
            case SystemClockCheck:
                Timber.i("Set state: System Clock Check");
                pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("CHECKING_CONFIGURATION"), promptTable.getCodeTable("CHECKING_CONFIGURATION")));
                pendingOperations.add(Bluepad50Commands.getDateAndTime());
                break;

            // The clock is set only when device and phone times differ by more than 60000 ms.
            // Example: device 10:00:00 and phone 10:01:30 differ by 90000 ms, so the current phone
            // time is sent; a 45-second difference skips the update, as does a missing pair.
            case SystemClockUpdate:
                Timber.i("Set state: System Clock Update");
                if (clockSyncTimes == null || clockSyncTimes.first == null || clockSyncTimes.second == null
                        || (Math.abs(clockSyncTimes.first.getTime() - clockSyncTimes.second.getTime()) <= 60000)) {
                    setState(Bluepad50State.SystemClockUpdateComplete);
                } else {
                    Timber.i("Set System Clock");
                    pendingOperations.add(Bluepad50Commands.setDateAndTime(new Date()));
                }
                break;

            // Whatever the outcome of the clock step, the check goes on to the device information
            // read.
            case SystemClockUpdateComplete:
                Timber.i("Set state:  System Clock Update Complete");
                clockSyncTimes = null;
                setState(Bluepad50State.GetFileVersions);
                break;

            case GetFileVersions:
                Timber.i("Set state: Get File Versions");
                pendingOperations.add(Bluepad50Commands.getInformation());
                break;

            case VerifyFileVersions:
                Timber.i("Set state: Verify File Versions");
                pendingOperations.add(Bluepad50Commands.getInformation());
                break;

            // Copies make, model, serial number, firmware and kernel from the information tags
            // into deviceStatus, then picks the next step. An information-only request stops here,
            // clearing the configuration-required flag when a kernel version was found. Otherwise
            // tag ce must be present with byte 0 equal to 1 exactly when the app is in live mode;
            // software updates then come first, configuration files second, and with neither the
            // check goes on to language selection.
            case ConfigUpdateCheck:
                Timber.i("Set state: Configuration Check");
                ChipDnaMobileLocalProperties.INSTANCE.setContactlessSupported(getDeviceCapabilities().contactless);
                if (responseTags.containsKey("c2")) {
                    kernel = Bluepad50Utils.getKernelVersion(responseTags.get("c2"));
                }
                deviceStatus.setMake("Datecs");
                if (ChipDnaMobileLocalProperties.INSTANCE.isContactlessSupported()) {
                    deviceStatus.setModel("BluePad-50 Ctls");
                    updateTerminalProperties();
                } else {
                    deviceStatus.setModel("BluePad-50");
                    updateTerminalProperties();
                }
                deviceStatus.setSerialNumber(Bluepad50Utils.formatSerialNumber(responseTags.get("c9")));
                deviceStatus.setFirmwareVersion(Bluepad50Utils.toAscii(responseTags.get("c8")));
                deviceStatus.setKernelVersion(kernel);

                if (pinPadInfoOnly) {
                    if (kernel != null) try { properties.setConfigurationRequired(false); } catch (ChipDnaMobileException ignored) {};
                    setState(Bluepad50State.ConfigUpdateCheckComplete);
                    break;
                }
                contactlessEnabled = getDeviceCapabilities().contactless && properties.isContactlessEnabled();
                if(responseTags.containsKey("ce")) {
                    boolean prodMode = responseTags.get("ce").get(0) == 1;
                    if (prodMode != properties.isLiveMode()){
                        finishConfiguration(false, ConfigurationErrorCode.IncompatibleOSWithAppMode);
                        setState(Bluepad50State.Close);
                    } else {
                        pendingSoftwareFiles = Bluepad50Utils.getSoftwareUpdates(responseTags, properties);
                        if (!pendingSoftwareFiles.isEmpty()) {
                            setState(Bluepad50State.SoftwareFileUpdate);
                        } else {
                            pendingFilesByCategory = Bluepad50Utils.getConfigurationUpdates(responseTags, properties);
                            if (!pendingFilesByCategory.isEmpty()) {
                                setState(Bluepad50State.ConfigurationFileUpdate);
                            } else {
                                setState(Bluepad50State.ConfigurationFileUpdateComplete);
                            }
                        }
                    }
                } else {
                    finishConfiguration(false, ConfigurationErrorCode.FailedLoadingIncompatiblePinPadSoftware);
                    setState(Bluepad50State.Close);
                }
                break;

            // After loading, the information is read again and the pending files recomputed; any
            // file still listed fails configuration with CheckNotComplete and closes.
            case ConfigUpdateVerification:
                Timber.i("Set state: ConfigUpdateVerification");

                pendingFilesByCategory = Bluepad50Utils.getConfigurationUpdates(responseTags, properties);
                if (!pendingFilesByCategory.isEmpty()) {
                    Timber.w("Config update failure");
                    setState(Bluepad50State.Close);
                    finishConfiguration(false, ConfigurationErrorCode.CheckNotComplete);
                } else {
                    setState(Bluepad50State.ConfigurationFileUpdateComplete);
                }
                break;

            // sendConfigFiles queues a start, data writes and an end for each file between the two
            // prompts; the EndFileLoad replies count pendingFileCount down to VerifyFileVersions.
            case ConfigurationFileUpdate:
                Timber.i("Set state: Configuration File Update");
                sendConfigurationUpdating();
                pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("UPDATING"), promptTable.getCodeTable("UPDATING")));
                sendConfigFiles();
                pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("UPDATE_COMPLETE"), promptTable.getCodeTable("UPDATE_COMPLETE")));
                break;

            case ConfigurationFileUpdateComplete:
                Timber.i("Set state: Configuration File Update Complete");
                setState(Bluepad50State.LanguageSelection);
                break;

            // Loads a single software file; its EndFileLoad reply restarts the device.
            case SoftwareFileUpdate:
                Timber.i("Set state: Software File Update");
                sendFirmwareUpdating(false);
                pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("UPDATING"), promptTable.getCodeTable("UPDATING")));
                sendSoftwareFile();
                break;

            // The SetLanguage reply moves on to KeyStatusCheck.
            case LanguageSelection:
                Timber.i("Set state: Language Selection");
                pendingOperations.add(Bluepad50Commands.setLanguage(properties.getTerminalLanguage()));
                break;

            case KeyStatusCheck:
                //Check Status
                Timber.i("Set state: Key Status Check");
                pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("CHECKING_SECURITY_CONFIGURATION"), promptTable.getCodeTable("CHECKING_SECURITY_CONFIGURATION")));
                pendingOperations.add(Bluepad50Commands.keyStatus());
                break;

            // The state is set to Idle before finishConfiguration reports success, so anything
            // acting on that report finds the device idle.
            case KeyStatusCheckComplete:
                Timber.i("Set state: Key Status Check Complete");
                setState(Bluepad50State.Idle);
                finishConfiguration(true, null);
                break;

            // Start of a transaction: the card and keyboard status commands are queued first. When
            // contactless is ready the amount is confirmed on the pin pad before card entry;
            // otherwise the card entry prompt is queued right away.
            case Start:
                Timber.i("Set state: Start");
                updateTransactionState(TransactionUpdate.StartingTransaction);
                pendingOperations.add(Bluepad50Commands.cardStatus());
                pendingOperations.add(Bluepad50Commands.keyboardStatus());
                if(isContactlessReady()) {
                    setState(Bluepad50State.AmountConfirmation);
                } else {
                    promptCardEntry();
                }
                break;

            case ContactlessStart:
                Timber.i("Set state: Contactless Start");
                pendingOperations.add(Bluepad50Commands.startContactlessTransaction(
                        amount,
                        gratuity,
                        properties.getCurrency().getNumericCode(),
                        properties.getCountryCode(),
                        transactionType,
                        getCardSchemeName(),
                        contactlessScaRequired == ContactlessSCARequired.ContactlessSCARequiredReTapWithZeroCVMLimit)
                );
                break;

            // Fallforward from contactless: the current interface is saved for a restore and the
            // next card read sets a new one. The card entry command is built with false where
            // promptCardEntry passes contactlessEnabled; when no command is built the transaction
            // terminates with the fallforward-not-possible error.
            case ContactlessFallforward:
                Timber.i("ICC or Swipe Requested By Contactless");
                previousInterfaceType = interfaceType;
                interfaceType = InterfaceType.Unknown;
                Bluepad50Operation.Bluepad50Command command = Bluepad50Utils.buildCardEntryCommand(promptTable, properties, false, false, contactlessScaRequired == ContactlessSCARequired.ContactlessSCARequiredFallforwardToContact);
                if (command != null) {
                    pendingOperations.add(command);
                    updateTransactionState(TransactionUpdate.CardEntryPrompted);
                } else {
                    errors.add(TransactionErrorCode.EMVAndMagstripeInterfacesNotEnabledContactlessFallForwardNotPossible);
                    setState(Bluepad50State.Terminate);
                }
                break;

            // EMV fallback asks for the card to be removed and swiped; the swipe arrives as status
            // flags and is handled by processContactMagData.
            case EMVFallback:
                Timber.i("Set state: EMV Fallback");
                updateTransactionState(TransactionUpdate.CardEntryPrompted);
                pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("PLEASE_REMOVE_AND_SWIPE_CARD"), promptTable.getCodeTable("PLEASE_REMOVE_AND_SWIPE_CARD")));
                checkList.fallback = true;
                break;

            // A swipe accepted by trySwipeFallback: the PAN is taken from the masked track for the
            // scheme check, then the amount is confirmed if required before going online.
            case CardSwiped:
                Timber.i("Set state: Card Swiped");
                updateTransactionState(TransactionUpdate.CardSwiped);
                interfaceType = InterfaceType.ContactMag;
                if (!ChipDnaUtils.isCardSchemeSupported(null, ChipDnaUtils.extractPan(maskedTrack2), properties)) {
                    errors.add(TransactionErrorCode.CardSchemeNotSupported);
                    checkList.approved = false;
                    setState(Bluepad50State.Terminate);
                    break;
                }
                if (isAmountConfirmationRequired()) {
                    setState(Bluepad50State.AmountConfirmation);
                }
                else {
                    setState(Bluepad50State.OnlineAuthorisation);
                }
                break;

            // A chip card in the slot: after any amount confirmation, StartEMV sends the EMV start
            // command.
            case CardInserted:
                Timber.i("Set state: Card Inserted");
                updateTransactionState(TransactionUpdate.SmartcardInserted);
                if (isAmountConfirmationRequired()) {
                    setState(Bluepad50State.AmountConfirmation);
                }
                else {
                    setState(Bluepad50State.StartEMV);
                }
                break;

            // The amount shown is the currency's character code followed by the amount formatted
            // with the currency exponent and any gratuity, placed into the PLEASE_CONFIRM_AMOUNT2
            // prompt as "amount". The confirm or cancel key comes back through handleKeyPress.
            case AmountConfirmation:
                Timber.i("Set state: Amount Confirmation");
                String amountToBeConfirmed = String.format("%s%s", properties.getCurrency().getCharCode(), ChipDnaUtils.formatAmount(amount, properties.getCurrency().getExponent(), gratuity));
                HashMap<String, String> formatParameters = new HashMap<>();
                formatParameters.put("amount", amountToBeConfirmed);
                pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("PLEASE_CONFIRM_AMOUNT2", formatParameters), promptTable.getCodeTable("PLEASE_CONFIRM_AMOUNT2")));
                updateTransactionState(TransactionUpdate.AmountConfirmationStarted);
                break;

            // After confirmation the interface picks the next step: contactless-ready goes to
            // gratuity entry, a contact chip starts EMV, a contactless read goes to signature,
            // offline notification or online, and anything else, such as a swipe, goes online.
            case AmountConfirmed:
                Timber.i("Set state: Amount Confirmed");
                checkList.amountConfirmed = true;
                updateTransactionState(TransactionUpdate.AmountConfirmationCompleted);
                if (isContactlessReady()) {
                    setState(Bluepad50State.StartGratuity);
                } else {
                    pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("PROCESSING_TRANSACTION"), promptTable.getCodeTable("PROCESSING_TRANSACTION")));
                    if (interfaceType == InterfaceType.ContactEMV) {
                        setState(Bluepad50State.StartEMV);
                    } else if (interfaceType.isContactless()) {
                        if (checkList.signatureRequested && !checkList.signatureVerificationDone) {
                            setState(Bluepad50State.SignatureVerification);
                        } else if (checkList.offline) {
                            setState(Bluepad50State.OfflineNotification);
                        } else {
                            setState(Bluepad50State.OnlineAuthorisation);
                        }
                    } else {
                        setState(Bluepad50State.OnlineAuthorisation);
                    }
                }
                break;

            case StartEMV:
                Timber.i("Set state: Start EMV");
                pendingOperations.add(Bluepad50Commands.startEmvTransaction(
                        amount,
                        gratuity,
                        transactionType,
                        properties.getCurrency().getNumericCode(),
                        properties.getCountryCode(),
                        getCardSchemeName(),
                        false));
                break;

            // The display is queued ahead of the OnlineAuthorisation action so
            // PROCESSING_TRANSACTION is sent before authorisation runs.
            case OnlineAuthorisation:
                Timber.i("Set state: Online Authorisation");
                pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("PROCESSING_TRANSACTION"), promptTable.getCodeTable("PROCESSING_TRANSACTION")));
                pendingOperations.add(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.OnlineAuthorisation));
                break;

            // checkCardholderVerification runs before processOnlineResult because the ID
            // verification flag it may set is read in the approval paths.
            case OnlineAuthorisationComplete:
                Timber.i("Set state: Online Authorisation Complete");
                checkList.onlineAuthorised = true;
                checkCardholderVerification();
                processOnlineResult();
                break;

            // Once confirmation is under way the merchant can no longer terminate.
            case OnlineConfirmation:
                Timber.i("Set state: Online Confirmation");
                checkList.terminable = false;
                pendingOperations.add(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.OnlineConfirmation));
                break;

            case OnlineVoid:
                Timber.i("Set state: Online Void");
                pendingOperations.add(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.OnlineVoid));
                break;

            case OfflineNotification:
                Timber.i("Set state: Offline Notification");
                checkList.approved = true;
                pendingOperations.add(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.OfflineNotification));
                break;

            // Final step of a finished transaction. The queue is replaced by one result or
            // terminated prompt, the result is Approved, PartialApproval or Declined from
            // checkList.approved and the online result, and the details are saved as the last
            // transaction before the record is built and sent.
            case Complete:
                Timber.i("Set state: Complete");
                pendingOperations.clear();
                // For contactless, an offline amount found in the ICC tags is formatted with the
                // currency exponent and shown with the result.
                String offlineAmount = null;
                if (interfaceType.isContactless()) {
                    offlineAmount = ChipDnaUtils.getOfflineAmount(iccTags);
                    if (offlineAmount != null) {
                        offlineAmount = ChipDnaUtils.formatAmount(offlineAmount, properties.getCurrency().getExponent(), 0L);
                    }
                }
                if (!checkList.terminated) {
                    pendingOperations.add(Bluepad50Utils.buildResultDisplay(checkList.approved, checkList.cardInSlot, promptTable, authResponse, offlineAmount, properties.getCurrency()));

                } else {
                    pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("TRANSACTION_TERMINATED"), promptTable.getCodeTable("TRANSACTION_TERMINATED")));

                }
                if(checkList.approved){
                    if(authResponse != null && authResponse.getOnlineResult() == OnlineResult.PartialApproval){
                        transactionResult = TransactionResultEnum.PartialApproval;
                    } else {
                        transactionResult = TransactionResultEnum.Approved;
                    }
                } else {
                    transactionResult = TransactionResultEnum.Declined;
                }

                // The cardholder name comes from the host response when present, else from the
                // masked track 2 of a swipe.
                String cardHolderName = null;
                if (authResponse != null && authResponse.getCardholderName() != null) {
                    cardHolderName = authResponse.getCardholderName();
                } else if (maskedTrack2 != null) {
                    cardHolderName = ChipDnaMobileUtils.getCardholderName(maskedTrack2);
                }

                // The callback rewrites tag 0xc6: its hex value is decoded and masked to give the
                // masked PAN, and a 0x5a tag holding the masked PAN's last four characters is
                // added.
                TransactionDetails td = buildTransactionDetails((transactionDetails, iccTag) -> {
                    if (iccTag.getID().equalsIgnoreCase("0xc6")) {
                        String maskedPan = ChipDnaMobileUtils.maskPan(new String(HexCodec.fromHex(iccTag.getValue())));
                        transactionDetails.setMaskedPan(maskedPan);

                        int length = maskedPan.length();
                        transactionDetails.addIccTag(new ICCTag("0x5a", iccTag.getType(), maskedPan.substring(length - 4, length)));
                    }
                    return true;
                });

                // The signature requirement from the CID bit is applied only to contactless EMV
                // results.
                if(signatureRequired &&  interfaceType == InterfaceType.ContactlessEMV) {
                    td.setSignatureRequired();
                }

                // A failure to save is logged and the result is still reported.
                try {
                    properties.setLastTransactionDetails(td);
                    properties.save();
                } catch (ChipDnaMobileException ex) {
                    Timber.w(ex, "Failed to save last transaction details to database.");
                }

                ReceiptData receiptData = ReceiptData.fromTransactionDetails(td);

                TransactionRecord transactionRecord = new TransactionRecord(
                        transactionResult,
                        transactionState,
                        getCardSchemeId(),
                        transactionType,
                        getAuthValueOrFallback(),
                        getPan(),
                        getApprovalCode(),
                        ChipDnaUtils.getTotalAmount(amount, gratuity),
                        Bluepad50Utils.getResponseReference(authResponse),
                        ChipDnaUtils.getTransactionDateTime(authResponse, transactionDate),
                        ChipDnaUtils.getResponseCode(authResponse),
                        receiptData,
                        getSchemeReference(),
                        getCustomerVaultId(),
                        properties.getCurrency(),
                        cardHolderName);
                transactionRecord.setDecimalMultiplierPlaceholder(getDecimalMultiplierPlaceholder());

                // With no authResponse this sets null, since kernel is assigned only in the
                // ConfigUpdateCheck case.
                transactionRecord.setAuthorisationReference(authResponse != null
                        ? authResponse.getAuthorisationReference()
                        : kernel);
                transactionRecord.setUserReference(this.userReference);

                if (authResponse != null && authResponse.getCardholder() != null) {
                    transactionRecord.setCardholderName(authResponse.getCardholder().getFirstName(), authResponse.getCardholder().getLastName());
                }

                // Idle is entered before the result is sent, re-arming the idle alarms and letting
                // a new transaction started from the result callback pass the Idle check in
                // applyTransactionConfiguration.
                setState(Bluepad50State.Idle);
                sendTransactionResult(transactionRecord, errors);

                break;

            // Ends a transaction that cannot continue. The queue is replaced by the terminated
            // prompt. With no current tags but tags saved before a fallforward, the earlier result
            // is restored and completed as declined; with chip tags or full swipe data a declined
            // Complete is built, which replaces the prompt again; otherwise the device goes Idle
            // and only the errors are reported.
            case Terminate:
                Timber.i("Set state: Terminate");
                pendingOperations.clear();
                pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("TRANSACTION_TERMINATED"), promptTable.getCodeTable("TRANSACTION_TERMINATED")));

                if (((iccTags == null || iccTags.isEmpty()) && previousIccTags != null && !previousIccTags.isEmpty())) {
                    revertToPreviousInterface();
                } else if((iccTags != null && !iccTags.isEmpty()) || (transactionTypeCode != null && maskedTrack2 != null && dukptKsn != null)){
                    checkList.approved = false;
                    setState(Bluepad50State.Complete);
                } else {
                    setState(Bluepad50State.Idle);
                    sendTransactionErrors(errors);
                }
                break;

            // Before online authorisation a signature is captured first when capture is enabled
            // and none is held; otherwise the host is asked to verify it through a queued callback
            // action.
            case SignatureVerification:
                Timber.i("Set state: Signature Verification");
                if(!checkList.onlineAuthorised && properties.isSignatureCaptureEnabled() && signature == null) {
                    setState(Bluepad50State.SignatureCapture);
                } else {
                    pendingOperations.add(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.SignatureVerificationCallback));
                }
                break;

            // Marks verification done so later checks of signatureRequested do not ask again, then
            // handleSignatureResult picks the next step.
            case SignatureVerificationComplete:
                Timber.i("Set state: Signature Verification Complete");
                checkList.signatureVerificationDone = true;
                handleSignatureResult();
                break;

            // The ENTER_GRATUITY prompt waits for a key: 0x01 moves to RequestGratuity and 0x02 to
            // GratuityComplete.
            case StartGratuity:
                Timber.i("Set state:  Start Gratuity");
                updateTransactionState(TransactionUpdate.GratuityStarted);
                checkList.gratuityStarted = true;
                pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines("ENTER_GRATUITY"), promptTable.getCodeTable("ENTER_GRATUITY")));
                break;

            // retrieveNumber reads an amount typed on the keypad; the RetrieveNumber reply stores
            // it in gratuity.
            case RequestGratuity:
                Timber.i("Set state: Request Gratuity");
                pendingOperations.add(Bluepad50Commands.retrieveNumber(properties.getCurrency().getExponent(), properties.getCurrency().getCharCode()));
                break;

            // A maximum of -1 means no limit. Otherwise amount plus gratuity is compared with it:
            // for amount "1000", gratuity 200 and maximum 1100 the total 1200 is too large and the
            // transaction terminates, while with maximum 1200 it goes to Start.
            case GratuityComplete:
                Timber.i("Set state: Gratuity Complete");
                updateTransactionState(TransactionUpdate.GratuityCompleted);
                String maxAmount = properties.getMaxTransactionAmount() == -1 ? null : String.valueOf(properties.getMaxTransactionAmount());
                if (maxAmount != null && Long.parseLong(amount) + gratuity > Long.parseLong(maxAmount)) {
                    errors.add(TransactionErrorCode.AmountTooLarge);
                    setState(Bluepad50State.Terminate);
                } else {
                    setState(Bluepad50State.Start);
                }
                break;

            case VoiceReferral:
                Timber.i("Set state: Voice Referral");
                pendingOperations.add(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.VoiceReferralCallback));
                break;

            // An approved referral still needs a pending signature verified before it is notified.
            case VoiceReferralComplete:
                Timber.i("Set state: Voice Referral Complete");
                if (checkList.voiceReferralApproved) {
                    if (checkList.signatureRequested && !checkList.signatureVerificationDone) {
                        setState(Bluepad50State.SignatureVerification);
                    } else {
                        checkList.approved = true;
                        setState(Bluepad50State.VoiceReferralNotification);
                    }
                } else {
                    setState(Bluepad50State.VoiceReferralNotification);
                }
                break;

            case VoiceReferralNotification:
                Timber.i("Set state: Voice Referral Notification");
                pendingOperations.add(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.VoiceReferralNotification));
                break;

            case IdVerification:
                Timber.i("Set state: Id Verification");
                pendingOperations.add(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.IdVerificationCallback));
                break;

            case IdVerificationComplete:
                Timber.i("Set state: Id Verification Complete");
                if(checkList.idVerified) {
                    checkList.approved = true;
                    setState(Bluepad50State.OnlineConfirmation);
                } else {
                    setState(Bluepad50State.OnlineVoid);
                }
                break;

            case PartialApprovalConfirmation:
                Timber.i("Set state: Partial Approval Confirmation");
                pendingOperations.add(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.PartialApprovalCallback));
                break;

            case PartialApprovalConfirmationComplete:
                Timber.i("Set state: Partial Approval Confirmation Complete");
                if(checkList.partialApprovalConfirmed) {
                    if (checkList.signatureRequested && !checkList.signatureVerificationDone) {
                        setState(Bluepad50State.SignatureVerification);
                    } else {
                        checkList.approved = true;
                        setState(Bluepad50State.OnlineConfirmation);
                    }
                } else {
                    setState(Bluepad50State.OnlineVoid);
                }
                break;

            // Loads the transaction-type table into the device; its EndFileLoad reply queues
            // StartTransaction. A type with no table entry terminates.
            case TransactionConfiguration:
                Timber.i("Transaction configuration");
                if(!sendTransactionCodes(transactionType)){
                    errors.add(TransactionErrorCode.UnableToStartPinpadTransaction);
                    setState(Bluepad50State.Terminate);
                }
                break;

            case SignatureCapture:
                Timber.i("Signature capture");
                pendingOperations.add(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.SignatureCaptureCallback));
                break;

            // With no signature after capture the transaction is aborted on the device. With one,
            // a transaction neither offline nor yet authorised, or an account verification
            // approved offline, goes online; otherwise the signature is verified.
            case SignatureCaptureComplete:
                Timber.i("Signature capture complete");
                if(signature == null){
                    pendingOperations.add(new Bluepad50Operation.Bluepad50Command(Bluepad50Operation.Bluepad50Command.Bluepad50CommandType.Abort));
                    break;
                }
                if((!checkList.offline && !checkList.onlineAuthorised) || (transactionType == TransactionTypeEnum.ACCOUNT_VERIFICATION && processType == ProcessType.OfflineApproval))
                {
                    pendingOperations.add(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.OnlineAuthorisation));
                }
                else
                {
                    setState(Bluepad50State.SignatureVerification);
                }
                break;

            // Used for an SCA online PIN and its retries; the PIN block arrives in an unsolicited
            // message.
            case OnlinePin:
                Timber.i("Set State: Online PIN");
                pendingOperations.add(Bluepad50Commands.onlinePin());
                break;

            default:
                Timber.i("Set state: default");
                break;
        }
    }

    /**
     * Includes contactless in the card entry command when it is enabled and passes the SCA
     * fallforward flag, then reports CardEntryPrompted.
     */
    private void promptCardEntry() {
        pendingOperations.add(Bluepad50Utils.buildCardEntryCommand(promptTable, properties, contactlessEnabled, false, (contactlessScaRequired == ContactlessSCARequired.ContactlessSCARequiredFallforwardToContact)));
        updateTransactionState(TransactionUpdate.CardEntryPrompted);
    }

    /**
     * Picks the step after signature verification from the answer and the online result. Accepted:
     * offline results notify, referrals are approved and notified, and online results go to ID
     * verification or confirmation. Rejected: offline results complete unapproved, referrals are
     * notified, and online results are voided.
     */
    private void handleSignatureResult() {
        OnlineResult result = OnlineResult.Empty;
        if (authResponse != null) {
            result = authResponse.getOnlineResult();
        }
        if (signatureVerified) {
            if(result == OnlineResult.Empty){
                setState(Bluepad50State.OfflineNotification);
            } else {
                if (result == OnlineResult.VoiceReferralRequired) {
                    checkList.approved = true;
                    setState(Bluepad50State.VoiceReferralNotification);
                } else {
                    if (checkList.idVerificationRequired) {
                        setState(Bluepad50State.IdVerification);
                    } else {
                        checkList.approved = true;
                        setState(Bluepad50State.OnlineConfirmation);
                    }
                }
            }
        } else {
           if (result == OnlineResult.Empty) {
                setState(Bluepad50State.Complete);
            } else if (result == OnlineResult.VoiceReferralRequired) {
                setState(Bluepad50State.VoiceReferralNotification);
            } else {
                setState(Bluepad50State.OnlineVoid);
            }
        }
    }

    /**
     * All pending files are counted before any is queued, and each becomes a start, chunked writes
     * and an end. Two names are special: "c7,e4" is sent as stored, and "d3,e7" caches the
     * transaction table and sends its SALE entry. Other files are encoded by ConfigFileParser with
     * the file id as two uppercase hex digits, for example id 10 gives "0A".
     */
    private void sendConfigFiles() {
        pendingFileCount = 0;
        for (ChipDnaMobileProperties.FileCategory category : pendingFilesByCategory.keySet()) {
            pendingFileCount += pendingFilesByCategory.get(category).size();
        }
        for (ChipDnaMobileProperties.FileCategory category : pendingFilesByCategory.keySet()) {
            for (String fileName : pendingFilesByCategory.get(category)) {
                byte target = Bluepad50Utils.getFileId(fileName);
                pendingOperations.add(Bluepad50Commands.startFileLoad(target));
                byte[] data;
                if (fileName.equals("c7,e4")) {
                    data = properties.readFileData(fileName, ChipDnaMobileProperties.FileCategory.Configuration, null);
                } else if (fileName.equals("d3,e7")) {
                    transactionTypeData = loadTransactionTypeTable();
                    data = transactionTypeData.get(TransactionTypeEnum.SALE);
                } else {
                    data = properties.readFileData(fileName, category, null);
                    data = ConfigFileParser.encodeFile((new String(data)), String.format("%02X", target));
                }
                sendFileData(data);
                pendingOperations.add(Bluepad50Commands.endFileLoad());
            }
        }
        pendingFilesByCategory.clear();
    }

    /**
     * restartCountdown is set before queuing so the EndFileLoad reply restarts the device. Only
     * the first listed file is loaded, and the list is then cleared.
     */
    private void sendSoftwareFile() {
        restartCountdown = 1;
        String fileName = pendingSoftwareFiles.get(0);
        byte target = Bluepad50Utils.getFileId(fileName);
        pendingOperations.add(Bluepad50Commands.startFileLoad(target));
        sendFileData(properties.readFileData(fileName, ChipDnaMobileProperties.FileCategory.Software, null));
        pendingOperations.add(Bluepad50Commands.endFileLoad());
        pendingSoftwareFiles.clear();
    }

    // Splits the data into write commands of at most 2000 bytes
    private void sendFileData(byte[] data) {
        int length = data.length;
        int chunkSize = 2000;
        if (length < 2000) {
            pendingOperations.add(Bluepad50Commands.writeFile(data, 0));
        } else {
            // Example: 4500 bytes give ceil(2.25) = 3 chunks; the first two are 2000 bytes at
            // offsets 0 and 2000, and the last is the remaining 500 bytes at offset 4000. Exactly
            // 2000 bytes takes this branch as one chunk; shorter data, including empty data, is a
            // single write at offset 0.
            int chunkCount = (int) Math.ceil(data.length / 2000.0);
            int nextOffset = 2000;
            int offset = 0;
            while (chunkCount != 0) {
                byte[] chunk = new byte[chunkSize];
                System.arraycopy(data, offset, chunk, 0, chunkSize);
                pendingOperations.add(Bluepad50Commands.writeFile(chunk, offset));
                chunkCount--;
                int followingOffset = nextOffset + chunkSize;
                // When the chunk starting at nextOffset would reach past the last byte, its size
                // is cut to the bytes left, so the copy stays inside data.
                if (followingOffset > data.length - 1) {
                    chunkSize = data.length - nextOffset;
                }
                offset = nextOffset;
                nextOffset = followingOffset;
            }
        }
    }

    /**
     * Decides what follows the host's answer. A contactless voice referral for the scheme tested
     * first is declined. Results for interfaces other than contact chip and contactless go to
     * processMagstripeOnlineResult. For the rest, SCA is handled first, a contactless
     * offline-declined refund from two schemes goes to processContactlessRefundResult, an
     * offline-approved account verification completes here, and otherwise the host result goes to
     * the card through continueEmvTransaction.
     */
    private void processOnlineResult() {
        errors.addAll(authResponse.getErrors());
        CardSchemeID scheme = ChipDnaUtils.getCardSchemeId(iccTags, null);
        OnlineResult result = authResponse != null ? authResponse.getOnlineResult() : OnlineResult.Empty;
        if (scheme == CardSchemeID.Amex && interfaceType.isContactless() && result == OnlineResult.VoiceReferralRequired) {
            checkList.approved = false;
            setState(Bluepad50State.Complete);
            return;
        }
        if (interfaceType != InterfaceType.ContactEMV && !interfaceType.isContactless()) {
            processMagstripeOnlineResult();
            return;
        }
        if (authResponse == null || authResponse.getOnlineResult() == OnlineResult.Empty && transactionType == TransactionTypeEnum.ACCOUNT_VERIFICATION) {
            errors.add(TransactionErrorCode.AccountVerificationOfflineNotAllowed);
        }
        // The SCA requirement is computed from the SALE table's 9f66 and 9f33 values only while it
        // is still Unknown, so a retap or fallforward already under way is not re-evaluated; when
        // the condition fails it is reset to Unknown.
        if (interfaceType.isContactless() && (authResponse.scaSoftDecline || authResponse.scaPinRequired) && contactlessScaRequired == ContactlessSCARequired.ContactlessSCARequiredUnknown) {
            String transactionQualifiers = ConfigFileParser.findSchemeTagValue(transactionTypeData.get(TransactionTypeEnum.SALE), "9f66", CardSchemeID.Visa);
            String terminalCapabilities = ConfigFileParser.findTagValue(transactionTypeData.get(TransactionTypeEnum.SALE), "9f33");
            contactlessScaRequired = ChipDnaUtils.getContactlessScaRequired(getDecimalMultiplierPlaceholder(), iccTags, properties, authResponse, transactionQualifiers, terminalCapabilities);
            updateScaStatus();
            if (contactlessScaRequired != ContactlessSCARequired.ContactlessSCARequiredUnknown) {
                handleContactlessScaRequirement();
                return;
            }
        } else {
            contactlessScaRequired = ContactlessSCARequired.ContactlessSCARequiredUnknown;
        }
        if (interfaceType.isContactless() && processType == ProcessType.OfflineDecline && transactionType == TransactionTypeEnum.REFUND
                && (ChipDnaUtils.getCardSchemeId(iccTags, null) == CardSchemeID.Maestro || ChipDnaUtils.getCardSchemeId(iccTags, null) == CardSchemeID.MasterCard)) {
            processContactlessRefundResult();
        } else if (transactionType == TransactionTypeEnum.ACCOUNT_VERIFICATION && processType == ProcessType.OfflineApproval) {
            if (authResponse.getOnlineResult() == OnlineResult.Approved) {
                checkList.offline = false;
                if (checkList.signatureRequested) {
                    setState(Bluepad50State.SignatureVerification);
                    return;
                }
                checkList.approved = true;
            }
            setState(Bluepad50State.Complete);
        } else {
            pendingOperations.add(Bluepad50Commands.continueEmvTransaction(state, authResponse));
        }
    }

    /**
     * Approved refunds are voided if a cancel was requested, go to signature verification if one
     * is due, and are otherwise confirmed; any other result, including no response, completes as
     * declined.
     */
    private void processContactlessRefundResult() {
        if (authResponse != null && authResponse.getOnlineResult() != OnlineResult.Empty) {
            if (authResponse.getOnlineResult() == OnlineResult.Approved) {
                if (checkList.cancelRequested) {
                    setState(Bluepad50State.OnlineVoid);
                    return;
                }
                if (checkList.signatureRequested && !checkList.signatureVerificationDone) {
                    setState(Bluepad50State.SignatureVerification);
                    return;
                }
                checkList.approved = true;
                setState(Bluepad50State.OnlineConfirmation);
            } else {
                checkList.approved = false;
                setState(Bluepad50State.Complete);
            }
            return;
        }
        checkList.approved = false;
        setState(Bluepad50State.Complete);
    }

    /**
     * Magstripe host result. No host answer declines the transaction and marks it UnCommitted.
     * Partial approvals follow the partial-approval settings, declines complete, refunds are
     * approved unless referred, SALE referrals go to VoiceReferral, and any pending signature is
     * verified before confirmation.
     */
    private void processMagstripeOnlineResult() {
        if (authResponse.getOnlineResult() == OnlineResult.Empty) {
            if (transactionType == TransactionTypeEnum.ACCOUNT_VERIFICATION) {
                errors.add(TransactionErrorCode.AccountVerificationOfflineNotAllowed);
            }
            checkList.approved = false;
            transactionState = TransactionStateEnum.UnCommitted;
            setState(Bluepad50State.Complete);
            return;
        }
        updateSignatureFlag();
        if (authResponse.getOnlineResult() == OnlineResult.PartialApproval) {
            if (!properties.isPartialApprovalSupported()) {
                setState(Bluepad50State.OnlineVoid);
                return;
            }
            if (!properties.isPartialApprovalAutoConfirmed() && !checkList.partialApprovalAutoAccepted) {
                setState(Bluepad50State.PartialApprovalConfirmation);
                return;
            }
            if (checkList.signatureRequested && !checkList.signatureVerificationDone) {
                setState(Bluepad50State.SignatureVerification);
                return;
            }
            checkList.approved = true;
            setState(Bluepad50State.OnlineConfirmation);
            return;
        }
        if (authResponse.getOnlineResult() == OnlineResult.Declined) {
            setState(Bluepad50State.Complete);
            return;
        }
        if (transactionType == TransactionTypeEnum.REFUND) {
            if (authResponse.getOnlineResult() == OnlineResult.VoiceReferralRequired) {
                checkList.approved = false;
                setState(Bluepad50State.Complete);
                return;
            }
            if (checkList.signatureRequested && !checkList.signatureVerificationDone) {
                setState(Bluepad50State.SignatureVerification);
                return;
            }
            checkList.approved = true;
            setState(Bluepad50State.OnlineConfirmation);
            return;
        }
        if (authResponse.getOnlineResult() == OnlineResult.VoiceReferralRequired) {
            setState(Bluepad50State.VoiceReferral);
            return;
        }
        if (checkList.signatureRequested && !checkList.signatureVerificationDone) {
            setState(Bluepad50State.SignatureVerification);
            return;
        }
        checkList.approved = true;
        setState(Bluepad50State.OnlineConfirmation);
    }

    // Schedules the idle message and idle close alarms
    private void updateIdleTimers(Bluepad50State previousState) {
        // With no Context, as after the constructor without one, no alarms are set.
        if (context == null) {
            return;
        }
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        int immutableFlag = PendingIntent.FLAG_IMMUTABLE;
        // After configuration or an earlier Idle the idle message is shown at once. After Complete
        // or Terminate the result stays on screen and the idle message is scheduled 30000 ms
        // later, replacing any earlier alarm and receiver.
        if (previousState != Bluepad50State.Complete && previousState != Bluepad50State.Terminate) {
            if (properties.getIdleMessage() != null) {
                enqueueOperation(Bluepad50Commands.displayText(Bluepad50Utils.toDisplayLines(properties.getIdleMessage()), promptTable.getLines("Code_table")[0]));
            }
        } else {
            if (isIdleMessageScheduled()) {
                alarmManager.cancel(idleMessageIntent);
                try {
                    context.unregisterReceiver(idleMessageReceiver);
                } catch (IllegalArgumentException ignored) {}
            }
            // FLAG_IMMUTABLE is passed only from API 23, where that flag was added, and 0 is used
            // below that.
            int messageFlags = Build.VERSION.SDK_INT >= 23 ? immutableFlag : 0;
            idleMessageIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.tellalix.chipdnamobile.gui.idleMessage"), messageFlags);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30000L, idleMessageIntent);
            context.registerReceiver(idleMessageReceiver, new IntentFilter("com.tellalix.chipdnamobile.gui.idleMessage"));
        }
        if (isIdleCloseScheduled()) {
            alarmManager.cancel(idleCloseIntent);
            try {
                context.unregisterReceiver(closeReceiver);
            } catch (IllegalArgumentException ignored) {}
        }
        int closeFlags = Build.VERSION.SDK_INT < 23 ? 0 : immutableFlag;
        // Both alarms use request code 0 but different actions, so they are separate
        // PendingIntents. The close alarm fires 300000 ms (five minutes) later and is re-armed on
        // each entry into Idle.
        idleCloseIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.tellalix.chipdnamobile.gui.idleClose"), closeFlags);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 300000L, idleCloseIntent);
        context.registerReceiver(closeReceiver, new IntentFilter("com.tellalix.chipdnamobile.gui.idleClose"));
    }

    /**
     * Writes the raw command bytes; the writer then waits for the reply in waitForResponse.
     */
    void sendCommand(Bluepad50Operation.Bluepad50Command command) throws PortCommsIOException {
        Timber.d("sendCommand");
        Bluepad50Utils.logMessage(command.getData(), false);
        port.write(command.getData());
    }

    /**
     * Runs an action on the writer thread. Completion actions send completion details and move to
     * Complete, and the callback actions block in the handlers below until the host answers.
     * Terminate actions send Abort only while the transaction is abortable; otherwise they only
     * record the termination and let the current step finish.
     */
    private void handleAction(Bluepad50Operation.Bluepad50Action action) {
        switch (action.getType()){
            case CloseConnection:
                Timber.i("Action: CloseConnection");
                cancelOperation();
                break;

            case CheckConfiguration:
                Timber.i("Action: CheckConfiguration");
                setState(Bluepad50State.SystemClockCheck);
                break;

            case StartTransaction:
                Timber.i("Action: StartTransaction");
                setState(Bluepad50State.Start);
                break;

            case ContactlessConfiguration:
                // The transaction table is reloaded only when the type differs from the one loaded
                // and contactless is enabled; otherwise the transaction starts directly.
                if(transactionType != loadedTransactionType && contactlessEnabled) {
                    setState(Bluepad50State.TransactionConfiguration);
                } else {
                    handleAction(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.StartTransaction));
                }
                break;

            case OnlineAuthorisation:
                Timber.i("Action: OnlineAuthorisation");
                if (interfaceType == InterfaceType.ContactMag) {
                    updateSignatureFlag();
                }
                // A signature due before authorisation is captured first; SignatureCaptureComplete
                // then queues this action again.
                if(checkList.signatureRequested && properties.isSignatureCaptureEnabled() && signature == null)
                {
                    setState(Bluepad50State.SignatureCapture);
                }
                else
                {
                    // OnlineAuthorisationComplete is set right after sendAuthorisation returns and
                    // reads authResponse.
                    sendAuthorisation();
                    setState(Bluepad50State.OnlineAuthorisationComplete);
                }
                break;

            case OnlineConfirmation:
                Timber.i("Action: OnlineConfirmation");
                sendCompletion(PinPad.OnlineDataType.Conf);
                break;

            case OnlineVoid:
                Timber.i("Action: OnlineVoid");
                sendCompletion(PinPad.OnlineDataType.Void);
                break;

            case OfflineNotification:
                Timber.i("Action: OfflineNotification");
                sendCompletion(PinPad.OnlineDataType.Offline);
                break;

            case VoiceReferralNotification:
                Timber.i("Action: VoiceReferralNotification");
                sendCompletion(PinPad.OnlineDataType.VoiceReferral);
                break;

            case MerchantTerminate:
                Timber.i("Action: MerchantTerminate");
                // A merchant terminate is ignored once completion has begun, after the pin pad
                // user cancelled, or when already terminated. Clearing the queue before adding
                // Abort makes it the next command sent.
                if (checkList.terminable) {
                    if (!errors.contains(TransactionErrorCode.PinPadUserCancelled) && !checkList.terminated) {
                        if (checkList.abortable) {
                            pendingOperations.clear();
                            pendingOperations.add(Bluepad50Commands.abort());
                        }
                        errors.add(TransactionErrorCode.MerchantTerminatedTransaction);
                        checkList.terminated = true;
                    }
                }
                break;

            case PinPadTerminate:
                Timber.i("Action: PinPadTerminate");
                // The caller has already recorded its error; a merchant termination already
                // recorded takes precedence.
                if (!errors.contains(TransactionErrorCode.MerchantTerminatedTransaction) && !checkList.terminated) {
                    if (checkList.abortable) {
                        pendingOperations.clear();
                        pendingOperations.add(Bluepad50Commands.abort());
                    }
                    checkList.terminated = true;
                }
                break;

            case SignatureVerificationCallback:
                Timber.i("Action: SignatureVerificationCallback");
                handleSignatureVerification();
                break;

            case VoiceReferralCallback:
                Timber.i("Action: VoiceReferralCallback");
                handleVoiceReferral();
                break;

            case IdVerificationCallback:
                Timber.i("Action: IdVerificationCallback");
                handleIdVerification();
                break;

            case PartialApprovalCallback:
                Timber.i("Action: PartialApprovalCallback");
                handlePartialApproval();
                break;

            case SignatureCaptureCallback:
                Timber.i("Action: SignatureCaptureCallback");
                handleSignatureCapture();
                break;

            default:
                Timber.i("Action: default");
                break;
            }
        }

    /**
     * Besides the base reset, clears the per-transaction removal count, PIN retries, contactless
     * signature flag and void tag.
     */
    @Override
    protected void resetTransactionState(){
        super.resetTransactionState();
        cardRemovalCount = 0;
        pinAttempts = 0;
        signatureRequired = false;
        matchTag = null;
    }

    private void sendAuthorisation() {
        performOnlineAuthorisation();
    }

    /**
     * Names for the tags this device reports, built once into the shared static map.
     */
    @Override
    protected HashMap<String, String> getDataMapping() {
        if (tagNames == null) {
            tagNames = new HashMap<>();
            tagNames.put("0xc2", "onlinepin-block");
            tagNames.put("0xc3", "onlinepin-dukptksn");
            tagNames.put("0xc4", "ENCRYPTEDCARDDETAILS");
            tagNames.put("0xc5", "dukptksn");
            tagNames.put("0xc6", "masked-pan");
        }
        return tagNames;
    }

    @Override
    protected HashMap<String, Boolean> getFlagMap() {
        return new HashMap<>();
    }

    @Override
    protected boolean isOnlinePinEnabled() {
        return onlinePinKeyAvailable;
    }

    /**
     * An offline notification after a cancel request is not sent: the transaction completes
     * unapproved without completion details. Other completions are sent and then move to Complete.
     */
    private void sendCompletion(PinPad.OnlineDataType completionType) {
        checkList.terminable = false;
        if(checkList.cancelRequested && completionType == PinPad.OnlineDataType.Offline){
            checkList.approved = false;
            setState(Bluepad50State.Complete);
        } else {
            completeTransaction(buildCompletionDetails(completionType));
            setState(Bluepad50State.Complete);
        }
    }

    /**
     * Builds what completeTransaction sends to the host. For offline or reference-required
     * transactions, fallbackCardSchemeName receives a reference built from today's date, the total
     * amount and the PAN. Voids add matchTag when no tag with its ID is present, and offline and
     * referral completions add the approval code.
     */
    private CompletionDetails buildCompletionDetails(PinPad.OnlineDataType onlineDataType){
        CompletionDetails details = new CompletionDetails();
        details.setTerminalProperties(terminalProperties);
        details.setCardData(clearTrack2);
        PinPad.OnlineData data = buildOnlineData(onlineDataType);
        if (authResponse != null) {
            details.setTransactionId(authResponse.getTransactionId());
        }

        if (checkList.offline || checkList.offlineReferenceRequired) {
            String amountData = ChipDnaUtils.getTotalAmount(amount, gratuity);
            fallbackCardSchemeName = DateUtils2.buildReference(DateUtils2.formatDate(new Date()), amountData, getPan());
        }
        switch(onlineDataType) {
            case Conf:
                details.setType(TransactionRegisterEntry.CompletionDetailsType.Conf);
                break;
            case Void:
                if (matchTag != null && !containsMatchingTag(data.getIccTags())) {
                    data.getIccTags().add(matchTag);
                }
                details.setType(TransactionRegisterEntry.CompletionDetailsType.Void);
                break;
            case Offline:
                details.setType(TransactionRegisterEntry.CompletionDetailsType.Offline);
                details.setOfflineAuthCode(getApprovalCode());
                break;
            case VoiceReferral:
                details.setType(TransactionRegisterEntry.CompletionDetailsType.VoiceReferral);
                details.setOfflineAuthCode(getApprovalCode());
                break;
            default: break;
        }
        details.setTrackData(transactionTypeCode);
        details.setIccTags(data.getIccTags());

        if (!data.getExtendedProperties().isEmpty()) {
            details.setExtendedProperties(data.getExtendedProperties());
        }
        return details;
    }

    /**
     * IDs are compared case-insensitively; a null list or no matchTag gives false.
     */
    private boolean containsMatchingTag(List<ICCTag> tags) {
        if (tags == null || matchTag == null) {
            return false;
        }
        for (ICCTag tag : tags) {
            if (tag.getID().equalsIgnoreCase(matchTag.getID()))
                return true;
        }
        return false;
    }

    /**
     * For a contact chip SALE, sets idVerificationRequired when the host's tag 0x8a has the value
     * "3038"; only the first 0x8a tag is examined, and other interfaces and types are left
     * unchanged.
     */
    private void checkCardholderVerification(){
        if (interfaceType == InterfaceType.ContactEMV && transactionType == TransactionTypeEnum.SALE){
            List<ICCTag> cvList = authResponse.getIccTags();
            if (cvList == null) {
                return;
            }
            for (ICCTag tag: cvList){
                if (tag.getID().equalsIgnoreCase("0x8a")) {
                    if (tag.getValue().equals("3038")) {
                        checkList.idVerificationRequired = true;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Used from outside the writer thread. The wake-up makes a waiting writer return from
     * waitForMessage and take the operation. messageQueue must already exist, so this is valid
     * only after startReaderAndWriter.
     */
    private void enqueueOperation(Bluepad50Operation operation){
        // The operation is added before the wake-up, so when the writer rechecks its wait
        // condition it sees a non-empty list.
        pendingOperations.add(operation);
        messageQueue.interruptWait();
    }

    /**
     * add, remove, clear and isEmpty are synchronized on the list itself; these are the methods
     * this class calls on it from more than one thread.
     */
    private static ArrayList<Bluepad50Operation> newOperationList() {
        return new ArrayList<Bluepad50Operation>() {
            @Override
            public synchronized boolean add(Bluepad50Operation operation) { return super.add(operation); }
            @Override
            public synchronized Bluepad50Operation remove(int index) { return super.remove(index); }
            @Override
            public synchronized void clear() { super.clear(); }
            @Override
            public synchronized boolean isEmpty() { return super.isEmpty(); }
        };
    }

    /**
     * Full close: shuts the port, wakes the writer so it sees the disconnect and exits, cancels
     * the idle alarms and reports the connection closed.
     */
    @Override
    void cancelOperation(){
        Timber.i("close");
        port.close();
        resetWaitFlags();
        onConnectionClosed();
    }

    /**
     * Like cancelOperation but without reporting the connection as closed.
     */
    @Override
    void abortConnection(){
        port.close();
        resetWaitFlags();
    }

    /**
     * Wakes a waiting writer and cancels any scheduled idle alarms, unregistering their receivers,
     * before the base class reset.
     */
    @Override
    protected void resetWaitFlags(){
        if (messageQueue != null) {
            messageQueue.interruptWait();
        }
        if (alarmManager!= null && isIdleMessageScheduled()){
            alarmManager.cancel(idleMessageIntent);
            try {
                context.unregisterReceiver(idleMessageReceiver);
            } catch (IllegalArgumentException ignored){};
        }
        if (alarmManager != null && isIdleCloseScheduled()){
            alarmManager.cancel(idleCloseIntent);
            try {
                context.unregisterReceiver(closeReceiver);
            } catch (IllegalArgumentException ignored){};
        }
        super.resetWaitFlags();
    }

    @Override
    boolean isConnected(){
        return port != null && port.isConnected();
    }

    @Override
    protected void applyTransactionConfiguration() {
        // Transactions start only from Idle. The rest runs on the writer through the queued
        // action, which loads the transaction table first when the type differs from
        // loadedTransactionType and contactless is enabled.
        if (state != Bluepad50State.Idle) {
            sendTransactionError(TransactionErrorCode.UnableToStartPinpadTransaction);
        } else {
            enqueueOperation(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.ContactlessConfiguration));
        }
    }

    @Override
    void terminateTransaction() throws PaymentDeviceException {
        // Refused while Idle, and refused when the transaction is not terminable or a cancel is
        // already requested, except in the five states that wait on a host callback. Example: a
        // second cancel during SignatureVerification is accepted, while a second cancel during
        // card entry throws InvalidState.
        if (state == Bluepad50State.Idle || (!checkList.terminable || checkList.cancelRequested) && state != Bluepad50State.SignatureVerification
                && state != Bluepad50State.VoiceReferral && state != Bluepad50State.IdVerification
                && state != Bluepad50State.PartialApprovalConfirmation && state != Bluepad50State.SignatureCapture) {
            throw new PaymentDeviceException(PaymentDeviceErrorCode.InvalidState);
        }
        // The flags are set before resetWaitFlags and the enqueue, so a writer woken in
        // waitForResponse sees cancelRequested and returns to run the MerchantTerminate action.
        checkList.cancelRequested = checkList.cancelled = true;
        resetWaitFlags();
        enqueueOperation(new Bluepad50Operation.Bluepad50Action(Bluepad50Operation.Bluepad50Action.Bluepad50ActionType.MerchantTerminate));
    }


    /**
     * Card reading and payment are driven by the state machine, so this and the other unsupported
     * entry points throw UnsupportedCommand.
     */
    @Override
    void startRead() throws PaymentDeviceException {
        throw new PaymentDeviceException(PaymentDeviceErrorCode.UnsupportedCommand);
    }

    @Override
    void connectToDevice(String btAddress, int btPort) throws PaymentDeviceException {
        throw new PaymentDeviceException(PaymentDeviceErrorCode.UnsupportedCommand);
    }
    
    @Override
    void resumeConnection() throws PaymentDeviceException {
        throw new PaymentDeviceException(PaymentDeviceErrorCode.UnsupportedCommand);
    }

    @Override
    protected boolean isTmsSupported() {
        return false;
    }

    @Override
    protected boolean isBatteryStatusSupported() {
        return false;
    }

    @Override
    protected String getDeviceTypeCode() {
        return "DT01";
    }

    @Override
    protected String getEncryptionTypeCode() {
        return "DT01";
    }

    @Override
    protected String getKeyManagement() {
        return "DUKPT";
    }

    @Override
    void processVerification(boolean isCardPresent, String promptSuffix)
            throws TransactionException {

    }

    /**
     * Queues a card entry prompt chosen from the two capability flags, using the _CNTL variants
     * when isCardPresent is true; returns false and queues nothing when neither flag is set.
     */
    boolean displayCardEntryPrompt(boolean isCardPresent) {

        String promptKey = null;
        if(isCardPresent){
            if (properties.isCardDataSwipeCapable() && properties.isCardDataInsertCapable()) {
                promptKey =  "PLEASE_INSERT_OR_SWIPE_CARD_CNTL";
            } else if (properties.isCardDataSwipeCapable()) {
                promptKey =  "PLEASE_INSERT_CARD_CNTL";
            } else if (properties.isCardDataInsertCapable()) {
                promptKey =  "PLEASE_SWIPE_CARD_CNTL";
            }
        } else {
            if (properties.isCardDataSwipeCapable() && properties.isCardDataInsertCapable()) {
                promptKey =  "PLEASE_INSERT_OR_SWIPE_CARD";
            } else if (properties.isCardDataSwipeCapable()) {
                promptKey =  "PLEASE_INSERT_CARD";
            } else if (properties.isCardDataInsertCapable()) {
                promptKey =  "PLEASE_SWIPE_CARD";
            }
        }
        if(promptKey != null){
            pendingOperations.add(Bluepad50Commands.displayText(promptTable.getLines(promptKey), promptTable.getCodeTable(promptKey)));
            return true;
        }
        return false;
    }

    /**
     * An account verification uses the SALE table. The table goes to file id 0xe7 through the same
     * start, chunked write and end sequence as configuration files; false means the type has no
     * entry.
     */
    private boolean sendTransactionCodes(TransactionTypeEnum transactionType){
        if(transactionTypeData == null){
            transactionTypeData = loadTransactionTypeTable();
        }
        byte[] commandOutputData = transactionTypeData.get(transactionType == TransactionTypeEnum.ACCOUNT_VERIFICATION ? TransactionTypeEnum.SALE : transactionType);
        if (commandOutputData != null) {
            pendingOperations.add(Bluepad50Commands.startFileLoad((byte) 0xe7));
            sendFileData(commandOutputData);
            pendingOperations.add(Bluepad50Commands.endFileLoad());
            return true;
        }
        return false;
    }

    /**
     * Parses the "d3,e7" file from the contactless configuration category into per-type file data.
     */
    private Hashtable<TransactionTypeEnum, byte[]> loadTransactionTypeTable(){
        byte[] directoryData = properties.readFileData("d3,e7", ChipDnaMobileProperties.FileCategory.ConfigurationContactless, null);
        return ConfigFileParser.parseTransactionTypeTable(new String(directoryData));
    }

    /**
     * Runs on the writer thread and blocks it until the host answers. The receipt data is built
     * before taking responseLock; under the lock a cancelled transaction skips the request, and
     * either way the state moves to SignatureVerificationComplete. The four handlers below follow
     * the same pattern.
     */
    private void handleSignatureVerification(){
        TransactionDetails td = buildTransactionDetails(null);
        td.setReceiptReference(getReceiptReference());
        synchronized (responseLock) {
            if (!checkList.cancelRequested) {
                updateTransactionState(TransactionUpdate.SignatureVerificationStarted);
                awaitingSignatureVerification = true;
                sendSignatureRequest(true, properties.isOperatorPinEnabled(), ReceiptData.fromTransactionDetails(td));
                waitForSignatureVerification();
                updateTransactionState(TransactionUpdate.SignatureVerificationCompleted);
            }
        }
        setState(Bluepad50State.SignatureVerificationComplete);
    }

    private void handleVoiceReferral(){
        synchronized (responseLock) {
            if (!checkList.cancelRequested) {
                updateTransactionState(TransactionUpdate.VoiceReferralStarted);
                awaitingVoiceReferral = true;
                sendVoiceReferral(true, authResponse.getVoiceReferralNumber(), properties.isOperatorPinEnabled());
                waitForVoiceReferral();
                updateTransactionState(TransactionUpdate.VoiceReferralCompleted);
            }
        }
        setState(Bluepad50State.VoiceReferralComplete);
    }

    private void handleIdVerification(){
        synchronized (responseLock) {
            if(!checkList.cancelRequested) {
                updateTransactionState(TransactionUpdate.IdVerificationStarted);
                awaitingIdVerification = true;
                sendIdVerification();
                waitForIdVerification();
                updateTransactionState(TransactionUpdate.IdVerificationCompleted);
            }
        }
        setState(Bluepad50State.IdVerificationComplete);
    }

    private void handlePartialApproval(){
        synchronized (responseLock) {
            if(!checkList.cancelRequested) {
                updateTransactionState(TransactionUpdate.PartialApprovalConfirmationStarted);
                awaitingPartialApprovalConfirm = true;
                sendPartialApproval(authResponse.getAuthorisedAmount());
                waitForPartialApprovalFinal();
                updateTransactionState(TransactionUpdate.PartialApprovalConfirmationCompleted);
            }
        }
        setState(Bluepad50State.PartialApprovalConfirmationComplete);
    }

    private void handleSignatureCapture() {
        TransactionDetails td = buildTransactionDetails(null);
        td.setReceiptReference(getReceiptReference());
        synchronized (responseLock) {
            if(!checkList.cancelRequested) {
                updateTransactionState(TransactionUpdate.SignatureCaptureStarted);
                awaitingSignature = true;
                sendSignatureCapture(ReceiptData.fromTransactionDetails(td));
                waitForSignatureCapture();
                updateTransactionState(TransactionUpdate.SignatureCaptureComplete);
            }
        }
        setState(Bluepad50State.SignatureCaptureComplete);
    }

    /**
     * Restores the interface and tags saved by startContactlessFallforward and completes that
     * earlier result as declined.
     */
    private void revertToPreviousInterface() {
        interfaceType = previousInterfaceType;
        iccTags = previousIccTags;
        checkList.approved = false;
        setState(Bluepad50State.Complete);
    }

    /**
     * Acts on the SCA requirement computed in processOnlineResult. Online PIN needs the key
     * reported at configuration, else the transaction aborts with OnlinePINKeyMissing; fallforward
     * and zero-CVM retap pass the host result to the card and handle its reply; a required decline
     * aborts; any other value terminates with ChipReadFailure.
     */
    private void handleContactlessScaRequirement() {
        switch (contactlessScaRequired) {
            case ContactlessSCARequiredOnlinePIN:
                Timber.i("Contactless SCA Online PIN Required");
                if (!onlinePinKeyAvailable) {
                    Timber.w("Terminal does not have a valid Online PIN key");
                    errors.add(TransactionErrorCode.OnlinePINKeyMissing);
                    pendingOperations.add(Bluepad50Commands.abort());
                }
                else {
                    setState(Bluepad50State.OnlinePin);
                }
                break;

            case ContactlessSCARequiredFallforwardToContact:
                Timber.i("Contactless SCA Fallforward Required");
                pendingOperations.add(Bluepad50Commands.continueEmvTransaction(state, authResponse));
                break;

            case ContactlessSCARequiredReTapWithZeroCVMLimit:
                Timber.i("Contactless SCA Zero CVM Limit Re-tap Required");
                pendingOperations.add(Bluepad50Commands.continueEmvTransaction(state, authResponse));
                break;

            case ContactlessSCARequiredDecline:
                Timber.i("Contactless SCA Decline Required");
                pendingOperations.add(Bluepad50Commands.abort());
                break;

            default:
                Timber.i("Contactless SCA Failed. Cannot fallforward.");
                errors.add(TransactionErrorCode.ChipReadFailure);
                setState(Bluepad50State.Terminate);
                break;
        }
    }

    /**
     * Keeps the contactless tags in previousIccTags so Terminate, the cancel key or an Abort reply
     * can restore them, and clears iccTags so Terminate can tell that no new card was read.
     */
    private void startContactlessFallforward() {
        checkList.abortable = true;
        previousIccTags = iccTags;
        iccTags = null;
        setState(Bluepad50State.ContactlessFallforward);
    }

    // PinPad operations this device handles itself or does not offer.

    @Override
    void selectApplication(String applicationName, int applicationIndex) throws PaymentDeviceException {
        throw new PaymentDeviceException(PaymentDeviceErrorCode.UnsupportedCommand);
    }

    @Override
    void respondToPrompt(boolean accepted, String value) throws TransactionException {
    }

    @Override
    void startPayment() throws PaymentDeviceException {
        throw new PaymentDeviceException(PaymentDeviceErrorCode.UnsupportedCommand);
    }

    /**
     * The restart is queued for the writer; its reply closes the connection.
     */
    @Override
    void resetDevice() throws PaymentDeviceException {
        if (!isConnected()) {
            throw new PaymentDeviceException(PaymentDeviceErrorCode.ConnectionFailed);
        }
        enqueueOperation(Bluepad50Commands.restartDevice());
    }

    @Override
    void cancelTransaction() {
        terminateTransaction();
    }

    @Override
    protected void closeConnection() {
        cancelOperation();
    }

    @Override
    protected void releaseDevice() {
        abortConnection();
    }

    @Override
    protected boolean isContactEmvReady() {
        return getDeviceCapabilities().chipCard;
    }

    /**
     * Follows the flag set in ConfigUpdateCheck, which also needs contactless enabled in the
     * properties, not the device capability alone.
     */
    @Override
    protected boolean isContactlessReady() {
        return contactlessEnabled;
    }

    /**
     * The DUKPT and online PIN product codes reuse the encryption, device type and key management
     * values above.
     */
    @Override
    protected String getDukptProduct() {
        return getEncryptionTypeCode();
    }

    @Override
    protected String getOnlinePinProduct() {
        return getDeviceTypeCode();
    }

    @Override
    protected String getOnlinePinType() {
        return getKeyManagement();
    }
}
