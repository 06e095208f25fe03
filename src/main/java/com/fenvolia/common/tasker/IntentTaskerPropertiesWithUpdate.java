/*
 * Plugin properties that also export Tasker variables from the plugin's last received update.
 */
package com.fenvolia.common.tasker;

import java.util.HashMap;

public interface IntentTaskerPropertiesWithUpdate extends IntentTaskerProperties {
	/**
	 * Adds this group's variables for the update to the map, after the plugin's own; an entry with
	 * the same name replaces the plugin's.
	 */
	void fillLocalVarsAndValues(HashMap<String, String> localVarsAndValues, Object update);
}
