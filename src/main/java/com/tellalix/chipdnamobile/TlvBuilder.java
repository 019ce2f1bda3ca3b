package com.tellalix.chipdnamobile;

import java.io.ByteArrayOutputStream;

/**
 * Collects encoded TLV fragments into one buffer.
 */
class TlvBuilder extends ByteArrayOutputStream {
}
