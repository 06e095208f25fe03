/*
 * Defines the base for condition and event plugins that decide whether a condition holds and
 * expose variables from an update. The constructors that mark event plugins add an extra to the
 * outgoing intent. initFromIntent captures the pass-through bundle, which later lookups can read
 * through getPassThroughData. The update is resolved once, from getUpdateSpecific and then from
 * getLastReceivedUpdate, and cached. That update feeds fillLocalVarsAndValues, which is filtered
 * by the stored "fields to get" list.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.AppResources;
import com.fenvolia.common8.LastReceivedUpdate;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class IntentTaskerConditionPlugin extends IntentTaskerPlugin {
	private ArrayList<TaskerVariableClass> taskerVariables;
	private int messageId;
	private Bundle passThroughData;
	/**
	 * Caches the first non-null update found by getUpdateFromLastReceivedUpdate. It stays null,
	 * and is looked up again, while nothing is found.
	 */
	private Object update;

	public IntentTaskerConditionPlugin(Context context) {
		super(context);
		// isEvent runs here, during construction, before subclass fields are initialised, so
		// overrides should not depend on those fields.
		addNotRestoreSettingsExtra();
	}

	public IntentTaskerConditionPlugin(Context context, String storageKey) {
		super(context, storageKey);
		addNotRestoreSettingsExtra();
	}

	public IntentTaskerConditionPlugin(Context context, Intent originalIntent) {
		super(context, originalIntent);
		addNotRestoreSettingsExtra();
	}

	public IntentTaskerConditionPlugin(Intent intentFired) {
		super(intentFired);
		addNotRestoreSettingsExtra();
	}

	public IntentTaskerConditionPlugin(Context context, Intent originalIntent,
			boolean isRegularIntent) {
		// Unlike the other constructors, this one does not add the event extra.
		super(context, originalIntent, isRegularIntent);
	}

	public void addNotRestoreSettingsExtra() {
		if (isEvent())
			putExtra("net.dinglisch.android.tasker.EXTRA_NSR_DEPRECATED", true);
	}

	protected abstract boolean isEvent();

	public abstract boolean isConditionSatisfied();

	public boolean isConditionSatisfiedBase() {
		// Unlicensed alpha builds always report the condition as unsatisfied, and
		// isConditionSatisfied is never called for them.
		if (isAlpha() && !isLicensedAlpha()) {
			notifyAlphaNotSubscribed();
			return false;
		} else {
			return isConditionSatisfied();
		}
	}

	protected boolean isTaskerEvent() {
		return false;
	}

	@Override
	protected void initFromIntent(Intent originalIntent) {
		super.initFromIntent(originalIntent);
		// Runs inside the base initialisation, so passThroughData comes from the intent the plugin
		// was built with.
		passThroughData = TaskerPlugin.Event
				.retrievePassThroughData(originalIntent);
	}

	public boolean wasRequested() {
		// Uses the pass-through message ID: the plugin counts as requested unless the ID is -1.
		return TaskerPlugin.Event.retrievePassThroughMessageID(originalIntent)!=-1;
	}
	
	@Override
	public void fillLocalVarsAndValues(HashMap<String, String> variablesAndValuesHashMap) {
		super.fillLocalVarsAndValues(variablesAndValuesHashMap);
		Object update = getUpdateFromLastReceivedUpdate();
		if (update != null) {
			// Like the action plugin, this filters the update's variables by
			// getOnlyAddTheseTaskerVariables, which is null when no fields are selected.
			variablesAndValuesHashMap.putAll(getLocalVarAndValues(context, getVarNamePrefix(), update, getOnlyAddTheseTaskerVariables()));
			IntentTaskerProperties properties = getProperties();
			if (properties != null && IntentTaskerPropertiesWithUpdate.class.isAssignableFrom(properties.getClass())) {
				((IntentTaskerPropertiesWithUpdate) properties).fillLocalVarsAndValues(variablesAndValuesHashMap, update);
			}
		}
	}

	protected LastReceivedUpdate getLastReceivedUpdate() {
		return null;
	}

	@Override
	public ArrayList<String> getFieldsToGet() {
		// Returns the stored list as it stands, with no fallback to defaults.
		return getTaskerValueArrayList(AppResources.ResourceStrings.config_FieldsToGet);
	}
	@Override
	public void setFieldsToGet(ArrayList<String> fieldsToGet) {
		setTaskerValue(AppResources.ResourceStrings.config_FieldsToGet,
				fieldsToGet);
	}
	
	@Override
	public ArrayList<TaskerVariableClass> getTaskerVariables() {
		// Filled on first call from getLastReceivedUpdate and never rebuilt.
		if (this.taskerVariables == null) {
			this.taskerVariables = BroadcastReceiverQuery
					.getTaskerVariableClasses(this.context,
							getVarNamePrefix(), this.getLastReceivedUpdate(), true);
		}
		return this.taskerVariables;
	}
	public Object getUpdateFromLastReceivedUpdate() {
		if (update==null) {
			// A subclass-specific update takes priority over the last received update.
			update = getUpdateSpecific();
			if (update==null) {
				LastReceivedUpdate lastReceivedUpdate = getLastReceivedUpdate();
				if (lastReceivedUpdate!=null)
					update = lastReceivedUpdate.getUpdate();
			}
		}
		return update;
	}
	protected Object getUpdateSpecific() {
		return null;
	}
	
	@Override
	public ArrayList<TaskerVariableClass> getSelectedTaskerVariables() {
		ArrayList<TaskerVariableClass> fields = new ArrayList<TaskerVariableClass>();
		ArrayList<TaskerVariableClass> taskerVariables = getTaskerVariables();
		for (TaskerVariableClass taskerVariableClass : taskerVariables) {
			// Re-reads the stored field list for every variable, and keeps getTaskerVariables
			// order.
			if (getFieldsToGet().contains(taskerVariableClass.getName()))
				fields.add(taskerVariableClass);
		}
		return fields;
	}
	@Override
	public String getFieldsToGetEntry() {
		StringBuilder builder = new StringBuilder();
		for (TaskerVariableClass taskerVariable : getSelectedTaskerVariables()) {
			if (builder.length() > 0) builder.append(", ");
			builder.append(taskerVariable.getLabel());
		}
		return builder.toString();
	}
	
	@Override
	protected ArrayList<String> getOnlyAddTheseTaskerVariables() {
		ArrayList<String> fieldsToGetFromTasker = getFieldsToGet();
		// An empty selection becomes null.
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
		addSetKey(AppResources.ResourceStrings.config_FieldsToGet);
	}
	
	public Bundle getPassThroughData() {
		return passThroughData;
	}

	public void setPassThroughData(Bundle passThroughData) {
		this.passThroughData = passThroughData;
	}
	
	public boolean isMultiSelectOptionMatch(int optionKey, String value) {
		return isMultiSelectOptionMatch(getTaskerValueArrayList(optionKey), value);
	}
	public boolean isMultiSelectOptionMatch(ArrayList<String> multiSelectValues, String value) {
		// A null value matches anything; a null list matches nothing.
		if (value==null)
			return true;
		if (multiSelectValues==null)
			return false;		
		return multiSelectValues.contains(value);
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	
	public boolean onCalledByBroadcastReceiverQuery(Intent intentFired) {
		return false;
	}
}
