package com.tellalix.chipdnamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import server.Bluepad50Device;
import server.Gateway;

@RunWith(RobolectricTestRunner.class)
public class PinPadTransactionJobTest {

    // a chip card sale on a paired BluePad-50, authorised online by the gateway
    @Test
    public void runsACardSaleOnTheBluepad50() throws Exception {
        Gateway gateway = new Gateway().start(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(gateway.sslContext().getSocketFactory());
        Context context = RuntimeEnvironment.getApplication();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(paired).setName("BLUEPAD-50 1234");
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        BluetoothSocket socket = paired.createRfcommSocketToServiceRecord(UUID.randomUUID());
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        // connect() on this socket waits until unblockConnect is called below.
        shadowSocket.blockConnect();
        Bluepad50Device device = new Bluepad50Device().serve(shadowSocket.getOutputStreamSink(),
                shadowSocket.getInputStreamFeeder());
        device.card = "4761739001010010";

        ChipDnaMobile.initialise(context);
        // Only TransactionResult callbacks are kept; the queue holds at most 4.
        BlockingQueue<Parameters> results = new ArrayBlockingQueue<>(4);
        ChipDnaMobile.getInstance().addListener(callback -> {
            if (callback.getType() == ListenerCallback.CallbackType.TransactionResult) results.add(callback.getParameters());
        });
        ChipDnaMobileProperties properties = ChipDnaMobileProperties.copyInstance();
        // The device name must match the bonded device set on the shadow adapter above.
        properties.setPinPadConnection("BLUEPAD-50 1234", "BLUETOOTH_CONNECTION_TYPE", null, null);
        properties.setServerUrl(gateway.url());
        properties.setCardEaseTerminalId("12345678");
        properties.setTransactionKey("Key1");
        // The merchant account, currency and country code all use 826 with two decimal places, so
        // the amount 1250 means 12.50.
        properties.setMerchantAccountsString("Card,Visa,12345,826,GBP,2");
        properties.setCurrency(new Currency("826", "Pound Sterling", "GBP", 2));
        properties.setCountryCode("826");
        properties.setTerminalLanguage("en,eng");
        properties.setTerminalConfigurationString("<?xml version=\"1.0\"?><ConfigGroup version=\"2.1\">"
                + "<Config type=\"EMV\" interface=\"contact\" state=\"enabled\"><Terminal><Tag id=\"0x9F33\">E0F0C8</Tag></Terminal>"
                + "<Application aid=\"A0000000031010\" name=\"Visa\"><Tag id=\"0x9F09\">008C</Tag></Application></Config></ConfigGroup>");
        properties.setCardDataInputCapability("1,0,0,0");
        properties.setLiveMode(false);
        properties.saveAllProperties(true);

        PinPad pinPad = PinPad.create(properties, context, null);
        // The connection is released just before pinPad.connect(), after PinPad has been created
        // from the saved properties.
        shadowSocket.unblockConnect();
        pinPad.connect();
        pinPad.configure(properties);
        Parameters sale = new Parameters();
        sale.add("TRANSACTION_TYPE", "SALE");
        sale.add("AMOUNT", "1250");
        sale.add("USER_REFERENCE", "sale-1");
        pinPad.startTransaction(sale, properties);

        // Waits up to 30 seconds; on timeout result is null and the first assertion throws. The
        // gateway is stopped before any assertion, so it is shut down in either case.
        Parameters result = results.poll(30, TimeUnit.SECONDS);
        gateway.stop();
        assertEquals("APPROVED", result.getValue("TRANSACTION_RESULT"));
        assertTrue(gateway.transactions.containsValue("1250"));
        assertTrue(device.commands.contains(0x09));
    }
}
