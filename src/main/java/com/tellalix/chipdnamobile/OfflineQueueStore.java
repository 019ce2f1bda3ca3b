/*
 * Keeps the offline queue, a transaction register keyed by user reference, and the time a queued
 * request was last updated or deleted. A lazily created single instance loads all three from
 * LocalPropertyStore. Each method that changes them writes all three back through persist. Every
 * non-private method is synchronized on the store. Lookups match queue entries by the ids this
 * store hands out.
 */
package com.tellalix.chipdnamobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The offline request queue and the transaction register, kept in the local property store.
 */
class OfflineQueueStore {
    private static final String GROUP = "offline_queue";
    /**
     * Captures the digits of the first all-digit Amount element after the opening
     * TransactionDetails tag, across line breaks and whatever attributes it has. For example,
     * "<TransactionDetails><Amount cur=\"x\">1250</Amount>" yields 1250.
     */
    private static final Pattern AMOUNT = Pattern.compile("<TransactionDetails>.*?<Amount[^>]*>([0-9]+)</Amount>", Pattern.DOTALL);
    private static OfflineQueueStore instance;

    private ArrayList<OfflineQueueEntry> queue;
    private HashMap<String, TransactionRegisterEntry> register;
    private String lastProcessedTime;
    /**
     * Ids handed out start at 1, so an entry that has never been stored, with id 0, matches none
     * of them.
     */
    private long nextId = 1;

    /**
     * Missing properties become empty collections, and the casts expect the types that persist
     * writes. The loop moves nextId past every loaded id so that new ids do not collide.
     */
    @SuppressWarnings("unchecked")
    private OfflineQueueStore() {
        LocalPropertyStore store = LocalPropertyStore.getInstance();
        queue = (ArrayList<OfflineQueueEntry>) store.getProperty(GROUP, "queue");
        register = (HashMap<String, TransactionRegisterEntry>) store.getProperty(GROUP, "register");
        lastProcessedTime = store.getProperty(GROUP, "lastProcessedTime", (String) null);
        if (queue == null) {
            queue = new ArrayList<>();
        }
        if (register == null) {
            register = new HashMap<>();
        }
        for (OfflineQueueEntry entry : queue) {
            nextId = Math.max(nextId, entry.id + 1);
        }
    }

    static synchronized OfflineQueueStore getInstance() {
        if (instance == null) {
            instance = new OfflineQueueStore();
        }
        return instance;
    }

    /**
     * Stores copies, not the live collections, then saves. Callers change memory first, so if this
     * throws, the change stays in memory without being saved.
     */
    private void persist() throws ChipDnaMobileException {
        LocalPropertyStore store = LocalPropertyStore.getInstance();
        store.setProperty(GROUP, "queue", new ArrayList<>(queue));
        store.setProperty(GROUP, "register", new HashMap<>(register));
        store.setProperty(GROUP, "lastProcessedTime", lastProcessedTime);
        store.save();
    }

    /**
     * Matches by id rather than by object identity, so an edited copy of a stored entry still
     * finds its slot. Returns -1 when absent.
     */
    private int indexOf(OfflineQueueEntry entry) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).id == entry.id) {
                return i;
            }
        }
        return -1;
    }

    synchronized OfflineQueueEntry enqueue(OfflineQueueEntry entry) throws ChipDnaMobileException {
        entry.id = nextId++;
        if (entry.getCreatedDate() == null) {
            entry.setCreatedDate(DateUtils2.formatDate(new Date()));
        }
        queue.add(entry);
        persist();
        return entry;
    }

    /**
     * Replaces the matching entry in place, or appends it under a new id. Either way
     * lastProcessedTime becomes now.
     */
    synchronized void updateOfflineRequest(OfflineQueueEntry entry) throws ChipDnaMobileException {
        int index = indexOf(entry);
        if (index >= 0) {
            queue.set(index, entry);
        } else {
            entry.id = nextId++;
            queue.add(entry);
        }
        lastProcessedTime = DateUtils2.formatDate(new Date());
        persist();
    }

    /**
     * Deleting an absent entry still stamps lastProcessedTime and saves.
     */
    synchronized void deleteOfflineRequest(OfflineQueueEntry entry) throws ChipDnaMobileException {
        int index = indexOf(entry);
        if (index >= 0) {
            queue.remove(index);
        }
        lastProcessedTime = DateUtils2.formatDate(new Date());
        persist();
    }

    /**
     * Returns a new list that holds the stored entry objects themselves, so changes made to them
     * are written at the next persist.
     */
    synchronized List<OfflineQueueEntry> getOfflineRequests(OfflineQueueEntry.OfflineRequestState state) throws ChipDnaMobileException {
        List<OfflineQueueEntry> entries = new ArrayList<>();
        for (OfflineQueueEntry entry : queue) {
            if (entry.getState() == state) {
                entries.add(entry);
            }
        }
        return entries;
    }

    synchronized int getRequestCount(OfflineQueueEntry.OfflineRequestState state) throws ChipDnaMobileException {
        return getOfflineRequests(state).size();
    }

    /**
     * The sum of the request amounts, in minor units.
     */
    synchronized long getRequestTotal(OfflineQueueEntry.OfflineRequestState state) throws ChipDnaMobileException {
        long total = 0;
        for (OfflineQueueEntry entry : getOfflineRequests(state)) {
            // A null request counts as empty text, and an entry with no match adds nothing. For
            // example, amounts of 1250 and 300 total 1550.
            Matcher matcher = AMOUNT.matcher(entry.getRequest() == null ? "" : entry.getRequest());
            if (matcher.find()) {
                total += Long.parseLong(matcher.group(1));
            }
        }
        return total;
    }

    synchronized String getOldestRequestTime(OfflineQueueEntry.OfflineRequestState state) throws ChipDnaMobileException {
        List<OfflineQueueEntry> entries = getOfflineRequests(state);
        // Sorts the filtered copy, not the queue. Returns null when no entry has the state.
        Collections.sort(entries, (a, b) -> Long.compare(DateUtils2.toTime(a.getCreatedDate()), DateUtils2.toTime(b.getCreatedDate())));
        return entries.isEmpty() ? null : entries.get(0).getCreatedDate();
    }

    synchronized String getNewestRequestTime(OfflineQueueEntry.OfflineRequestState state) throws ChipDnaMobileException {
        List<OfflineQueueEntry> entries = getOfflineRequests(state);
        Collections.sort(entries, (a, b) -> Long.compare(DateUtils2.toTime(b.getCreatedDate()), DateUtils2.toTime(a.getCreatedDate())));
        return entries.isEmpty() ? null : entries.get(0).getCreatedDate();
    }

    synchronized String getLastProcessedTime() {
        return lastProcessedTime;
    }

    /**
     * A linked entry not found by id joins the queue under a new id. The register keeps one entry
     * per user reference, replacing any earlier one. lastProcessedTime is not touched.
     */
    synchronized void saveTransaction(TransactionRegisterEntry entry) throws ChipDnaMobileException {
        OfflineQueueEntry linked = entry.getOfflineQueueEntry();
        if (linked != null && indexOf(linked) < 0) {
            linked.id = nextId++;
            queue.add(linked);
        }
        register.put(entry.getUserReference(), entry);
        persist();
    }

    synchronized void updateTransactionRegisterEntry(TransactionRegisterEntry entry) throws ChipDnaMobileException {
        saveTransaction(entry);
    }

    synchronized TransactionRegisterEntry getTransactionRegisterEntry(String userReference) throws ChipDnaMobileException {
        return register.get(userReference);
    }
}
