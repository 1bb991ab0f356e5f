package com.aldatro.video.utils;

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
}
