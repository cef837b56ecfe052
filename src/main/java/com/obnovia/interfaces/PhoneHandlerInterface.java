package com.obnovia.interfaces;

/**
 * The interface Phone handler interface. Se utiliza para colgar la llamada.
 */
public interface PhoneHandlerInterface {
    /**
     * Hangs up the current call; the boolean reports the outcome.
     */
    boolean endCall();
}
