package com.obnovia.interfaces;

/**
 * The interface Callback.
 *
 * @param <T> the type parameter
 */
public interface Callback<T>{
    /**
     * On success.
     *
     * @param result the result
     */
    void onSuccess(T result);
    /**
     * On reject.
     *
     * @param error the error
     */
    void onReject(String error);
    /**
     * On error.
     *
     * @param error the error
     */
    void onError(String error);
}
