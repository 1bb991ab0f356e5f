package com.aldatro.video.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;

public class TimeFormatUtilsTest {

    @Test
    public void nowIsInTheCurrentWeekAndTwoWeeksAgoIsNot() {
        long now = System.currentTimeMillis();
        assertTrue(TimeFormatUtils.isSameWeek(new Date(now)));
        assertFalse(TimeFormatUtils.isSameWeek(new Date(now - 14L * 24 * 60 * 60 * 1000)));
    }

    @Test
    public void anHourAndFiveMinutesShowsItsMinutesWithinTheHour() {
        assertEquals("1:05:00", TimeFormatUtils.formatAdaptive(3_900_000L));
        assertEquals("1:00:05", TimeFormatUtils.formatAdaptive(3_605_000L));
    }

    @Test
    public void fiftyMillisecondsAreFiveHundredthsNotFiftyTenths() {
        assertEquals("01.05", TimeFormatUtils.formatSecondsTenths(1050L));
        assertEquals(1.05f, TimeFormatUtils.toSecondsFloat(1050L), 0.001f);
    }
}
