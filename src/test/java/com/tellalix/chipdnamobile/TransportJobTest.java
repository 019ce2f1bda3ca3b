package com.tellalix.chipdnamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.PinPadDevice;

@RunWith(RobolectricTestRunner.class)
public class TransportJobTest {
    /**
     * Ignores connection events; the tests check outcomes through the transport instead.
     */
    static final CommsListener NO_EVENTS = new CommsListener() {
        public void onConnectionResult(boolean connected) { }
        public void onDisconnected() { }
    };

    /**
     * Layout: start byte 1, a zero byte, the APDU length in one byte (so at most 255), the APDU,
     * then an LRC equal to the XOR of every earlier byte. The last byte starts at zero, so the
     * loop leaves it holding that XOR; for example, APDU 90 00 gives 01 00 02 90 00 93.
     */
    static byte[] frame(byte[] apdu) {
        byte[] frame = new byte[apdu.length + 4];
        frame[0] = 1;
        frame[2] = (byte) apdu.length;
        System.arraycopy(apdu, 0, frame, 3, apdu.length);
        for (int i = 0; i < frame.length - 1; i++) frame[frame.length - 1] ^= frame[i];
        return frame;
    }

    // a socket port and the single-frame transport against the device stand-in
    @Test
    public void talksToThePinPadOverASocketTransport() throws Exception {
        PinPadDevice device = new PinPadDevice().start();
        // A 600-byte file in which each byte holds its index modulo 256, so any read can be
        // checked against its offset.
        device.file = new byte[600];
        for (int i = 0; i < device.file.length; i++) device.file[i] = (byte) i;
        BlockingQueue<TransportResponse> unsolicited = new ArrayBlockingQueue<>(4);
        SingleFrameTransport transport = new SingleFrameTransport(
                new SocketCommsPort("127.0.0.1", device.port(), NO_EVENTS), unsolicited::add);
        transport.open();
        transport.startReading();
        transport.startWriting();

        // 3000 ms is the longest each sendSync waits for its reply.
        TransportResponse shown = transport.sendSync(frame(MiuraCommandFactory.displayText("Insert card", false, true).getData()), 3000);
        assertEquals(DeviceDataJobTest.ints("9000"), shown.getData());
        assertEquals("Insert card", device.displayed.get(0));

        ArrayList<Integer> clock = transport.sendSync(frame(MiuraCommandFactory.getSystemClock().getData()), 3000).getData();
        // The clock response is TLV data up to its two status bytes; 9f21 holds three bytes, and
        // the first 9a byte, printed as hex, must be the current two-digit year.
        assertEquals(3, HexCodec.parseTagMap(clock, 0, clock.size() - 2).get("9f21").size());
        assertEquals(String.format("%02d", Calendar.getInstance().get(Calendar.YEAR) % 100),
                HexCodec.toHexString(HexCodec.parseTagMap(clock, 0, clock.size() - 2).get("9a"), 1));

        // 255 data bytes + status word do not fit one frame: the transport joins the two frames
        ArrayList<Integer> read = transport.sendSync(frame(MiuraCommandFactory.readBinary(300, 255).getData()), 3000).getData();
        // 255 data bytes plus the 2-byte status give 257, and the first byte is 300 mod 256 = 44.
        assertEquals(257, read.size());
        assertEquals(300 & 0xFF, (int) read.get(0));
        assertEquals(DeviceDataJobTest.ints("9000"), new ArrayList<>(read.subList(255, 257)));
        // Reading 20 bytes at 590 would run past the end of the 600-byte file, so the reply is
        // status 6a82 alone.
        assertEquals(DeviceDataJobTest.ints("6a82"),
                transport.sendSync(frame(MiuraCommandFactory.readBinary(590, 20).getData()), 3000).getData());

        // The card status command's own reply is ignored; the card event that follows arrives
        // through the unsolicited queue.
        transport.sendSync(frame(MiuraCommandFactory.cardStatus().getData()), 3000);
        TransportResponse card = unsolicited.poll(3, TimeUnit.SECONDS);
        assertEquals(DeviceDataJobTest.ints("e10348010390 00".replace(" ", "")), card.getData());

        transport.close();
        device.stop();
        // After close, sendSync reports ConnectionFailed in the response instead of throwing.
        assertEquals(PaymentDeviceErrorCode.ConnectionFailed, transport.sendSync(new byte[]{1}, 100).getErrorCode());
    }

    @Test
    public void failsToOpenWhenNoDeviceListens() throws Exception {
        // Starting and then stopping the device frees a port on which nothing listens.
        PinPadDevice device = new PinPadDevice().start();
        int port = device.port();
        device.stop();
        SingleFrameTransport transport = new SingleFrameTransport(new SocketCommsPort("127.0.0.1", port, NO_EVENTS), r -> { });
        try {
            transport.open();
            throw new AssertionError("opened");
        } catch (PaymentDeviceException expected) {
            assertEquals(PaymentDeviceErrorCode.ConnectionFailed, expected.getErrorCode());
        }
    }

    @Test
    public void framesAreCheckedForStartByteLengthAndLrc() {
        SingleFrameTransport transport = new SingleFrameTransport(null, null);
        // 01^00^02^90^00 = 0x93, so the first frame is valid and reports its 2-byte payload; a
        // wrong LRC, a start byte of 2 or a frame cut short each give -1.
        assertEquals(2, transport.frameLength(DeviceDataJobTest.ints("0100029000" + "93")));
        assertEquals(-1, transport.frameLength(DeviceDataJobTest.ints("0100029000" + "94")));
        assertEquals(-1, transport.frameLength(DeviceDataJobTest.ints("0200029000" + "93")));
        assertEquals(-1, transport.frameLength(DeviceDataJobTest.ints("01000290")));
    }
}
