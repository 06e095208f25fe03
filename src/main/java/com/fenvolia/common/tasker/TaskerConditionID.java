/*
 * One row of TaskerConditionIDsDB: the last message stored for one configured condition, keyed by
 * the plugin instance id and the condition's config activity class.
 */
package com.fenvolia.common.tasker;

public class TaskerConditionID {
	private final String id;
	private final String lastMessage;
	private final Class<?> clazz;

	public TaskerConditionID(String id, String lastMessage, Class<?> clazz) {
		this.id = id;
		this.lastMessage = lastMessage;
		this.clazz = clazz;
	}

	String getId() {
		return id;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	Class<?> getClazz() {
		return clazz;
	}
}
