/*
 * Wraps the moment an alarm will go off and exposes its calendar fields as ints, as strings tagged
 * with TaskerVariable, and as localized day names. The countdown to that moment is an
 * AlarmDuration built once in the constructor from the current time with two decimal places, so it
 * does not change as time passes.
 */
package com.fenvolia.common;

import android.text.format.Time;

import com.fenvolia.common.tasker.TaskerVariable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmTime {
	private Time time;
	private AlarmDuration duration;

	public AlarmTime(Time time) {
		this.time = time;
		Time timeNow = new Time();
		timeNow.setToNow();
		duration = new AlarmDuration(timeNow, time, 2);
	}

	/**
	 * toMillis(false) uses the Time's own isDst field instead of recomputing it.
	 */
	public Date getDate() {
		return new Date(getTime().toMillis(false));
	}

	public int getDayOfMonth() {
		return getTime().monthDay;
	}

	@TaskerVariable(Label = "Day of the month alarm will go off", Name = "day")
	public String getDayString() {
		return Integer.toString(getDayOfMonth());
	}

	/**
	 * Time.month counts from 0, so adding 1 reports January as 1 and December as 12.
	 */
	public int getMonth() {
		return getTime().month + 1;
	}

	@TaskerVariable(Label = "Month alarm will go off", Name = "month")
	public String getMonthString() {
		return Integer.toString(getMonth());
	}

	public int getYear() {
		return getTime().year;
	}

	@TaskerVariable(Label = "Year alarm will go off", Name = "year")
	public String getYearString() {
		return Integer.toString(getYear());
	}

	public int getHour() {
		return getTime().hour;
	}

	@TaskerVariable(Label = "Hour alarm will go off", Name = "hour")
	public String getHourString() {
		return Integer.toString(getHour());
	}

	public int getMinute() {
		return getTime().minute;
	}

	@TaskerVariable(Label = "Minute alarm will go off", Name = "minute")
	public String getMinuteString() {
		return Integer.toString(getMinute());
	}

	public int getSecond() {
		return getTime().second;
	}

	@TaskerVariable(Label = "Second alarm will go off", Name = "second")
	public String getSecondString() {
		return Integer.toString(getSecond());
	}

	/**
	 * "EEEE" gives the full day name in the default locale, such as Monday; getDayShortName uses
	 * "EEE" for the abbreviation.
	 */
	@TaskerVariable(Label = "Name of the day the alarm will go off", Name = "dayname")
	public String getDayName() {
		return new SimpleDateFormat("EEEE", getLocale()).format(getDate());
	}

	private Locale getLocale() {
		return Locale.getDefault();
	}

	@TaskerVariable(Label = "Short Name of the day the alarm will go off", Name = "shortdayname")
	public String getDayShortName() {
		return new SimpleDateFormat("EEE", getLocale()).format(getDate());
	}

	/**
	 * Calendar.DAY_OF_WEEK numbers Sunday as 1 through Saturday as 7, whatever the locale's first
	 * day of the week.
	 */
	@TaskerVariable(Label = "Day of the Week", Name = "dayweek")
	public String getDayOfTheWeek() {
		Calendar c = Calendar.getInstance();
		c.setTime(getDate());
		return Integer.toString(c.get(Calendar.DAY_OF_WEEK));
	}

	public AlarmDuration getTimeLeft() {
		return duration;
	}

	public Time getTime() {
		return time;
	}
}
