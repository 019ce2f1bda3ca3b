/*
 * Three payment methods: Card, Cash and Cheque.
 */
package com.tellalix.chipdnamobile;

enum PaymentMethod {
    Card,
    Cash,
    Cheque
}
