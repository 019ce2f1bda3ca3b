/*
 * Stores the page limit and total count from pagination metadata in static fields for page-range
 * checks, and builds a shown/total label from a metadata object.
 */
package org.lanvalio.chaaps.util.recyclerViewUtil;

import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.PaginationMetaModel;
import org.lanvalio.chaaps.util.TextUtils;

/**
 * Handles Pagination of list(s)
 */
public class PaginationUtil {

    private static PaginationUtil instance = new PaginationUtil();

    private static int pageLimit = 0;
    private static int totalRecords = 0;

    public static PaginationUtil getInstance() {
        return instance;
    }

    public void setPaginationMeta(PaginationMetaModel m) {
        if (isValidMeta(m)) {
            pageLimit = m.limit;
            totalRecords = m.count;
        }
    }

    public static boolean isNotValidNextPage(int nextPage) {
        // With no total stored, no page is rejected. With limit 10 and total 25, page 3 gives 30
        // >= 25 and is rejected, while page 2 gives 20 and passes.
        return (totalRecords != 0) ? (nextPage * pageLimit) >= totalRecords : false;
    }

    public static String getTotal(PaginationMetaModel meta) {
        if (meta != null) {
            String result = "";
            // The shown count is the page times the limit, capped at count. If reading the page
            // throws, the left side stays empty and the label is just "/count".
            try {
                int currentPage = TextUtils.getIntegerValue(meta.page);
                result = "" + meta.count;
                int shown = currentPage * meta.limit;
                if (shown < meta.count)
                    result = "" + shown;
            } catch (Exception e) {
                Logger.logException(e);
            }
            return result + "/" + meta.count;
        } else {
            return "0";
        }
    }

    public boolean isValidPage(PaginationMetaModel meta) {
        return isValidMeta(meta) && !meta.page.equals("0");
    }

    public boolean isValidMeta(PaginationMetaModel meta) {
        return meta != null;
    }

}
