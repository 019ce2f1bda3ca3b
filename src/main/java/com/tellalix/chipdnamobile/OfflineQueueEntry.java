/*
 * Holds one gateway request while it waits in the offline queue, together with its type, state,
 * priority, created and processed dates, target server and timeout, and any error codes collected
 * for it. OfflineQueueStore saves entries by serializing them, gives each an id, and finds entries
 * again by that id. setRequestXml and setTimestamp only forward to setRequest and setCreatedDate.
 * New entries start in the Pending state with type Unknown and an empty error list.
 */
package com.tellalix.chipdnamobile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A gateway request waiting in the offline queue. Entries sort by priority, then by the time
 * they were created.
 */
class OfflineQueueEntry implements Comparable<OfflineQueueEntry>, Serializable {

    enum OfflineRequestState {
        Pending,
        Paused,
        Failed
    }

    /**
     * Stays 0 until OfflineQueueStore assigns it, and is left package-visible so the store can set
     * and compare it.
     */
    long id;
    private String request;
    private OfflineRequest.OfflineRequestType requestType = OfflineRequest.OfflineRequestType.Unknown;
    private OfflineRequestState state = OfflineRequestState.Pending;
    private String userReference;
    private String terminalId;
    private int priority;
    private String createdDate;
    private String processDate;
    private String serverUrl;
    private int serverTimeout;
    private List<String> errorCodes = new ArrayList<>();

    /**
     * Higher priority sorts first. With this entry at 2 and another at 5 the result is 3, so this
     * entry comes after. When priorities are equal, the entry whose created date gives the smaller
     * DateUtils2.toTime value comes first.
     */
    @Override
    public int compareTo(OfflineQueueEntry another) {
        if (priority != another.priority) {
            return another.priority - priority;
        }
        return Long.compare(DateUtils2.toTime(createdDate), DateUtils2.toTime(another.createdDate));
    }

    String getRequest() {
        return request;
    }

    void setRequest(String request) {
        this.request = request;
    }

    void setRequestXml(String requestXml) {
        setRequest(requestXml);
    }

    OfflineRequest.OfflineRequestType getRequestType() {
        return requestType;
    }

    void setRequestType(OfflineRequest.OfflineRequestType requestType) {
        this.requestType = requestType;
    }

    OfflineRequestState getState() {
        return state;
    }

    void setState(OfflineRequestState state) {
        this.state = state;
    }

    String getUserReference() {
        return userReference;
    }

    void setUserReference(String userReference) {
        this.userReference = userReference;
    }

    String getTerminalId() {
        return terminalId;
    }

    void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    int getPriority() {
        return priority;
    }

    void setPriority(int priority) {
        this.priority = priority;
    }

    String getCreatedDate() {
        return createdDate;
    }

    void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * The time the request was taken, which is when the queue entry is created.
     */
    void setTimestamp(String timestamp) {
        setCreatedDate(timestamp);
    }

    String getProcessDate() {
        return processDate;
    }

    void setProcessDate(String processDate) {
        this.processDate = processDate;
    }

    void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    String getServerUrl() {
        return serverUrl;
    }

    void setServerTimeout(int serverTimeout) {
        this.serverTimeout = serverTimeout;
    }

    int getServerTimeout() {
        return serverTimeout;
    }

    List<String> getErrorCodes() {
        return errorCodes;
    }

    void setErrorCodes(List<String> errorCodes) {
        this.errorCodes = errorCodes;
    }

    void addErrorCode(String errorCode) {
        // Rebuilds the list if setErrorCodes was given null, so adding a code still works.
        // getErrorCodes hands out this same list, not a copy.
        if (errorCodes == null) {
            errorCodes = new ArrayList<>();
        }
        errorCodes.add(errorCode);
    }
}
