/*
 * Writes the per-application parts of the contactless configuration for versions above 1 into the
 * buffer inherited from AbstractConfigWriter. appendCombinations emits one COMB section per
 * application and appendApplications one APP section per application. Each value is looked up by
 * AID, key and transaction type, and a null result omits that line. Refund applications get 9C=20
 * and all others 9C=00; when init's reversal flag is set, some configured refund values are
 * replaced by fixed ones. A floor limit that is not a whole number fails the whole build.
 */
package com.tellalix.chipdnamobile;

import java.util.Locale;

import com.tellalix.chipdnamobile.Config.InterfaceType;
import com.tellalix.chipdnamobile.TerminalConfigurationApplication.TransactionType;

import timber.log.Timber;

/**
 * The file builder/writer for contactless data of configuration versions above 1
 */
class VersionTwoContactlessWriter extends AbstractConfigWriter implements ConfigWriter {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean appendCombinations(final Config config) {
		// Stops at the first application that fails; its partial lines stay in buffer, and the
		// caller then abandons the build.
		for (TerminalConfigurationApplication app : config.getApplications()) {
			if (!appendCombination(app, buffer)) {
				return false;
			}
			// A blank line closes each COMB section.
			buffer.append(lineSeparator);
		}

		return true;
	}

	/**
	 * Appends Combination section to the configuration file
	 *
	 * @param app Application configuration
	 * @param dest Destination file
	 * @return True if successful
	 */
	private boolean appendCombination(final TerminalConfigurationApplication app, final StringBuilder dest) {
		// Only REFUND maps to "20"; every other transaction type maps to "00".
		String transactionType = app.getTransactionType() == TransactionType.REFUND ? "20" : "00";
		Timber.i("Building contactless emv reader combination config [aid=%s, transactiontype=%s]", app.getId(), transactionType);

		// The COMB header uses the full upper-cased AID, whereas the APP header uses only its
		// first 10 characters.
		dest.append(String.format("COMB=%s%s", app.getId().toUpperCase(Locale.US), lineSeparator));

		appendTag("9F2A", parser.getAlternateValueForTransaction(app.getId(), "Miura.KernelID", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);
		appendTag("9C", transactionType, dest);
		appendTag("DF01", parser.getAlternateValueForTransaction(app.getId(), "StatusCheck", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);
		appendTag("DF02", parser.getAlternateValueForTransaction(app.getId(), "ZeroCheck", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);

		String value = parser.getAlternateValueForTransaction(app.getId(), "OverallContactlessTransactionLimit", InterfaceType.ContactlessEMV, app.getTransactionType());
		if(value != null){
			// The configured limit goes through padLeft with '0' to width 12; when absent, DF03 is
			// omitted.
			appendTag("DF03", ChipDnaMobileUtils.padLeft(value, '0', 12), dest);
		}

		String floorLimit = null;
		value = null;

		// Only a refund on an A000000025 AID reads the refund-specific floor limit.
		if(app.getTransactionType() == TransactionType.REFUND && app.getId().toUpperCase(Locale.US).startsWith("A000000025"))
		{
			// Amex cards - check for refund-specific floor limit.
			floorLimit = parser.getAlternateValueForTransaction(app.getId(), "AmexContactlessRefundFloorLimit", InterfaceType.ContactlessEMV, app.getTransactionType());
		}

		// In effect, TerminalFloorLimit is read whenever floorLimit is still null. That covers
		// every case except an A000000025 refund whose AmexContactlessRefundFloorLimit is
		// configured.
		if((app.getTransactionType() != TransactionType.REFUND && !app.getId().toUpperCase(Locale.US).startsWith("A000000025")) || floorLimit == null)
		{
			// use standard floor limit if refund floor limit is not configured.
			floorLimit = parser.getAlternateValueForTransaction(app.getId(), "TerminalFloorLimit", InterfaceType.ContactlessEMV, app.getTransactionType());
		}

		if (floorLimit != null) {
			try {
				// Parsing checks and normalises the limit. "1500" yields decimal "1500" for DF04
				// and hex "5dc" for 9F1B, each passed to padLeft (widths 12 and 8), and appendTag
				// upper-cases the hex to 5DC. "0150" loses its leading zero first, and non-numeric
				// text returns false.
				final long floorLimitLong = Long.parseLong(floorLimit);
				value = Long.toHexString(floorLimitLong);
				appendTag("DF04", ChipDnaMobileUtils.padLeft(Long.toString(floorLimitLong), '0', 12), dest);
				appendTag("9F1B", ChipDnaMobileUtils.padLeft(value, '0', 8), dest);
			} catch (NumberFormatException e) {
				Timber.w(e, "Failed to parse floor limit value: %s", floorLimit);
				return false;
			}
		}

		value = parser.getAlternateValueForTransaction(app.getId(), "CvmLimit", InterfaceType.ContactlessEMV, app.getTransactionType());
		if (value != null) {
			appendTag("DF05", ChipDnaMobileUtils.padLeft(value, '0', 12), dest);
		}

		// 9F66 is never written for A000000004 applications.
		if (!app.getId().toUpperCase(Locale.US).startsWith("A000000004")) {
			value = parser.getValueForTransaction(app.getId(), "9F66", InterfaceType.ContactlessEMV, app.getTransactionType());
			// For A000000003 refunds with reversal set, a configured 9F66 is replaced by the fixed
			// value below; an unconfigured one stays absent.
			if(value!=null && app.getId().toUpperCase(Locale.US).startsWith("A000000003") && this.reversal && app.getTransactionType() == TransactionType.REFUND)
			{
				value = "20004000";
			}
			appendTag("9F66", value, dest);
		}

		// These three tags are written for every application, each only when configured.
		appendTag("DF06", parser.getAlternateValueForTransaction(app.getId(), "Miura.PreProcessingSupport", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);
		appendTag("DF08", parser.getAlternateValueForTransaction(app.getId(), "Miura.AmexProcessingLimitSupport", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);
		appendTag("9F29", parser.getAlternateValueForTransaction(app.getId(), "Miura.ExtendedSelectionSupport", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);

		return true;
	}

	/**
	 * Appends application section to the configuration file
	 *
	 * @param config Configuration
	 * @return True if successful
	 */
	@Override
	public boolean appendApplications(final Config config){

		// As with combinations, the first failing application ends the loop with false.
		for (TerminalConfigurationApplication app : config.getApplications()) {
			if (!appendApplication(app, buffer)) {
				return false;
			}
			buffer.append(lineSeparator);
		}
		// This extra separator leaves two blank lines after the last APP section.
		buffer.append(lineSeparator);

		return true;
	}

	/**
	 * Appends application section to the configuration file
	 *
	 * @param app Application configuration
	 * @param dest Destination file
	 * @return True if successful
	 */
	private boolean appendApplication(final TerminalConfigurationApplication app, final StringBuilder dest){

		String transactionType = app.getTransactionType() == TransactionType.REFUND ? "20" : "00";
		Timber.i("Building application config [aid=%s, transactiontype=%s]", app.getId(), transactionType);
		// substring(0, 10) needs an AID of at least 10 characters; a shorter one throws
		// StringIndexOutOfBoundsException.
		dest.append(String.format("APP=%s%s", app.getId().substring(0, 10).toUpperCase(Locale.US), lineSeparator));

		appendTag("9C", transactionType, dest);
		appendTag("9F01", parser.getValueForTransaction(app.getId(), "9F01", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);
		// 9F06 is the AID itself, not a parser lookup.
		appendTag("9F06", app.getId().toUpperCase(Locale.US), dest);
		appendTag("9F09", parser.getValueForTransaction(app.getId(), "9F09", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);
		appendTag("9F6D", parser.getValueForTransaction(app.getId(), "9F6D", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);
		appendTag("9F15", parser.getValueForTransaction(app.getId(), "9F15", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);
		appendTag("9F35", parser.getValueForTransaction(app.getId(), "9F35", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);
		appendTag("9F40", parser.getValueForTransaction(app.getId(), "9F40", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);
		appendTag("9F6E", parser.getValueForTransaction(app.getId(), "9F6E", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);
		appendTag("9F7E", parser.getValueForTransaction(app.getId(), "9F7E", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);


		// The A000000004 prefix selects the DF81xx tag set; every other AID gets only the three
		// FF0D to FF0F action codes.
		if(app.getId().toUpperCase(Locale.US).startsWith("A000000004")){
			//this is a mastercard application
			appendTag("DF810C", parser.getAlternateValueForTransaction(app.getId(), "Miura.KernelID", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);

			appendTag("DF8117", parser.getValueForTransaction(app.getId(), "DF8117", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);

			String value = parser.getAlternateValueForTransaction(app.getId(), "MChipCvmCapability", InterfaceType.ContactlessEMV, app.getTransactionType());
			// With reversal on a refund, configured DF8118 and DF8119 become "08", and DF811B,
			// DF811E and DF812C become "00". Unconfigured ones are still omitted.
			if(value!=null && this.reversal && app.getTransactionType() == TransactionType.REFUND)
			{
				value = "08";
			}
			appendTag("DF8118", value, dest);

			value = parser.getAlternateValueForTransaction(app.getId(), "MChipNoCvmCapability", InterfaceType.ContactlessEMV, app.getTransactionType());
			if(value!=null && this.reversal && app.getTransactionType() == TransactionType.REFUND)
			{
				value = "08";
			}
			appendTag("DF8119", value, dest);
			appendTag("DF811A", parser.getValueForTransaction(app.getId(), "DF811A", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);

			value = parser.getAlternateValueForTransaction(app.getId(), "OnDeviceCvmSupported", InterfaceType.ContactlessEMV, app.getTransactionType());
			if(value!=null && this.reversal && app.getTransactionType() == TransactionType.REFUND)
			{
				value = "00";
			}
			appendTag("DF811B", value, dest);


			value = parser.getAlternateValueForTransaction(app.getId(), "MStripeCvmCapability", InterfaceType.ContactlessEMV, app.getTransactionType());
			if(value!=null && this.reversal && app.getTransactionType() == TransactionType.REFUND)
			{
				value = "00";
			}
			appendTag("DF811E", value, dest);

			// The value written is taken from the parser's configuration for this transaction type
			value = parser.getAlternateValueForTransaction(app.getId(), "MStripeNoCvmCapability", InterfaceType.ContactlessEMV, app.getTransactionType());
			if(value!=null && this.reversal && app.getTransactionType() == TransactionType.REFUND)
			{
				value = "00";
			}
			appendTag("DF812C", value, dest);


			appendTag("DF811F", parser.getValueForTransaction(app.getId(), "DF811F", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);

			appendTag("DF8120", parser.getAlternateValueForTransaction(app.getId(), "TerminalActionCodeDefault", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);
			appendTag("DF8121", parser.getAlternateValueForTransaction(app.getId(), "TerminalActionCodeDenial", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);
			appendTag("DF8122", parser.getAlternateValueForTransaction(app.getId(), "TerminalActionCodeOnline", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);

			value = parser.getAlternateValueForTransaction(app.getId(), "TerminalFloorLimit", InterfaceType.ContactlessEMV, app.getTransactionType());
			if(value!=null){
				try {
					// The round trip through Long normalises the number, so "0150" becomes "150"
					// before padding to 12. A non-numeric floor limit ends this application with
					// false.
					appendTag("DF8123", ChipDnaMobileUtils.padLeft(Long.toString(Long.parseLong(value)), '0', 12), dest);
				} catch (NumberFormatException e) {
					Timber.w(e, "Failed to parse floor limit: %s", value);
					return false;
				}
			}

			// DF8124 to DF8126 are padded as configured, without numeric parsing.
			value = parser.getAlternateValueForTransaction(app.getId() , "TxnLimit", InterfaceType.ContactlessEMV, app.getTransactionType());
			if(value!=null){
				appendTag("DF8124", ChipDnaMobileUtils.padLeft(value, '0', 12), dest);
			}

			value = parser.getAlternateValueForTransaction(app.getId(), "OnDeviceCvmLimit", InterfaceType.ContactlessEMV, app.getTransactionType());
			if(value!=null){
				appendTag("DF8125", ChipDnaMobileUtils.padLeft(value, '0', 12), dest);
			}

			value = parser.getAlternateValueForTransaction(app.getId(), "CvmLimit", InterfaceType.ContactlessEMV, app.getTransactionType());
			if(value!=null){
				appendTag("DF8126",  ChipDnaMobileUtils.padLeft(value, '0', 12), dest);
			}

			// DF812D and DF8130 are looked up by tag code through getValueForTransaction, unlike
			// the named keys read through getAlternateValueForTransaction.
			appendTag("DF812D", parser.getValueForTransaction(app.getId(), "DF812D", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);

			appendTag("DF8130", parser.getValueForTransaction(app.getId(), "DF8130", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);
		}else{
			//any other application
			appendTag("FF0D", parser.getAlternateValueForTransaction(app.getId(), "TerminalActionCodeDefault", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);
			appendTag("FF0E", parser.getAlternateValueForTransaction(app.getId(), "TerminalActionCodeDenial", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);
			appendTag("FF0F", parser.getAlternateValueForTransaction(app.getId(), "TerminalActionCodeOnline", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);
		}

		// Written for every application, whichever branch ran.
		appendTag("70", parser.getValueForTransaction(app.getId(), "70", InterfaceType.ContactlessEMV, app.getTransactionType()), dest);

		String value = parser.getAlternateValueForTransaction(app.getId(), "Miura.MastercardMagAppVersionOrAmexReaderCapabilities", InterfaceType.ContactlessEMV, app.getTransactionType());
		appendTag("9F6D", value, dest);

		return true;
	}
}
