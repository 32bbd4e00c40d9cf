/*
 * Stand-in for the billing client's purchase states.
 */
package com.pelvavio.billing;

public enum PurchaseState {
    PURCHASED
}
