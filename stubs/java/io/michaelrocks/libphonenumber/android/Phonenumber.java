// Stand-in for libphonenumber-android's Phonenumber (io.michaelrocks:libphonenumber-android is not
// served): hands on to the served com.googlecode.libphonenumber.
package io.michaelrocks.libphonenumber.android;

public final class Phonenumber {

    /**
     * Only the national number is exposed, unlike libphonenumber's PhoneNumber.
     */
    public static class PhoneNumber {
        final com.google.i18n.phonenumbers.Phonenumber.PhoneNumber number;

        PhoneNumber(com.google.i18n.phonenumbers.Phonenumber.PhoneNumber number) {
            this.number = number;
        }

        public long getNationalNumber() {
            return number.getNationalNumber();
        }
    }
}
