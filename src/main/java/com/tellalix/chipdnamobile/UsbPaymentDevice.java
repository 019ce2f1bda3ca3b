/*
 * Connects to a USB payment device, asking the user for permission first when it is not already
 * granted, then opens the device on a background thread, claims its interfaces and picks bulk IN
 * and OUT endpoints. Once both endpoints are found, a second thread queues reads on the IN
 * endpoint and feeds the bytes to the reader inherited from CommsPort, from which readResponse
 * takes responses. Writes go out on the calling thread in packets of at most 64 bytes. The
 * connection and endpoint fields are shared state: isReady tests them, disconnect clears them, and
 * the running flag stops the read loop.
 */
package com.tellalix.chipdnamobile;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import timber.log.Timber;

class UsbPaymentDevice extends CommsPort {
    private static final String	USB_PERMISSION_ACTION = "com.tellalix.cem.USB_PERMISSION";
    private static final int 	MAX_PACKET_SIZE = 64;
    private static final int 	USB_SERIAL_READ_BUFFER_SIZE = 512;

    private Context context;
    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbDeviceConnection usbConnection;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private volatile boolean running;
    protected UsbRequest usbRequest;

    /**
     * Returns before the device is open, whether or not permission is already held, so callers
     * learn the outcome only through the listener's onConnectionResult.
     */
    UsbPaymentDevice(UsbDevice device, Context context, CommsListener listener) throws PaymentDeviceException {
        super(listener);
        this.context = context;
        this.usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null)
            throw new PaymentDeviceException(PaymentDeviceErrorCode.ConnectionFailed);

        // Register to receive permission allowed or denied broadcast
        IntentFilter filter = new IntentFilter(USB_PERMISSION_ACTION);

        // Get permission to connect if required
        if (usbManager.hasPermission(device)) { // Has permission
            connectDevice(device);
        } else { // Request permission
            // Handles a single permission reply and then unregisters itself. A denial or a reply
            // without a device reports a failed connection. The synchronized block locks the
            // receiver object, not this port.
            BroadcastReceiver usbReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (USB_PERMISSION_ACTION.equals(action)) {
                        synchronized (this) {
                            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                            boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                            if (permission) {
                                if(device != null){
                                    connectDevice(device);
                                }
                                else if (UsbPaymentDevice.this.listener != null) {
                                    UsbPaymentDevice.this.listener.onConnectionResult(false);
                                }
                            }
                            else if (UsbPaymentDevice.this.listener != null) {
                                UsbPaymentDevice.this.listener.onConnectionResult(false);
                            }

                            UsbPaymentDevice.this.context.unregisterReceiver(this);
                        }
                    }
                }
            };
            // Registered before requesting permission so that the reply broadcast cannot arrive
            // unheard.
            context.registerReceiver(usbReceiver, filter);

            // Use the flag FLAG_MUTABLE with Android S and above so the system can add the result extras
            int intentFlag = 0;
            // FLAG_MUTABLE is only available from API 31; earlier versions get no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                intentFlag = PendingIntent.FLAG_MUTABLE;

            // Ask user/OS for permission
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(USB_PERMISSION_ACTION).setPackage(context.getPackageName()), intentFlag);
            // The system asks the user and then sends the broadcast, adding the device and granted
            // flag as extras to the mutable intent.
            usbManager.requestPermission(device, mPermissionIntent);
        }
    }

    /**
     * Ready means the device is open and both bulk endpoints are known. Every write and disconnect
     * path checks this first.
     */
    @Override
    synchronized boolean isReady() {
        return usbConnection != null && inEndpoint != null && outEndpoint != null;
    }

    @Override
    ArrayList<Integer> readResponse() throws PortCommsIOException {
        // Returns what the reader has built from bytes that readLoop added.
        return this.getReader().getResponse();
    }

    @Override
    void write(byte []data) throws PortCommsIOException {
        // When the device is not connected, the data is dropped without an error.
        if(!isReady()) {
            return;
        }
        writeRange(data, 0, data.length);
    }

    @Override
    void writeRange(byte []data, int offset, int length) throws PortCommsIOException {
        if(!isReady()) {
            return;
        }

        // bulkWrite sends all of tmp or throws, so offset normally reaches end after one pass.
        int added = 0;
        int end = offset + length;
        while(offset < end) {
            byte[]tmp = new byte [end - offset];
            System.arraycopy(data, offset, tmp, 0, tmp.length);
            added = bulkWrite(tmp);
            offset += added;
        }
    }

    int bulkWrite(byte[] dataIn) throws PortCommsIOException {
        int offset = 0;
        while(offset < dataIn.length) {
            int chunkSize;
            // Takes the smaller of the bytes left and 64. For example, 150 bytes go out as 64, 64
            // and then 22.
            chunkSize = (((dataIn.length - (offset)) < MAX_PACKET_SIZE) ? dataIn.length - (offset) : MAX_PACKET_SIZE);
            byte[] data = new byte[chunkSize];
            System.arraycopy(dataIn, offset, data, 0, data.length);
            // A timeout of 0 makes the transfer block until it finishes. A failure returns -1.
            int result = usbConnection.bulkTransfer(outEndpoint, data, data.length, 0);
            if(result==-1) {
                throw new PortCommsIOException();
            }
            offset += result;
        }
        return offset;
    }

    @Override
    synchronized void disconnect() {
        if(!isReady()) { // Nothing to disconnect
            return;
        }

        // readLoop checks this flag before queuing each new read.
        running = false; // Stop reading thread

        // Release interfaces
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            usbConnection.releaseInterface(usbDevice.getInterface(i));
        }

        usbConnection.close();
        // Clearing these fields makes isReady false, so a second call returns at once.
        usbDevice=null;
        usbConnection=null;
        inEndpoint=null;
        outEndpoint=null;

        // Reset reader
        this.getReader().reset();
    }

    /**
     * Called from the read thread when reads fail. The readiness check means onDisconnected fires
     * only when a live connection is torn down here.
     */
    private void disconnectAndNotify() {
        if(!this.isReady()) return;

        this.disconnect();

        if (listener != null) {
            listener.onDisconnected();
        }
    }

    /**
     * Opening and claiming can block, so they run on a new thread to let the constructor and the
     * permission receiver return at once.
     */
    private void connectDevice(UsbDevice device) {
        usbDevice = device;
        new Thread(() -> {
            try {
                if(usbManager!=null) {
                    usbConnection = usbManager.openDevice(usbDevice);
                    // The loop does not start when openDevice returned null, and the result is
                    // then reported as not ready.
                    for (int i = 0; usbConnection != null && i < usbDevice.getInterfaceCount(); i++) {
                        UsbInterface usbIF = usbDevice.getInterface(i);
                        // Passing true lets the claim detach any kernel driver bound to the
                        // interface.
                        if (!usbConnection.claimInterface(usbIF, true)) {
                            // disconnect returns early while not ready, so a connection with no
                            // endpoints yet is closed and cleared here instead. Either way isReady
                            // is false afterwards.
                            if (!isReady()) {
                                usbConnection.close();
                                usbConnection = null;
                            }
                            disconnect();
                            break;
                        } else {
                            // Assign the in and out endpoints
                            if (usbIF.getEndpointCount() > 1) {
                                for (int j = 0; j < usbIF.getEndpointCount(); j++) {
                                    UsbEndpoint ep = usbIF.getEndpoint(j);
                                    if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                                        continue;
                                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                                        inEndpoint = ep;
                                    } else if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                                        outEndpoint = ep;
                                    }
                                }
                            }
                        }
                    }
                }

                // The read thread starts only when a connection and both endpoints are in place.
                if(this.isReady()) {
                    running = true;
                    new Thread(() -> {
                        try {
                            // Set up the read request on the in endpoint
                            usbRequest = new UsbRequest();
                            // This one request object is requeued for every read in readLoop.
                            usbRequest.initialize(usbConnection, inEndpoint);

                            // Enter read loop
                            readLoop();
                            usbRequest.close();
                        }
                        catch(Exception ex) {
                            Timber.wtf(ex);
                            // Rethrowing after logging ends the thread with an uncaught exception.
                            throw ex;
                        }
                    }).start();
                }
                if (listener != null) {
                    // Runs on the worker thread, after the read thread has been started when
                    // ready.
                    listener.onConnectionResult(this.isReady());
                }
            }
            catch (Exception ex) {
                Timber.wtf(ex);
                throw ex;
            }
        }).start();
    }

    private void readLoop() {
        // A local copy, so the loop keeps waiting on this connection even after disconnect nulls
        // the field.
        UsbDeviceConnection connection = usbConnection;
        while(running) {
            // First, enqueue a read buffer and wait
            byte[] buff = new byte[USB_SERIAL_READ_BUFFER_SIZE]; // Buffer to hold the incoming stream
            ByteBuffer buffer = ByteBuffer.wrap(buff);

            // Queues a 512-byte read. requestWait then blocks until a queued request on this
            // connection completes.
            if (!usbRequest.queue(buffer, buff.length)) {
                Timber.w("Failed to queue USB request");
                disconnectAndNotify();
                return;
            }

            if (connection.requestWait() == null) {
                Timber.w("Failed to wait for USB request");
                disconnectAndNotify();
                return;
            }

            // The buffer position is taken as the number of bytes received. A 20-byte packet gives
            // end 20, and only those 20 bytes go to the reader.
            int end = buffer.position();

            // An empty completion is treated like a failed wait, and the connection is dropped.
            if (end == 0) {
                // Should not occur but check just incase
                Timber.w("USB comms buffer should not be empty once USB Request received");
                disconnectAndNotify();
                return;
            }

            // Next, feed data to the reader
            this.getReader().addData(buff, end);
        }
    }
}
