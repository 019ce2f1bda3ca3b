/*
 * Tests terminal configuration handling end to end. TerminalConfigParser reads the XML group, and
 * the contactless and common-AID file builders turn it into key=value text under a CRC32 revision
 * header. ContactlessConfigParser turns line-based contactless text into TLV bytes per transaction
 * type, and two TLV codecs encode, decode and dump TlvNode trees. The file test saves a country
 * code to the properties store first, because that value appears in the written terminal section.
 */
package com.tellalix.chipdnamobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.zip.CRC32;
import org.junit.Test;

public class ConfigJobTest {
    /**
     * Shared fixture: a global config, a contactless EMV config with one application, a refund
     * variant of it and one Drl, and a contact EMV config with a partial-selection application.
     */
    static final String XML = "<?xml version=\"1.0\"?><ConfigGroup version=\"2.1\">"
            + "<Config type=\"Global\"><Terminal><Tag id=\"0x9F1C\">3132333435363738</Tag></Terminal></Config>"
            + "<Config type=\"EMV\" interface=\"contactless\" state=\"enabled\"><Terminal>"
            + "<Tag id=\"0x9F33\" name=\"TerminalCapabilities\">E0F8C8</Tag><Tag id=\"0x5F57\">00</Tag></Terminal>"
            + "<Application aid=\"A0000000031010\" name=\"Visa\" isCommonDebit=\"true\">"
            + "<Tag id=\"0x9F09\">008C</Tag><Tag id=\"0x9F66\">36004000</Tag>"
            + "<Tag name=\"TerminalFloorLimit\">5000</Tag><Tag name=\"CvmLimit\">3000</Tag></Application>"
            + "<Application.Refund aid=\"A0000000031010\" name=\"Visa\"><Tag id=\"0x9F66\">36004000</Tag>"
            + "<Tag name=\"TerminalFloorLimit\">0</Tag></Application.Refund>"
            + "<Drl apid=\"01\" name=\"Drl1\"><Tag name=\"TransactionLimit\">10000</Tag></Drl>"
            + "</Config>"
            + "<Config type=\"EMV\" interface=\"contact\" state=\"enabled\"><Terminal><Tag id=\"0x9F33\">E0F0C8</Tag></Terminal>"
            + "<Application aid=\"A00000000410\" name=\"MasterCard\" selectionIndicator=\"partial\"><Tag id=\"0x9F09\">0002</Tag></Application>"
            + "</Config></ConfigGroup>";

    @Test
    public void parsesTerminalConfiguration() {
        TerminalConfigParser parser = TerminalConfigParser.parse(XML);
        assertEquals("2.1", parser.getVersion());
        // Tag ids match regardless of case, and each interface has its own terminal section, so
        // 9F33 differs between contactless and contact.
        assertEquals("E0F8C8", parser.getValue("9F33", Config.InterfaceType.ContactlessEMV));
        assertEquals("E0F0C8", parser.getValue("9f33", Config.InterfaceType.ContactEMV));
        // 9F1C exists only in the Global config yet is found for the contact interface, so global
        // terminal tags serve every interface.
        assertEquals("3132333435363738", parser.getValue("9F1C", Config.InterfaceType.ContactEMV));
        // The application tag value comes back in lower case here, though the XML and the written
        // file both hold 008C.
        assertEquals("008c", parser.getValue("A0000000031010", "9F09", Config.InterfaceType.ContactlessEMV));
        // getAlternateValue looks a tag up by its name attribute rather than by its id.
        assertEquals("5000", parser.getAlternateValue("A0000000031010", "TerminalFloorLimit", Config.InterfaceType.ContactlessEMV));
        // The REFUND transaction type reads the Application.Refund copy, whose floor limit is 0.
        assertEquals("0", parser.getAlternateValueForTransaction("A0000000031010", "TerminalFloorLimit",
                Config.InterfaceType.ContactlessEMV, TerminalConfigurationApplication.TransactionType.REFUND));
        // A00000000410 is marked partial, so the longer AID A0000000041010 still resolves to it.
        assertEquals("0002", parser.getValue("A0000000041010", "9F09", Config.InterfaceType.ContactEMV));
        // getGlobalValue finds a terminal tag by its name attribute.
        assertEquals("E0F8C8", parser.getGlobalValue("TerminalCapabilities", Config.InterfaceType.ContactlessEMV));
        // No config exists for ContactMag, so lookups there return null.
        assertNull(parser.getValue("9F33", Config.InterfaceType.ContactMag));
    }

    @Test
    public void rejectsMalformedXml() {
        // An unclosed tag and a mismatched close both make parse return null instead of throwing.
        assertNull(TerminalConfigParser.parse("<ConfigGroup><Config"));
        assertNull(TerminalConfigParser.parse("<ConfigGroup><Config type=\"EMV\" interface=\"contact\"></ConfigGroup>"));
    }

    @Test
    public void writesTheContactlessAndCommonAidFiles() throws Exception {
        ChipDnaMobileProperties.initialise();
        ChipDnaMobileProperties properties = ChipDnaMobileProperties.copyInstance();
        // The 826 set here reappears in the terminal section as 9F1A=0826, padded to four digits.
        properties.setCountryCode("826");
        properties.saveAllProperties(true);
        TerminalConfigParser parser = TerminalConfigParser.parse(XML);

        ContactlessConfigFile file = ContactlessConfigFile.create("2.1", false, null);
        assertTrue(file.build(parser));
        String text = new String(file.fileBytes, StandardCharsets.UTF_8);
        // The revision line is left out of the CRC: the checksum covers everything after the first
        // newline and is the upper-case hex of that CRC32.
        String body = text.substring(text.indexOf('\n') + 1);
        CRC32 crc = new CRC32();
        crc.update(body.getBytes(StandardCharsets.UTF_8));
        assertEquals(Long.toHexString(crc.getValue()).toUpperCase(), file.checksum);
        assertEquals("# $Revision: " + file.checksum + " $", text.substring(0, text.indexOf('\n')));
        // Each application gets a sale block with 9C=00 and a refund block with 9C=20.
        // TerminalFloorLimit 5000 becomes DF04=000000005000 and, in hex, 9F1B=00001388 (0x1388 =
        // 5000), CvmLimit 3000 becomes DF05, and the refund's limit 0 gives zeros. APP entries use
        // the first ten hex digits of the AID.
        assertTrue(text, body.startsWith("COMB=A0000000031010\n9C=00\nDF04=000000005000\n9F1B=00001388\n"
                + "DF05=000000003000\n9F66=36004000\n\nCOMB=A0000000031010\n9C=20\nDF04=000000000000\n9F1B=00000000\n"
                + "9F66=36004000\n\nTERM=\n5F57=00\n9F1A=0826\n9F1C=3132333435363738\n9F33=E0F8C8\n\n"
                + "APP=A000000003\n9C=00\n9F06=A0000000031010\n9F09=008C\n\nAPP=A000000003\n9C=20\n9F06=A0000000031010\n\n\n"));
        // The Drl apid 01 becomes 9F5A=01, and its TransactionLimit 10000 becomes
        // DF03=000000010000.
        assertTrue(text, body.endsWith("DRL=A000000003\n9F5A=01\nDF01=00\nDF03=000000010000\n\n"));

        CommonAidConfigFile common = new CommonAidConfigFile();
        // Only the application marked isCommonDebit is listed, so the contact application is left
        // out.
        assertTrue(common.build(parser));
        String aids = "AID=A0000000031010\n";
        crc.reset();
        crc.update(aids.getBytes(StandardCharsets.UTF_8));
        assertEquals("# $Revision: " + Long.toHexString(crc.getValue()).toUpperCase() + " $\n" + aids,
                new String(common.fileBytes, StandardCharsets.UTF_8));
    }

    @Test
    public void contactlessFileFallsBackToTheInstalledCopyAndRejectsBadVersions() {
        ChipDnaMobileProperties.initialise();
        // A version of x.1 makes create return null, while the plain 2 below is accepted.
        assertNull(ContactlessConfigFile.create("x.1", false, null));
        TerminalConfigParser noContactless = TerminalConfigParser.parse(
                "<ConfigGroup><Config type=\"EMV\" interface=\"contact\" state=\"enabled\"/></ConfigGroup>");
        // With no contactless config to read, both builders return false.
        assertFalse(ContactlessConfigFile.create("2", false, null).build(noContactless));
        assertFalse(new CommonAidConfigFile().build(noContactless));
    }

    @Test
    public void encodesContactlessConfigText() {
        byte[] config = ContactlessConfigParser.encodeConfig(
                "VERSION 1.0.0.3\n9F1A 0826\n# comment\n- E1\n9F06 A000000004\nDF8117 E0\n", "E0");
        assertEquals("e0059f1a020826e10d9f0605a000000004df811701e0ea06ca0401000003", TlvCodec2.toHex(config));
        // getConfigValue only finds tags in the root template: 9F1A is found, but 9F06 inside E1
        // is not.
        assertEquals("0826", ContactlessConfigParser.getConfigValue(config, "9F1A"));
        assertNull(ContactlessConfigParser.getConfigValue(config, "9F06"));
    }

    @Test
    public void refundConfigZeroesMasterCardLimitsOnly() {
        // Each "- E1" line opens a new template, and these two differ only in their 9F06.
        Hashtable<TransactionTypeEnum, byte[]> configs = ContactlessConfigParser.parseTransactionConfigs(
                "- E1\n9F06 A000000004\nDF8123 000000010000\n- E1\n9F06 A000000003\nDF8123 000000010000\n");
        byte[] sale = configs.get(TransactionTypeEnum.SALE);
        byte[] refund = configs.get(TransactionTypeEnum.REFUND);
        assertEquals("000000010000", ContactlessConfigParser.getConfigValueForScheme(sale, "DF8123", CardSchemeID.MasterCard));
        // The refund config zeroes DF8123 only for the scheme whose 9F06 is A000000004 and keeps
        // the other scheme's value. A null config yields null.
        assertEquals("000000000000", ContactlessConfigParser.getConfigValueForScheme(refund, "DF8123", CardSchemeID.MasterCard));
        assertEquals("000000010000", ContactlessConfigParser.getConfigValueForScheme(refund, "DF8123", CardSchemeID.Visa));
        assertNull(ContactlessConfigParser.getConfigValueForScheme(null, "DF8123", CardSchemeID.Visa));
    }

    @Test
    public void transactionConfigsSkipBlankAndVersionLines() {
        // The blank line and the trailing VERSION line are skipped, so DF8123 still lands in the
        // same E1 template as the 9F06 before it.
        Hashtable<TransactionTypeEnum, byte[]> configs = ContactlessConfigParser.parseTransactionConfigs(
                "- E1\n9F06 A000000004\n \nDF8123 000000010000\nVERSION 1.0.0.3\n");
        assertEquals("000000010000", ContactlessConfigParser.getConfigValueForScheme(
                configs.get(TransactionTypeEnum.SALE), "DF8123", CardSchemeID.MasterCard));
    }

    @Test
    public void tlvCodecsEncodeDecodeAndDump() {
        TlvNode template = new TlvNode(0xE1);
        template.addLeaf(0x9F02, new byte[]{0, 0, 0, 0, 0x10, 0});
        template.addLeaf(0x5A, new byte[]{0x41, 0x11});
        byte[] bytes = TlvCodec2.encode(template);
        // Length 0D is 13: 9F02, length 06 and six value bytes make 9, and 5A, length 02 and two
        // value bytes make 4.
        assertEquals("e10d9f0206000000001000" + "5a024111", TlvCodec2.toHex(bytes));
        TlvNode back = TlvCodec2.decode(bytes);
        assertEquals(0xE1, back.tag());
        assertEquals(0x9F02, back.children().get(0).tag());
        assertArrayEquals(new byte[]{0x41, 0x11}, back.children().get(1).value());
        // Dump lines read tag:length:value, end with CRLF and indent four spaces per level. Tags
        // in the mask list, here 5A, print **** in place of their value.
        assertEquals("E1:0D:\r\n    9F02:06:000000001000\r\n    5A:02:****\r\n",
                TlvCodec2.toDebugString(back, 0, new java.util.ArrayList<>(java.util.List.of(0x5A))));
        // The one-argument encodeAll appends 0F 00 after the encoded nodes.
        assertEquals("e10d9f02060000000010005a024111" + "0f00", TlvCodec2.toHex(TlvCodec2.encodeAll(java.util.List.of(template))));

        assertEquals("e10d9f02060000000010005a024111", TlvCodec.toHex(TlvCodec.encode(template)));
        TlvNode round = TlvCodec.decode(TlvCodec.encode(template));
        assertEquals(0xE1, round.getTag());
        assertEquals(2, round.getChildren().size());
        assertArrayEquals(new byte[]{0x41, 0x11}, round.getChildren().get(1).getValue());
        // A lone primitive decodes to a leaf and re-encodes to the same four bytes.
        TlvNode leaf = TlvCodec.decode(new byte[]{(byte) 0x9F, 0x02, 0x01, 0x05});
        assertEquals(0x9F02, leaf.getTag());
        assertArrayEquals(new byte[]{(byte) 0x9F, 0x02, 0x01, 0x05}, TlvCodec.encode(leaf));
        assertEquals("9F02:01:05\r\n", TlvCodec.dump(leaf, 0));
        // encodeAll with false, read back by TlvCodec.parse, yields a root holding both top-level
        // nodes.
        assertEquals(2, TlvCodec.parse(TlvCodec2.encodeAll(java.util.List.of(template, leaf), false)).getChildren().size());
    }

    @Test
    public void tlvDecodersRejectTruncatedData() {
        // 5A declares 5 value bytes, but only 1 follows.
        assertNull(TlvCodec.decode(new byte[]{0x5A, 0x05, 0x01}));
        // 9F starts a two-byte tag, and the second byte is missing.
        assertNull(TlvCodec2.decode(new byte[]{(byte) 0x9F}));
        // 82 announces a two-byte length, but only one byte follows.
        assertNull(TlvCodec2.decode(new byte[]{(byte) 0xE1, (byte) 0x82, 0x01}));
        // The outer E1 claims 4 bytes while its 5A child declares 5, so each decoder returns null
        // instead of a partial tree.
        assertNull(TlvCodec.decode(new byte[]{(byte) 0xE1, 0x04, 0x5A, 0x05, 0x01, 0x02}));
        assertNull(TlvCodec.parse(new byte[]{(byte) 0xE1, 0x04, 0x5A, 0x05, 0x01, 0x02}));
        assertNull(TlvCodec2.decode(new byte[]{(byte) 0xE1, 0x04, 0x5A, 0x05, 0x01, 0x02}));
        assertNull(TlvCodec2.decodeRoot(new byte[]{(byte) 0xE1, 0x04, 0x5A, 0x05, 0x01, 0x02}));
    }
}
