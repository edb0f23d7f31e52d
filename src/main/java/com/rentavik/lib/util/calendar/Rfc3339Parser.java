package com.rentavik.lib.util.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Rfc3339Parser {

    /**
     * Accepts 'T' or a space separator, optional seconds with 1 to 3 fraction digits, and a
     * required numeric offset or Z.
     */
    private static final Pattern RFC3339_PATTERN = Pattern.compile(
            "\\d{4}-\\d{2}-\\d{2}(T|\\s)\\d{2}:\\d{2}(:\\d{2}(\\.\\d{1,3}|)|)([\\+-]\\d{2}:\\d{2}|Z)");

    // We list out all the possible formats. Matching them to RFC3339 is not straightforward
    private static final String DATE_FORMATS[] = {
        "yyyy-MM-dd'T'HH:mmZ",
        "yyyy-MM-dd' 'HH:mmZ",
        "yyyy-MM-dd'T'HH:mm:ssZ",
        "yyyy-MM-dd' 'HH:mm:ssZ",
        "yyyy-MM-dd'T'HH:mm:ss.SZ",
        "yyyy-MM-dd' 'HH:mm:ss.SZ",
        "yyyy-MM-dd'T'HH:mm:ss.SSZ",
        "yyyy-MM-dd' 'HH:mm:ss.SSZ",
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
        "yyyy-MM-dd' 'HH:mm:ss.SSSZ",
    };
    
    
    private Rfc3339Parser() {
        
    }
    
    
    static Date parseDateString(String date) {
        Matcher matcher = RFC3339_PATTERN.matcher(date);
        // Text that fails the pattern returns null without trying any format.
        if (matcher.matches()) {
            return tryToParse(date);
        }
        return null;
    }
    
    /**
     * Tries to parse date using all possible formats
     */
    private static Date tryToParse(String date) {
        StringBuilder dateBuilder = new StringBuilder(date);

        // [+-]HH:MM offset for GMT.
        // We need to change this to [+-]HHMM for SimpleDateFormat
        int lindex = dateBuilder.length() - 3;
        // SimpleDateFormat's Z wants the offset without a colon: "+02:00" becomes "+0200".
        if (dateBuilder.lastIndexOf(":") == lindex) {
            dateBuilder.deleteCharAt(lindex);
        }
        // Special case: [Z] for GMT. 
        // We need to change this to +0000 for SimpleDateFormat dateFormat.parse
        int sindex = dateBuilder.length() - 1;
        // A trailing Z becomes "+0000" for the same reason.
        if (dateBuilder.lastIndexOf("Z") == sindex) {
            dateBuilder.replace(sindex, dateBuilder.length(), "+0000");
        }
        
        String dateString = dateBuilder.toString();

        final SimpleDateFormat dateFormat = new SimpleDateFormat();
        // Formats are tried in order and the first that parses wins; null if none does.
        for (String format : DATE_FORMATS) {
            try {
                dateFormat.applyPattern(format);
                return dateFormat.parse(dateString);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }
    
}
