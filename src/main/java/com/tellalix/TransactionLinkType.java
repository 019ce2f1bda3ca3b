/*
 * Two kinds of initiator that a linked transaction can refer to.
 */
package com.tellalix;

public enum TransactionLinkType {
    OnlinePinRequiredInitiator, FallForwardToContactInitiator
}
