// Stand-in for libphonenumber-android's NumberParseException (io.michaelrocks:libphonenumber-android
// is not served): carries the served com.googlecode.libphonenumber's exception.
package io.michaelrocks.libphonenumber.android;

public class NumberParseException extends Exception {

    NumberParseException(com.google.i18n.phonenumbers.NumberParseException cause) {
        super(cause.getMessage(), cause);
    }
}
