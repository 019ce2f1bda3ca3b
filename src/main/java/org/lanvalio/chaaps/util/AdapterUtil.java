/*
 * Gives a list's size for adapters, treating null as empty.
 */
package org.lanvalio.chaaps.util;

import java.util.List;

public class AdapterUtil {

    public static int getItemCount(List<?> list) {
        return list != null ? list.size() : 0;
    }
}
