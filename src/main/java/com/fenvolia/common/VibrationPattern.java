/*
 * Turns a comma-separated string of millisecond durations into a vibration on the device vibrator,
 * optionally blocking until it ends. getPattern normalizes the string, and isPatternValid checks
 * it and can post a notification. Only after both does parsePattern build the long array that the
 * vibrator takes.
 */
package com.fenvolia.common;

import android.content.Context;
import android.os.Vibrator;

import com.fenvolia.common8.NotificationInfo;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VibrationPattern {
	private String pattern;
	private boolean notifyOnInvalid = true;
	
	/**
	 * Accepts only digits and commas, starting and ending with a digit and at least three
	 * characters long; "500" and "100,200" match.
	 */
	private final static Pattern validPattern = Pattern.compile("^[0-9][0-9,]+[0-9]$");
	/**
	 * Fetched lazily once and then shared by all instances.
	 */
	private static Vibrator vibrator;
	
	private static Vibrator getVibrator() {
		if (vibrator==null) vibrator = ((Vibrator) CommonApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE));
		return vibrator;
	}
	
	public String getPattern() {
		// Normalizes the field in place: one trailing comma is removed, and "0" or an empty string
		// become null; e.g. "100,200," becomes "100,200".
		if (pattern!=null && pattern.endsWith(",")) pattern = pattern.substring(0, pattern.length()-1);
		if ("0".equals(pattern)) pattern = null;
		if ("".equals(pattern)) pattern = null;
		return pattern;
	}
	
	public long[] parsePattern() {
		String pattern = getPattern();
		if (pattern==null || pattern.equals("")) return null;
		
		StringTokenizer tokenizer = new StringTokenizer(pattern,",");
		ArrayList<Long> theList = new ArrayList<Long>();
		while (tokenizer.hasMoreElements()) {
			String nextElement = tokenizer.nextToken().trim();
			// Throws NumberFormatException on a non-numeric token, which is why vibrate validates
			// before parsing.
			long parsedLong = Long.parseLong(nextElement);
			theList.add(parsedLong);
		}
		
		long [] theArray = new long[theList.size()];
		int i  = 0;
		for (long item:theList) {
			theArray[i] = item;
			i++;
		}
		
		return theArray;
	}

	public VibrationPattern(String pattern) {
		super();
		this.pattern = pattern;
	}
	
	public void vibrate(Context context, boolean wait) {
		// Passing -1 plays the pattern once without repeating.
		vibrate(context, wait, -1);
	}
	
	public void vibrate(Context context, boolean wait, int repeat) {
		if (!isPatternValid(context)) return;
		Vibrator v =  getVibrator();
		long[] theArray = parsePattern();
		// A missing or "0" pattern passes validation but parses to null, so nothing vibrates.
		if (theArray==null) return;
		v.vibrate(theArray, repeat);
		
		long totalTime = 0;
		// E.g. "100,200,300" sums to 600 ms; with a repeat index the sleep still covers only one
		// pass.
		for (long item:theArray) totalTime+=item; 
		if (wait) {
			try {
				// Blocks the calling thread for the length of the pattern.
				Thread.sleep(totalTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isPatternValid(Context context) {
		String pattern = getPattern();
		// A missing pattern counts as valid.
		if (pattern==null || pattern.equals("")) return true;
		if (pattern.equals("0")) return true;
		Matcher matcherPattern = validPattern.matcher(pattern);
		boolean result = matcherPattern.matches();
		// A notification is posted on every failed check unless setNotifyOnInvalid(false) was
		// called.
		if (!result && notifyOnInvalid) {
			new NotificationInfo(context).setTitle("Invalid Vibration Pattern").setText("Check your actions for the invalid vibration pattern: " + pattern).notifyAutomaticType();;
		}
		return result;
	}
	
	public VibrationPattern setNotifyOnInvalid(boolean notifyOnInvalid) {
		this.notifyOnInvalid = notifyOnInvalid;
		return this;
	}

}
