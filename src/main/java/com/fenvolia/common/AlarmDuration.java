/*
 * Expresses the gap between two instants in every unit from seconds to years. Each unit comes both
 * as a total fractional amount and as a clock-style remainder, and each has a string getter tagged
 * with a TaskerVariable label and name. Totals form a chain: each is computed lazily from the next
 * smaller unit and cached, except months, which come from years. One DecimalFormat built from the
 * requested precision formats every value except the whole-year string.
 */
package com.fenvolia.common;

import android.annotation.SuppressLint;
import android.text.format.Time;

import com.fenvolia.common.tasker.TaskerVariable;
import com.fenvolia.common8.AndroidVersion;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class AlarmDuration {
	DecimalFormat formatter;

	private long startMillis;
	private long endMillis;
	private long differenceMillis;
	
    /**
     * -1 marks a value not yet computed; it can't clash with a real total, because the difference
     * is absolute and so no total is negative.
     */
    private double seconds = -1;
    private double minutes = -1;
    private double hours = -1;
    private double days = -1; 
    private double months = -1; 
    private double years = -1;


    @SuppressLint("NewApi")
	public AlarmDuration(long startMillis, long endMillis, int precision) {
    	this.startMillis = startMillis;
    	this.endMillis = endMillis;

		// Because of abs, an end before the start gives the same values as one after it.
		differenceMillis = Math.abs(startMillis-endMillis);

			// Precision 2 builds "#.##", so 1.0423 prints as "1.04" and 1.0 as "1". Precision 0
			// gives "#", which prints whole numbers.
			String format = "#.";
			if (precision==0)
				format = "#";
			for (int i=0;i<precision;i++){
				format+="#";
			}
			formatter = new DecimalFormat(format);
			// setRoundingMode exists only from API 9. Older versions keep DecimalFormat's default
			// HALF_EVEN, so 1.996 at precision 2 prints "2" there but "1.99" here.
			if (AndroidVersion.isAtLeast(9))
				formatter.setRoundingMode(RoundingMode.DOWN);

	}
    
    public AlarmDuration(Time timeStart, Time timeEnd, int precision) {
    	this(timeStart.toMillis(false), timeEnd.toMillis(false), precision);
    }
    
    public long getDifferenceMillis() {
		return differenceMillis;
	}

    @TaskerVariable(Label="Miliseconds to next alarm", Name = "milis")
	public String getMillisString() {
		return Long.toString(getDifferenceMillis());
	}
    
	/**
	 * Example chain: 90,061,000 ms gives 90061 s, 1501.02 min, 25.02 h and 1.04 days.
	 */
	public double getSeconds() {
		if (seconds==-1)
			seconds = ((double)getDifferenceMillis())/1000;
		return seconds;
	}
	
	@TaskerVariable(Label="Seconds to next alarm", Name = "seconds")
	public String getSecondsString() {
		return formatter.format(getSeconds());
	}
	
	public double getMinutes() {
		if (minutes==-1)
			minutes = getSeconds()/60;
		return minutes;
	}
	
	@TaskerVariable(Label="Minutes to next alarm", Name = "minutes")
	public String getMinutesString() {
		return formatter.format(getMinutes());
	}
	public double getHours() {
		if (hours==-1)
			hours = getMinutes()/60;
		return hours;
	}
	
	@TaskerVariable(Label="Hours to next alarm", Name = "hours")
	public String getHoursString() {
		return formatter.format(getHours());
	}
	public double getDays() {
		if (days==-1)
			days = getHours()/24;
		return days;
	}
	
	@TaskerVariable(Label="Days to next alarm", Name = "days")
	public String getDaysString() {
		return formatter.format(getDays());
	}
	
	/**
	 * Months are days × 12 / 365.2425, so 1.04 days is about 0.034 months.
	 */
	public double getMonths() {
		if (months== -1)
			months = getYears()*12;
		return months;
	}
	
	@TaskerVariable(Label="Months to next alarm", Name = "months")
	public String getMonthsString() {
		return formatter.format(getMonths());
	}
	
	public double getYears() {
		if (years == -1)
			years = getDays()/(365.2425);
		return years;
	}
	
	@TaskerVariable(Label="Years to next alarm", Name = "years")
	public String getYearsString() {
		return formatter.format(getYears());
	}
	
	/**
	 * Takes the whole-second total modulo 60, so 90061 becomes 1. Minutes (1501) and hours (25)
	 * also reduce to 1, so 90,061,000 ms reads as 1 day 1 h 1 min 1 s.
	 */
	public double getCumulativeSeconds() {
		double result = (int)getSeconds();
		if (result>=60)
			result = result%60;
		return result;
	}
	
	@TaskerVariable(Label="Cumulative Seconds to next alarm", Name = "secondsc")
	public String getSecondsCumulativeString() {
		return formatter.format(getCumulativeSeconds());
	}
	
	public double getCumulativeMinutes() {
		double result = (int)getMinutes();
		if (result>=60)
			result = result%60;
		return result;
	}
	
	@TaskerVariable(Label="Cumulative Minutes to next alarm", Name = "minutesc")
	public String getMinutesCumulativeString() {
		return formatter.format(getCumulativeMinutes());
	}
	public double getCumulativeHours() {
		double result = (int)getHours();
		if (result>=24)
			result = result%24;
		return result;
	}
	
	@TaskerVariable(Label="Cumulative Hours to next alarm", Name = "hoursc")
	public String getHoursCumulativeString() {
		return formatter.format(getCumulativeHours());
	}
	/**
	 * Days wrap at a fixed 30 rather than real month lengths, so 45 days gives 15.
	 */
	public double getCumulativeDays() {
		int result = (int)getDays();
		if (result>=30)
			result = result%30;
		return result;
	}
	
	@TaskerVariable(Label="Cumulative Days to next alarm", Name = "daysc")
	public String getDaysCumulativeString() {
		return formatter.format(getCumulativeDays());
	}
	
	public double getCumulativeMonths() {
		int result = (int)getMonths();
		if (result>=12)
			result = result%12;
		return result;
	}
	
	@TaskerVariable(Label="Cumulative Months to next alarm", Name = "monthsc")
	public String getMonthsCumulativeString() {
		return formatter.format(getCumulativeMonths());
	}
	
	/**
	 * Whole years only: the value is truncated by the int cast and skips the formatter.
	 */
	@TaskerVariable(Label="Cumulative Years to next alarm", Name = "yearsc")
	public String getYearsCumulativeString() {
		return Integer.toString((int)getYears());
	}	
}
