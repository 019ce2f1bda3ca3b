/*
 * Unit tests for byte-level helpers used by the PinPad code: command builders, response and TLV
 * parsers, DES and MAC routines, the firmware image assembler, and card-number and capability
 * helpers. Each test passes literal hex strings or byte arrays and compares the output with
 * expected hex, values or nulls, so no test needs a device, a network or shared state. The static
 * ints and hex helpers are also used by TransportJobTest.
 */
package com.tellalix.chipdnamobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tellalix.ICCTag;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class DeviceDataJobTest {
    /**
     * Turns a hex string into unsigned byte values 0–255, the list form the parsers take; masking
     * with 0xFF keeps a byte such as 0x90 at 144 instead of -112.
     */
    static ArrayList<Integer> ints(String hex) {
        ArrayList<Integer> list = new ArrayList<>();
        for (byte b : HexCodec.hexToBytes(hex)) list.add(b & 0xFF);
        return list;
    }

    static String hex(byte[] bytes) {
        return TlvCodec2.toHex(bytes);
    }

    @Test
    public void buildsPinPadCommands() {
        assertEquals("d2010180054869207e21", hex(MiuraCommandFactory.displayText("Hi ~!", false, true).getData()));
        assertEquals("d0600f01", hex(MiuraCommandFactory.cardStatus().getData()));
        assertEquals("00b08102010520", hex(MiuraCommandFactory.readBinary(0x10205, 0x20).getData()));
        byte[] file = {1, 2, 3, 4, 5, 6};
        // The trailing 0405 are file[3] and file[4], the two bytes picked by offset 3 and length
        // 2.
        assertEquals("00d680000303" + "0405", hex(MiuraCommandFactory.updateBinary(file, 3, 2).getData()));
        assertEquals(MiuraCommand.MiuraCommandType.Abort, MiuraCommandFactory.abort().getType());
    }

    @Test
    public void parsesPinPadResponses() {
        // Inside the e0 template, 9a carries 26 12 17 and 9f21 carries 10 15 30, which the parser
        // must read as year 2026, December, minute 15.
        ArrayList<Integer> dateTime = ints("01000b90" + "e00b9a03261217" + "9f2103101530" + "9000");
        Calendar when = Calendar.getInstance();
        when.setTime(ResponseParser2.parseDateTime(dateTime));
        assertEquals(2026, when.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, when.get(Calendar.MONTH));
        assertEquals(15, when.get(Calendar.MINUTE));
        // The c1 value 01 f4 is read big-endian as 0x01F4, which is 500.
        assertEquals(0x01F4L, ResponseParser2.parseUnsignedValue(ints("01000690" + "e004c10201f4")));
        // Here c1 has length 01, so the first value byte returned is f4.
        assertEquals(Integer.valueOf(0xF4), ResponseParser2.parseFirstValueByte(ints("01000690" + "e003c101f4")));
        // The map keeps both the constructed e1 tag and the 5a tag nested inside it, keyed by
        // lowercase hex.
        Hashtable<String, ArrayList<Integer>> tags = ResponseParser2.parseRecordTags(ints("01000990" + "e007e1055a03411111"));
        assertEquals(ints("411111"), tags.get("5a"));
        assertTrue(tags.containsKey("e1"));
        // A response of only its two leading bytes gives an empty map rather than an error.
        assertTrue(ResponseParser2.parseRecordTags(ints("0100")).isEmpty());

        // e1 has length 09: 9f02 with two value bytes (5 bytes) plus 5a with two (4 bytes); IDs
        // come back with a 0x prefix and values as hex strings.
        ArrayList<ICCTag> icc = ResponseParser2.parseIccTags(ints("0100000ae1" + "099f02020100" + "5a021234"));
        assertEquals(2, icc.size());
        assertEquals("0x9f02", icc.get(0).getID());
        assertEquals("0100", icc.get(0).getValue());

        // Nine leading bytes come before the TLV data, and the closing 9000 is not reported as a
        // tag, so only 5a is listed.
        TransportResponse response = new TransportResponse(ints("010000000000000000" + "5a021234" + "9000"), null);
        assertEquals(1, response.getTags().size());
        assertEquals("5a", response.getTags().get(0).getTag());
    }

    @Test
    public void computesDesAndRetailMacs() throws Exception {
        // A 16-byte key for computeMac and its 24-byte K1K2K1 form for the JCE DESede reference;
        // for one 8-byte block, computeMac, encryptDesede in ECB mode and the provider must all
        // agree.
        byte[] key = HexCodec.hexToBytes("0123456789ABCDEFFEDCBA9876543210");
        byte[] block = HexCodec.hexToBytes("4E6F772069732074");
        byte[] k1k2k1 = HexCodec.hexToBytes("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");
        Cipher ede = Cipher.getInstance("DESede/ECB/NoPadding");
        ede.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k1k2k1, "DESede"));
        assertArrayEquals(ede.doFinal(block), DesCrypto.computeMac(block, key));
        assertArrayEquals(ede.doFinal(block), DesCrypto.encryptDesede(block, k1k2k1, "ECB"));
        byte[] two = HexCodec.hexToBytes("4E6F77206973207468652074696D6520");
        byte[] des = DesCrypto.encryptDes(two, HexCodec.hexToBytes("0123456789ABCDEF"));
        assertArrayEquals(two, DesCrypto.decryptDes(des, HexCodec.hexToBytes("0123456789ABCDEF")));
        // With one 8-byte key over two blocks, the MAC is expected to equal the second 8-byte
        // block of the encryptDes output, so both must chain blocks the same way.
        assertArrayEquals(java.util.Arrays.copyOfRange(des, 8, 16),
                DesCrypto.computeMac(two, HexCodec.hexToBytes("0123456789ABCDEF")));
        // A 5-byte key, and 5 data bytes that fill no 8-byte block, both return null instead of
        // throwing.
        assertNull(DesCrypto.computeMac(block, new byte[5]));
        assertNull(DesCrypto.encryptDes(new byte[5], HexCodec.hexToBytes("0123456789ABCDEF")));
    }

    @Test
    public void assemblesAFirmwareImage() {
        // Trace: {10,11} at 0 fills indices 0–1, {12} at 4 leaves 2–3 as 0xFF (-1), and {13} at 1
        // overwrites 11. After setLowOffset {0,1}, offset 0 maps to index 16, so 5–15 are padded
        // with -1. putTags stores 9f02 with value 01 00.
        PacketAssembler assembler = new PacketAssembler();
        assembler.setHeader(new byte[]{1, 2, 3, 4});
        assembler.writeAt(new byte[]{10, 11}, 0);
        assembler.writeAt(new byte[]{12}, 4);
        assembler.writeAt(new byte[]{13}, 1);
        assembler.setLowOffset(new byte[]{0, 1});
        assembler.writeAt(new byte[]{14}, 0);
        assembler.putTags(HexCodec.hexToBytes("9f02020100"));
        FirmwareFile file = assembler.build();
        assertArrayEquals(new byte[]{1, 2, 3, 4}, file.getHeader());
        assertArrayEquals(new byte[]{10, 13, -1, -1, 12, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 14}, file.getImage());
        assertEquals(ints("0100"), file.getTags().get("9f02"));
    }

    @Test
    public void cardDataHelpers() {
        // The account number is taken from the track text between ';' and '=' and masked down to
        // its first two and last four digits.
        assertEquals("41**********1111", ChipDnaUtils.maskAccountNumber(";4111111111111111=29121010000000000000?", 2));
        // Trailing F padding is dropped before the middle digits are masked.
        assertEquals("5454********5454", ChipDnaUtils.maskDigits("5454545454545454FF", 4));
        // A bare number with no track separators gives null.
        assertNull(ChipDnaUtils.extractAccountNumber("4111111111111111"));
        // 599 plus 200 minor units is 799, shown with two decimals as 7.99; swapping ',' for '.'
        // lets the check pass where the locale uses a decimal comma.
        assertEquals("7.99", ChipDnaUtils.addAndFormatAmount("599", 2, 200).replace(',', '.'));
        assertEquals("VISA", ChipDnaUtils.getCardSchemeName("4111111111111111"));
        // A 2221 prefix is also classed as MASTERCARD, and a leading 9 matches no scheme.
        assertEquals("MASTERCARD", ChipDnaUtils.getCardSchemeName("2221000000000009"));
        assertNull(ChipDnaUtils.getCardSchemeName("9111111111111111"));
        // The result depends on string length as well as content: 004000 gives true but 0040 gives
        // false.
        assertTrue(ChipDnaUtils.hasBit6Set("004000"));
        assertFalse(ChipDnaUtils.hasBit6Set("0040"));
        // Bytes count from 1 and bits from 8 (high) down to 1: byte 1 is E0, whose bit 8 is set;
        // byte 3 is C8 (11001000), whose bit 6 is clear. Non-hex input gives false.
        assertTrue(TerminalCapabilitiesUtils.isBitEnabled("E0F8C8", 1, 8));
        assertFalse(TerminalCapabilitiesUtils.isBitEnabled("E0F8C8", 3, 6));
        assertFalse(TerminalCapabilitiesUtils.isBitEnabled("zz", 1, 1));
    }
}
