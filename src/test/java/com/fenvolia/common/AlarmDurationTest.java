/*
 * Tests the duration and alarm-time values that are exposed as variables. A span of 90,061,000 ms
 * is checked as totals in each unit, rounded down to the given precision, and as clock-style
 * remainders. The annotated getters are checked by reflection for unique variable names, and an
 * alarm set just over two days ahead is checked for its calendar fields and time left.
 */
package com.fenvolia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;
import com.fenvolia.common.tasker.TaskerVariable;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmDurationTest {
    /**
     * 86,400,000 + 3,600,000 + 60,000 + 1,000: one each of day, hour, minute and second.
     */
    private static final long ONE_DAY_ONE_HOUR_ONE_MINUTE_ONE_SECOND = 90_061_000L;

    @Test
    public void givesTotalsAndClockStyleRemaindersRoundedDown() {
        AlarmDuration duration = new AlarmDuration(1_000L, 1_000L + ONE_DAY_ONE_HOUR_ONE_MINUTE_ONE_SECOND, 2);
        assertEquals("90061000", duration.getMillisString());
        assertEquals("90061", duration.getSecondsString());
        // 90,061,000 / 60,000 = 1501.0166…, which is cut, not rounded, to 1501.01.
        assertEquals("1501.01", duration.getMinutesString());
        assertEquals("25.01", duration.getHoursString());
        assertEquals("1.04", duration.getDaysString());
        assertEquals("0.03", duration.getMonthsString());
        assertEquals("0", duration.getYearsString());
        // Cumulative values are what is left in each unit after the larger ones, so each is 1
        // here.
        assertEquals("1", duration.getSecondsCumulativeString());
        assertEquals("1", duration.getMinutesCumulativeString());
        assertEquals("1", duration.getHoursCumulativeString());
        assertEquals("1", duration.getDaysCumulativeString());
        // an end before the start gives the same values
        assertEquals("1.04", new AlarmDuration(ONE_DAY_ONE_HOUR_ONE_MINUTE_ONE_SECOND, 0, 2).getDaysString());
        // precision 0 prints whole numbers
        assertEquals("25", new AlarmDuration(0, ONE_DAY_ONE_HOUR_ONE_MINUTE_ONE_SECOND, 0).getHoursString());
    }

    @Test
    public void everyTaskerVariableOfADurationHasItsOwnName() {
        Set<String> names = new HashSet<>();
        int count = 0;
        // getMethods lists public methods, inherited ones included, so inherited variables count
        // toward the 13 as well.
        for (Method method : AlarmDuration.class.getMethods()) {
            TaskerVariable variable = method.getAnnotation(TaskerVariable.class);
            if (variable == null) continue;
            count++;
            assertTrue("duplicate variable " + variable.Name(), names.add(variable.Name()));
        }
        assertEquals(13, count);
    }

    @Test
    public void anAlarmTimeGivesItsCalendarFieldsAndTheTimeLeft() {
        Time time = new Time();
        time.setToNow();
        // Adds 2 days, 1 hour and 30 s; the extra 30 s keeps the hour at 1 while the test runs.
        time.set(time.toMillis(false) + 2 * 86_400_000L + 3_600_000L + 30_000L);
        AlarmTime alarm = new AlarmTime(time);
        assertEquals(Integer.toString(time.monthDay), alarm.getDayString());
        // Time.month counts from 0, so the month string is expected to be one higher.
        assertEquals(Integer.toString(time.month + 1), alarm.getMonthString());
        assertEquals(Integer.toString(time.year), alarm.getYearString());
        assertEquals("2", alarm.getTimeLeft().getDaysCumulativeString());
        assertEquals("1", alarm.getTimeLeft().getHoursCumulativeString());
    }
}
