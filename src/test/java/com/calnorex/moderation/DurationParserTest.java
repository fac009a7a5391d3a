/*
 * Checks DurationParser.parse: a number with an m, h or d unit, upper case and surrounding spaces
 * allowed, becomes milliseconds and a lower-case label; perm, permanent, blank and null mean
 * permanent; other forms throw IllegalArgumentException.
 */
package com.calnorex.moderation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DurationParserTest {
    @Test
    void unitsAndCase() {
        assertEquals(new DurationParser.ParsedDuration(false, 30 * 60_000L, "30m"), DurationParser.parse("30m"));
        assertEquals(new DurationParser.ParsedDuration(false, 2 * 3_600_000L, "2h"), DurationParser.parse(" 2H "));
        assertEquals(new DurationParser.ParsedDuration(false, 86_400_000L, "1d"), DurationParser.parse("1d"));
        // expiresAt adds the duration to the given now: 1,000 + 86,400,000.
        assertEquals(1_000L + 86_400_000L, DurationParser.parse("1d").expiresAt(1_000L));
    }

    @Test
    void permanentForms() {
        for (String input : new String[] {"perm", "PERM", "permanent", " ", null}) {
            DurationParser.ParsedDuration parsed = DurationParser.parse(input);
            assertTrue(parsed.isPermanent());
            // A permanent duration gives -1 for its expiry instead of a time.
            assertEquals(-1L, parsed.expiresAt(1_000L));
        }
    }

    @Test
    void zeroAndBadTokensAreRejected() {
        assertEquals("Duration must be greater than zero.",
                assertThrows(IllegalArgumentException.class, () -> DurationParser.parse("0m")).getMessage());
        // Decimals, signs, combined units, unknown units, a missing number and an oversized count
        // each throw.
        for (String input : new String[] {"1.5h", "-5m", "1h30m", "5x", "m", "99999999999m"}) {
            assertThrows(IllegalArgumentException.class, () -> DurationParser.parse(input), input);
        }
    }
}
