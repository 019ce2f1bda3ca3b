/*
 * Connects to an already paired Bluetooth payment device, found by its exact name, and exposes it
 * as a CommsPort. The constructor finds the bonded device and builds a ConnectThread, which opens
 * an RFCOMM socket on its own thread. It retries with increasing waits, and falls back once to an
 * insecure socket created by reflection. After a connection succeeds, StreamHandler starts a
 * reader thread that passes every incoming byte to getReader(), and it writes outgoing data in
 * chunks. The volatile closed flag and streamHandler are shared across the caller, connect and
 * reader threads, and the listener hears about connection results and unexpected drops.
 */
package com.tellalix.chipdnamobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import timber.log.Timber;

class BluetoothPaymentDevice extends CommsPort {

    /**
     * Number of socket.connect() tries made for each socket type, secure first and then insecure,
     * before giving up on that socket.
     */
    private static int maxConnectAttempts = 5;
    /**
     * Base of the linear backoff: after failure n the thread sleeps n × 500 ms, so five attempts
     * wait 500, 1000, 1500 and 2000 ms between tries and do not sleep after the last one.
     */
    private static int retryDelayMs = 500;
    private final BluetoothAdapter bluetoothAdapter;
    private ConnectThread connectThread;
    /**
     * Written by closeSocket and StreamHandler.close, and read by the reader loop and isConnected
     * on other threads; only retryInsecure sets it back to false.
     */
    private volatile boolean closed;
    /**
     * Stays null until the connect thread has both connected the socket and opened its streams;
     * assigning it is what makes isConnected true.
     */
    private volatile StreamHandler streamHandler;
    /**
     * Becomes true as soon as the insecure fallback is tried, even if it fails, so the fallback
     * happens at most once; run() checks it to decide between retrying and reporting.
     */
    private boolean useInsecureSocket = false;

    /**
     * Blocks for about a second and throws if there is no adapter, Bluetooth is off, or no bonded
     * device has the name; otherwise connection continues in the background, so returning does not
     * mean connected.
     */
    BluetoothPaymentDevice(final String deviceName, CommsListener listener) throws PaymentDeviceException {
        super(listener);

        // brief pause before looking up the paired devices
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ignored) {
        }

        boolean deviceFound = false;

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null)
            throw new PaymentDeviceException(PaymentDeviceErrorCode.BluetoothNotSupported);

        if (!bluetoothAdapter.isEnabled())
            throw new PaymentDeviceException(PaymentDeviceErrorCode.BluetoothNotEnabled);

        final Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        if (!pairedDevices.isEmpty()) {
            for (final BluetoothDevice device : pairedDevices) {
                // The name comparison is exact and case-sensitive, and the first bonded device
                // that matches is used.
                if (device.getName().equals(deviceName)) {
                    deviceFound = true;
                    // The ConnectThread constructor creates the socket and starts the connect
                    // thread; a socket creation failure escapes this constructor as
                    // PaymentDeviceException.
                    connectThread = new ConnectThread(device);
                    break;
                }
            }
        }

        if (!deviceFound)
            throw new PaymentDeviceException(PaymentDeviceErrorCode.DeviceNotPaired);
    }

    @Override
    boolean isConnected() {
        return !closed && streamHandler != null;
    }

    @Override
    ArrayList<Integer> readResponse() throws PortCommsIOException {

        // The reader is filled byte by byte by the StreamHandler thread, so this returns whatever
        // it has assembled so far.
        return getReader().getResponse();
    }

    @Override
    void writeBytes(final byte[] data) throws BluetoothIOException {
        // Writes are rejected until a connection exists and after any close, because both cases
        // make isConnected false.
        if (!isConnected())
            throw new BluetoothIOException();

        streamHandler.write(data);
    }

    @Override
    void writeBytesRange(final byte[] data, int offset, int numOfBytes) throws BluetoothIOException {
        if (!isConnected())
            throw new BluetoothIOException();

        streamHandler.writeChunked(data, offset, numOfBytes);
    }


    @Override
    void disconnect() {
        //close the socket
        connectThread.closeSocket();

        //stop reading
        if (streamHandler != null)
            streamHandler.close();

        // Drops any partly received response so that a later connection starts clean.
        getReader().reset();
    }

    private class StreamHandler implements Runnable {

        /**
         * Writes are split into blocks of at most 32768 bytes, and the stream is flushed after
         * each block.
         */
        private static final int chunkSize = 0x8000;

        private final InputStream inputStream;
        private final OutputStream outputStream;
        private final BluetoothSocket socket;

        StreamHandler(final BluetoothSocket socket) throws IOException {

            this.socket = socket;
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            // The reader thread starts from the constructor, so bytes may be fed to the reader
            // before streamHandler has been assigned.
            new Thread(this).start();
        }

        @Override
        public void run() {
            try {
                int next;

                // read() blocks, so the loop usually stops because closing the socket makes read
                // throw, which then leads to onStreamClosed.
                while (!closed) {
                    try {

                        next = inputStream.read();
                        if (next == -1) {
                            onStreamClosed();
                        } else {
                            getReader().feedByte(next);
                        }
                    } catch (final IOException e) {
                        Timber.w(e, "Socket closed");
                        onStreamClosed();
                    }
                }
            } catch (Exception ex) {
                Timber.wtf(ex);
                // Runtime exceptions are logged and rethrown, which ends the reader thread.
                throw ex;
            }
        }

        private void onStreamClosed() {
            // Checking closed first means a local disconnect, which has already set closed, does
            // not call onConnectionLost; only an unexpected end of stream or read error notifies
            // the listener.
            if (!closed) {
                close();
                getReader().reset();
                if (listener != null)
                    listener.onConnectionLost();
            }
        }

        void write(final byte[] data) throws BluetoothIOException {

            writeChunked(data, 0, data.length);
        }

        void writeByte(final int data) throws BluetoothIOException {

            try {
                outputStream.write(data);
                outputStream.flush();
            } catch (final IOException e) {
                throw new BluetoothIOException();
            }
        }

        void writeBytesLimit(final byte[] data, final int bytesRemaining) throws BluetoothIOException {

            writeChunked(data, 0, bytesRemaining);
        }

        /**
         * Example: with dataLength 70000 and offset 10 it writes 32768 bytes from index 10, then
         * 32768 from 32778, then 4464 from 65546; a zero length writes nothing.
         */
        void writeChunked(final byte[] data, int offset, final int dataLength) throws BluetoothIOException {

            int sentCount = 0;
            int currentChunkSize;
            int nextSendCount;

            while (sentCount < dataLength) {
                currentChunkSize = chunkSize;
                nextSendCount = sentCount + chunkSize;
                if (nextSendCount > dataLength) {
                    currentChunkSize = dataLength - sentCount;
                }

                try {
                    outputStream.write(data, sentCount + offset, currentChunkSize);
                    outputStream.flush();
                } catch (final IOException e) {
                    throw new BluetoothIOException();
                }


                // On the last block sentCount may go past dataLength, which ends the loop.
                sentCount = nextSendCount;
            }

        }

        void close() {
            closed = true;

            try {
                socket.close();
            } catch (final IOException ignored) {
            }
        }
    }

    class ConnectThread implements Runnable {

        private BluetoothDevice device;
        private BluetoothSocket socket;

        ConnectThread(final BluetoothDevice device) throws PaymentDeviceException {

            this.device = device;
            // The socket is created before the thread starts, so a creation failure reaches the
            // BluetoothPaymentDevice constructor and no thread is started.
            createSocket();

            new Thread(this).start();
        }

        private void createSocket() throws PaymentDeviceException {
            try {
                final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                socket = device.createRfcommSocketToServiceRecord(uuid);

            } catch (IOException e) {

                // If secure socket creation throws, it falls back once to the insecure socket; a
                // second failure is reported as ConnectionFailed.
                if (useInsecureSocket)
                    throw new PaymentDeviceException(PaymentDeviceErrorCode.ConnectionFailed);
                else {
                    createInsecureSocket();
                }
            }
        }

        private void createInsecureSocket() throws PaymentDeviceException {
            try {
                useInsecureSocket = true;

                // Calls createInsecureRfcommSocket(int) by reflection with channel 1; any
                // reflection or invocation error becomes ConnectionFailed.
                Method m = device.getClass().getMethod("createInsecureRfcommSocket", int.class);
                //noinspection UnnecessaryBoxing
                socket = (BluetoothSocket) m.invoke(device, Integer.valueOf(1));
            } catch (Exception e) {

                throw new PaymentDeviceException(PaymentDeviceErrorCode.ConnectionFailed);
            }
        }

        private void retryInsecure() throws PaymentDeviceException {
            // closeSocket set closed to true after the secure attempts failed; it has to be
            // cleared or the new connection would never count as connected.
            closed = false;
            createInsecureSocket();

            //use the current thread
            run();
        }

        @Override
        @SuppressWarnings("EmptyCatchBlock")
        public void run() {
            try {
                bluetoothAdapter.cancelDiscovery(); // cancel discovery before connecting

                boolean connected = false;
                int attempts = 0;
                // attempts counts failed tries, and the loop stops at the first success or after
                // maxConnectAttempts failures.
                while (!connected && attempts < maxConnectAttempts) {
                    try {
                        // Retry the connect a few times.
                        socket.connect();
                        connected = true;

                    } catch (IOException connectException) {
                        attempts++;

                        // No sleep follows the final failure.
                        if (attempts < maxConnectAttempts) {

                            try {

                                // Use incremental backoff
                                int waitTime = retryDelayMs * attempts;

                                Timber.i("Bluetooth socket connection failed. Waiting " + waitTime + "ms before re-attempting connection.");
                                Thread.sleep(waitTime);

                            } catch (InterruptedException e) {
                                // ignored
                            }
                        }
                    }
                }

                // If the insecure socket fails as well, execution falls through to stream setup
                // with closed already true, so the listener is later sent false by isConnected().
                if (!connected) {
                    closeSocket();

                    if (!useInsecureSocket) {
                        try {
                            // Kick off trying again using insecure socket.
                            retryInsecure();
                        } catch (PaymentDeviceException retryEx) {

                            // Runs when insecure socket creation throws; closed is true at this
                            // point, so the listener receives false.
                            if (listener != null)
                                listener.onConnectionChanged(isConnected());
                        }

                        //be done with this socket
                        return;
                    }
                } else {
                    // attempts holds only the failures, so adding one gives the number of the
                    // attempt that succeeded.
                    Timber.i("Bluetooth socket connected on attempt " + (attempts + 1));
                }

                try {

                    // Assigning this starts the reader thread and makes isConnected true.
                    streamHandler = new StreamHandler(socket);

                } catch (IOException streamsFailure) {

                    closeSocket();
                }

                // Reports true on success, or false if opening the streams failed and closeSocket
                // set closed.
                if (listener != null)
                    listener.onConnectionChanged(isConnected());

            } catch (Exception ex) {
                Timber.wtf(ex);
                throw ex;
            }
        }

        private void closeSocket() {
            closed = true;
            try {
                socket.close();
            } catch (final IOException ignored) {
            }
        }
    }
}
