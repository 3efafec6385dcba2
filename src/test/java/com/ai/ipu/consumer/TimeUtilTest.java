/*
 * Checks that TimeUtil formats a Timestamp as a date-time or date string, and that
 * stringToTimestamp reads compact, dashed and slashed forms, with or without a time. Also covers
 * the edge cases: surrounding spaces are trimmed, blank or four-digit input gives null, a null
 * Timestamp formats as an empty string, and text in another form throws ParseException.
 */
package com.ai.ipu.consumer;

import static com.ai.ipu.consumer.util.TimeUtil.stringToTimestamp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.ipu.consumer.util.TimeUtil;

import java.sql.Timestamp;
import java.text.ParseException;

import org.junit.jupiter.api.Test;

class TimeUtilTest {

    private static final Timestamp TIME = Timestamp.valueOf("2024-01-02 03:04:05");
    private static final Timestamp DAY = Timestamp.valueOf("2024-01-02 00:00:00");

    @Test
    void formatsAndParsesDatetimes() throws ParseException {
        assertEquals("2024-01-02 03:04:05", TimeUtil.getYyyyMmDdHhMmSs(TIME));
        assertEquals("2024-01-02", TimeUtil.getYyyyMmDd(TIME));
        // The compact 14-digit form, year first, maps to the same instant as the dashed form.
        assertEquals(TIME, stringToTimestamp("20240102030405"));
        assertEquals(TIME, stringToTimestamp("2024-01-02 03:04:05"));
        assertEquals(TIME, stringToTimestamp("2024/01/02 03:04:05"));
    }

    @Test
    void parsesTrimmedDatesAndRejectsOtherForms() throws ParseException {
        // A date without a time gives midnight, and the spaces around it are trimmed.
        assertEquals(DAY, stringToTimestamp(" 20240102 "));
        assertEquals(DAY, stringToTimestamp(" 2024-01-02"));
        assertEquals(DAY, stringToTimestamp("2024/01/02"));
        assertEquals("", TimeUtil.getYyyyMmDd(null));
        assertNull(stringToTimestamp(" "));
        // Too short a string gives null rather than an exception, unlike the month-name form
        // below.
        assertNull(stringToTimestamp("2024"));
        assertThrows(ParseException.class, () -> stringToTimestamp("Jan 2 2024"));
    }
}
