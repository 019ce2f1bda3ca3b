/*
 * An IOException subtype declared by the PortComms send and read methods.
 */
package com.tellalix.chipdnamobile;

import java.io.IOException;

class PortCommsIOException extends IOException {
}
