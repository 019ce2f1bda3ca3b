/*
 * Holds the paging counters of a list response, which can be copied with clone.
 */
package org.lanvalio.chaaps.util;

import java.io.Serializable;

/**
 * The "meta" block of a paged list response.
 */
public class PaginationMetaModel implements Serializable, Cloneable {
    public String page;
    public int limit;
    public int count;

    @Override
    public PaginationMetaModel clone() {
        try {
            // Makes a shallow field-by-field copy. The class is Cloneable, so the checked
            // exception cannot occur here and is only rethrown unchecked.
            return (PaginationMetaModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
