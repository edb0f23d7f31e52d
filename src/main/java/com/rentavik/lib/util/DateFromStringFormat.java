/*
 * Holds a day/month/four-digit-year pattern in SimpleDateFormat syntax.
 */
package com.rentavik.lib.util;

public final class DateFromStringFormat {

    public static final String DD_SLASH_MM_SLASH_YYYY = "dd/MM/yyyy";

    private DateFromStringFormat() {
    }

}
