package com.tellalix.chipdnamobile;

import java.io.Serializable;

/**
 * Per-interface flags: 1 contact EMV, 2 contact mag, 4 contactless EMV, 8 contactless mag.
 */
class ConfirmationRules implements Serializable {
    int flags;
}
