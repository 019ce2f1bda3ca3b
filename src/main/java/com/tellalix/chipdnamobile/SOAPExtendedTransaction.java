package com.tellalix.chipdnamobile;

import java.util.LinkedHashMap;

/**
 * A transaction with every detail the reporting service holds, by element name.
 */
class SOAPExtendedTransaction extends SOAPTransaction {
    final LinkedHashMap<String, String> details = new LinkedHashMap<>();
}
