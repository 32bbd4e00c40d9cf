/*
 * Stand-in for the billing client's purchase request.
 */
package com.pelvavio.billing;

public class PurchaseRequest {
}
