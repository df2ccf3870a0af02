/*
 * Checks TimeUtil.isInDate on both forms of window: one wrapping past midnight, from 22:00 to
 * 17:00, tested at its bounds and just outside them, and a same-day window from 08:00 to 12:00.
 */
package com.fruit1956.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtilTest {

    private static Date at(String time) throws Exception {
        // Parsing here and formatting in isInDate both use the default time zone, so the time of
        // day read back equals the one parsed.
        return new SimpleDateFormat("HH:mm:ss").parse(time);
    }

    @Test
    public void isInDateIncludesBothBoundsAndWrapsPastMidnight() throws Exception {
        // Both bounds and midnight fall inside the wrapped window.
        for (String time : new String[]{"22:00:00", "23:59:59", "00:00:00", "12:00:00", "17:00:00"})
            assertTrue(time, TimeUtil.isInDate(at(time), "22:00:00", "17:00:00"));
        // One second past the end and one second before the start are both outside.
        for (String time : new String[]{"17:00:01", "19:30:00", "21:59:59"})
            assertFalse(time, TimeUtil.isInDate(at(time), "22:00:00", "17:00:00"));
        assertTrue(TimeUtil.isInDate(at("08:00:00"), "08:00:00", "12:00:00"));
        // In the same-day branch, 23:00 fails the upper bound.
        assertFalse(TimeUtil.isInDate(at("23:00:00"), "08:00:00", "12:00:00"));
    }
}
