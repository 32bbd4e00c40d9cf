/*
 * Stand-in for the billing client's restore request.
 */
package com.pelvavio.billing;

public class RestoreRequest {
}
