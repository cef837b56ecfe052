/*
 * Checks whether a string is a well-formed VIN. The constructor trims and upper-cases the text, so
 * lower-case input passes. validate runs its checks in a fixed order: length, then allowed
 * characters, then the check digit unless it is skipped. checkDigit indexes all 17 positions and
 * the letter table, so it would fail on shorter text or on any other character.
 */
package com.obnovia.external.vinDecoder;

/**
 * A vehicle identification number (ISO 3779): 17 characters, digits and capital letters except
 * I, O and Q. Position 9 is the check digit: the weighted sum of the transliterated characters
 * modulo 11, with 10 written as X.
 */
public class VIN {

    public static final int SIZE = 17;
    private static final String CHARACTERS = "0123456789ABCDEFGHJKLMNPRSTUVWXYZ";
    /**
     * The weight at index 8, the check digit's own place, is 0, so that character never adds to
     * the sum it is compared against.
     */
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
    // Values of A..Z for the check digit (I, O and Q are never valid).
    private static final int[] LETTER_VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 0, 1, 2, 3, 4, 5, 0, 7, 0, 9, 2, 3, 4, 5, 6, 7, 8, 9};

    private final String vin;

    public VIN(String vin) {
        this.vin = vin.trim().toUpperCase();
    }

    public boolean isValidSize() {
        return vin.length() == SIZE;
    }

    /**
     * @throws IllegalArgumentException naming the first character that a VIN may not hold
     */
    public void assertValidCharacters() {
        for (int i = 0; i < vin.length(); i++) {
            if (CHARACTERS.indexOf(vin.charAt(i)) < 0)
                throw new IllegalArgumentException("Carácter no válido en el VIN: " + vin.charAt(i));
        }
    }

    private char checkDigit() {
        int sum = 0;
        for (int i = 0; i < SIZE; i++) {
            char c = vin.charAt(i);
            // A digit counts as its own value. A letter looks up LETTER_VALUES by its offset from
            // 'A', so 'A' gives 1 and 'Z' gives 9.
            int value = Character.isDigit(c) ? c - '0' : LETTER_VALUES[c - 'A'];
            sum += value * WEIGHTS[i];
        }
        // A remainder of 10 becomes 'X', and 0 to 9 become that digit, so a remainder of 7 gives
        // '7'.
        int rest = sum % 11;
        return rest == 10 ? 'X' : (char) ('0' + rest);
    }

    /**
     * True when the VIN has the right size and characters and, unless skipCheckDigit, its check
     * digit matches.
     */
    public static boolean validate(String vin, boolean skipCheckDigit) {
        VIN v = new VIN(vin);
        if (!v.isValidSize())
            return false;
        try {
            v.assertValidCharacters();
        } catch (IllegalArgumentException e) {
            return false;
        }
        return skipCheckDigit || v.vin.charAt(8) == v.checkDigit();
    }
}
