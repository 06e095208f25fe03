/*
 * One entry of a list of installed apps: the name is the package, the summary is the app's label.
 */
package com.fenvolia.common;

public class ListItem {
	private final String name;
	private final String summary;

	public ListItem(String name, String summary) {
		this.name = name;
		this.summary = summary;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	// The label when there is one, else the package.
	public String getDisplayName() {
		return summary != null ? summary : name;
	}
}
