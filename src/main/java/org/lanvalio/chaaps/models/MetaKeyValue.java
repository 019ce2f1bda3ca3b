package org.lanvalio.chaaps.models;

import java.io.Serializable;

/**
 * The Class MetaKeyValue.
 */
public class MetaKeyValue implements Serializable {

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    public String key;
    public String value;

    /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
    @Override
    public String toString() {
        // Display via toString shows only the value, never the key; a null value returns null.
        return value;
    }
}
