/*
 * Holds the common fields of a stored offline request: terminal id, count, state, request id, user
 * reference, error codes, key, priority and an active flag. It also turns the error codes into a
 * comma-terminated string and parses them back. The Comparable ordering compares user references
 * only, so sorting entries orders them by user reference.
 */
package com.tellalix.chipdnamobile;

import java.util.ArrayList;
import java.util.List;

class OfflineEntryBase implements Comparable {
    protected String terminalId;
    protected int count;
    protected OfflineRequest.CEMOfflineRequestState state;
    protected String requestId;
    protected String userRef;
    protected List<ChipDnaMobileErrorCode> errorCodes;
    protected String key;
    protected int priority;
    /**
     * Private, unlike the other fields, so subclasses can reach it only through setActive and
     * isActive.
     */
    private boolean active;

    @Override
    public int compareTo(Object another) {
        // The cast requires another to be an OfflineEntryBase; any other type throws
        // ClassCastException.
        return compareUserRef((OfflineEntryBase) another);
    }

    protected OfflineEntryBase() {
    }

    OfflineEntryBase(String requestId, String userRef, String terminalId, int entryCount, OfflineRequest.CEMOfflineRequestState state) {
        this.terminalId = terminalId;
        this.count = entryCount;
        this.state = state;
        this.requestId = requestId;
        this.userRef = userRef;
    }

    int getPriority() {
        return this.priority;
    }

    void setPriority(int priority) {
        this.priority = priority;
    }

    String getTerminalId() {
        return this.terminalId;
    }


    int getCount() {
        return this.count;
    }

    OfflineRequest.CEMOfflineRequestState getState() {
        return this.state;
    }

    String getRequestId() {
        return this.requestId;
    }

    String getUserRef() {
        return this.userRef;
    }

    String getKey() {
        return this.key;
    }

    List<ChipDnaMobileErrorCode> getErrorCodes() {
        return this.errorCodes;
    }

    void setErrorCodes(List<ChipDnaMobileErrorCode> errorCodes) {
        this.errorCodes = errorCodes;
    }

    void setKey(String key) {
        this.key = key;
    }

    /**
     * Gets a concatenated string of the current error codes, each followed by a comma.
     */
    String getErrorString() {
        // A null list and an empty list both give an empty string, which parseErrorCodes turns
        // back into an empty list.
        if ((errorCodes == null) || (errorCodes.isEmpty())) {
            return "";
        } else {
            StringBuilder ec = new StringBuilder();
            for(ChipDnaMobileErrorCode code : errorCodes) {
                // Every code, including the last, is followed by a comma, so two codes with
                // strings 0101 and 1011 give "0101,1011,".
                ec.append(code.getErrorString()).append(",");
            }

            return ec.toString();
        }
    }

    void parseErrorCodes(String errorCodeStr) {
        // Parses a comma separated error string in the form:
        // 0101,1011,1,2345
        // If null or empty we will use an empty set of Error Codes.
        if ((errorCodeStr == null) || (errorCodeStr.length() == 0)) {
            errorCodes = new ArrayList<>();
            return;
        }

        // String.split drops trailing empty pieces, so the trailing comma written by
        // getErrorString leaves no extra element.
        String[] split = errorCodeStr.split(",");

        List<ChipDnaMobileErrorCode> codes = new ArrayList<>();
        for (String code : split) {
            // Skips empty pieces between commas, so "1,,2" yields two codes rather than three.
            if (code.length() > 0) {
                codes.add(new ChipDnaMobileErrorCode(code));
            }
        }

        // Replaces any previous list rather than adding to it.
        errorCodes = codes;
    }

    public int compareUserRef(OfflineEntryBase another) {
        // A case-sensitive lexicographic comparison; userRef must be non-null on this entry.
        return this.userRef.compareTo(another.userRef);
    }

    void setActive(boolean active) {
        this.active = active;
    }

    boolean isActive() {
        return this.active;
    }
}
