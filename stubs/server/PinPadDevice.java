// Stand-in for a PIN pad on the far end of com.tellalix.chipdnamobile's transports (SocketCommsPort + SingleFrameTransport):
// a loopback TCP peer that speaks the frame protocol 01 flags len payload xor-lrc and answers the commands it gets.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PinPadDevice {
    /** The device's file store, read by READ BINARY. */
    public byte[] file = new byte[0];
    /** Texts shown by DISPLAY TEXT. */
    public final List<String> displayed = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private volatile Socket socket;

    public PinPadDevice start() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "PinPadDevice");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        if (socket != null) socket.close();
    }

    private void serve() {
        try (Socket s = server.accept()) {
            socket = s;
            InputStream in = s.getInputStream();
            ByteArrayOutputStream command = new ByteArrayOutputStream();
            while (true) {
                int start = in.read();
                if (start < 0) return;
                if (start != 1) continue;
                int flags = in.read();
                int length = in.read();
                byte[] payload = in.readNBytes(length);
                int lrc = in.read();
                int check = 1 ^ flags ^ length;
                for (byte b : payload) check ^= b & 0xFF;
                if (lrc != check) continue;
                command.write(payload);
                if ((flags & 1) == 1) continue;
                byte[] apdu = command.toByteArray();
                command.reset();
                send(s.getOutputStream(), answer(apdu), 0);
                if ((apdu[0] & 0xFF) == 0xD0 && apdu[1] == 0x60) {
                    send(s.getOutputStream(), new byte[]{(byte) 0xE1, 0x03, 0x48, 0x01, 0x03, (byte) 0x90, 0}, 0x40);
                }
            }
        } catch (IOException e) {
            // connection closed
        }
    }

    /** The response APDU (data + status word) for one command APDU: CLA INS P1 P2 [Lc data] [Le]. */
    byte[] answer(byte[] apdu) {
        int cla = apdu[0] & 0xFF;
        int ins = apdu[1] & 0xFF;
        if (cla == 0xD0 && ins == 0x10) {
            Date now = new Date();
            byte[] date = bcd(new SimpleDateFormat("yyMMdd").format(now));
            byte[] time = bcd(new SimpleDateFormat("HHmmss").format(now));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[]{(byte) 0xE0, 0x0B, (byte) 0x9A, 0x03});
            out.writeBytes(date);
            out.writeBytes(new byte[]{(byte) 0x9F, 0x21, 0x03});
            out.writeBytes(time);
            out.writeBytes(new byte[]{(byte) 0x90, 0});
            return out.toByteArray();
        }
        if (cla == 0xD2 && ins == 0x01 && apdu.length >= 5) {
            displayed.add(new String(apdu, 5, apdu[4] & 0xFF, StandardCharsets.UTF_8));
            return new byte[]{(byte) 0x90, 0};
        }
        if (cla == 0xD0 && ins == 0x60) {
            return new byte[]{(byte) 0x90, 0};
        }
        if (cla == 0 && ins == 0xB0 && apdu.length >= 7) {
            int offset = ((apdu[2] & 0x7F) << 16) | ((apdu[3] & 0xFF) << 8) | (apdu[5] & 0xFF);
            int length = apdu[6] & 0xFF;
            if (length == 0) length = 256;
            if (offset + length > file.length) return new byte[]{0x6A, (byte) 0x82};
            byte[] out = Arrays.copyOfRange(file, offset, offset + length + 2);
            out[length] = (byte) 0x90;
            out[length + 1] = 0;
            return out;
        }
        return new byte[]{0x6D, 0};
    }

    /** Sends a response in frames of at most 254 payload bytes, flag bit 0 marking that more follow. */
    private static synchronized void send(OutputStream out, byte[] data, int flags) throws IOException {
        int offset = 0;
        do {
            int length = Math.min(254, data.length - offset);
            int more = offset + length < data.length ? 1 : 0;
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(1);
            frame.write(flags | more);
            frame.write(length);
            frame.write(data, offset, length);
            int lrc = 0;
            for (byte b : frame.toByteArray()) lrc ^= b & 0xFF;
            frame.write(lrc);
            out.write(frame.toByteArray());
            out.flush();
            offset += length;
        } while (offset < data.length);
    }

    private static byte[] bcd(String digits) {
        byte[] out = new byte[digits.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (((digits.charAt(2 * i) - '0') << 4) | (digits.charAt(2 * i + 1) - '0'));
        }
        return out;
    }
}
