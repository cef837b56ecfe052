/*
 * Two checks run in order. The regex limits the shape and ranges: day 01-31, month 01-12, year
 * 1900-2099. Then a non-lenient SimpleDateFormat rejects days the month lacks, such as 31-04-2020
 * or 29-02-2019.
 */
package com.obnovia.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks the dates the forms write: dd-MM-yyyy, a real calendar day.
 */
public class DateValidator {

    private static final String PATTERN = "^(0[1-9]|[12][0-9]|3[01])-(0[1-9]|1[012])-((19|20)\\d\\d)$";

    public boolean validate(String date) {
        if (date == null || !date.matches(PATTERN))
            return false;
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
