/*
 * A group of plugin settings that a plugin can delegate to (IntentTaskerPlugin.getProperties): it
 * registers its setting keys with the plugin and adds its lines to the plugin's blurb.
 */
package com.fenvolia.common.tasker;

public interface IntentTaskerProperties {
	/**
	 * Called after the plugin's own lines, while the blurb is rebuilt.
	 */
	void appendToStringBlurb(StringBuilder blurb);

	/**
	 * Called once, when the plugin builds its key list, to add this group's keys.
	 */
	void addKeysToList();
}
