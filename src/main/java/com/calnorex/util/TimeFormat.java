/*
 * Builds the bracketed local timestamp prefix used by the log writers: day.month.two-digit year,
 * two spaces, then 24-hour time.
 */
package com.calnorex.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public final class TimeFormat {

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yy  HH:mm:ss");

    private TimeFormat() {
    }

    public static String now() {
        return String.format("[%s]", FORMATTER.format(LocalDateTime.now()));
    }
}
