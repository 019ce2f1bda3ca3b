package com.tellalix.chipdnamobile;

import java.util.ArrayList;
import java.util.HashMap;

import com.tellalix.chipdnamobile.Config.InterfaceType;

import timber.log.Timber;

/**
 * Represents the configuration file for contactless.
 */
class ContactlessConfigFile extends ConfigFile{

	/**
	 * The writer used to construct the config file.
	 */
	private ConfigWriter builder;
	private final HashMap<String, ArrayList<Integer>> tagMap;
	private boolean reversal;

	private ContactlessConfigFile(final ConfigWriter builder, final boolean reversal, final HashMap<String, ArrayList<Integer>> tagMap){
		fileName = "contactless.cfg";
		this.reversal = reversal;
		this.builder = builder;
		this.tagMap = tagMap;
	}

	/**
	 * Creates and returns an instance of ContactlessConfigFile with a relevant builder instance.
	 *
	 * @param version  The terminal configuration version. Used to grab the correct instance of the terminal config builder.
     * @param reversal The reversal flag passed on to the writer
     * @param tagMap Tag lists keyed by name
	 * @return An instance of ContactlessConfigFile or null if parsing of version number fails.
	 */
	static ContactlessConfigFile create(final String version, boolean reversal, final HashMap<String, ArrayList<Integer>> tagMap) {
		// Only the major part of the version counts. "2.3" gives 2 and the version two writer.
		// Null, empty or "." give 0 and version one. A non-numeric major part such as "v2" makes
		// this return null.
		try {
			int versionNumber = 0;
			if(version != null && !version.isEmpty()){
				String[] parts = version.split("\\.");
				if(parts.length > 0){
					versionNumber = Integer.parseInt(parts[0]);
				}
			}

			if (versionNumber <= 1) {
				return new ContactlessConfigFile(new VersionOneContactlessWriter(), reversal, tagMap);
			} else {
				return new ContactlessConfigFile(new VersionTwoContactlessWriter(), reversal, tagMap);
			}
		} catch (NumberFormatException e) {
			Timber.w(e, "Invalid configuration version number: %s", version);
			return null;
		}
	}

	/**
	 * Attempts to build contactless data file for the current configuration. If building is skipped, the cached data
	 * is loaded instead.
	 *
	 * @param parser The parsed terminal configuration.
	 * @return True if the data was built successfully; otherwise, false.
	 */
	@Override
	protected boolean build(TerminalConfigParser parser){

		// Returns true without checking what loadCached produced.
		if(skipBuild){
			loadCached();

			/* Data was successfully loaded */
			return true;
		}

		/* Find the ContactlessEMV configuration */
		Config config = null;
		// Only the first ContactlessEMV configuration is used; any later ones are ignored.
		for(Config candidate : parser.configs){
			if(candidate.getInterfaceType() == InterfaceType.ContactlessEMV){
				config = candidate;
				break;
			}
		}

		/* If no data exists or configuration is not enabled, load the properties data */
		if(config == null || !config.isEnabled()){
			return loadFromProperties(ChipDnaMobileProperties.FileCategory.ConfigurationContactless);
		}

		/* Ensure that applications exist */
		if(config.getApplications() == null || config.getApplications().isEmpty()){
			// An enabled configuration with no applications fails the build; it does not fall back
			// to the properties data.
			Timber.w("No applications found for %s", fileName);
			return false;
		}

		//initialise the builder
		builder.init(parser, this.properties, this.reversal);
		//now build the combinations part of the config file
		Timber.i("Starting contactless emv combination config");
		// init above must run first: it resets the buffer and clears any previous checksum and
		// bytes. Sections are written in this order: combinations, terminal, applications, dynamic
		// reader limits. The first failing step aborts the whole file.
		if (!builder.appendCombinations(config)) {
			Timber.w("Failed to build combination config [file=%s]", fileName);
			return false;
		}

		Timber.i("Building  contactless emv terminal configuration");
		if(!builder.buildTerminalConfig(this.tagMap)) {
			Timber.w("Failed to build terminal config [file=%s]", fileName);
			return false;
		}

		//now build the application part of the config file
		Timber.i("Starting emv contactless application config");
		if (!builder.appendApplications(config)) {
			Timber.w("Failed to build application config [file=%s]", fileName);
			return false;
		}

		Timber.i("Starting contactless emv dynamic reader limit config");
		if(!builder.appendDynamicReaderLimits(config)) {
			Timber.w("Failed to build dynamic reader limit config [file=%s]", fileName);
			return false;
		}

		builder.finish();

		// Both values stay null until finish has run, because init clears them.
		if(builder.getChecksum() == null || builder.getFileBytes()==null){
			Timber.w("Failed to build contactless emv file data.");
			return false;
		}

		this.fileBytes= builder.getFileBytes();
		this.checksum= builder.getChecksum();

		/* Data was successfully built */
		return true;
	}
}
