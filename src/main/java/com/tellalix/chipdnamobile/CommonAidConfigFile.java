/*
 * Builds emv-common-aid.cfg with one AID=<id> line for each distinct secondary application across
 * all parsed configurations, under a CRC32 revision header. When no configuration has a secondary
 * application, nothing is built and the file is loaded from properties instead.
 */
package com.tellalix.chipdnamobile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import timber.log.Timber;

/**
 * Configuration file listing the common debit AIDs.
 */
class CommonAidConfigFile extends ConfigFile{
	CommonAidConfigFile(){
		this.fileName = "emv-common-aid.cfg";
	}

	@Override
	protected boolean build(TerminalConfigParser parser){

		/* Grab all applications from all configurations */
		ArrayList<TerminalConfigurationApplication> applications = new ArrayList<TerminalConfigurationApplication>();
		Boolean found = false;
		for (Config config : parser.configs){
			if (config.getApplications() != null && !config.getApplications().isEmpty()){
				for (TerminalConfigurationApplication app: config.getApplications()) {
					// found only chooses between building and loading; every application is
					// collected, and buildAidList filters for secondary ones again.
					if(app.isSecondary()) found = true;
					applications.add(app);
				}
			}
		}

		//If we have a secondary application, build the file; otherwise load it from the properties
		if(found) {
			String aidList = buildAidList(applications);

			StringBuilder fileContentBuilder = new StringBuilder(aidList);
			byte[] fileContentBytes = fileContentBuilder.toString().getBytes();

			Checksum checksumEngine = new CRC32();
			checksumEngine.update(fileContentBytes, 0, fileContentBytes.length);

			// The checksum covers the AID lines only, because the header is inserted afterwards.
			checksum = Long.toHexString(checksumEngine.getValue()).toUpperCase(Locale.US);

			fileContentBuilder.insert(0, String.format("# $Revision: %s $%s", checksum, lineSeparator));

			fileBytes = fileContentBuilder.toString().getBytes();

			return true;
		}else{
			return loadFromProperties(ChipDnaMobileProperties.FileCategory.Configuration);
		}
	}

	private String buildAidList(ArrayList<TerminalConfigurationApplication> applications) {
		// The HashSet drops an AID met in several configurations, so it appears once. Lines come
		// out in set iteration order, not configuration order.
		Set<String> aidSet = new HashSet<String>();

		for (TerminalConfigurationApplication app : applications) {
			if(app.isSecondary()) {
				Timber.i("Configuring common debit aid found [aid=%s]", app.getId());
				aidSet.add(String.format("AID=%s", app.getId()));
			}
		}

		StringBuilder commonAidBuilder = new StringBuilder();
		for(String aid : aidSet) {
			commonAidBuilder.append(aid).append(lineSeparator);
		}
		return commonAidBuilder.toString();
	}
}
