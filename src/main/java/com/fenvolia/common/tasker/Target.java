/*
 * One row of TargetsDB: a message target's id and the status (1 matched, 0 not) of the last check
 * of a message from it.
 */
package com.fenvolia.common.tasker;

public class Target {
	private String id;
	private int lastStatus;

	String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getLastStatus() {
		return lastStatus;
	}

	public void setLastStatus(int lastStatus) {
		this.lastStatus = lastStatus;
	}
}
