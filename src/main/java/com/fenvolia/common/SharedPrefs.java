/*
 * Wraps the app's default SharedPreferences in static helpers. Each writer opens an editor, writes
 * one key and commits synchronously, and each has a matching reader. Ints, longs and floats are
 * stored as decimal strings and parsed back, so they must be read with this class's string-based
 * getters, not the native typed ones. Times are stored as native longs of epoch milliseconds,
 * arrays as one joined string, and objects as JSON through JsonSerializer. isDayPassed and
 * isSecondPassed build throttles from putCurrentTime and getTime sharing one key.
 */
package com.fenvolia.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

import java.util.Set;

@SuppressLint("NewApi")
public class SharedPrefs {
	/**
	 * Default delimiter shared by putStringArray and getStringArray. String.split reads it as a
	 * regex, and it has no regex metacharacters, so it matches literally; an element that itself
	 * contains it comes back as extra entries.
	 */
	private static String arraySeparator = "§§££§";

	public static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean hasKey(Context context, String key) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.contains(key);
	}

	/**
	 * The key is the text of the string resource, not the resource number.
	 */
	public static void putStringById(Context context, int keyID, String value) {
		putString(context, context.getString(keyID), value);
	}

	/**
	 * Stored as text, so 42 becomes "42"; read it with getInt, because the native getInt throws
	 * ClassCastException on a string value.
	 */
	public static void putInt(Context context, String key, int value) {
		putString(context, key, Integer.toString(value));
	}

	
	/**
	 * The remove and the put share one editor and one commit, so the key ends up holding exactly
	 * the given set.
	 */
	public static void putStringSet(Context context, String key, Set<String> values) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.putStringSet(key, values);
		editor.commit();
	}	
	public static void putLong(Context context, String key, long value) {
		putString(context, key, Long.toString(value));
	}

	public static void putFloat(Context context, String key, float value) {
		putString(context, key, Float.toString(value));
	}

	/**
	 * commit() writes to disk on the calling thread before returning.
	 */
	public static void putString(Context context, String key, String value) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}	

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void putStringArray(Context context, String key, String[] stringArray) {
		putStringArray(context, key, stringArray, arraySeparator);
	}

	/**
	 * Reads must use getStringArraySplit with the same separator, or the value comes back as one
	 * element.
	 */
	public static void putStringArray(Context context, String key, String[] stringArray, String separator) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, Util.join(stringArray, separator));
		editor.commit();
	}


	/**
	 * Saved as a native long from toMillis(false), which is what getTime reads; getLong2 can't
	 * read it because it expects a string.
	 */
	public static void putTime(Context context, String key, Time time) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, time.toMillis(false));
		editor.commit();
	}

	public static void putCurrentTime(Context context, String key) {
		Time now = new Time();		
		now.setToNow();  
		putTime(context, key, now);
	}

	public static void putBooleanById(Context context, int idString, boolean value) {
		putBoolean(context, context.getString(idString), value);
	}

	public static String getStringById(Context context, int idString) {
		return getString2(context, context.getString(idString));
	}

	/**
	 * Returns null for a missing key; the native getString throws ClassCastException if the key
	 * holds a non-string.
	 */
	public static String getString2(Context context, String key) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getString(key, null);	
	}


	public static boolean getBooleanById(Context context, int idString) {
		return getBooleanById(context, idString, false);
	}
	

	public static boolean getBooleanOrFalse(Context context, String key) {		
		return getBooleanOrDefault(context, key, false);		
	}
	
	/**
	 * The catch returns def when the key holds another type, for example a string written by
	 * putString, instead of throwing.
	 */
	public static boolean getBooleanOrDefault(Context context, String key, boolean def) {
		SharedPreferences prefs = getPrefs(context);
		try {
			return prefs.getBoolean(key, def);
		} catch (Exception e) {			
			return def;
		}
	}
	
	public static Set<String> getStringSet2(Context context, String key, Set<String> def) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getStringSet(key, def);
	}	
	/**
	 * A null context returns def without touching prefs. A missing or empty value also returns
	 * def, and non-numeric text such as "abc" makes parseInt throw NumberFormatException.
	 */
	public static int getInt(Context context, String key, int def) {
		if (context==null) {
			return def;
		}
		SharedPreferences prefs = getPrefs(context);
		String value = prefs.getString(key, null);
		if (value == null || value.equals(""))
			return def;
		int result = Integer.parseInt(value);
		return result;
	}

	/**
	 * Same parsing rules as getInt, but with no null-context check.
	 */
	public static long getLong2(Context context, String key, long def) {
		SharedPreferences prefs = getPrefs(context);
		String value = prefs.getString(key, null);
		if (value == null || value.equals(""))
			return def;
		long result = Long.parseLong(value);
		return result;
	}

	public static float getFloat(Context context, String key, float def) {
		SharedPreferences prefs = getPrefs(context);
		String value = prefs.getString(key, null);
		if (value == null || value.equals(""))
			return def;
		float result = Float.parseFloat(value);
		return result;
	}

	
	public static boolean isDayPassed(Context context, String key, int days, boolean putnow) {
		return isDayPassed(context, key, days, putnow, false);
	}

	/**
	 * Adds days to the stored monthDay and normalizes, so 30 Jan plus 3 days becomes 2 Feb. putnow
	 * stamps the current time before the comparison, but the result still uses the previously
	 * stored time. resetIfPassed stamps only when the period has elapsed, which makes a repeating
	 * cooldown.
	 */
	public static boolean isDayPassed(Context context, String key, int days, boolean putnow, boolean resetIfPassed) {
		Time lastTime = getTime(context, key);
		lastTime.monthDay+=days;
		lastTime.normalize(false);
		Time now = new Time();		
		now.setToNow();  
		if (putnow)
			putCurrentTime(context, key);
		boolean isTimePassed = now.after(lastTime);
		if (resetIfPassed && isTimePassed)
			putCurrentTime(context, key);
		return  isTimePassed;
	}

	/**
	 * Same flow as isDayPassed but offsets seconds; normalize carries the overflow, so 10:00:50
	 * plus 20 becomes 10:01:10.
	 */
	public static boolean isSecondPassed(Context context, String key, int seconds, boolean putnow, boolean resetIfPassed) {
		Time lastTime = getTime(context, key);
		lastTime.second+=seconds;
		lastTime.normalize(false);
		Time now = new Time();		
		now.setToNow();  
		if (putnow)
			putCurrentTime(context, key);
		boolean isTimePassed = now.after(lastTime);
		if (resetIfPassed && isTimePassed)
			putCurrentTime(context, key);
		return  isTimePassed;
	}


	public static String[] getStringArray(Context context, String key) {
		return getStringArraySplit(context, key, arraySeparator);
	}

	/**
	 * The separator is a regex, so characters with regex meaning must be escaped. A null or empty
	 * value gives an empty array rather than one empty element.
	 */
	public static String[] getStringArraySplit(Context context, String key,
			String split) {
		String value  = getString2(context, key);
		if (value==null || value.equals(""))
			return new String[0];
		return value.split(split);
	}

	/**
	 * Long.MIN_VALUE marks a missing key; in that case the Time is returned as the constructor
	 * left it, with set() never called.
	 */
	public static Time getTime(Context context, String key) {
		SharedPreferences prefs = getPrefs(context);
		long millis = prefs.getLong(key, Long.MIN_VALUE);
		Time time = new Time();
		if (millis!=Long.MIN_VALUE)
			time.set(millis);
		return time;
	}
	
	public static boolean getBooleanById(Context context, int idString, boolean def) {		
		return getBooleanOrDefault(context, context.getString(idString), def);		
	}
	
	public static <T> T getObject(Context context, String key, Class<T> clazz) {
		return getObjectOrDefault(context, key, null, clazz);
	}
	
	/**
	 * Returns def when Util.isEmpty reports the stored string empty; otherwise the JSON is
	 * deserialized into clazz.
	 */
	public static <T> T getObjectOrDefault(Context context, String key, T def, Class<T> clazz) {
		String json = getString2(context, key);
		if (Util.isEmpty(json)) return def;
		return JsonSerializer.getInstance().deserialize(json, clazz);	
	}	
	
	public static void putObject(Context context, String key, Object object) {
		if (Util.anyNull(object) && object==null) {
			putString(context, key, (String)object);
			return;
		}
		// Non-null objects are stored as JSON text that getObjectOrDefault can read back given the
		// class.
		putString(context, key, JsonSerializer.getInstance().serialize(object));
	}
	

}
