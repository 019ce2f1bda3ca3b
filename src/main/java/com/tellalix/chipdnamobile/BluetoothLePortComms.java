/*
 * Opens a GATT connection to the bonded device whose name matches, then discovers its services. It
 * picks the first writable and first notifying characteristics and turns on notifications for the
 * notifying one. connected becomes true only when both are found. Notified bytes are appended to
 * the inherited reader, from which readResponse takes responses. writeBytes sends 20-byte chunks
 * one at a time, waiting under writeLock for onCharacteristicWrite to clear writePending. A
 * disconnect from the stack resets the reader and tells the listener whether an established link
 * was lost or the attempt failed.
 */
package com.tellalix.chipdnamobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * A port over Bluetooth Low Energy to the paired reader with the given name. The reader's
 * writable characteristic takes the outgoing bytes, in writes of at most 20 bytes, and its
 * notifying characteristic delivers the incoming bytes.
 */
class BluetoothLePortComms extends CommsPort {
    /**
     * The standard Client Characteristic Configuration descriptor; writing the enable value to it
     * makes the peripheral send notifications.
     */
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * 20 bytes is the payload of one write at the default ATT MTU of 23, which leaves 3 bytes for
     * the header.
     */
    private static final int MAX_WRITE = 20;
    /**
     * The longest wait for one chunk's write confirmation before writeBytes fails.
     */
    private static final long WRITE_TIMEOUT_MS = 2000;

    private final BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Written on GATT callback threads and read by callers of isConnected and writeBytes, hence
     * volatile.
     */
    private volatile boolean connected;
    private final Object writeLock = new Object();
    /**
     * Guarded by writeLock: set before each chunk is written, then cleared by
     * onCharacteristicWrite together with writeStatus.
     */
    private boolean writePending;
    private int writeStatus;

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Reaching the connected state only starts discovery; connected stays false until
            // onServicesDiscovered finds both characteristics.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Distinguishes a lost working link, reported as onConnectionLost, from an attempt
                // that never completed, reported as onConnectionChanged(false).
                boolean wasConnected = connected;
                connected = false;
                // Discards any partly received response so that it can't be mixed with data after
                // a reconnect.
                getReader().reset();
                if (listener != null) {
                    if (wasConnected) {
                        listener.onConnectionLost();
                    } else {
                        listener.onConnectionChanged(false);
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic notifyCharacteristic = null;
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int properties = characteristic.getProperties();
                    // Services are scanned in order and the first match of each kind wins; one
                    // characteristic that can both write and notify fills both roles.
                    if (writeCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writeCharacteristic = characteristic;
                    }
                    if (notifyCharacteristic == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notifyCharacteristic = characteristic;
                    }
                }
            }
            if (notifyCharacteristic != null) {
                gatt.setCharacteristicNotification(notifyCharacteristic, true);
                BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CLIENT_CONFIGURATION);
                // Without the descriptor, notifications are enabled only on the Android side, and
                // the link still counts as connected.
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
            connected = writeCharacteristic != null && notifyCharacteristic != null;
            if (listener != null) {
                listener.onConnectionChanged(connected);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value != null) {
                getReader().addData(value, value.length);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Releases the writer blocked in writeBytes; the status is stored before the flag is
            // cleared, so the writer reads the status of its own chunk.
            synchronized (writeLock) {
                writeStatus = status;
                writePending = false;
                writeLock.notifyAll();
            }
        }
    };

    BluetoothLePortComms(String deviceName, Context context, CommsListener listener) throws PaymentDeviceException {
        super(listener);
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            throw new PaymentDeviceException(PaymentDeviceErrorCode.BluetoothNotSupported);
        }
        if (!adapter.isEnabled()) {
            throw new PaymentDeviceException(PaymentDeviceErrorCode.BluetoothNotEnabled);
        }
        BluetoothDevice device = null;
        // Every bonded device is checked, so if several share the name the last one wins; a device
        // with a null name never matches.
        for (BluetoothDevice bonded : adapter.getBondedDevices()) {
            if (deviceName.equals(bonded.getName())) {
                device = bonded;
            }
        }
        if (device == null) {
            throw new PaymentDeviceException(PaymentDeviceErrorCode.DeviceNotPaired);
        }
        // autoConnect false makes a direct attempt; the result arrives only through the callback,
        // never from this call.
        gatt = device.connectGatt(context, false, callback);
    }

    @Override
    boolean isConnected() {
        return connected;
    }

    @Override
    ArrayList<Integer> readResponse() throws PortCommsIOException {
        return getReader().getResponse();
    }

    @Override
    void writeBytes(byte[] data) throws PortCommsIOException {
        // For 45 bytes, the chunks are offsets 0–19, 20–39 and 40–44, each written and confirmed
        // before the next.
        for (int offset = 0; offset < data.length; offset += MAX_WRITE) {
            synchronized (writeLock) {
                // Checked per chunk, so a disconnect part-way through a message stops the
                // remaining chunks.
                if (!connected) {
                    throw new PortCommsIOException();
                }
                writeCharacteristic.setValue(Arrays.copyOfRange(data, offset, Math.min(data.length, offset + MAX_WRITE)));
                writePending = true;
                // false means the stack refused the write, often because another GATT operation is
                // in progress.
                if (!gatt.writeCharacteristic(writeCharacteristic)) {
                    throw new PortCommsIOException();
                }
                // The deadline is rechecked in the loop, because wait can return early or
                // spuriously while writePending is still true.
                long end = System.currentTimeMillis() + WRITE_TIMEOUT_MS;
                while (writePending && System.currentTimeMillis() < end) {
                    try {
                        writeLock.wait(WRITE_TIMEOUT_MS);
                    } catch (InterruptedException e) {
                        throw new PortCommsIOException();
                    }
                }
                // A timeout and a non-success status both fail the whole write; chunks already
                // sent are not undone.
                if (writePending || writeStatus != BluetoothGatt.GATT_SUCCESS) {
                    throw new PortCommsIOException();
                }
            }
        }
    }

    @Override
    void disconnect() {
        // Cleared first, so writeBytes calls from now on fail at once instead of touching the
        // closed gatt.
        connected = false;
        gatt.disconnect();
        gatt.close();
        getReader().reset();
    }
}
