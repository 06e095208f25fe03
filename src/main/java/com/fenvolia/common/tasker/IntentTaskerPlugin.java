/*
 * Wraps a plugin's configuration in an Intent whose bundle extra holds one value per registered
 * key, plus a blurb extra that summarizes it for the host. Keys are declared once per instance
 * through getKeyList, and doForAllKeys dispatches each by type to load values from a host intent,
 * a plain intent or a stored URI string, or to write them back out through toRegularIntent and
 * storeUri. Default values are kept in shared preferences under the key plus a suffix and are
 * consulted only when an intent is marked new. Static helpers flatten objects, lists and calendars
 * into variable-name maps, and send REQUEST_QUERY broadcasts, either at once or through a
 * throttled background queue.
 */
package com.fenvolia.common.tasker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;

import com.fenvolia.analytics.ActivityTracker;
import com.fenvolia.autoapps.AppInfoList;
import com.fenvolia.text.IconItem;
import com.fenvolia.common.AlarmTime;
import com.fenvolia.common.AppResources;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.ItemList;
import com.fenvolia.common.ListItem;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.billing.BillingLicense;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.callback.ThrowingFunction;
import com.fenvolia.common8.AndroidVersion;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.reactive.rx.util.UtilRx;

import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class IntentTaskerPlugin extends Intent
{
	/**
	 * Marker extra set by setIsNewIntent when an intent has no instance ID yet; isNew reads it to
	 * decide whether stored default values may fill in missing settings.
	 */
	private static final String EXTRA_IS_NEW = "IS_NEW";
	/**
	 * Appended to a setting key to form the shared-preferences name of its default, so "x" is
	 * stored as "xdefaultValMan"; every default getter and setter builds the name the same way.
	 */
	private static final String DEFAULT_VALUE_SUFIX = "defaultValMan";
	/**
	 * Worker that drains requestOkQueue; it is null while idle, and the worker sets it back to
	 * null under the queue lock once the queue is empty, so the next enqueue starts a new thread.
	 */
	private static Thread requestOkQueueThread;
	/**
	 * Pending requests in arrival order; only the worker removes from it, always from the front.
	 */
	private static LinkedList<RequestQuery> requestOkQueue = new LinkedList<>();
	/**
	 * Formatters behind the "friendlydate" and "friendlytime" calendar variables; both are shared
	 * by every caller of addCalendarVariable.
	 */
	private static DateFormat sdf = SimpleDateFormat.getDateInstance();
	private static DateFormat sdfTime = new SimpleDateFormat("hh:mm a");
	/**
	 * Host intent given to initFromIntent; getTaskerTimeout reads the host's timeout hint from it
	 * and falls back to the default timeout while it is null.
	 */
	protected Intent originalIntent;
	private Runnable setBlurbRunnable;
	protected Context context;
	/**
	 * Keys whose change rebuilds the blurb, cached by addValueTriggers after its first call so the
	 * key list is resolved only once.
	 */
	String[] valueTriggers = null;
	private List<Key> keyList;
	private IntentTaskerProperties properties;
	/**
	 * Set by doForAllKeys for each key of a known type; because getKeyList always appends the two
	 * ID string keys, any completed doForAllKeys pass leaves it true.
	 */
	private boolean foundAny = false;
	/**
	 * Type codes stored in Key.type; doForAllKeys picks a handler by comparing against these four
	 * values and skips a key whose type matches none of them.
	 */
	private int boolType = 0;
	private int stringType = 1;
	private int intType = 2;
	private int setType = 3;
	/**
	 * Cached result of AppInfoList.isCurrentAlpha; null until isAlpha() first runs.
	 */
	private Boolean isAlpha;

	/**
	 * Turns a missing filter value into the literal "all", so callers can show or compare a single
	 * word instead of handling null.
	 */
	protected String getStringOrAllIfNull(String stringToCheck)
	{
		if (stringToCheck == null) stringToCheck = "all";
		return stringToCheck;
	}

	/**
	 * A key and value pair that subclasses add in fillDefaultValues; setDefaultValues stores it by
	 * the value's runtime class, and values of any class other than Boolean, String or String[]
	 * are dropped.
	 */
	public class DefaultValue
	{
		private String key;
		private Object value;

		public DefaultValue(String key, Object value)
		{
			this.key = key;
			this.value = value;
		}

		/**
		 * Resolves the key through the enclosing plugin's getString, so the outer instance needs a
		 * context before this constructor is used.
		 */
		public DefaultValue(int key, Object value)
		{
			this(IntentTaskerPlugin.this.getString(key), value);
		}

		public String getKey()
		{
			return key;
		}

		public void setKey(String key)
		{
			this.key = key;
		}

		public Object getValue()
		{
			return value;
		}

		public void setValue(Object value)
		{
			this.value = value;
		}
	}

	/**
	 * Points the intent at the configuration activity only when both the activity class and
	 * context exist, then stores defaults either inline or on a background thread. The two ID
	 * reads at the end create a random instance ID and a class-name type ID in the bundle if
	 * absent; constructors that go on to load an intent overwrite them with the intent's values,
	 * and doForAllKeys creates new ones if the intent carried none.
	 */
	public IntentTaskerPlugin(Context context, boolean setDefaultValues)
	{
		this.context = context;
		Class<?> activity = getConfigActivity();
		if (activity != null && context != null) setClass(context, activity);
		if (setDefaultValues)
		{
			if (!fillDefaultValuesInBackground())
				setDefaultValues();
			else
				UtilRx.runInBackground(this::setDefaultValues);
		}
		getPluginInstanceID();
		getPluginTypeID();
	}

	/**
	 * Subclasses return true to have setDefaultValues run through UtilRx.runInBackground instead
	 * of inside the constructor.
	 */
	protected boolean fillDefaultValuesInBackground()
	{
		return false;
	}

	/**
	 * Copies the blurb and takes the given intent's bundle extra as this plugin's bundle; no
	 * context, key list or IDs are set up on this path.
	 */
	public IntentTaskerPlugin(Intent intent)
	{
		setExtraStringBlurb(intent.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
		setExtraBundle(intent);
	}

	public IntentTaskerPlugin(Context context)
	{
		this(context, true);
	}

	/**
	 * initFromIntent false leaves only what the base constructor set up; isRegularIntent selects
	 * plain extras over the bundle-based layout.
	 */
	public IntentTaskerPlugin(Context context, Intent intent, boolean isRegularIntent, boolean initFromIntent, boolean setDefaultValues)
	{
		this(context, setDefaultValues);
		if (!initFromIntent) return;

		if (!isRegularIntent)
			initFromIntent(intent);
		else
			initFromRegularIntent(intent);
	}

	/**
	 * Marks the intent new before reading it, so a configuration without an instance ID picks up
	 * the stored defaults for its empty settings.
	 */
	public IntentTaskerPlugin(Context context, Intent intent)
	{
		this(context);
		setIsNewIntent(context, intent);
		initFromIntent(intent);
	}

	public IntentTaskerPlugin(Context context, Intent intent, boolean isRegularIntent)
	{
		this(context);
		if (!isRegularIntent)
			initFromIntent(intent);
		else
			initFromRegularIntent(intent);
	}

	/**
	 * Reads a URI string saved by storeUri under the given preference key and loads its extras; if
	 * nothing was stored, initFromStringIntent does nothing and only the constructor's defaults
	 * and IDs remain.
	 */
	public IntentTaskerPlugin(Context context, String storageKey)
	{
		this(context);
		String intent = SharedPrefs.getString2(context, storageKey);
		initFromStringIntent(intent);
	}

	public static String getTaskerDefaultValue(Context context, String key)
	{
		return SharedPrefs.getString2(context, key + DEFAULT_VALUE_SUFIX);
	}

	public static String[] getTaskerDefaultValueArray(Context context, String key)
	{
		return SharedPrefs.getStringArray(context, key + DEFAULT_VALUE_SUFIX);
	}

	/**
	 * Reads an int from the host bundle; a missing bundle or missing key both yield the supplied
	 * default.
	 */
	public static Integer getTaskerValue(Intent intent, String key, int defaultIntValue)
	{
		Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if (bundle != null)
		{
			Integer value = bundle.getInt(key, defaultIntValue);
			if (value == null) return defaultIntValue;
			return value;
		}
		else
			return defaultIntValue;
	}

	public static String getTaskerValue(Context context, Intent intent, String key)
	{
		return getTaskerValueString(context, intent, key, false);
	}

	/**
	 * Resolution order: a value starting with "%" is treated as unset when checkTaskerVar is true;
	 * any other non-empty value, or a null from a missing key, is returned as is. Only an empty
	 * string or a missing bundle falls through, and then the stored default is used just for new
	 * intents. Example: bundle absent and IS_NEW true gives the preference value of key + suffix;
	 * bundle holding "" on an old intent gives null.
	 */
	private static String getTaskerValueString(Context context, Intent intent, String key, boolean checkTaskerVar)
	{
		Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if (bundle != null)
		{
			String value = bundle.getString(key);
			if (checkTaskerVar && value != null && value.startsWith("%")) return null;
			if (!"".equals(value)) return value;
		}

		if (isNew(intent)) return getTaskerDefaultValue(context, key);

		return null;
	}

	/**
	 * Creates and attaches the bundle on first write so later reads through getBundleExtra see the
	 * same values.
	 */
	public static void setTaskerValue(Intent intent, String key, String value)
	{
		Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if (bundle == null)
		{
			bundle = new Bundle();
			intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
		}
		bundle.putString(key, value);
	}

	/**
	 * Collects the bundle's string array and, for a new intent, appends the stored default array
	 * after it, so both sets can appear together in the result.
	 */
	public static ArrayList<String> getTaskerValueArrayList(Context context, Intent intent, String key)
	{
		ArrayList<String> array = new ArrayList<String>();
		Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

		if (bundle != null)
		{
			String[] values = bundle.getStringArray(key);
			if (values != null)
			{
				for (String string : values)
				{
					array.add(string);
				}
			}
		}
		if (isNew(intent))
		{
			for (String string : getTaskerDefaultValueArray(context, key))
			{
				array.add(string);
			}
		}
		return array;
	}

	public static boolean isNew(Intent intent)
	{
		return intent.getBooleanExtra(EXTRA_IS_NEW, false);
	}

	/**
	 * Records "OK" as the last plugin message for the class, then broadcasts a REQUEST_QUERY
	 * naming that class, with the condition match and a pass-through message ID added so the
	 * host's follow-up query can be tied to this request.
	 */
	public static void RequestQuerySetOk(Context context, Class<?> callBackClass, IntentTaskerConditionMatch conditionMatch)
	{
		Util.setLastPluginMessage(context, "OK", callBackClass);
		Intent requestQuery = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY").putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", callBackClass.getName());
		addForegroundFlag(requestQuery);
		conditionMatch.applyToIntent(requestQuery);
		TaskerPlugin.Event.addPassThroughMessageID(requestQuery);
		context.sendBroadcast(requestQuery);
	}

	public static int RequestQuerySetOk(Context context, Class<?> callBackClass)
	{
		return RequestQuerySetOkWithPassthroughData(context, callBackClass, null);
	}

	/**
	 * Returns the pass-through message ID so the caller can recognise the query this request
	 * triggers; a non-null object is converted to a bundle and attached as pass-through data, and
	 * delivery goes through IntentServiceQuery instead of a direct broadcast.
	 */
	public static int RequestQuerySetOkWithPassthroughData(Context context, Class<?> callBackClass, Object object)
	{
		Util.setLastPluginMessage(context, "OK", callBackClass);
		Intent requestQuery = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY").putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", callBackClass.getName());
		addForegroundFlag(requestQuery);
		int messageId = TaskerPlugin.Event.addPassThroughMessageID(requestQuery);
		if (object != null)
		{
			Bundle bundle = com.fenvolia.common.Util.toBundle(object);
			TaskerPlugin.Event.addPassThroughData(requestQuery, bundle);
		}
		IntentServiceQuery.requestQueryThroughServiceOrBroadcast(context, requestQuery);
		return messageId;
	}

	/**
	 * Enqueues the request and starts the worker only when none is running, so bursts of requests
	 * are spread out instead of broadcast together.
	 */
	public static void RequestQuerySetOk(final Context context, RequestQuery requestQuery)
	{
		synchronized (requestOkQueue)
		{
			requestOkQueue.add(requestQuery);
			boolean isRunning = requestOkQueueThread != null;
			if (!isRunning)
			{
				// Sends the queued requests one at a time, 3 seconds apart, until the queue is empty
				requestOkQueueThread = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							while (true)
							{
								// removeFirst throws NoSuchElementException on an empty queue, and
								// that exception is the only way out of the loop. The thread
								// reference is cleared under the same lock that guards the
								// isRunning check, so the next RequestQuerySetOk call starts a new
								// worker.
								RequestQuery requestQuery;
								synchronized (requestOkQueue)
								{
									if (requestOkQueue.isEmpty()) requestOkQueueThread = null;
									requestQuery = requestOkQueue.removeFirst();
								}
								// Set-OK requests first record "OK" as the last message through
								// requestOk; the others only send the query.
								if (requestQuery.isSetOk())
									requestOk(context, requestQuery.getClazz());
								else
									RequestQuery(context, requestQuery.getClazz());
								try
								{
									// An interruption is swallowed, which just cuts the pause
									// short before the next request.
									Thread.sleep(3000);
								}
								catch (InterruptedException ignored)
								{

								}
							}
						}
						catch (NoSuchElementException ex)
						{
							// The queue was found empty and the thread reference cleared above.
						}
					}
				};
				requestOkQueueThread.start();
			}
		}
	}

	private static void requestOk(Context context, Class<?> callBackClass)
	{
		Util.setLastPluginMessage(context, "OK", callBackClass);
		RequestQuery(context, callBackClass);
	}

	public static void RequestQuery(Context context, Class<?> callBackClass)
	{
		RequestQuery(context, callBackClass, null);
	}

	/**
	 * Sends a foreground REQUEST_QUERY naming the class, with a fresh pass-through message ID and,
	 * when given, a bundle of pass-through data.
	 */
	public static void RequestQuery(Context context, Class<?> callBackClass, Bundle bundle)
	{
		Intent requestQuery = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY").putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", callBackClass.getName());
		addForegroundFlag(requestQuery);
		TaskerPlugin.Event.addPassThroughMessageID(requestQuery);
		if (bundle != null) TaskerPlugin.Event.addPassThroughData(requestQuery, bundle);
		context.sendBroadcast(requestQuery);
	}

	/**
	 * FLAG_RECEIVER_FOREGROUND is only added on API level 16 and above, where that flag exists.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void addForegroundFlag(Intent intent)
	{
		if (AndroidVersion.isAtLeast(Build.VERSION_CODES.JELLY_BEAN))
			intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
	}

	/**
	 * An intent counts as new when it has no instance ID value; marking it lets the value readers
	 * fall back to stored defaults.
	 */
	public static void setIsNewIntent(Context context, Intent intent)
	{
		if (getTaskerValue(context, intent, context.getString(AppResources.string.config_tasker_plugin_instance_id)) == null) intent.putExtra(EXTRA_IS_NEW, true);
	}

	public static String getTypeName(Class<?> clazz)
	{
		return clazz.getName();
	}

	/**
	 * Compares the class name with the type ID stored in the intent, which getPluginTypeID writes
	 * as the plugin's class name.
	 */
	public static boolean isOfType(Context context, Intent intent, Class<?> clazz)
	{
		return getTypeName(clazz).equals(getTaskerIntentType(context, intent));
	}

	public static String getTaskerIntentType(Context context, Intent intent)
	{
		return IntentTaskerPlugin.getTaskerValue(context, intent, context.getString(AppResources.string.config_tasker_plugin_type_id));
	}

	public static <T> HashMap<String, String> getLocalVarAndValues(Context context, String prefix, T obj)
	{
		return getLocalVarAndValues(context, prefix, obj, null);
	}

	public static <T> HashMap<String, String> getLocalVarAndValues(Context context, String prefix, T obj, ArrayList<String> onlyAddTasker)
	{
		return getLocalVarAndValues(context, prefix, obj, onlyAddTasker, null);
	}

	/**
	 * The context parameter is not placed in the args; GetLocalVarAndValuesArgs.getContext
	 * supplies the application instance instead.
	 */
	public static <T> HashMap<String, String> getLocalVarAndValues(Context context, String prefix, T obj, ArrayList<String> onlyAddTasker, Object objectWithVariableName)
	{
		return getLocalVarAndValues(new GetLocalVarAndValuesArgs<>().setLastUpdate(obj).setPrefix(prefix).setOnlyAddThese(onlyAddTasker).setObjectWithVariableName(objectWithVariableName));
	}

	/**
	 * A single object yields one entry per variable that passes shouldAdd, with multi-valued
	 * variables expanded to indexed names and calendars to their component variables. An ArrayList
	 * instead numbers every variable by element position, and the first element's values are also
	 * stored under the bare name: two items with a "title" variable give title1, title2 and title
	 * equal to title1. A null object returns an empty map, and a variable whose read throws
	 * IllegalArgumentException is skipped.
	 */
	public static <T> HashMap<String, String> getLocalVarAndValues(GetLocalVarAndValuesArgs<T> args)
	{
		Context context = args.getContext();
		T obj = args.getLastUpdate();
		String prefix = args.getPrefix();
		ArrayList<String> onlyAddTasker = args.getOnlyAddThese();
		Object objectWithVariableName = args.getObjectWithVariableName();
		String emptyValue = args.getEmptyValue();

		HashMap<String, String> localVars = new HashMap<String, String>();
		if (obj == null) return localVars;

		if (!ArrayList.class.isAssignableFrom(obj.getClass()))
		{
			List<TaskerVariableClass> taskerVariables = BroadcastReceiverQuery.getTaskerVariableClasses(context, prefix, obj, false, objectWithVariableName);
			for (TaskerVariableClass taskerVariable : taskerVariables)
			{
				try
				{
					String originalName = taskerVariable.getOriginalName();
					if (taskerVariable.isCalendar())
					{
						addCalendarVariable(localVars, originalName, taskerVariable.getValueCalendar(obj), 0, onlyAddTasker);
						continue;
					}
					if (shouldAdd(originalName, onlyAddTasker, taskerVariable.isMultiple()))
					{
						if (taskerVariable.isMultiple())
						{
							addArrayVariable(localVars, originalName, taskerVariable.getValueArray(obj));
						}
						else
						{
							localVars.put(originalName, taskerVariable.getValue(obj));
						}
					}
				}
				catch (@SuppressWarnings("unused") IllegalArgumentException e)
				{
				}
			}
		}
		else
		{
			int index = 1;
			ArrayList<TaskerVariableClass> taskerVariables = null;
			for (Object singleObj : (ArrayList<?>) obj)
			{
				if (taskerVariables == null)
				{
					// The variable list is built from the first element only and reused for every
					// later element, without the objectWithVariableName argument.
					taskerVariables = BroadcastReceiverQuery.getTaskerVariableClasses(context, prefix, singleObj, false);
				}
				for (TaskerVariableClass taskerVariable : taskerVariables)
				{
					try
					{
						String originalName = taskerVariable.getOriginalName();
						String name = originalName + index;
						if (taskerVariable.isCalendar())
						{
							addCalendarVariable(localVars, originalName, taskerVariable.getValueCalendar(singleObj), index, onlyAddTasker);
							continue;
						}
						if (shouldAdd(originalName, onlyAddTasker, taskerVariable.isMultiple()))
						{
							if (taskerVariable.isMultiple())
							{
								String[] value = taskerVariable.getValueArray(singleObj);
								if (value != null)
								{
									// Inside a list, a multi-valued variable becomes one entry
									// joined with "=:=" per element instead of separate indexed
									// entries.
									localVars.put(name, com.fenvolia.common.Util.joinArray(value, "=:="));
									if (index == 1) localVars.put(originalName, com.fenvolia.common.Util.joinArray(value, "=:="));
								}
							}
							else
							{
								String value = taskerVariable.getValue(singleObj);
								// Only this list branch substitutes the configured empty value for
								// a null; the single-object branch stores the null as returned.
								if (value == null) value = emptyValue;
								localVars.put(name, value);
								if (index == 1) localVars.put(originalName, value);
							}
						}
					}
					catch (@SuppressWarnings("unused") IllegalArgumentException ignored)
					{

					}
				}
				index++;
			}
		}
		return localVars;
	}

	/**
	 * Maps each list item to a string with the given function before adding them as indexed
	 * variables; an exception from the function stops the whole call.
	 */
	public static <T> void addArrayVariable(HashMap<String, String> vars, String key, List<T> list, ThrowingFunction<T, String> value) throws Exception
	{
		ArrayList<String> values = new ArrayList<String>();
		for (T t : list)
		{
			values.add(value.call(t));
		}
		addArrayVariable(vars, key, values);
	}

	public static void addArrayVariable(HashMap<String, String> vars, String key, List<String> values)
	{
		addArrayVariable(vars, key, values.toArray(new String[values.size()]));
	}

	/**
	 * With a join string the list becomes one variable under the bare key, added only when the
	 * joined text is non-empty; without one it becomes indexed variables key1, key2 and so on.
	 */
	public static void addArrayVariableJoined(HashMap<String, String> vars, String key, List<String> values, String joinString)
	{
		if (joinString == null)
			addArrayVariable(vars, key, values);
		else
		{
			String joined = com.fenvolia.common.Util.join(values, joinString);
			if (com.fenvolia.common.Util.isNotEmpty(joined))
				vars.put(key, joined);
		}
	}

	public static void addArrayVariable(HashMap<String, String> vars, String key, List<String> values, String regex)
	{
		addArrayVariable(vars, key, values.toArray(new String[values.size()]), regex);
	}

	/**
	 * Each value is first reduced to its first regex group, and a value that reduces to empty
	 * contributes an empty string to the join.
	 */
	public static void addArrayVariableJoined(HashMap<String, String> vars, String key, List<String> values, final String regex, String joinString)
	{
		if (joinString == null)
			addArrayVariable(vars, key, values, regex);
		else
		{
			String joined = com.fenvolia.common.Util.joinMapped(values, joinString, value -> {
				String firstGroup = getFirstGroup(regex, value);
				return com.fenvolia.common.Util.isEmpty(firstGroup) ? "" : firstGroup;
			});
			if (com.fenvolia.common.Util.isNotEmpty(joined))
				vars.put(key, joined);
		}
	}

	public static void addArrayVariable(HashMap<String, String> vars, String key, List<String> values, String regex, Integer minSize)
	{
		addArrayVariable(vars, key, values.toArray(new String[values.size()]), regex, minSize);
	}

	public static void addArrayVariable(HashMap<String, String> vars, String key, String[] valuesArray)
	{
		addArrayVariable(vars, key, valuesArray, null);
	}

	public static void addArrayVariable(HashMap<String, String> vars, String key, String[] valuesArray, String regex)
	{
		addArrayVariable(vars, key, valuesArray, regex, null);
	}

	/**
	 * Numbering starts at 1, and minSize pads missing positions with a placeholder naming the
	 * variable itself. Example: key "app", values {"a","b"}, minSize 4 gives app1=a, app2=b,
	 * app3="%app3", app4="%app4". A null array adds nothing, not even padding.
	 */
	public static void addArrayVariable(HashMap<String, String> vars, String key, String[] valuesArray, String regex, Integer minSize)
	{
		if (valuesArray == null) return;
		int index = 1;
		for (String item : valuesArray)
		{
			String first = getFirstGroup(regex, item);
			vars.put(key + index, first);
			index++;
		}
		if (minSize != null)
		{
			while (index <= minSize)
			{
				String keyIndexed = key + index;
				vars.put(keyIndexed, "%" + keyIndexed);
				index++;
			}
		}
	}

	/**
	 * Returns group 1 of the first match when that group is non-empty and the original value
	 * otherwise. Example: regex "id=(\\d+)" on "x id=42" gives "42"; a value with no match, or a
	 * null or empty regex, is returned unchanged.
	 */
	public static String getFirstGroup(String regex, String value)
	{
		if (com.fenvolia.common.Util.isNotEmpty(regex))
		{
			Matcher matcher = Pattern.compile(regex).matcher(value);
			if (matcher.find())
			{
				try
				{
					String group = matcher.group(1);
					if (com.fenvolia.common.Util.isNotEmpty(group)) value = group;
				}
				catch (IndexOutOfBoundsException ignored)
				{

				}
			}
		}
		return value;
	}

	/**
	 * Adds absolute fields of the calendar plus countdown values from AlarmTime's time left. MONTH
	 * gets +1 because Calendar counts months from 0, HOUR is the 12-hour field, and commas are
	 * stripped from the formatted date and time. A null calendar adds nothing.
	 */
	public static void addCalendarVariable(HashMap<String, String> localVars, String name, Calendar calendar, int index, ArrayList<String> onlyAddTasker)
	{
		if (calendar == null) return;
		addIfOnlyAddTheseContains(localVars, name + "minute", Integer.toString(calendar.get(Calendar.MINUTE)), index, onlyAddTasker);
		addIfOnlyAddTheseContains(localVars, name + "hour", Integer.toString(calendar.get(Calendar.HOUR)), index, onlyAddTasker);
		addIfOnlyAddTheseContains(localVars, name + "day", Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)), index, onlyAddTasker);
		addIfOnlyAddTheseContains(localVars, name + "month", Integer.toString(calendar.get(Calendar.MONTH) + 1), index, onlyAddTasker);
		addIfOnlyAddTheseContains(localVars, name + "year", Integer.toString(calendar.get(Calendar.YEAR)), index, onlyAddTasker);
		addIfOnlyAddTheseContains(localVars, name + "friendlydate", sdf.format(calendar.getTime()).replace(",", ""), index, onlyAddTasker);
		addIfOnlyAddTheseContains(localVars, name + "friendlytime", sdfTime.format(calendar.getTime()).replace(",", ""), index, onlyAddTasker);

		Time alarmTime = new Time();
		alarmTime.set(calendar.getTimeInMillis());
		AlarmTime alarmClass = new AlarmTime(alarmTime);
		addIfOnlyAddTheseContains(localVars, name + "seconds", alarmClass.getTimeLeft().getSecondsString(), index, onlyAddTasker);
		addIfOnlyAddTheseContains(localVars, name + "secondsc", alarmClass.getTimeLeft().getSecondsCumulativeString(), index, onlyAddTasker);
		addIfOnlyAddTheseContains(localVars, name + "minutes", alarmClass.getTimeLeft().getMinutesString(), index, onlyAddTasker);
		addIfOnlyAddTheseContains(localVars, name + "minutesc", alarmClass.getTimeLeft().getMinutesCumulativeString(), index, onlyAddTasker);
		addIfOnlyAddTheseContains(localVars, name + "hours", alarmClass.getTimeLeft().getHoursString(), index, onlyAddTasker);
		addIfOnlyAddTheseContains(localVars, name + "hoursc", alarmClass.getTimeLeft().getHoursCumulativeString(), index, onlyAddTasker);
		addIfOnlyAddTheseContains(localVars, name + "days", alarmClass.getTimeLeft().getDaysString(), index, onlyAddTasker);
		addIfOnlyAddTheseContains(localVars, name + "daysc", alarmClass.getTimeLeft().getDaysCumulativeString(), index, onlyAddTasker);
		addIfOnlyAddTheseContains(localVars, name + "months", alarmClass.getTimeLeft().getMonthsString(), index, onlyAddTasker);
		addIfOnlyAddTheseContains(localVars, name + "monthsc", alarmClass.getTimeLeft().getMonthsCumulativeString(), index, onlyAddTasker);
		addIfOnlyAddTheseContains(localVars, name + "years", alarmClass.getTimeLeft().getYearsString(), index, onlyAddTasker);
		addIfOnlyAddTheseContains(localVars, name + "yearsc", alarmClass.getTimeLeft().getYearsCumulativeString(), index, onlyAddTasker);
	}

	/**
	 * Filtering checks the base key without the index. Index 0 stores the bare name; index n
	 * stores name plus n, and index 1 also stores the bare name, so "due" with index 2 becomes
	 * "dueminute2".
	 */
	private static void addIfOnlyAddTheseContains(HashMap<String, String> localVars, String key, String value, int index, ArrayList<String> onlyAddThese)
	{
		if (shouldAdd(key, onlyAddThese, false))
		{
			localVars.put(key + (index > 0 ? "" + index : ""), value);
			if (index == 1) localVars.put(key, value);
		}
	}

	/**
	 * Multi-valued names are matched with "()" appended, so the filter list must spell an array
	 * variable as "name()"; a null filter accepts every key.
	 */
	public static boolean shouldAdd(String key, ArrayList<String> onlyAddThese, boolean isMultiple)
	{
		key += (isMultiple ? "()" : "");
		return onlyAddThese == null || onlyAddThese.contains(key);
	}

	private static void addIfOnlyAddTheseContains(ArrayList<TaskerVariableClass> tvars, String name, String description, ArrayList<String> onlyAddTasker)
	{
		if (shouldAdd(name, onlyAddTasker, false)) tvars.add(new TaskerVariableClass(name, description));
	}

	/**
	 * Builds the descriptions of the variables addCalendarVariable produces; the suffixes here
	 * must match that method's suffixes or the listed names will not line up with the values.
	 */
	public static void addCalendarVariablesToActivityResult(ArrayList<TaskerVariableClass> tvars, TaskerVariableClass tvar, ArrayList<String> onlyAddTasker)
	{
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "minute", tvar.getLabel() + ": Minute", onlyAddTasker);
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "hour", tvar.getLabel() + ": Hour", onlyAddTasker);
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "day", tvar.getLabel() + ": Day", onlyAddTasker);
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "month", tvar.getLabel() + ": Month", onlyAddTasker);
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "year", tvar.getLabel() + ": Year", onlyAddTasker);
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "friendlydate", tvar.getLabel() + ": Friendly, human readable Date", onlyAddTasker);
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "friendlytime", tvar.getLabel() + ": Friendly, human readable Time", onlyAddTasker);
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "seconds", tvar.getLabel() + ": Seconds to go", onlyAddTasker);
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "secondsc", tvar.getLabel() + ": Cummulative Seconds to go ", onlyAddTasker);
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "minutes", tvar.getLabel() + ": Minutes to go", onlyAddTasker);
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "minutesc", tvar.getLabel() + ": Cummulative Minutes to go", onlyAddTasker);
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "hours", tvar.getLabel() + ": Hours to go", onlyAddTasker);
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "hoursc", tvar.getLabel() + ": Cummulative Hours to go", onlyAddTasker);
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "days", tvar.getLabel() + ": Days to go", onlyAddTasker);
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "daysc", tvar.getLabel() + ": Cummulative Days to go", onlyAddTasker);
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "months", tvar.getLabel() + ": Months to go", onlyAddTasker);
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "monthsc", tvar.getLabel() + ": Cummulative Months to go", onlyAddTasker);
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "years", tvar.getLabel() + ": Years to go", onlyAddTasker);
		addIfOnlyAddTheseContains(tvars, tvar.getName() + "yearsc", tvar.getLabel() + ": Cummulative Years to go", onlyAddTasker);
	}

	/**
	 * Preference key read by getLastMessage, which feeds fillLocalVarsAndValues when no message is
	 * passed in.
	 */
	private static final String LAST_MESSAGE = "lastmessa";

	public static String getLastMessage(Context context)
	{
		return SharedPrefs.getString2(context, LAST_MESSAGE);
	}

	/**
	 * Looks the value up in the first array and returns the string at the same position in the
	 * second, so both resources must have the same length and order; no match or a null value
	 * gives null.
	 */
	public static String getEntryFromListValue(Context context, int entries, int entriesValue, String value)
	{
		if (value == null) return null;
		String[] entryArray = context.getResources().getStringArray(entries);
		String[] entryValueArray = context.getResources().getStringArray(entriesValue);
		for (int i = 0; i < entryArray.length; i++) if (entryArray[i].equals(value)) return entryValueArray[i];
		return null;
	}

	/**
	 * Created lazily under the instance lock; with the base implementation returning null, the
	 * field stays null and the factory is asked again on every call.
	 */
	public synchronized IntentTaskerProperties getProperties()
	{
		if (properties == null)
		{
			properties = getNewIntentTaskerProperties();
		}
		return properties;
	}

	protected IntentTaskerProperties getNewIntentTaskerProperties()
	{
		return null;
	}

	public Context getContext()
	{
		return context;
	}

	/**
	 * Turns package names into the summaries of matching apps, skipping packages that are not
	 * found; returns null when the app list itself is unavailable.
	 */
	public String getAppsEntry(ArrayList<String> packages)
	{
		ItemList apps = com.fenvolia.common.Util.getAppList(context);
		if (apps != null)
		{
			ArrayList<String> names = new ArrayList<String>();
			for (String pack : packages)
			{
				ListItem appInfo = apps.findByName(pack);
				if (appInfo != null) names.add(appInfo.getSummary());
			}
			return com.fenvolia.common.Util.joinEntries(names);
		}
		return null;
	}

	/**
	 * Records an analytics event and posts a notification whose tap opens a web URI in a viewing
	 * activity.
	 */
	protected void notifyAlphaNotSubscribed()
	{
		ActivityTracker.trackEvent(context, "Alpha", "Used While Not Subscribed", context.getPackageName());
		new NotificationInfo(context)
				.setId("alphanotsubscribed")
				.setTitle("Alpha AutoApps")
				.setText("To use an Alpha AutoApp you need to be subscribed to the 'AutoApps' app. Touch to get it now.")
				.setAction(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fenvolia.autoappshub")))
				.setActionIntentType(NotificationInfo.NotificationInfoActionType.Activity)
				.notifyAutomaticType();
	}

	/**
	 * The result is the inverse of BillingLicense.checkLite with all optional arguments null.
	 */
	public boolean isLicensedAlpha()
	{
		return !BillingLicense.checkLite(context, false, null, null, null);
	}

	/**
	 * Every listed key gets the same blurb-rebuilding Runnable, so setting any of them refreshes
	 * the blurb.
	 */
	protected void addSetStringBlurbTriggers(String... keys)
	{
		for (String key : keys)
		{
			addValueTrigger(key, getSetBlurbRunnable());
		}
	}

	protected String attachModifiers(String string, boolean exact, boolean regex, boolean caseInsensitive, boolean invert)
	{
		return attachModifiers(string, exact, regex, caseInsensitive, invert, false);
	}

	/**
	 * Markers are appended in a fixed order after the text; a null string is returned as null
	 * without any markers.
	 */
	protected String attachModifiers(String string, boolean exact, boolean regex, boolean caseInsensitive, boolean invert, boolean all)
	{
		if (string == null) return string;
		if (regex) string += " (regex)";
		if (caseInsensitive) string += " (case ins)";
		if (exact) string += " (exact)";
		if (invert) string += " (invert)";
		if (all) string += " (contains all)";

		return string;
	}

	protected String attachModifiers(String string, boolean exact, boolean regex, boolean caseInsensitive)
	{
		return attachModifiers(string, exact, regex, caseInsensitive, false);
	}

	/**
	 * Hook for subclasses to add their lines; setExtraStringBlurb calls it before the properties
	 * object appends its own.
	 */
	protected void appendToStringBlurb(StringBuilder string)
	{
	}

	public void appendIfNotNull(StringBuilder string, String key, String value)
	{
		appendIfNotNull(string, key, value, false);
	}

	/**
	 * Null values and Boolean false are left out, so a boolean setting only appears in the blurb
	 * when true; anything else is shown through toString.
	 */
	public void appendIfNotNull(StringBuilder string, String key, Object value)
	{
		if (value == null) return;
		if (value instanceof Boolean)
		{
			if (!((boolean) value)) return;
		}

		appendIfNotNull(string, key, value.toString(), false);
	}

	public void appendIfNotNull(StringBuilder string, int key, String value)
	{
		appendIfNotNull(string, getString(key), value, false);
	}

	public void appendIfNotNull(StringBuilder string, String key, String value, boolean appendAtTheEnd)
	{
		com.fenvolia.common.Util.appendIfNotNull(string, key, value, appendAtTheEnd);
	}

	/**
	 * Entries are separated by newlines, and the suffix goes before or after "key: value".
	 * Example: key "Name", value "x", sufix "*" with appendAtTheEnd false appends "* Name: x".
	 * Null or empty values add nothing.
	 */
	public void appendIfNotNull(StringBuilder string, String key, String value, String sufix, boolean appendAtTheEnd)
	{
		if (value != null && !value.equals(""))
		{
			if (string.length() > 0) string.append("\n");
			String temp = key + ": " + value;
			string.append(appendAtTheEnd ? temp + " " + sufix : sufix + " " + temp);
		}
	}

	/**
	 * Skips the line when the value equals the given reference value, so a setting left at its
	 * usual value stays out of the blurb.
	 */
	public void appendIfNotNull(StringBuilder string, String key, String value, String onlyDoActionIfDifferentFrom)
	{
		if (value != null && !value.equals(onlyDoActionIfDifferentFrom))
		{
			appendIfNotNull(string, key, value);
		}
	}

	/**
	 * The check uses getName2, but the item is appended through the Object overload, so the shown
	 * text is the item's toString.
	 */
	public void appendIfNotNull(StringBuilder string, String key, IconItem value, String onlyDoActionIfDifferentFrom)
	{
		if (value != null && com.fenvolia.common.Util.isNotEmpty(value.getName2()) && !value.getName2().equals(onlyDoActionIfDifferentFrom))
		{
			appendIfNotNull(string, key, value);
		}
	}

	/**
	 * False is shown only when appendAtTheEnd is true; true is always shown, passed on as the text
	 * "true".
	 */
	public void appendIfNotNull(StringBuilder string, String key, boolean value, boolean appendAtTheEnd)
	{
		if (appendAtTheEnd || value) appendIfNotNull(string, key, Boolean.toString(value));
	}

	public void appendIfNotNull(StringBuilder string, String key, boolean value)
	{
		appendIfNotNull(string, key, value, false);
	}

	/**
	 * Rebuilds the blurb from scratch each time, subclass lines first and then the properties
	 * object's lines, and stores it both in the field and in the intent extra.
	 */
	public void setExtraStringBlurb()
	{
		StringBuilder blurb = new StringBuilder();
		appendToStringBlurb(blurb);
		IntentTaskerProperties properties = getProperties();
		if (properties != null)
		{
			properties.appendToStringBlurb(blurb);
		}
		setExtraStringBlurb(blurb.toString());
	}

	protected String[] getValueTriggerKeys()
	{
		return new String[0];
	}

	/**
	 * One Runnable is created and reused, so every trigger key refers to the same instance.
	 */
	private Runnable getSetBlurbRunnable()
	{
		if (setBlurbRunnable == null) setBlurbRunnable = this::setExtraStringBlurb;
		return setBlurbRunnable;
	}

	private String extraStringBlurb;
	private HashMap<String, Runnable> keyTriggers;
	/**
	 * Bundle that all setters write into; getExtraBundle attaches it to the intent as the bundle
	 * extra when it is first created.
	 */
	private Bundle extraBundle;

	/**
	 * Keeps the field and the intent extra in step, so getExtraStringBlurb and the intent always
	 * report the same text.
	 */
	public void setExtraStringBlurb(String blurb)
	{
		extraStringBlurb = blurb;
		putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb);
	}

	public String getExtraStringBlurb()
	{
		return extraStringBlurb;
	}

	public void setExtraStringBlurb(Intent taskerIntent)
	{
		setExtraStringBlurb(taskerIntent.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
	}

	public int getTaskerTimeout()
	{
		return getTaskerTimeout(5000);

	}

	/**
	 * Adds the extra wait to the host's timeout hint; with no host intent or a hint of -1 the
	 * default is used unchanged. Example: a hint of 10000 with the default extra of 5000 gives
	 * 15000.
	 */
	public int getTaskerTimeout(int extraWaitTime)
	{
		int timeout = originalIntent == null ? -1 : TaskerPlugin.Setting.getHintTimeoutMS(originalIntent.getExtras());
		if (timeout == -1) return getDefaultTimeout();
		return timeout + extraWaitTime;
	}

	protected int getDefaultTimeout()
	{
		return 30000;
	}

	/**
	 * Lazily creates the bundle and attaches it as the intent extra, so every later setter writes
	 * straight into the intent's bundle.
	 */
	public Bundle getExtraBundle()
	{
		if (extraBundle == null)
		{
			extraBundle = new Bundle();
			putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", extraBundle);
		}
		return extraBundle;
	}

	/**
	 * Can leave the field null when the other intent has no bundle; getExtraBundle then creates a
	 * fresh one on the next access.
	 */
	void setExtraBundle(Intent taskerIntent)
	{
		extraBundle = taskerIntent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", extraBundle);
	}

	/**
	 * Bundle entry listing, separated by spaces, the keys whose values the host should run
	 * variable replacement on.
	 */
	private static final String KEY_EXTRA_BUNDLE_VARIABLE_REPLACE_KEYS = "net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS";

	/**
	 * Returns a new list each call, empty when the entry is absent.
	 */
	private ArrayList<String> getVariablesToReplace()
	{
		String variablesToReplaceString = getExtraBundle().getString(KEY_EXTRA_BUNDLE_VARIABLE_REPLACE_KEYS);
		if (variablesToReplaceString != null)
		{
			return new ArrayList<String>(Arrays.asList(variablesToReplaceString.split(" ")));
		}
		else return new ArrayList<String>();
	}

	/**
	 * Writes the keys separated by spaces, each followed by one, after dropping those the subclass
	 * excludes. Example: {"a","b"} with "b" excluded is stored as "a ".
	 */
	private void setVariablesToReplace(ArrayList<String> variables)
	{
		StringBuilder variablesToReplaceString = new StringBuilder();
		ArrayList<String> variablesToIgnoreReplacements = getVariablesToIgnoreReplacements();
		for (String key : variables)
		{
			if (variablesToIgnoreReplacements != null && variablesToIgnoreReplacements.contains(key)) continue;
			variablesToReplaceString.append(key).append(" ");
		}

		getExtraBundle().putString(KEY_EXTRA_BUNDLE_VARIABLE_REPLACE_KEYS, variablesToReplaceString.toString());
	}

	protected ArrayList<String> getVariablesToIgnoreReplacements()
	{
		return null;
	}

	public String getString(int stringId)
	{
		return context.getString(stringId);
	}

	public Boolean getTaskerValue(int key, boolean defaultBooleanValue)
	{
		return getTaskerValue(getString(key), defaultBooleanValue);
	}

	/**
	 * Reads through this intent's own bundle, falling back to the stored default when the key is
	 * missing.
	 */
	public Boolean getTaskerValue(String key, boolean defaultBooleanValue)
	{
		return getTaskerValue(this, key, defaultBooleanValue);
	}

	public Integer getTaskerValue(int key, int defaultIntValue)
	{
		return getTaskerValue(getString(key), defaultIntValue);
	}

	public Integer getTaskerValue(String key, int defaultIntValue)
	{
		return getTaskerValue(this, key, defaultIntValue);
	}

	public String getTaskerDefaultValue(String key)
	{
		return getTaskerDefaultValue(context, key);
	}

	public String[] getTaskerDefaultValueArray(String key)
	{
		return getTaskerDefaultValueArray(context, key);
	}

	/**
	 * Reads a boolean default saved under key plus suffix, returning the given value when none was
	 * saved.
	 */
	public Boolean getTaskerDefaultValue(String key, boolean defaultValue)
	{
		return SharedPrefs.getBooleanOrDefault(context, key + DEFAULT_VALUE_SUFIX, defaultValue);
	}

	public void setTaskerDefaultValue(String key, boolean defaultValue)
	{
		SharedPrefs.putBoolean(context, key + DEFAULT_VALUE_SUFIX, defaultValue);
	}

	public void setTaskerDefaultValue(String key, String defaultValue)
	{
		SharedPrefs.putString(context, key + DEFAULT_VALUE_SUFIX, defaultValue);
	}

	public void setTaskerDefaultValue(String key, String[] defaultValue)
	{
		SharedPrefs.putStringArray(context, key + DEFAULT_VALUE_SUFIX, defaultValue);
	}

	/**
	 * Asks the subclass for defaults and stores each under key plus suffix, choosing the writer by
	 * the value's exact class; null values are skipped.
	 */
	private void setDefaultValues()
	{
		ArrayList<DefaultValue> defaultValues = new ArrayList<>();
		fillDefaultValues(defaultValues);
		for (DefaultValue defaultValue : defaultValues)
		{
			Object value = defaultValue.getValue();
			if (value == null) continue;

			Class<?> clazz = value.getClass();
			if (clazz.equals(Boolean.class))
			{
				setTaskerDefaultValue(defaultValue.getKey(), (Boolean) value);
			}
			else if (clazz.equals(String.class))
			{
				setTaskerDefaultValue(defaultValue.getKey(), (String) value);
			}
			else if(clazz.equals(String[].class))
			{
				setTaskerDefaultValue(defaultValue.getKey(), (String[]) value);
			}
		}
	}

	protected void fillDefaultValues(ArrayList<DefaultValue> defaultValues)
	{

	}

	/**
	 * Missing bundle or missing key both fall back to the stored default and then to the given
	 * value; a stored value is cast to Boolean directly.
	 */
	public Boolean getTaskerValue(Intent intent, String key, boolean defaultBooleanValue)
	{
		Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if (bundle != null)
		{
			Object value = bundle.get(key);
			if (value == null) return getTaskerDefaultValue(key, defaultBooleanValue);
			return (Boolean) value;
		}
		else
			return getTaskerDefaultValue(key, defaultBooleanValue);
	}

	/**
	 * A key counts as set only when present with a non-null value, so a key holding null counts as
	 * unset.
	 */
	public boolean isTaskerValueSet(String key)
	{
		return getExtraBundle().containsKey(key) && getExtraBundle().get(key) != null;
	}

	public void setTaskerValue(int key, boolean value)
	{
		setTaskerValue(getString(key), value);
	}

	public void setTaskerValue(int key, int value)
	{
		setTaskerValue(getString(key), value);
	}

	/**
	 * Every typed setter writes the bundle first and then fires the key's trigger, so a trigger
	 * such as the blurb rebuild sees the new value.
	 */
	public void setTaskerValue(String key, boolean value)
	{
		getExtraBundle().putBoolean(key, value);
		checkValueTrigger(key);
	}

	public void setTaskerValue(String key, int value)
	{
		getExtraBundle().putInt(key, value);
		checkValueTrigger(key);
	}

	public void setTaskerValue(int keyId, String value, boolean replaceVariables)
	{
		setTaskerValue(getString(keyId), value, replaceVariables);
	}

	/**
	 * Stores the string under key and then fires that key's trigger.
	 */
	public void setTaskerValue(String key, String value, boolean replaceVariables)
	{
		getExtraBundle().putString(key, value);
		if (replaceVariables)
		{
			ArrayList<String> variablesToReplace = getVariablesToReplace();
			if (!variablesToReplace.contains(key)) variablesToReplace.add(key);
			setVariablesToReplace(variablesToReplace);
		}
		checkValueTrigger(key);
	}

	public void setTaskerValue(int keyId, Set<String> set)
	{
		setTaskerValue(getString(keyId), set);
	}

	/**
	 * Copies the set into a list in the set's iteration order and stores it as a string array.
	 */
	public void setTaskerValue(String key, Set<String> set)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (String value : set)
		{
			list.add(value);
		}
		setTaskerValue(key, list);
	}

	public void setTaskerValue(int keyId, ArrayList<String> set)
	{
		setTaskerValue(getString(keyId), set);
	}

	public void setTaskerValue(String key, ArrayList<String> set)
	{
		getExtraBundle().putStringArray(key, set.toArray(new String[set.size()]));
		checkValueTrigger(key);
	}

	/**
	 * The plain string setter always passes replaceVariables as true.
	 */
	public void setTaskerValue(String key, String value)
	{
		setTaskerValue(key, value, true);
	}

	public void setTaskerValue(int keyId, String value)
	{
		setTaskerValue(getString(keyId), value);
	}

	/**
	 * Runs the registered Runnable synchronously on the caller's thread; keys without a trigger
	 * are ignored.
	 */
	private void checkValueTrigger(String key)
	{
		if (keyTriggers != null)
		{
			if (keyTriggers.containsKey(key))
			{
				keyTriggers.get(key).run();
			}
		}
	}

	/**
	 * Uses the subclass's explicit trigger keys or, when it gives none, every registered key
	 * including the two ID keys, so by default any setting change rebuilds the blurb.
	 */
	protected void addValueTriggers()
	{
		if (valueTriggers == null)
		{
			valueTriggers = getValueTriggerKeys();
			if (valueTriggers == null || valueTriggers.length == 0)
			{
				List<String> keyCodeList = getKeyCodeList();
				valueTriggers = new String[keyCodeList.size()];
				int index = 0;
				for (String key : keyCodeList)
				{
					valueTriggers[index++] = key;
				}
			}
		}
		addSetStringBlurbTriggers(valueTriggers);
	}

	public void addValueTrigger(int key, Runnable run)
	{
		addValueTrigger(getString(key), run);
	}

	/**
	 * The first Runnable registered for a key wins; later registrations for the same key are
	 * ignored.
	 */
	public void addValueTrigger(String key, Runnable run)
	{
		if (keyTriggers == null) keyTriggers = new HashMap<String, Runnable>();
		if (!keyTriggers.containsKey(key)) keyTriggers.put(key, run);
	}

	public ArrayList<String> getTaskerValueArrayList(int keyId)
	{
		return getTaskerValueArrayList(context, this, getString(keyId));
	}

	public ArrayList<String> getTaskerValueArrayList(String key)
	{
		return getTaskerValueArrayList(context, this, key);
	}

	public String getTaskerValue(int keyId)
	{
		return getTaskerValue(getString(keyId));
	}

	/**
	 * Goes through the static reader, so on a new intent an empty setting falls back to its stored
	 * default.
	 */
	public String getTaskerValue(String key)
	{
		return getTaskerValue(context, this, key);
	}

	public String getTaskerValueCheckTaskerVar(int keyId)
	{
		return getTaskerValueCheckTaskerVar(getString(keyId));
	}

	/**
	 * Treats a value beginning with "%" as unset, for callers that need a literal value instead of
	 * a variable reference.
	 */
	public String getTaskerValueCheckTaskerVar(String key)
	{
		return getTaskerValueString(context, this, key, true);
	}

	protected void requestQuery(Class<?> reportClass)
	{
		IntentTaskerPlugin.RequestQuerySetOk(context, reportClass);
	}

	/**
	 * Copies each registered key from the host intent's bundle by its type, with false and -1 as
	 * the missing boolean and int values; doForAllKeys then makes sure both IDs exist.
	 */
	protected void initFromIntent(Intent originalIntent)
	{
		this.originalIntent = originalIntent;
		doForAllKeys(key -> setTaskerValue(key, getTaskerValue(context, originalIntent, key)),
				key -> setTaskerValue(key, getTaskerValue(originalIntent, key, false)),
				key -> setTaskerValue(key, getTaskerValue(originalIntent, key, -1)),
				key -> setTaskerValue(key, getTaskerValueArrayList(context, originalIntent, key)));
	}

	/**
	 * Rebuilds the replace list from scratch: string keys with a non-empty value and set keys with
	 * a non-empty list are included, other types never are.
	 */
	public void setVariablesToReplaceFromKeys()
	{
		ArrayList<String> variablesToReplace = new ArrayList<String>();
		for (Key key : getKeyList())
		{
			if (key.type == stringType || key.type == setType)
			{
				boolean add = true;
				if (key.type == stringType)
				{
					String value = getTaskerValueString(context, this, key.code, false);
					if (com.fenvolia.common.Util.isEmpty(value)) add = false;
				}
				if (add && key.type == setType)
				{
					ArrayList<String> array = getTaskerValueArrayList(key.code);
					if (array == null || array.size() == 0) add = false;
				}
				if (add) variablesToReplace.add(key.code);
			}
		}
		setVariablesToReplace(variablesToReplace);
	}

	/**
	 * Runs the handler that matches each key's type. The ID checks run last because the handlers
	 * may have just written null IDs from an intent lacking them, and those reads then create
	 * fresh ones.
	 */
	private void doForAllKeys(ResultCallback<String> treatString, ResultCallback<String> treatBoolean, ResultCallback<String> treatInt, ResultCallback<String> treatSet)
	{
		for (Key key : getKeyList())
		{
			String code = key.code;
			if (key.type == stringType)
			{
				treatString.run(code);
				foundAny = true;

			}
			else if (key.type == boolType)
			{
				treatBoolean.run(code);
				foundAny = true;
			}
			else if (key.type == intType)
			{
				treatInt.run(code);
				foundAny = true;
			}
			else if (key.type == setType)
			{
				treatSet.run(code);
				foundAny = true;
			}
		}
		createPluginInstanceIDIfDoesntExist();
		createPluginTypeIDIfDoesntExist();
	}

	/**
	 * Set keys accept either a String array or an ArrayList of strings, and a key with neither is
	 * stored as an empty list.
	 */
	public void initFromRegularIntent(Intent intent)
	{
		doForAllKeys(key -> setTaskerValue(key, intent.getStringExtra(key)),
				key -> setTaskerValue(key, intent.getBooleanExtra(key, false)),
				key -> setTaskerValue(key, intent.getIntExtra(key, -1)),
				key -> {
					ArrayList<String> newList;
					String[] stringArrayExtra = intent.getStringArrayExtra(key);
					if (stringArrayExtra != null)
					{
						newList = new ArrayList<>();
						Collections.addAll(newList, stringArrayExtra);
					}
					else
						newList = intent.getStringArrayListExtra(key);

					if (newList == null) newList = new ArrayList<>();
					setTaskerValue(key, newList);
				});
	}

	/**
	 * Uses the same flag value as toUri, so a string saved by storeUri parses back; a malformed
	 * string is ignored and the current values stay.
	 */
	protected void initFromStringIntent(String intent)
	{
		if (intent != null)
		{
			try
			{
				initFromRegularIntent(parseUri(intent, Intent.URI_INTENT_SCHEME));
			}
			catch (URISyntaxException ignored)
			{

			}
		}
	}

	/**
	 * Returning null leaves the intent without a target component here and in toRegularIntent.
	 */
	protected abstract Class<?> getConfigActivity();

	public List<String> getKeyCodeList()
	{
		ArrayList<String> keyCodeList = new ArrayList<String>();
		for (Key key : getKeyList())
		{
			keyCodeList.add(key.code);
		}
		return keyCodeList;
	}

	/**
	 * Built on first use: subclass keys first, then the instance ID and type ID keys, which are
	 * always present and always last.
	 */
	private List<Key> getKeyList()
	{
		if (keyList == null)
		{
			keyList = new ArrayList<IntentTaskerPlugin.Key>();
			addKeysToList();
			addStringKey(AppResources.string.config_tasker_plugin_instance_id);
			addStringKey(AppResources.string.config_tasker_plugin_type_id);
		}
		return keyList;
	}

	/**
	 * The default asks the properties object, if any, to register its keys.
	 */
	protected void addKeysToList()
	{
		IntentTaskerProperties properties = getProperties();
		if (properties != null) properties.addKeysToList();
	}

	/**
	 * Each add appends to the list without checking for duplicates, so registering a key twice
	 * makes doForAllKeys handle it twice.
	 */
	public void addBooleanKey(int key)
	{
		getKeyList().add(new Key(getString(key), boolType));
	}

	public void addStringKey(int key)
	{
		getKeyList().add(new Key(getString(key), stringType));
	}

	public void addSetKey(int key)
	{
		getKeyList().add(new Key(getString(key), setType));
	}

	public void addIntKey(int key)
	{
		getKeyList().add(new Key(getString(key), intType));
	}

	public void addBooleanKey(String key)
	{
		getKeyList().add(new Key(key, boolType));
	}

	public void addStringKey(String key)
	{
		getKeyList().add(new Key(key, stringType));
	}

	public void addSetKey(String key)
	{
		getKeyList().add(new Key(key, setType));
	}

	public void addIntKey(String key)
	{
		getKeyList().add(new Key(key, intType));
	}

	/**
	 * The first read with no stored ID creates a random UUID and stores it, so later reads on the
	 * same instance return the same ID.
	 */
	public String getPluginInstanceID()
	{
		String pluginInstanceID = getTaskerValue(AppResources.string.config_tasker_plugin_instance_id);
		if (pluginInstanceID == null)
		{
			pluginInstanceID = UUID.randomUUID().toString();
			setPluginInstanceId(pluginInstanceID);
		}
		return pluginInstanceID;
	}

	public void setPluginInstanceId(String id)
	{
		setTaskerValue(AppResources.string.config_tasker_plugin_instance_id, id);
	}

	/**
	 * Defaults to this object's runtime class name, which isOfType later compares against.
	 */
	public String getPluginTypeID()
	{
		String pluginTypeID = getTaskerValue(AppResources.string.config_tasker_plugin_type_id);
		if (pluginTypeID == null)
		{
			pluginTypeID = getTypeName(getClass());
			setPluginTypeId(pluginTypeID);
		}
		return pluginTypeID;
	}

	public void setPluginTypeId(String id)
	{
		setTaskerValue(AppResources.string.config_tasker_plugin_type_id, id);
	}

	public void createPluginInstanceIDIfDoesntExist()
	{
		getPluginInstanceID();
	}

	public void createPluginTypeIDIfDoesntExist()
	{
		getPluginTypeID();
	}

	/**
	 * Reports whether doForAllKeys has run a handler for any key.
	 */
	public boolean foundAnyKeys()
	{
		return foundAny;
	}

	/**
	 * A registered setting: its bundle key and one of the four type codes used by doForAllKeys.
	 */
	public static class Key
	{
		public Key(String code, int type)
		{
			this.code = code;
			this.type = type;
		}

		public String code;
		public int type;
	}

	/**
	 * Two plugins are equal when their instance IDs match, and hashCode uses the same ID, so both
	 * stay consistent in hash-based collections.
	 */
	@Override
	public boolean equals(Object other)
	{
		IntentTaskerPlugin otherPlugin = other instanceof IntentTaskerPlugin ? (IntentTaskerPlugin) other : null;
		if (otherPlugin == null) return false;
		if (otherPlugin.getPluginInstanceID().equals(getPluginInstanceID())) return true;
		return false;
	}

	@Override
	public int hashCode()
	{
		return getPluginInstanceID().hashCode();
	}

	/**
	 * Finds the value in the entries array and returns the string at that position in entryValues;
	 * no match gives null.
	 */
	public String getValueDescription(int entries, int entryValues, String value)
	{
		String[] entryValueArray = context.getResources().getStringArray(entryValues);
		String[] entryArray = context.getResources().getStringArray(entries);
		for (int i = 0; i < entryArray.length; i++)
		{
			if (entryArray[i].equals(value)) return entryValueArray[i];
		}
		return null;
	}

	public String getNullIfEmpty(String value)
	{
		return com.fenvolia.common.Util.nullIfEmpty(value);
	}

	/**
	 * Saves this configuration as a URI string under the given preference key, for the constructor
	 * that takes a stored key to load later.
	 */
	public void storeUri(String storageKey)
	{
		SharedPrefs.putString(context, storageKey, toUri());
	}

	public String toUri()
	{
		return toRegularIntent().toUri(Intent.URI_INTENT_SCHEME);
	}

	/**
	 * Flattens every registered key into a plain extra by type, with false and -1 for missing
	 * booleans and ints, so initFromRegularIntent can read the result back.
	 */
	public Intent toRegularIntent()
	{
		final Intent intent;
		if (getConfigActivity() != null)
			intent = new Intent(context, getConfigActivity());
		else
			intent = new Intent();
		doForAllKeys(new ResultCallback<String>()
		{
			@Override
			public void run(String key)
			{
				String taskerValue = getTaskerValue(key);
				intent.putExtra(key, taskerValue);
			}
		}, new ResultCallback<String>()
		{
			@Override
			public void run(String key)
			{
				boolean taskerValue = getTaskerValue(key, false);
				intent.putExtra(key, taskerValue);
			}
		}, new ResultCallback<String>()
		{
			@Override
			public void run(String key)
			{
				int taskerValue = getTaskerValue(key, -1);
				intent.putExtra(key, taskerValue);
			}
		}, new ResultCallback<String>()
		{
			@Override
			public void run(String key)
			{
				ArrayList<String> taskerValueArrayList = getTaskerValueArrayList(key);
				intent.putExtra(key, taskerValueArrayList);
			}
		});
		return intent;
	}

	public <T> HashMap<String, String> getLocalVarAndValues(Context context, T obj)
	{
		return getLocalVarAndValues(context, obj, null);
	}

	/**
	 * Uses the subclass's variable-name prefix, which is null unless overridden.
	 */
	public <T> HashMap<String, String> getLocalVarAndValues(Context context, T obj, ArrayList<String> onlyAddTasker)
	{
		return getLocalVarAndValues(context, getVarNamePrefix(), obj, onlyAddTasker);
	}

	public ArrayList<String> getFieldsToGet()
	{
		return null;
	}

	public void setFieldsToGet(ArrayList<String> fields)
	{
	}

	public String getFieldsToGetEntry()
	{
		return null;
	}

	protected ArrayList<String> getOnlyAddTheseTaskerVariables()
	{
		return null;
	}

	public <T> void addLocalVarAndValues(T obj, HashMap<String, String> localVars)
	{
		addLocalVarAndValues(obj, localVars, null);
	}

	public <T> void addLocalVarAndValues(T obj, HashMap<String, String> localVars, ArrayList<String> onlyAddTasker)
	{
		// Merges into the caller's map, so a variable already present is overwritten by the newly
		// computed value.
		localVars.putAll(getLocalVarAndValues(context, obj, onlyAddTasker));
	}

	public <T> void addLocalVarAndValues(T obj, String prefix, HashMap<String, String> localVars, ArrayList<String> onlyAddTasker)
	{
		localVars.putAll(getLocalVarAndValues(context, prefix, obj, onlyAddTasker));
	}

	public void fillLocalVarsAndValues(HashMap<String, String> localVarsAndValues)
	{
	}

	protected HashMap<String, String> fillLocalVarsAndValues(HashMap<String, String> localVarsAndValues, String regexStringMessage, String regexStringCommand, String regexStringParam)
	{
		return fillLocalVarsAndValues(getLastMessage(context), localVarsAndValues, regexStringMessage, regexStringCommand, regexStringParam);
	}

	/**
	 * Parses the message with Util.getMessageAndCommand and stores the message under the message
	 * name, the parameters numbered from 1, and the command under the bare name when there is one,
	 * or numbered from 1 when there are several. Example: commands {"a","b"} give command1=a and
	 * command2=b. A null parse leaves the map unchanged.
	 */
	protected HashMap<String, String> fillLocalVarsAndValues(String receivedMessage, HashMap<String, String> localVarsAndValues, String regexStringMessage, String regexStringCommand, String regexStringParam)
	{
		MessageAndCommand messageAndCommand = Util.getMessageAndCommand(receivedMessage);
		if (messageAndCommand != null)
		{
			localVarsAndValues.put(regexStringMessage, messageAndCommand.getMessage());
			int index = 1;
			for (String param : messageAndCommand.getCommandParams())
			{
				localVarsAndValues.put(regexStringParam + index, param);
				index++;
			}
			if (messageAndCommand.getCommand().size() == 1)
			{
				localVarsAndValues.put(regexStringCommand, messageAndCommand.getCommand().get(0));
			}
			else if (messageAndCommand.getCommand().size() > 1)
			{
				for (index = 0; index < messageAndCommand.getCommand().size(); index++)
				{
					localVarsAndValues.put(regexStringCommand + (index + 1), messageAndCommand.getCommand().get(index));
				}
			}
		}
		return localVarsAndValues;
	}

	public ArrayList<TaskerVariableClass> getTaskerVariables()
	{
		return null;
	}

	public ArrayList<TaskerVariableClass> getSelectedTaskerVariables()
	{
	    return null;
	}

	public String getEntryFromListValue(int entries, int entriesValues, String value)
	{
		return getEntryFromListValue(context, entries, entriesValues, value);
	}

	protected String getEntryFromListValue(int entriesId, int entriesValuesId, ArrayList<String> selected)
	{
		return getEntryFromListValue(entriesId, entriesValuesId, selected, ",");
	}

	/**
	 * Output follows the order of the entries resource, not the selection order; an empty or null
	 * selection gives null, while a selection matching nothing gives an empty string.
	 */
	protected String getEntryFromListValue(int entriesId, int entriesValuesId, ArrayList<String> selected, String seperator)
	{
		StringBuilder description = new StringBuilder();
		if (selected == null || selected.size() == 0) return null;


		String[] entries = context.getResources().getStringArray(entriesId);
		String[] entryValues = context.getResources().getStringArray(entriesValuesId);
		int numAdded = 0;
		for (int i = 0; i < entries.length; i++)
		{
			if (selected.contains(entries[i]))
			{
				if (numAdded > 0) description.append(seperator);
				description.append(entryValues[i]);
				numAdded++;
			}
		}
		return description.toString();
	}

	/**
	 * Computed once per instance and reused afterwards.
	 */
	protected boolean isAlpha()
	{
		if (isAlpha == null)
		{
			isAlpha = AppInfoList.isCurrentAlpha(context);
		}
		return isAlpha;
	}

	protected String getVarNamePrefix()
	{
		return "";
	}

	/**
	 * Fluent argument holder for getLocalVarAndValues; every setter returns this so calls chain,
	 * and getContext always returns the application instance.
	 */
	public static class GetLocalVarAndValuesArgs<T>
	{
		public Context getContext()
		{
			return CommonApplication.getInstance();
		}

		public String getPrefix()
		{
			return prefix;
		}

		public GetLocalVarAndValuesArgs<T> setPrefix(String prefix)
		{
			this.prefix = prefix;
			return this;
		}

		public T getLastUpdate()
		{
			return lastUpdate;
		}

		public GetLocalVarAndValuesArgs<T> setLastUpdate(T lastUpdate)
		{
			this.lastUpdate = lastUpdate;
			return this;
		}

		public ArrayList<String> getOnlyAddThese()
		{
			return onlyAddThese;
		}

		public GetLocalVarAndValuesArgs<T> setOnlyAddThese(ArrayList<String> onlyAddThese)
		{
			this.onlyAddThese = onlyAddThese;
			return this;
		}

		public Object getObjectWithVariableName()
		{
			return objectWithVariableName;
		}

		public GetLocalVarAndValuesArgs<T> setObjectWithVariableName(Object objectWithVariableName)
		{
			this.objectWithVariableName = objectWithVariableName;
			return this;
		}

		public String getEmptyValue()
		{
			return emptyValue;
		}

		public GetLocalVarAndValuesArgs<T> setEmptyValue(String emptyValue)
		{
			this.emptyValue = emptyValue;
			return this;
		}

		String prefix;
		T lastUpdate;
		ArrayList<String> onlyAddThese;
		Object objectWithVariableName;
		String emptyValue;
	}

	private static boolean setHostService(Context context, Intent intent)
	{
		return false;
	}
}
