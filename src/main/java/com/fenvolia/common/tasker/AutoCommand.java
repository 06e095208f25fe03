/*
 * A text command received by an AutoApps plugin, such as "a b=:=cmd". The message is kept as it
 * came; the getters marked TaskerVariable expose it and its parts (parameters before "=:=", command
 * parts after it) as Tasker variables.
 */
package com.fenvolia.common.tasker;

import java.util.ArrayList;

public class AutoCommand {
	private String message;

	public AutoCommand(String message) {
		this.message = message;
	}

	@TaskerVariable(Label = "Command", HtmlLabel = "The full text of the received command")
	public String getMessage() {
		return message;
	}

	/**
	 * Parsed on each call; null when there is no message.
	 */
	public MessageAndCommand getMessageAndCommand() {
		return Util.getMessageAndCommand(message);
	}

	@TaskerVariable(Name = "params", Label = "Command Parameters", HtmlLabel = "The words before <b>=:=</b> in the command, one per array item", Multiple = true)
	public String[] getParams() {
		return toArray(getMessageAndCommandNotNull().getCommandParams());
	}

	@TaskerVariable(Name = "command", Label = "Command Parts", HtmlLabel = "The parts after <b>=:=</b> in the command, one per array item", Multiple = true)
	public String[] getCommands() {
		return toArray(getMessageAndCommandNotNull().getCommand());
	}

	private MessageAndCommand getMessageAndCommandNotNull() {
		MessageAndCommand messageAndCommand = getMessageAndCommand();
		return messageAndCommand == null ? new MessageAndCommand() : messageAndCommand;
	}

	private static String[] toArray(ArrayList<String> list) {
		return list.toArray(new String[list.size()]);
	}
}
