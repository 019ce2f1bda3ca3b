package com.tellalix.chipdnamobile;

/**
 * Messages for the user that need no answer, sent as USER_NOTIFICATION.
 */
enum UserNotification {
    ;

    String getValue() {
        return name();
    }
}
