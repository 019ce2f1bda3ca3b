/*
 * Runs the offline request queue on a timer. The constructor computes the first delay, and
 * calculateNextDelay schedules a run whenever it is called. Each run reads pending entries from
 * OfflineQueueStore and orders them: recovery voids first, then ordinary requests, then device
 * events. It sends them one at a time through RequestBuilder and then deletes or updates each
 * stored entry and its transaction register entry, which can queue a confirmation entry. A
 * communication failure ends the run and raises failureCount, which lengthens the next delay up to
 * the maximum. A user-reference lock on a static monitor serialises work on one reference, and
 * stop() sets a flag that is checked before each run and before each request.
 */
package com.tellalix.chipdnamobile;

import com.tellalix.ExtendedProperty;
import com.tellalix.RequestType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

class OfflineQueueProcessor {

    /**
     * The delay passed to the next timer.schedule call; only the constructor and
     * calculateNextDelay set it.
     */
    private long currentDelayMs;
    private long baseDelayMs;
    private long maxDelayMs;
    private long jitterMs;
    /**
     * Static, so every instance shares this one monitor, while lockedUserRef belongs to each
     * instance.
     */
    private static Object lock = new Object();
    private Random random = new Random();
    /**
     * The user reference currently held by acquireLock; null when no reference is held.
     */
    private String lockedUserRef = null;

    /**
     * Runs the scheduled tasks on one background thread; each run schedules the next only when it
     * finishes, so runs never overlap.
     */
    private Timer timer = new Timer();
    /**
     * Volatile because stop() can be called from a thread other than the timer thread, and that
     * thread reads the flag.
     */
    private volatile boolean stopped = false;

    /**
     * Number of consecutive server communication failures. It multiplies the base delay
     * between processing runs (capped at the maximum delay), so that the back end is not
     * contacted too often while it cannot be reached.
     */
    private int failureCount = 0;

    /**
     * Schedules the next processing run after the current delay.
     */
    private void scheduleProcessing() {
        Timber.i("Schedule processing queue: " + currentDelayMs);
        // The error is logged and not rethrown, so the timer thread keeps running.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    // The task runs once; the next run is scheduled from the finally block of
                    // processOfflineQueue.
                    processOfflineQueue();
                } catch (Exception e) {
                    Timber.wtf(e);
                }
            }
        }, currentDelayMs);
    }

    /**
     *
     * @param queueFrequency the base interval in seconds between attempts to process the queue.
     * @param queueFrequencyMax the maximum interval in seconds between attempts to process the queue.
     * @param queueFrequencyJitter the maximum random interval in seconds added to the base interval.
     */
    OfflineQueueProcessor(int queueFrequency, int queueFrequencyMax, int queueFrequencyJitter) {
        // Seconds are turned into milliseconds, so a frequency of 30 gives 30000; currentDelayMs
        // is overwritten straight away by calculateNextDelay.
        baseDelayMs = this.currentDelayMs = queueFrequency * 1000L;
        maxDelayMs = queueFrequencyMax * 1000L;
        jitterMs = queueFrequencyJitter * 1000L;

        // Also schedules the first run, so processing starts as soon as the object is built.
        calculateNextDelay();
    }

    /**
     * Cancels the timer and stops further processing.
     */
    void stop() {
        // The flag is set before the timer is cancelled, so a run already in progress leaves its
        // request loop and does not reschedule.
        stopped = true;
        timer.cancel();
    }

    /**
     * Entry point to process offline requests.
     */
    private void processOfflineQueue() {

        // Don't do anything if we have been stopped externally
        if (stopped) {
            // Returns before the try, so a stopped processor schedules no further run.
            return;
        }

        Timber.i("Offline processing started");

        try {
            // Retrieve all pending items.
            OfflineQueueStore offlineQueueStore = OfflineQueueStore.getInstance();
            List<OfflineQueueEntry> offlineQueue;
            try {
                // Only Pending entries are read; entries marked Failed are never retried here.
                offlineQueue = offlineQueueStore.getOfflineRequests(OfflineQueueEntry.OfflineRequestState.Pending);
            } catch (ChipDnaMobileException ex) {
                Timber.w(ex, "Failed to retrieve offline queue");
                // The finally block schedules a retry in case the issue resolves itself.

                return;
            }

            if (!offlineQueue.isEmpty()) {
                // Separate requests that must be processed first
                List<OfflineQueueEntry> recoveryVoids = new ArrayList<>();
                List<OfflineQueueEntry> normalRequests = new ArrayList<>();
                List<OfflineQueueEntry> notificationRequests = new ArrayList<>();
                for (OfflineQueueEntry request : offlineQueue) {
                    // Splits the entries by request type into three groups, so that the groups are
                    // sent in a fixed order.
                    if (request.getRequestType() == OfflineRequest.OfflineRequestType.RecoveryVoid) {
                        recoveryVoids.add(request);
                    } else if(request.getRequestType() == OfflineRequest.OfflineRequestType.DeviceEvent) {
                        notificationRequests.add(request);
                    } else {
                        normalRequests.add(request);
                    }
                }

                Timber.i("Processing requests: k=%d:t=%d:d=%d", recoveryVoids.size(), normalRequests.size(), notificationRequests.size());
                // Each group is sorted on its own by the entries' natural ordering, so sorting
                // never moves an entry from one group into another.
                Collections.sort(recoveryVoids);
                Collections.sort(normalRequests);
                Collections.sort(notificationRequests);

                List<OfflineQueueEntry> requestsToProcess = new ArrayList<>();
                requestsToProcess.addAll(recoveryVoids);
                requestsToProcess.addAll(normalRequests);
                requestsToProcess.addAll(notificationRequests);

                try {
                    // A ChipDnaMobileException is logged and the run still ends in the finally
                    // block, which schedules the next run.
                    processRequests(requestsToProcess);
                } catch (ChipDnaMobileException ex) {
                    Timber.w(ex);
                }
            } else {
                Timber.i("No requests pending");
            }

            Timber.i("Processing complete");
        }finally {
            // Skipped after stop(); calculateNextDelay both computes the delay and schedules the
            // next run.
            if(!stopped)
                calculateNextDelay();
        }
    }

    /**
     * Deals with each pending request in turn. Updates data store and removes completed requests
     * when they have been successfully processed through the RequestBuilder. If a request fails
     * to go online then we exit immediately to prevent excessive retries.
     *
     * @param offlineQueue a list of requests that are waiting to be processed.
     */
    private void processRequests(List<OfflineQueueEntry> offlineQueue) throws ChipDnaMobileException {
        try {
            OfflineQueueStore offlineQueueStore = OfflineQueueStore.getInstance();

            RequestBuilder requestBuilder = new RequestBuilder();
            // Becomes false only on an Empty response, which ends the loop and leaves the
            // remaining entries for a later run.
            boolean networkAvailable = true;
            while (!stopped && networkAvailable && !offlineQueue.isEmpty()) {

                // Process the first request in the list until the network is unavailable.
                try {
                    // Removing from the front means the order built by processOfflineQueue is the
                    // order of sending.
                    OfflineQueueEntry offlineEntry = offlineQueue.remove(0);
                    String userRef = offlineEntry.getUserReference();
                    try {
                        Timber.i("Pre-Acquire lock for [" + userRef + "]");
                        // Blocks while this instance holds the same user reference, compared
                        // case-insensitively; the finally block below always releases it.
                        acquireLock(userRef);
                        Timber.i("Post-Acquire lock for [" + userRef + "]");

                        if (!((offlineEntry.getRequestType() == OfflineRequest.OfflineRequestType.DeviceEvent) ||
                                (offlineEntry.getRequestType() == OfflineRequest.OfflineRequestType.RecoveryVoid))) {
                            // non-DeviceEvent or RecoveryVoid
                            // Check transaction register state
                            TransactionRegisterEntry regEntry = offlineQueueStore.getTransactionRegisterEntry(offlineEntry.getUserReference());
                            if (regEntry != null) {
                                if (regEntry.getOfflineQueueEntry() == null) {
                                    Timber.i("Offline request removed while waiting [user ref = %s]", offlineEntry.getUserReference());
                                    // The continue still runs the finally block, so the lock is
                                    // released.
                                    continue;
                                }
                            }
                        }

                        // An entry with no request text cannot be sent. Recovery voids and device
                        // events are deleted; other types are kept as Failed with
                        // ServerRequestError added to their existing error codes.
                        if (offlineEntry.getRequest() == null || offlineEntry.getRequest().length() == 0) {
                            if ((offlineEntry.getRequestType() == OfflineRequest.OfflineRequestType.RecoveryVoid) ||
                                    (offlineEntry.getRequestType() == OfflineRequest.OfflineRequestType.DeviceEvent)) {
                                offlineQueueStore.deleteOfflineRequest(offlineEntry);
                                Timber.i("Removed empty request [type = %s] [user ref = %s]:: ",
                                        String.valueOf(offlineEntry.getRequestType()), offlineEntry.getUserReference());
                            } else {
                                try {
                                    List<String> errorCodes = offlineEntry.getErrorCodes();
                                    // A null list is replaced by a new one before the code is
                                    // appended.
                                    if (errorCodes == null) errorCodes = new ArrayList<>();

                                    errorCodes.add(TransactionErrorCode.ServerRequestError.getErrorString());
                                    offlineEntry.setErrorCodes(errorCodes);

                                    offlineEntry.setState(OfflineQueueEntry.OfflineRequestState.Failed);
                                    offlineQueueStore.updateOfflineRequest(offlineEntry);
                                    Timber.i("Empty request marked as 'Failed' [type = %s] [user ref = %s]:: ",
                                            String.valueOf(offlineEntry.getRequestType()), offlineEntry.getUserReference());
                                } catch (Exception ex) {
                                    Timber.w(ex, "Error while marking request as 'Failed' [user ref = %s]:: ",
                                            offlineEntry.getUserReference());
                                }
                            }
                            continue;
                        }

                        // Check to see if the item has expired
                        if (DateUtils2.isExpired(offlineEntry)) {
                            Timber.i("Request expired: %s - %s", offlineEntry.getUserReference(), offlineEntry.getCreatedDate());
                            if ((offlineEntry.getRequestType() == OfflineRequest.OfflineRequestType.RecoveryVoid) ||
                                    (offlineEntry.getRequestType() == OfflineRequest.OfflineRequestType.DeviceEvent)) {
                                try {
                                    offlineQueueStore.deleteOfflineRequest(offlineEntry);
                                } catch (Exception ex) {
                                    // A delete failure is logged only, so the entry stays Pending
                                    // and is examined again on the next run.
                                    Timber.w(ex, String.format("Error while deleting 'Expired' item [type = %s]",
                                            String.valueOf(offlineEntry.getRequestType())), ex);
                                }
                            } else {
                                try {
                                    List<String> errorCodes = offlineEntry.getErrorCodes();
                                    if (errorCodes == null) errorCodes = new ArrayList<>();

                                    errorCodes.add(TransactionErrorCode.OfflineRequestTooOld.getErrorString());
                                    offlineEntry.setErrorCodes(errorCodes);

                                    offlineEntry.setState(OfflineQueueEntry.OfflineRequestState.Failed);
                                    offlineQueueStore.updateOfflineRequest(offlineEntry);
                                } catch (Exception ex) {
                                    Timber.w(ex, String.format("Error while marking request as 'Expired' [user ref = %s] [type = %s]",
                                            offlineEntry.getUserReference(), String.valueOf(offlineEntry.getRequestType())), ex);
                                }
                            }
                            continue;
                        }

                        // Entries not yet due keep their state, so they are picked up again on a
                        // later run.
                        if (DateUtils2.isDueForProcessing(offlineEntry)) {
                            RequestResponse response;
                            // Device events go through processDeviceEvent; every other type goes
                            // through processRequest.
                            if (offlineEntry.getRequestType() != OfflineRequest.OfflineRequestType.DeviceEvent) {
                                response = requestBuilder.processRequest(offlineEntry);
                            } else {
                                response = requestBuilder.processDeviceEvent(offlineEntry);
                            }

                            boolean delete = false;
                            // There is no default branch, so any other result leaves the entry
                            // untouched and still Pending.
                            switch (response.getTransactionResult()) {
                                case Approved:
                                case PartialApproval:
                                    Timber.i("Request approved: %s", offlineEntry.getUserReference());
                                    delete = true;
                                    // Any answer from the server resets the failure count, so the
                                    // next delay returns to the base interval plus jitter.
                                    failureCount = 0;
                                    break;
                                case Declined:
                                case VoiceReferralRequired:
                                    Timber.i("Request declined: %s", offlineEntry.getUserReference());
                                    failureCount = 0;
                                    // A Conf that the server reports as already confirmed, or a
                                    // Void or RecoveryVoid reported as already voided, has reached
                                    // its goal and is deleted. Any other decline keeps its state
                                    // and records the response errors and the current time as the
                                    // process date.
                                    if (((offlineEntry.getRequestType() == OfflineRequest.OfflineRequestType.Conf) &&
                                            (DateUtils2.isAlreadyConfirmed(response))) ||
                                            (((offlineEntry.getRequestType() == OfflineRequest.OfflineRequestType.RecoveryVoid) ||
                                                    (offlineEntry.getRequestType() == OfflineRequest.OfflineRequestType.Void)) &&
                                                            (DateUtils2.isAlreadyVoided(response)))) {
                                        offlineQueueStore.deleteOfflineRequest(offlineEntry);
                                    } else {
                                        List<String> errorCodes = new ArrayList<>();
                                        for (AbstractChipDnaMobileErrorCode code : response.getErrors()) {
                                            errorCodes.add(code.getErrorString());
                                        }
                                        offlineEntry.setErrorCodes(errorCodes);
                                        offlineEntry.setProcessDate(DateUtils2.formatDate(new java.util.Date()));
                                        offlineQueueStore.updateOfflineRequest(offlineEntry);
                                    }
                                    break;
                                case Empty:
                                    Timber.i("Request failed to go online: %s", offlineEntry.getUserReference());
                                    for (AbstractChipDnaMobileErrorCode code : response.getErrors()) {
                                        // failureCount rises at most once per response, and only
                                        // for ServerCommunicationError. For example, three runs in
                                        // a row failing this way give failureCount 3 and a delay
                                        // multiplier of 3.
                                        if (code == TransactionErrorCode.ServerCommunicationError) {
                                            failureCount++;
                                            break;
                                        }
                                    }
                                    // Ends the loop after this entry so an unreachable server is
                                    // not contacted for every pending request.
                                    networkAvailable = false;
                                    break;
                            }

                            // If an entry has been processed as a result of approval it should be
                            // removed from the request queue.
                            if (delete) {
                                try {
                                    offlineQueueStore.deleteOfflineRequest(offlineEntry);
                                } catch (ChipDnaMobileException ex) {
                                    Timber.w(ex, String.format("Error removing processed offline request [user ref = %s] [type = %s]",
                                            offlineEntry.getUserReference(), String.valueOf(offlineEntry.getRequestType())), ex);
                                    // A failed delete turns the entry into Failed with
                                    // FailedToWrite, so the Pending-only query will not send it
                                    // again.
                                    delete = false;
                                }

                                if (!delete) {
                                    try {
                                        offlineEntry.addErrorCode(ChipDnaMobileErrorCode.FailedToWrite.getErrorString());
                                        offlineEntry.setState(OfflineQueueEntry.OfflineRequestState.Failed);
                                        offlineQueueStore.updateOfflineRequest(offlineEntry);
                                    } catch (ChipDnaMobileException ex) {
                                        Timber.w(ex, String.format("Error marking offline request as 'Failed' [user ref = %s] [type = %s]",
                                                offlineEntry.getUserReference(), String.valueOf(offlineEntry.getRequestType())), ex);
                                    }
                                }

                                // Update the transaction register if necessary
                                if ((offlineEntry.getRequestType() != OfflineRequest.OfflineRequestType.DeviceEvent) &&
                                        (offlineEntry.getRequestType() != OfflineRequest.OfflineRequestType.RecoveryVoid)) {
                                    TransactionRegisterEntry regEntry = offlineQueueStore.getTransactionRegisterEntry(offlineEntry.getUserReference());
                                    if (regEntry != null) {
                                        // Clearing the link is what the check before sending uses
                                        // to detect a withdrawn request.
                                        regEntry.setOfflineQueueEntry(null);
                                        // Update the transaction details and card hash from the response
                                        if (((offlineEntry.getRequestType() == OfflineRequest.OfflineRequestType.Offline) ||
                                                (offlineEntry.getRequestType() == OfflineRequest.OfflineRequestType.DeferredAuth) ||
                                                (offlineEntry.getRequestType() == OfflineRequest.OfflineRequestType.VoiceReferral)) &&
                                                (regEntry.getTransactionDetails() != null)) {
                                            regEntry.getTransactionDetails().setTransactionReference(response.getTransactionReference());
                                            regEntry.getTransactionDetails().setAuthCode(response.getAuthCode());
                                            regEntry.getTransactionDetails().setResponseCode(response.getResponseCode());
                                            // Replaces any existing card hashes with the single
                                            // platform hash from the response.
                                            regEntry.getTransactionDetails().setCardHashes(Arrays.asList(
                                                    new CardHash(response.getCardHash(), CardHash.Scope.Platform, CardHash.Source.Platform)
                                            ));
                                            // Update the amount from the response.
                                            regEntry.getTransactionDetails().setAmount(response.getAmount());
                                        }

                                        if (((offlineEntry.getRequestType() == OfflineRequest.OfflineRequestType.DeferredAuth) ||
                                                (offlineEntry.getRequestType() == OfflineRequest.OfflineRequestType.Refund) ||
                                                (offlineEntry.getRequestType() == OfflineRequest.OfflineRequestType.Offline)) &&
                                                (regEntry.getTransactionDetails() != null)) {
                                            regEntry.getTransactionDetails().setCardToken(response.getCardToken());

                                            // Sets the customer vault id on the transaction details if it is
                                            // found in the extended properties.
                                            if (response.getExtendedProperties() != null && !response.getExtendedProperties().isEmpty()) {
                                                for (ExtendedProperty property : response.getExtendedProperties()) {
                                                    // The name must match exactly; if it appears more
                                                    // than once, the last value wins.
                                                    if (property.getName().equals("gw-customer-vault-id")) {
                                                        regEntry.getTransactionDetails().setCustomerVaultId(property.getValue());
                                                    }
                                                }
                                            }
                                        }

                                        // Queue a confirmation request to close the transaction, if needed.
                                        // The close stays required when no request could be built.
                                        if (regEntry.isCloseRequired()) {
                                            Timber.i("Adding close transaction request");
                                            OfflineQueueEntry confirmQueueEntry = buildConfirmationEntry(regEntry, offlineEntry, response);
                                            regEntry.setOfflineQueueEntry(confirmQueueEntry);
                                            // When buildConfirmationEntry returns null,
                                            // closeRequired stays true and the register entry
                                            // links to no queue entry.
                                            regEntry.setCloseRequired(confirmQueueEntry == null);
                                        } else {
                                            // Update the register normally
                                            regEntry.setCompletionState(TransactionRegisterEntry.CompletionState.RequestProcessed);
                                            regEntry.setCompletionDate(DateUtils2.formatDate(new java.util.Date()));
                                        }

                                        // Persists the register changes made above, including the
                                        // cleared or replaced queue link.
                                        offlineQueueStore.updateTransactionRegisterEntry(regEntry);
                                    }
                                }
                            }
                        } else {
                            // Requests tried recently are left for a later run.
                            Timber.i("Request tried recently: %s - %s", offlineEntry.getUserReference(), offlineEntry.getProcessDate());
                        }
                    } finally {
                        Timber.i("Pre-Release lock for [" + userRef + "]");
                        // Runs on continue and on exceptions as well, so a skipped or failing
                        // entry never keeps its user reference held.
                        releaseLock(userRef);
                        Timber.i("Post-Release lock for [" + userRef + "]");
                    }
                } catch (ChipDnaMobileException e) {
                    // An error on one entry is logged and the loop moves on to the next entry.
                    Timber.w(e, "Error processing offline request.");
                }
            }
        } catch (Throwable tr) {
            // Rethrows the same throwable unchanged to the caller.
            throw tr;
        }
    }

    // User reference lock handling
    public void acquireLock(String userRef) {
        synchronized (lock) {
            // if we already have an lock on this userref, we need to wait for it to become available
            if ((lockedUserRef != null) && lockedUserRef.equalsIgnoreCase(userRef)) {
                try {
                    lock.wait();
                } catch (InterruptedException ex) {
                    // An interrupt is logged and the method goes on to take the reference.
                    Timber.w(ex, "User reference lock interrupted");
                }
            }

            // Only one reference is recorded; taking a different reference does not wait.
            lockedUserRef = userRef;
        }
    }

    public void releaseLock(String userRef) {
        synchronized (lock) {
            // Clears the reference only when it matches; releasing a reference that is not held
            // does nothing.
            if ((lockedUserRef != null) && lockedUserRef.equalsIgnoreCase(userRef)) {
                lockedUserRef = null;
                // Wakes every thread waiting on the shared monitor.
                lock.notifyAll();
            }
        }
    }

    /**
     * Builds a Pending Conf entry for the same terminal, priority and user reference, with the
     * register's transaction date as its process date. Its request text is the processed request
     * with the amount, tip, type and transaction reference rewritten. Returns null when a rewrite
     * throws TransactionException or the result is empty.
     */
    OfflineQueueEntry buildConfirmationEntry(TransactionRegisterEntry regEntry, OfflineQueueEntry offlineEntry, RequestResponse response) {
        OfflineQueueEntry confirmQueueEntry = new OfflineQueueEntry();
        confirmQueueEntry.setCreatedDate(DateUtils2.formatDate(new java.util.Date()));
        confirmQueueEntry.setState(OfflineQueueEntry.OfflineRequestState.Pending);
        confirmQueueEntry.setRequestType(OfflineRequest.OfflineRequestType.Conf);
        confirmQueueEntry.setTerminalId(offlineEntry.getTerminalId());
        confirmQueueEntry.setPriority(offlineEntry.getPriority());
        confirmQueueEntry.setUserReference(offlineEntry.getUserReference());
        confirmQueueEntry.setProcessDate(regEntry.getTransactionDate());

        String request = offlineEntry.getRequest();

        String tipAmount = regEntry.getTipAmount();
        long startingTipAmount = 0L;
        // A null tip, or one that is "0" after trimming, counts as zero; any other value must
        // parse as a long.
        if (tipAmount != null && !tipAmount.trim().equalsIgnoreCase("0")) {
            startingTipAmount = Long.parseLong(tipAmount);
        }

        try {
            // The confirmed amount is the register amount with the tip added.
            request = RequestBuilder.setAmount(request, ChipDnaUtils.addToAmountString(regEntry.getAmount(), startingTipAmount));

            request = RequestBuilder.setTipAmount(request, String.valueOf(startingTipAmount));

            request = RequestBuilder.setRequestType(request, RequestType.Conf);
            // Uses the reference returned by the server, so the confirmation points at the
            // transaction just processed.
            request = RequestBuilder.setTransactionReference(request, response.getTransactionReference());
        } catch (TransactionException ex) {
            Timber.w(ex);
            return null;
        }

        // An empty rewritten request is treated like a failure, and the caller then leaves the
        // close as required.
        if ((request == null) || (request.length() == 0)) {
            return null;
        }

        confirmQueueEntry.setRequest(request);

        return confirmQueueEntry;
    }

    private void calculateNextDelay() {
        try {
            int multiplier;
            // failureCount 0 and 1 both give multiplier 1, so a single failure does not lengthen
            // the delay.
            if (failureCount <= 1) {
                multiplier = 1;
            } else {
                multiplier = failureCount;
            }

            long jitterVal = 0;
            if (jitterMs > 0) {
                // Adds a random value in [0, jitterMs) milliseconds.
                jitterVal = (long)(random.nextDouble() * jitterMs);
            }

            // For example, a base of 30000, failureCount 3 and jitter 5000 give 95000. If the
            // maximum is 60000, the delay is capped instead.
            long delayMs = (baseDelayMs * multiplier) + jitterVal;
            if (delayMs > maxDelayMs) {
                long jitter = (long)(random.nextDouble() * jitterMs);
                // The cap subtracts a fresh random jitter. With a maximum of 60000 and jitter 2000
                // the delay is 58000. If the jitter would exceed the maximum, nothing is
                // subtracted.
                delayMs = maxDelayMs - (jitter <= maxDelayMs ? jitter : 0);
            }

            currentDelayMs = delayMs;
        } catch (Exception ex) {
            Timber.w(ex, "Error processing queue frequency" + ex.getMessage());

            failureCount = 0;
            // On any error the backoff is reset and the delay falls back to the base interval plus
            // jitter.
            currentDelayMs = baseDelayMs + (long)(random.nextDouble() * jitterMs);
        } finally {
            // Scheduling sits in finally, so each call queues one further run even when the
            // computation fails.
            scheduleProcessing();
        }
    }

    /**
     * Returns a summary of the offline queue status: the request counts and totals of pending and
     * failed requests, the limits taken from ChipDnaMobileProperties and the user references of
     * the failed requests.
     */
    RequestQueueStatus getQueueStatus() throws ChipDnaMobileException {
        RequestQueueStatus status = new RequestQueueStatus();
        ChipDnaMobileProperties properties = ChipDnaMobileProperties.copyInstance();
        status.setOfflineAmountLimit(properties.getOfflineAmountLimit());
        status.setOfflineStoredRequestsLimit(properties.getOfflineStoredRequestsLimit());

        OfflineQueueStore store = OfflineQueueStore.getInstance();
        status.setPendingRequestCount(store.getRequestCount(OfflineQueueEntry.OfflineRequestState.Pending));
        status.setFailedRequestCount(store.getRequestCount(OfflineQueueEntry.OfflineRequestState.Failed));

        status.setPendingRequestTotal(store.getRequestTotal(OfflineQueueEntry.OfflineRequestState.Pending));
        status.setFailedRequestTotal(store.getRequestTotal(OfflineQueueEntry.OfflineRequestState.Failed));

        status.setLastProcessedTime(store.getLastProcessedTime());
        status.setDateFormat("dd/MM/yyyy HH:mm:ss");

        status.setOldestPendingRequestTime(store.getOldestRequestTime(OfflineQueueEntry.OfflineRequestState.Pending));
        status.setNewestPendingRequestTime(store.getNewestRequestTime(OfflineQueueEntry.OfflineRequestState.Pending));

        List<OfflineQueueEntry> offlineQueue;
        // Reads the failed entries only to list their user references for the status.
        offlineQueue = store.getOfflineRequests(OfflineQueueEntry.OfflineRequestState.Failed);

        if ((offlineQueue != null) && (!offlineQueue.isEmpty())) {
            List<String> allFailedRequests = new ArrayList<>();
            for (OfflineQueueEntry entry : offlineQueue) {
                // Recovery voids and device events are left out of the failed reference list; when
                // there are no failed entries, the list is not set at all.
                if ((entry.getRequestType() != OfflineRequest.OfflineRequestType.RecoveryVoid) &&
                        (entry.getRequestType() != OfflineRequest.OfflineRequestType.DeviceEvent)) {
                    allFailedRequests.add(entry.getUserReference());
                }
            }

            status.setFailedUserReferences(allFailedRequests);
        }

        return status;
    }

}
