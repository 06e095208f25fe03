/*
 * Defines the base for plugin actions that run a task and report an ActionFireResult. fireBase is
 * the entry point: it first blocks unlicensed alpha builds, then runs fire, either directly or on
 * a new thread that hands the result to a callback. The rest manages the "fields to get" setting.
 * getFieldsToGet chooses either the stored list or the subclass defaults, and that choice decides
 * which cached TaskerVariableClass entries are selected, labelled and exported from the last
 * received update. The helpers at the end turn stored option values into boolean preference
 * changes or into runs of enable and disable callbacks.
 */
package com.fenvolia.common.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.callback.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class IntentTaskerActionPlugin extends IntentTaskerPlugin {
	/**
	 * Holds the callback set by setCallback; nothing in this class reads it back except
	 * getCallback.
	 */
	private ResultCallback<ActionFireResult> callback;

	public IntentTaskerActionPlugin(Context context) {
		super(context);
	}

	public IntentTaskerActionPlugin(Context context, String storageKey) {
		super(context, storageKey);
	}

	public IntentTaskerActionPlugin(Context context, Intent originalIntent) {
		super(context, originalIntent);
	}

	public IntentTaskerActionPlugin(Intent intentFired) {
		super(intentFired);
	}

	public IntentTaskerActionPlugin(Context context, boolean setDefaultValues) {
		super(context, setDefaultValues);
	}

	public IntentTaskerActionPlugin(Context context, Intent originalIntent,
			boolean isRegularIntent) {
		super(context, originalIntent, isRegularIntent);
	}

	public IntentTaskerActionPlugin(Context context, Intent originalIntent,
			boolean isRegularIntent, boolean initFromIntent, boolean setDefaultValues) {
		super(context, originalIntent, isRegularIntent, initFromIntent, setDefaultValues);
	}

	/**
	 * Built lazily by getTaskerVariables from the update present on first call and never rebuilt
	 * afterwards.
	 */
	private ArrayList<TaskerVariableClass> taskerVariables;

	/**
	 * Returns true when a subclass names either a long-running service class or a long-running
	 * activity class.
	 */
	boolean isLongRunning() {
		return getLongRunningServiceClass() != null
				|| getLongRunningActivityClass() != null;
	}

	public Class<?> getLongRunningActivityClass() {
		return null;
	}

	public Class<?> getLongRunningServiceClass() {
		return null;
	}

	public Activity getActivityContext() {
		// Plain cast, so this throws ClassCastException when the plugin was built with a
		// non-Activity context.
		return (Activity) this.context;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onActivityResume() {

	}

	protected ResultCallback<ActionFireResult> getCallback() {
		return callback;
	}

	void setCallback(ResultCallback<ActionFireResult> callback) {
		this.callback = callback;
	}

	public ActionFireResult fire() {
		// Subclasses override this. The default null is replaced with a failed ActionFireResult by
		// the callback form of fire.
		return null;
	}

	protected ActionFireResult getResultLiteVersion() {
		return new ActionFireResult(false, "lite",
				"Action not ran because you're running the lite version.");
	}

	public void fireBase(ResultCallback<ActionFireResult> callback) {
		// The licence gate comes first, so fire never runs for an unlicensed alpha build, and the
		// callback still gets a failed "asub" result.
		if (isAlpha() && !isLicensedAlpha()) {
			notifyAlphaNotSubscribed();
			callback.run(getAlphaNotSubbedResult());
		} else {
			fire(callback);
		}
	}

	public ActionFireResult fireBase() {
		// Synchronous twin of the callback form: same licence gate, but fire runs on the caller's
		// thread.
		if (isAlpha() && !isLicensedAlpha()) {
			notifyAlphaNotSubscribed();
			return getAlphaNotSubbedResult();
		} else {
			return fire();
		}
	}

	private ActionFireResult getAlphaNotSubbedResult() {
		return new ActionFireResult(false, "asub",
				"Alpha - not subscribed");
	}

	public void fire(final ResultCallback<ActionFireResult> callback) {
		// fire() runs on a new background thread, so the callback also runs there and not on the
		// caller's thread.
		new Thread() {

			@Override
			public void run() {
				ActionFireResult result = fire();
				// Turns a null from fire() into a failed result, so the callback never receives
				// null.
				if (result == null) {
					result = new ActionFireResult(false);
				}
				callback.run(result);
			}
		}.start();
	}

	@Override
	public void fillLocalVarsAndValues(HashMap<String, String> variablesAndValuesHashMap) {
		// The base values go in first. Update-derived values then overwrite any entry with the
		// same key.
		super.fillLocalVarsAndValues(variablesAndValuesHashMap);
		Object update = getLastReceivedUpdate();
		if (update != null) {
			// Filters the update's variables by getOnlyAddTheseTaskerVariables, which is null when
			// no fields are selected.
			variablesAndValuesHashMap.putAll(getLocalVarAndValues(context, getVarNamePrefix(), update, getOnlyAddTheseTaskerVariables()));
			IntentTaskerProperties properties = getProperties();
			// Only properties whose class is an IntentTaskerPropertiesWithUpdate get the chance to
			// add their own values for the update.
			if (properties != null && IntentTaskerPropertiesWithUpdate.class.isAssignableFrom(properties.getClass())) {
				((IntentTaskerPropertiesWithUpdate) properties).fillLocalVarsAndValues(variablesAndValuesHashMap, update);
			}
		}
	}

	protected Object getLastReceivedUpdate() {
		return null;
	}

	@Override
	public ArrayList<String> getFieldsToGet() {
		ArrayList<String> fieldsToGetFromTasker = getTaskerValueArrayList(AppResources.ResourceStrings.config_FieldsToGet);
		// An absent or empty stored list falls back to the subclass defaults, so clearing the
		// setting restores those defaults.
		if (fieldsToGetFromTasker == null || fieldsToGetFromTasker.size() == 0) {
			return getDefaultFieldsToGet();
		} else {
			return fieldsToGetFromTasker;
		}
	}

	@Override
	public void setFieldsToGet(ArrayList<String> fieldsToGet) {
		setTaskerValue(AppResources.ResourceStrings.config_FieldsToGet,
				fieldsToGet);
	}

	public ArrayList<String> getFieldsToGet(int key) {
		ArrayList<String> fieldsToGetFromTasker = getTaskerValueArrayList(key);
		if (fieldsToGetFromTasker == null || fieldsToGetFromTasker.size() == 0) {
			// Unlike the no-argument form, this gives an empty list, not the defaults, when
			// nothing is stored under the key.
			return new ArrayList<String>();
		} else {
			return fieldsToGetFromTasker;
		}
	}

	protected boolean hasFieldsToGet() {
		return true;
	}

	private ArrayList<String> getDefaultFieldsToGet() {
		// Builds a fresh collector on each call and lets the subclass hook fill it, so each caller
		// gets its own list.
		DefaultFieldsToGet fields = new DefaultFieldsToGet();
		getDefaultFieldsToGet(fields);
		return fields.getFieldsToGet();
	}

	public void getDefaultFieldsToGet(DefaultFieldsToGet fieldsToGet) {
	}

	@Override
	protected void fillDefaultValues(ArrayList<DefaultValue> defaultValues) {
		super.fillDefaultValues(defaultValues);
		ArrayList<String> fieldsToGet = getDefaultFieldsToGet();
		// A default entry is written only when the subclass supplied at least one field; the list
		// goes in as a String[].
		if (fieldsToGet.size() > 0) {
			defaultValues.add(new DefaultValue(
					getString(AppResources.ResourceStrings.config_FieldsToGet),
					fieldsToGet.toArray(new String[fieldsToGet.size()])));
		}
	}

	@Override
	public ArrayList<TaskerVariableClass> getTaskerVariables() {
		// The cache is filled only once, so a later change to getLastReceivedUpdate does not
		// change this list.
		if (this.taskerVariables == null) {
			this.taskerVariables = BroadcastReceiverQuery
					.getTaskerVariableClasses(this.context,
							getVarNamePrefix(), this.getLastReceivedUpdate(), true);
		}
		return this.taskerVariables;
	}

	@Override
	public ArrayList<TaskerVariableClass> getSelectedTaskerVariables() {
		return getSelectedTaskerVariables(getFieldsToGet());
	}

	public ArrayList<TaskerVariableClass> getSelectedTaskerVariables(int key) {
		return getSelectedTaskerVariables(getFieldsToGet(key));
	}

	public ArrayList<TaskerVariableClass> getSelectedTaskerVariables(ArrayList<String> fieldsToGet) {
		ArrayList<TaskerVariableClass> selectedFields = new ArrayList<>();
		ArrayList<TaskerVariableClass> taskerVariables = getTaskerVariables();
		for (TaskerVariableClass taskerVariableClass : taskerVariables) {
			// Matches on getName. The result keeps the order of getTaskerVariables, not the order
			// of fieldsToGet.
			if (fieldsToGet.contains(taskerVariableClass.getName())) {
				selectedFields.add(taskerVariableClass);
			}
		}
		return selectedFields;
	}

	public String getFieldsToGetEntry(int key) {
		return getFieldsToGetEntry(getSelectedTaskerVariables(key));
	}

	public String getFieldsToGetEntry(ArrayList<TaskerVariableClass> selectedTaskerVariables) {
		StringBuilder builder = new StringBuilder();
		for (TaskerVariableClass taskerVariable : selectedTaskerVariables) {
			// Labels are joined with ", ", in selection order.
			if (builder.length() > 0) builder.append(", ");
			builder.append(taskerVariable.getLabel());
		}
		return builder.toString();
	}

	@Override
	public String getFieldsToGetEntry() {
		return getFieldsToGetEntry(getSelectedTaskerVariables());
	}

	@Override
	protected ArrayList<String> getOnlyAddTheseTaskerVariables() {
		ArrayList<String> fieldsToGetFromTasker = getFieldsToGet();
		// An empty list becomes null. This only happens when the stored list is empty and the
		// subclass adds no defaults.
		if (fieldsToGetFromTasker.size() == 0)
			return null;
		else
			return fieldsToGetFromTasker;
	}

	@Override
	protected void appendToStringBlurb(StringBuilder builder) {
		super.appendToStringBlurb(builder);
		appendIfNotNull(builder, "Fields To Get", getFieldsToGetEntry());
	}

	@Override
	protected void addKeysToList() {
		super.addKeysToList();
		// Registers the fields-to-get key only when hasFieldsToGet allows it; it is true unless
		// overridden.
		if (hasFieldsToGet())
			addSetKey(AppResources.ResourceStrings.config_FieldsToGet);
	}

	/**
	 * Collector handed to the getDefaultFieldsToGet hook. Each add call appends its names in order
	 * and keeps duplicates.
	 */
	protected class DefaultFieldsToGet {
		private ArrayList<String> fieldsToGet = new ArrayList<String>();

		public ArrayList<String> getFieldsToGet() {
			return fieldsToGet;
		}

		public void add(String... fieldsToGetSend) {
			fieldsToGet.addAll(Arrays.asList(fieldsToGetSend));
		}
	}

	public int isOrderedBroadcastRequired() {
		return -1000;
	}

	public enum SettingAction {
		DontChange, Enable, Disable, Toggle;

		/**
		 * Example: Toggle with currentValue true gives false, and Enable with false gives true. A
		 * null currentValue or DontChange gives null, which means "leave as is".
		 */
		public Boolean shouldEnable(Boolean currentValue) {
			if (currentValue == null)
				return null;
			if (this == DontChange)
				return null;
			if (this == Toggle)
				return !currentValue;
			if (this == Enable)
				return true;
			// Reached only by Disable.
			return false;
		}
	}

	protected void changeBooleanSetting(int currentValueKey,
			int resourceKeyDefault) {
		String option = getTaskerValue(currentValueKey);
		changeBooleanSetting(option, resourceKeyDefault);
	}

	protected void changeBooleanSetting(String option, int resourceKeyDefault) {
		// Option "1" stores true, "2" stores false and "3" inverts the stored value. Null or any
		// other value leaves the preference untouched.
		if (option == null)
			return;
		if (option.equals("1"))
			SharedPrefs.putBooleanById(context, resourceKeyDefault,
					true);
		else if (option.equals("2"))
			SharedPrefs.putBooleanById(context, resourceKeyDefault, false);
		else if (option.equals("3")) {
			// When toggling, a missing preference is read as false, so the first toggle stores
			// true.
			boolean preferenceValue = SharedPrefs.getBooleanById(
					context, resourceKeyDefault, false);
			SharedPrefs.putBooleanById(context, resourceKeyDefault,
					!preferenceValue);
		}
	}

	/**
	 * Same option codes as changeBooleanSetting, but it returns the new value rather than storing
	 * it. Null means no change.
	 */
	protected Boolean getBooleanSetting(String option, boolean currentValue) {
		if (option == null)
			return null;
		if (option.equals("1"))
			return true;
		else if (option.equals("2"))
			return false;
		else if (option.equals("3")) {
			return !currentValue;
		}
		return null;
	}

	protected Boolean getBooleanSetting(int currentValueKey,
			boolean currentValue) {
		String option = getTaskerValue(currentValueKey);
		return getBooleanSetting(option, currentValue);
	}

	protected String getSelectedBooleanSetting(int currentValueKey) {
		String option = getTaskerValue(currentValueKey);
		// Maps the stored value to its display entry through the paired values and entries
		// resources.
		return getEntryFromListValue(
				AppResources.ConfigStrings.config_unchangedenabledisable_values,
				AppResources.ConfigStrings.config_unchangedenabledisable_entries, option);
	}

	protected SettingAction getSelectedSettingAction(int key) {
		String taskerValue = getTaskerValue(key);
		// The stored value is parsed by name into a SettingAction.
		return com.fenvolia.common.Util.parseEnum(taskerValue, SettingAction.class);
	}

	protected void handleSettingAction(int key, boolean currentValue,
			Runnable enableRunnable, Runnable disableRunnable) {
		handleSettingAction(getSelectedSettingAction(key), currentValue,
				enableRunnable, disableRunnable);
	}

	protected void handleSettingAction(SettingAction selectedSettingAction,
			boolean currentValue, Runnable enableRunnable,
			Runnable disableRunnable) {
		// A missing or unparseable choice runs neither runnable. DontChange falls through to
		// default and does nothing.
		if (selectedSettingAction == null)
			return;
		switch (selectedSettingAction) {
		case Enable:
			enableRunnable.run();
			break;
		case Disable:
			disableRunnable.run();
			break;
		case Toggle:
			// Toggle picks the runnable that inverts currentValue. At most one runnable ever runs.
			if (currentValue)
				disableRunnable.run();
			else
				enableRunnable.run();
			break;
		default:
			break;
		}
	}

	protected void handleCheckboxPreferenceSettingAction(int key,
			final int code) {
		// The current preference value is read once, before the choice is handled, and drives
		// Toggle.
		boolean currentValue = SharedPrefs.getBooleanById(
				this.context, code);
		handleSettingAction(getSelectedSettingAction(key), currentValue,
				new Runnable() {

					@Override
					public void run() {
						SharedPrefs.putBooleanById(context, code,
								true);
					}
				}, new Runnable() {

					@Override
					public void run() {
						SharedPrefs.putBooleanById(context, code,
								false);
					}
				});
	}

	public static void setVarsAndValuesFromNamesAndValues(
			HashMap<String, String> varsAndValues,
			ArrayList<String> varNames, ArrayList<String> valueNames,
			Boolean valueCleanup) {
		// Does nothing when either list is null or empty, or when the target map is null.
		if (varNames == null || varNames.size() == 0 || valueNames == null
				|| valueNames.size() == 0 || varsAndValues == null)
			return;

		int i = 0;
		int j = 1;
		int maxSize = varNames.size();
		// Pairs names and values by index, and stops early once the values run out. Example: names
		// [a,b,c] with values [x] gives only a=x.
		for (String variableName : varNames) {
			if (i >= valueNames.size())
				return;
			variableName = Util.getVariableCompatibleName(variableName);
			varsAndValues.put(variableName, valueNames.get(i));
			// With valueCleanup on, the last name also takes every value from its own index onward
			// under numbered names. Example: names [a,b] with values [x,y,z] gives a=x, b=y, b1=y
			// and b2=z. Names first pass through Util.getVariableCompatibleName.
			if (valueCleanup && i == maxSize - 1) {
				while (i < valueNames.size()) {
					varsAndValues.put(variableName + j,
							valueNames.get(i));
					j++;
					i++;
				}
			}
			i++;
		}
	}
}
