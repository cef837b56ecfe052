// Stand-in for libphonenumber-android's PhoneNumberUtil (io.michaelrocks:libphonenumber-android is
// not served): hands on to the served com.googlecode.libphonenumber, which carries its own metadata.
package io.michaelrocks.libphonenumber.android;

import android.content.Context;

public class PhoneNumberUtil {

    private final com.google.i18n.phonenumbers.PhoneNumberUtil util =
            com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();

    /**
     * The context is ignored here, unlike libphonenumber-android, which loads its metadata through
     * it.
     */
    public static PhoneNumberUtil createInstance(Context context) {
        return new PhoneNumberUtil();
    }

    public Phonenumber.PhoneNumber parse(CharSequence numberToParse, String defaultRegion) throws NumberParseException {
        try {
            return new Phonenumber.PhoneNumber(util.parse(numberToParse, defaultRegion));
        } catch (com.google.i18n.phonenumbers.NumberParseException e) {
            throw new NumberParseException(e);
        }
    }
}
