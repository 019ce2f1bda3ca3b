package com.tellalix.chipdnamobile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Writes one reader configuration file. init comes first, then the sections, then finish, after
 * which the checksum and bytes are ready.
 */
interface ConfigWriter {
    void init(TerminalConfigParser parser, ChipDnaMobileProperties properties, boolean reversal);

    boolean appendCombinations(Config config);

    boolean buildTerminalConfig(HashMap<String, ArrayList<Integer>> tagMap);

    boolean appendApplications(Config config);

    boolean appendDynamicReaderLimits(Config config);

    void finish();

    String getChecksum();

    byte[] getFileBytes();
}
