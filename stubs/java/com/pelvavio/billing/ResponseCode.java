/*
 * Stand-in for the billing client's response codes.
 */
package com.pelvavio.billing;

public enum ResponseCode {
    RESULT_OK, RESULT_USER_CANCELED
}
