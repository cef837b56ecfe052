package com.obnovia.utils.BackEnd;

/**
 * Requests to the backends that run on a background thread, so the caller does not wait for
 * them.
 */
public class HTTP_Async {
}
