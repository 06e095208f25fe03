/*
 * A message split by Util.getMessageAndCommand: the whole message, the space-separated parameters
 * before "=:=" and the command part(s) after it. Both lists start empty, never null.
 */
package com.fenvolia.common.tasker;

import java.util.ArrayList;

public class MessageAndCommand {
	private String message;
	private ArrayList<String> commandParams = new ArrayList<>();
	private ArrayList<String> command = new ArrayList<>();

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<String> getCommandParams() {
		return commandParams;
	}

	public void addCommandParam(String param) {
		commandParams.add(param);
	}

	public ArrayList<String> getCommand() {
		return command;
	}

	/**
	 * Replaces any command parts with this single one.
	 */
	public void setCommand(String command) {
		this.command = new ArrayList<>();
		this.command.add(command);
	}

	public void addCommand(String command) {
		this.command.add(command);
	}
}
