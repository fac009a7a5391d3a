/*
 * Turns a moderation duration string into a ParsedDuration holding a permanent flag, a length in
 * milliseconds and a display label. Blank, null, "perm" and "permanent" all mean permanent.
 * Anything else must be a positive whole number followed by m, h or d, or an
 * IllegalArgumentException is thrown.
 */
package com.calnorex.moderation;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses moderation durations such as 30m, 2h, 1d, and perm.
 */
public final class DurationParser {
    private static final Pattern DURATION_PATTERN = Pattern.compile("^(\\d+)([mhd])$", Pattern.CASE_INSENSITIVE);

    private DurationParser() {
        // Utility class.
    }

    public static ParsedDuration parse(String input) {
        if (input == null || input.isBlank()) {
            return ParsedDuration.permanent();
        }

        String normalized = input.trim().toLowerCase(Locale.ROOT);
        if (normalized.equals("perm") || normalized.equals("permanent")) {
            return ParsedDuration.permanent();
        }

        Matcher matcher = DURATION_PATTERN.matcher(normalized);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Invalid duration. Use 30m, 2h, 1d, or perm.");
        }

        // A digit run too long for an int makes parseInt throw NumberFormatException, which is a
        // subclass of IllegalArgumentException. The pattern accepts "0m", so zero is rejected
        // separately just below.
        int amount = Integer.parseInt(matcher.group(1));
        if (amount <= 0) {
            throw new IllegalArgumentException("Duration must be greater than zero.");
        }

        String unit = matcher.group(2);
        // For example, "2h" gives 2 * 3,600,000 = 7,200,000 ms. The long literals make the product
        // long, so large day counts do not wrap around as int arithmetic would.
        long millis = switch (unit) {
            case "m" -> amount * 60_000L;
            case "h" -> amount * 3_600_000L;
            case "d" -> amount * 86_400_000L;
            default -> throw new IllegalArgumentException("Invalid duration unit.");
        };

        // The label keeps the trimmed, lowercased input, so " 2H " is shown as "2h".
        return ParsedDuration.timed(millis, normalized);
    }

    public record ParsedDuration(boolean isPermanent, long durationMillis, String label) {
        public static ParsedDuration permanent() {
            // -1 is the permanent sentinel, the same value MuteEntry.isPermanent checks for.
            return new ParsedDuration(true, -1L, "perm");
        }

        public static ParsedDuration timed(long durationMillis, String label) {
            return new ParsedDuration(false, durationMillis, label);
        }

        /**
         * The expiry is an absolute epoch-millisecond time. For example, now = 1,000 and 30m gives
         * 1,801,000. A permanent duration gives -1.
         */
        public long expiresAt(long now) {
            return isPermanent ? -1L : now + durationMillis;
        }
    }
}
