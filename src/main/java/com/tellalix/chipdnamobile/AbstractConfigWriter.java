/*
 * Builds a key=value text configuration file in one StringBuilder, then seals it with a CRC32
 * revision header. Subclasses and the shared methods here all append to that same buffer.
 * ContactlessConfigFile calls the methods in this order: init, appendCombinations,
 * buildTerminalConfig, appendApplications, appendDynamicReaderLimits, finish, then getChecksum and
 * getFileBytes. Each section has a NAME=VALUE header line, then one TAG=VALUE line per present
 * value via appendTag, then a blank line. Any append before init fails because buffer is still
 * null, and nothing appended after finish reaches fileBytes.
 */
package com.tellalix.chipdnamobile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import com.tellalix.chipdnamobile.Config.InterfaceType;

import timber.log.Timber;

/**
 * Represents a generic writer that is used to write configuration files built from tag values.
 */
abstract class AbstractConfigWriter implements ConfigWriter {

	/**
	 * The caller's EMVL2K2 entry is compared to this list with List.equals, so a match needs the
	 * same values in the same order and the same length, duplicates included.
	 */
	private static final List<Integer> defaultL2k2Tags = Collections.unmodifiableList(
			Arrays.asList(0x54, 0x54, 0x57, 0xE9, 0xD9, 0xFB, 0xEB, 0x9F, 0xB5, 0x3A, 0x2C, 0x1F, 0x4E, 0x5F, 0xC1, 0x71)
	);
	/**
	 * checksum and fileBytes stay null until finish runs, and init resets both so a reused writer
	 * starts from null again.
	 */
	protected String checksum;
	protected byte[] fileBytes;
	/**
	 * Written after every line and every section; it is static, so a change applies to all writers
	 * at once.
	 */
	protected static String lineSeparator = "\n";

	protected TerminalConfigParser parser;
	protected ChipDnaMobileProperties properties;
	protected boolean reversal;

	//always cleared out in initialise
	protected StringBuilder buffer = null;

	/**
	 * Specifies the initial configuration parameters required to build the config file. Must be called once
	 * before any other methods in this interface.
	 * @param parser        A reference to a {@link TerminalConfigParser} object, parsed from the terminal configuration XML file.
	 * @param reversal The reversal flag
	 */
	@Override
	public void init(TerminalConfigParser parser, ChipDnaMobileProperties properties, final boolean reversal) {
		// A fresh builder discards output from any earlier build with this writer.
		buffer = new StringBuilder();
		this.parser = parser;
		this.properties = properties;
		this.reversal = reversal;
		this.checksum = null;
		this.fileBytes = null;
	}

	/**
	 * finalizes the buffer and converts into byte array
	 */
	@Override
	public void finish() {
		// The CRC covers the body only: the revision line is inserted afterwards, so the checksum
		// never includes its own header.
		byte[] fileContentBytes = buffer.toString().getBytes();

		Checksum checksumEngine = new CRC32();
		checksumEngine.update(fileContentBytes, 0, fileContentBytes.length);

		// toHexString drops leading zeros, so a CRC of 0x0ABC1234 gives "ABC1234", seven
		// characters.
		checksum = Long.toHexString(checksumEngine.getValue()).toUpperCase(Locale.US);

		buffer.insert(0, String.format("# $Revision: %s $%s", checksum, lineSeparator));

		// A snapshot of the buffer; later appends do not reach it.
		fileBytes = buffer.toString().getBytes();
	}

	/**
	 * Appends the terminal section to the configuration file
	 * @return True if successful
	 */
	@Override
	public boolean buildTerminalConfig(final HashMap<String, ArrayList<Integer>> tagMap){
		//default TERM value
		buffer.append(String.format("TERM=%s", lineSeparator));
		// A tag whose parser value is null is left out by appendTag, so TERM holds only configured
		// tags, in this fixed order.
		appendTag("5F57", parser.getValue("5F57", InterfaceType.ContactlessEMV), buffer);
		appendTag("9C00", parser.getValue("9C00", InterfaceType.ContactlessEMV), buffer);
		appendTag("9C01", parser.getValue("9C01", InterfaceType.ContactlessEMV), buffer);
		appendTag("9C09", parser.getValue("9C09", InterfaceType.ContactlessEMV), buffer);
		appendTag("9C20", parser.getValue("9C20", InterfaceType.ContactlessEMV), buffer);
		appendTag("9F16", parser.getValue("9F16", InterfaceType.ContactlessEMV), buffer);
		// The country code comes from properties rather than the terminal configuration and goes
		// through padLeft with '0' to width 4.
		appendTag("9F1A", ChipDnaMobileUtils.padLeft(properties.getCountryCode(), '0', 4), buffer);
		appendTag("9F1C", parser.getValue("9F1C", InterfaceType.ContactlessEMV), buffer);
		appendTag("9F1E", parser.getValue("9F1E", InterfaceType.ContactlessEMV), buffer);
		appendTag("9F33", parser.getValue("9F33", InterfaceType.ContactlessEMV), buffer);
		appendTag("9F4E", parser.getValue("9F4E", InterfaceType.ContactlessEMV), buffer);
		appendTag("DF8104", parser.getValue("DF8104", InterfaceType.ContactlessEMV), buffer);
		appendTag("DF8105", parser.getValue("DF8105", InterfaceType.ContactlessEMV), buffer);
		appendTag("DF811C", parser.getValue("DF811C", InterfaceType.ContactlessEMV), buffer);
		appendTag("DF811D", parser.getValue("DF811D", InterfaceType.ContactlessEMV), buffer);
		appendTag("DFDF01", parser.getValue("DFDF01", InterfaceType.ContactlessEMV), buffer);
		appendTag("DFDF13", parser.getValue("DFDF13", InterfaceType.ContactlessEMV), buffer);
		appendTag("DFDF14", parser.getValue("DFDF14", InterfaceType.ContactlessEMV), buffer);
		appendTag("DFDF16", parser.getValue("DFDF16", InterfaceType.ContactlessEMV), buffer);
		appendTag("DFDF20", parser.getValue("DFDF20", InterfaceType.ContactlessEMV), buffer);
		appendTag("DFDF21", parser.getValue("DFDF21", InterfaceType.ContactlessEMV), buffer);
		appendTag("DFDF23", parser.getValue("DFDF23", InterfaceType.ContactlessEMV), buffer);
		appendTag("DFDF51", parser.getValue("DFDF51", InterfaceType.ContactlessEMV), buffer);
		appendTag("DFDF52", parser.getValue("DFDF52", InterfaceType.ContactlessEMV), buffer);
		appendTag("DFDF53", parser.getValue("DFDF53", InterfaceType.ContactlessEMV), buffer);
		appendTag("DFDF54", parser.getValue("DFDF54", InterfaceType.ContactlessEMV), buffer);
		appendTag("DFDF55", parser.getValue("DFDF55", InterfaceType.ContactlessEMV), buffer);
		appendTag("DFDF56", parser.getValue("DFDF56", InterfaceType.ContactlessEMV), buffer);
		appendTag("DFDF57", parser.getValue("DFDF57", InterfaceType.ContactlessEMV), buffer);
		appendTag("DFDF58", parser.getValue("DFDF58", InterfaceType.ContactlessEMV), buffer);
		appendTag("DFDF59", parser.getValue("DFDF59", InterfaceType.ContactlessEMV), buffer);

		//The L2k2/lite value is taken from the configuration,
		String value = parser.getValue("DFDF60", InterfaceType.ContactlessEMV);
		//unless L2k2 tags other than the default list were specified, in which case L2k2 is enabled (DFDF60=0001).
		if(tagMap != null && tagMap.get("EMVL2K2") != null){
			// A null map, no EMVL2K2 entry, or an entry equal to defaultL2k2Tags keeps the
			// configured DFDF60. Any other list, even the defaults reordered, forces "0001".
			if(!defaultL2k2Tags.equals(tagMap.get("EMVL2K2"))){
				// Custom L2k2 tags are present, so enable L2k2
				value = "0001";
			}
		}
		appendTag("DFDF60", value, buffer);
		appendTag("70", parser.getValue("70", InterfaceType.ContactlessEMV), buffer);

		buffer.append(lineSeparator);

		// Always succeeds; a missing value only drops its line.
		return true;
	}

	/**
	 * Writes one TAG=VALUE line. A null tag or value writes nothing, which is how every optional
	 * tag is skipped. The value is upper-cased with Locale.US, but the tag is written as given.
	 */
	protected void appendTag(final String tag, final String value, final StringBuilder destBuilder){

		if(tag==null || value==null) return;

		if(tag.isEmpty()){
			Timber.w("error: %s", String.format("No ID set for Tag %s %s in terminalconfig", tag, value));
		}

		String tagName = tag;
		if(tag.startsWith("0x")){
			// replace removes every "0x" in the tag, not only a leading one; for example, "0x9F1A"
			// becomes "9F1A".
			tagName = tag.replace("0x", "");
		}

		destBuilder.append(String.format("%s=%s%s", tagName, value.toUpperCase(Locale.US), lineSeparator));
	}

	@Override
	public boolean appendDynamicReaderLimits(final Config config){
		for (DrlRecord record : config.getDrlRecords()){
			Timber.i("Building contactless emv dynamic reader limit config [apid=%s]", record.getAppId());
			buffer.append(String.format("DRL=A000000003%s", lineSeparator));

			appendTag("9F5A", record.getAppId(), buffer); // AppId
			// DF01 is always written, as "01" or "00"; DF02 to DF05 appear only when the record's
			// value is non-null.
			appendTag("DF01", record.hasTransitionFlag() ? "01" : "00", buffer); // transition flag
			if (record.getAcceptanceMode() != null) // acceptance mode
				appendTag("DF02", TlvCodec2.toHex(new byte[] { record.getAcceptanceMode().getMode() }), buffer);
			if (record.getTransactionLimit() != null) // trans limit
				appendTag("DF03", ChipDnaMobileUtils.padLeft(record.getTransactionLimit().toString(), '0', 12), buffer);
			if (record.getCvmLimit() != null) // cvm limit
				appendTag("DF04", ChipDnaMobileUtils.padLeft(record.getCvmLimit().toString(), '0', 12), buffer);
			if (record.getFloorLimit() != null) // floor limit
				appendTag("DF05", ChipDnaMobileUtils.padLeft(record.getFloorLimit().toString(), '0', 12), buffer);

			buffer.append(lineSeparator);
		}

		return true;
	}

	@Override
	public String getChecksum() {
		return checksum;
	}

	@Override
	public byte[] getFileBytes() {
		return fileBytes;
	}
}
