package com.tellalix.chipdnamobile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the offline queue and register, as "dd/MM/yyyy HH:mm:ss", and the timing rules of the
 * queue.
 */
class DateUtils2 {
    private static final String FORMAT = "dd/MM/yyyy HH:mm:ss";

    static String format(Date date) {
        return new SimpleDateFormat(FORMAT, Locale.US).format(date);
    }

    static String formatDate(Date date) {
        return format(date);
    }

    /**
     * Milliseconds since the epoch, or 0 for a missing or unreadable date.
     */
    static long toTime(String date) {
        if (date == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static ChipDnaMobileProperties properties() {
        return ChipDnaMobileProperties.copyInstance();
    }

    /**
     * Older than the offline storage limit.
     */
    static boolean isExpired(OfflineQueueEntry entry) {
        return System.currentTimeMillis() - toTime(entry.getCreatedDate()) > properties().getOfflineStorageLimit() * 1000L;
    }

    /**
     * A pending, unexpired request with content, not tried within the queue's minimum interval.
     */
    static boolean isDueForProcessing(OfflineQueueEntry entry) {
        if (entry.getState() != OfflineQueueEntry.OfflineRequestState.Pending || entry.getRequest() == null
                || entry.getRequest().isEmpty() || isExpired(entry)) {
            return false;
        }
        return entry.getProcessDate() == null
                || System.currentTimeMillis() - toTime(entry.getProcessDate()) >= properties().getRequestQueueMinimumTimeInterval() * 1000L;
    }

    /**
     * The gateway marks a repeated confirmation or void as a duplicate.
     */
    static boolean isAlreadyConfirmed(RequestResponse response) {
        return response.isDuplicate();
    }

    static boolean isAlreadyVoided(RequestResponse response) {
        return response.isDuplicate();
    }

    /**
     * Whether one more request of this amount fits the offline count and amount limits. A
     * negative limit means no limit.
     */
    static boolean isWithinOfflineLimit(String amount) throws ChipDnaMobileException {
        ChipDnaMobileProperties properties = properties();
        OfflineQueueStore store = OfflineQueueStore.getInstance();
        int countLimit = properties.getOfflineStoredRequestsLimit();
        int amountLimit = properties.getOfflineAmountLimit();
        OfflineQueueEntry.OfflineRequestState pending = OfflineQueueEntry.OfflineRequestState.Pending;
        return (countLimit < 0 || store.getRequestCount(pending) < countLimit)
                && (amountLimit < 0 || store.getRequestTotal(pending) + Long.parseLong(amount) <= amountLimit);
    }

    /**
     * A reference for a transaction approved offline: the date's digits, the amount and the last
     * four digits of the card number.
     */
    static String buildReference(String date, String amount, String pan) {
        String digits = pan == null ? "" : pan.replaceAll("[^0-9]", "");
        return date.replaceAll("[^0-9]", "") + amount + (digits.length() > 4 ? digits.substring(digits.length() - 4) : digits);
    }
}
