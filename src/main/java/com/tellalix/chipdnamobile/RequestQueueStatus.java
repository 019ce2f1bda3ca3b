/*
 * Holds figures about the offline queue that other code fills through the setters, each of which
 * only stores its argument. The fields are package-visible, so they can also be read or written
 * directly. No field is derived from another, so counts, totals and times are only as consistent
 * as the code that sets them.
 */
package com.tellalix.chipdnamobile;

import java.util.List;

/**
 * A summary of the offline queue. Times are formatted with dateFormat.
 */
class RequestQueueStatus {
    int offlineAmountLimit;
    int offlineStoredRequestsLimit;
    int pendingRequestCount;
    int failedRequestCount;
    /**
     * Totals are long while counts and limits are int, so a total can hold sums beyond the int
     * range.
     */
    long pendingRequestTotal;
    long failedRequestTotal;
    String lastProcessedTime;
    /**
     * The pattern, not a time; the three time fields hold text already formatted with it, and
     * nothing here checks that.
     */
    String dateFormat;
    String oldestPendingRequestTime;
    String newestPendingRequestTime;
    List<String> failedUserReferences;

    void setOfflineAmountLimit(int offlineAmountLimit) {
        this.offlineAmountLimit = offlineAmountLimit;
    }

    void setOfflineStoredRequestsLimit(int offlineStoredRequestsLimit) {
        this.offlineStoredRequestsLimit = offlineStoredRequestsLimit;
    }

    void setPendingRequestCount(int pendingRequestCount) {
        this.pendingRequestCount = pendingRequestCount;
    }

    void setFailedRequestCount(int failedRequestCount) {
        this.failedRequestCount = failedRequestCount;
    }

    void setPendingRequestTotal(long pendingRequestTotal) {
        this.pendingRequestTotal = pendingRequestTotal;
    }

    void setFailedRequestTotal(long failedRequestTotal) {
        this.failedRequestTotal = failedRequestTotal;
    }

    void setLastProcessedTime(String lastProcessedTime) {
        this.lastProcessedTime = lastProcessedTime;
    }

    void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    void setOldestPendingRequestTime(String oldestPendingRequestTime) {
        this.oldestPendingRequestTime = oldestPendingRequestTime;
    }

    void setNewestPendingRequestTime(String newestPendingRequestTime) {
        this.newestPendingRequestTime = newestPendingRequestTime;
    }

    /**
     * The list is stored as passed rather than copied, so later changes to it are visible here.
     */
    void setFailedUserReferences(List<String> failedUserReferences) {
        this.failedUserReferences = failedUserReferences;
    }
}
