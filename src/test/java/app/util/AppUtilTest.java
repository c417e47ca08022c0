/*
 * Checks AppUtil's duration summaries against a target of 480 minutes, and its date map over a
 * short range, running under Robolectric.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import app.timetracker.DurationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void sessionLongerThanTargetIsExtraTime() {
        // 9 hours is 540 minutes, which is 60 minutes over 480, shown with the singular "1 hour".
        DurationInfo info = AppUtil.summarizeSession(480, 0, 9 * HOUR);
        assertEquals("9 hours 0 mins", info.getTotalDuration());
        assertEquals("Extra Time : ", info.getDifferenceLabel());
        assertEquals("1 hour 0 mins", info.getDifferenceDuration());
    }

    @Test
    public void sessionShorterThanTargetIsShortTime() {
        // 400 minutes is 6 hours 40; it is 80 minutes short of 480, shown as 1 hour 20 mins.
        DurationInfo info = AppUtil.summarizeSession(480, 0, 400 * 60 * 1000L);
        assertEquals("6 hours 40 mins", info.getTotalDuration());
        assertEquals("Short Time : ", info.getDifferenceLabel());
        assertEquals("1 hour 20 mins", info.getDifferenceDuration());
    }

    @Test
    public void dateMapKeepsOnlyRealDaysInsideTheRange() {
        // 2024 is a leap year: 28 Feb to 1 Mar holds three days.
        assertEquals(3, AppUtil.buildDateMap(20240228, 20240301).size());
        // Keys are yyyymmdd integers and each value is the day formatted as dd-MMM-yyyy.
        assertEquals("29-Feb-2024", AppUtil.buildDateMap(20240228, 20240301).get(20240229));
        // A start after the end gives an empty map rather than an error.
        assertEquals(0, AppUtil.buildDateMap(20240302, 20240301).size());
    }
}
