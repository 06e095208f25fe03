/*
 * Tasker action plugin that sends key presses to a device through MeoSocketClient, using settings
 * read from the plugin intent: a predefined command, a comma-separated code list, or free-form
 * text with an interval. fire tries free-form text first, then command codes, then the single
 * predefined command. Free-form text is split into CommandSteps by matching command names, {n}
 * wait markers and letters through KeyTranslator. sendAll then sends the steps, sleeping each
 * one's delay. Connection and send errors are logged, not thrown, and only an untranslatable
 * character gives a failed result.
 */
package com.fenvolia.automeo.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.automeo.R;
import com.fenvolia.automeo.activity.ActivityConfigIssueCommand;
import com.fenvolia.automeo.service.ServiceLongRunningTaskerActionAutoMeo;
import com.fenvolia.automeo.util.CommandList;
import com.fenvolia.automeo.util.CommandLog;
import com.fenvolia.automeo.util.CommandStep;
import com.fenvolia.automeo.util.KeyTranslator;
import com.fenvolia.automeo.util.MeoException;
import com.fenvolia.automeo.util.MeoSocketClient;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntentIssueCommand extends IntentTaskerActionPlugin {
	public IntentIssueCommand(Context context) {
		super(context);
		setExtraStringBlurb();
	}

	public IntentIssueCommand(Context context, Intent intent) {
		super(context, intent);
		setExtraStringBlurb();
	}

    /**
     * Builds the summary of the configured action. A code list replaces the command name when set,
     * and the interval is listed only alongside free-form text.
     */
    @Override
	public void setExtraStringBlurb() {
		StringBuilder extras = new StringBuilder();
		if (hasCommandCode()) {
			appendIfNotNull(extras, "Código de Comando", getCommandCode());
		} else {
			appendIfNotNull(extras, "Comando", getCommandDescription());
		}
		if (hasFreeFormCommand()) {
			appendIfNotNull(extras, "Comando Livre", getFreeFormCommand());
			appendIfNotNull(extras, "Intervalo entre Comandos", Integer.toString(getInterval()));
		}
		super.setExtraStringBlurb(extras.toString());
	}

	public boolean hasFreeFormCommand() {
		return getFreeFormCommand() != null && !getFreeFormCommand().equals("");
	}
	
	public boolean hasCommandCode() {
		return getCommandCode() != null && !getCommandCode().equals("");
	}
	
	/**
	 * Registers the four string settings carried in the plugin intent; the getters below read them
	 * back by the same resource ids.
	 */
	@Override
	protected void addKeysToList() {
		addStringKey(R.string.config_Command);
		addStringKey(R.string.config_CommandCode);
		addStringKey(R.string.config_FreeFormCommand);
		addStringKey(R.string.config_FreeFormCommandInterval);
	}
	
	public String getCommand() {
		return getTaskerValue(R.string.config_Command);
	}

	/**
	 * Maps the stored command value to its display entry through the parallel values and entries
	 * arrays.
	 */
	public String getCommandDescription() {
		return getValueDescription(
				R.array.config_command_values,
				R.array.config_command_entries,
				getCommand());
	}

	public String getFreeFormCommand() {
		return getTaskerValue(R.string.config_FreeFormCommand);
	}

	public String getFreeFormInterval() {
		return getTaskerValue(R.string.config_FreeFormCommandInterval);
	}

	/**
	 * Parsed once per instance from the interval setting, so later reads return the first result.
	 * Missing or unparseable text gives 200. It becomes each step's delay, which sendAll passes to
	 * Thread.sleep as milliseconds.
	 */
	private Integer cachedInterval = null;

	public Integer getInterval() {
		if (cachedInterval == null) {
			cachedInterval = Util.tryParseInt(getFreeFormInterval(), 200);
		}
		return cachedInterval;
	}

	public String getCommandCode() {
		return getTaskerValue(R.string.config_CommandCode);
	}
	
	/**
	 * Callers must check hasCommandCode first, since StringTokenizer cannot take null. Consecutive
	 * commas yield no empty tokens. For example "12,,7,x" gives codes 12, 7 and 0, because
	 * unparseable tokens fall back to 0, and each step carries the interval as its delay.
	 */
	public CommandList parseCommandCodes() {
    	StringTokenizer st = new StringTokenizer(getCommandCode(), ",");
    	CommandList commandSequence = new CommandList();
    	while(st.hasMoreTokens()) {
    		Integer commandNumber = Util.tryParseInt(st.nextToken(), 0);
			CommandStep command = new CommandStep(commandNumber, getInterval());
			commandSequence.add(command);
    	}
    	
    	return commandSequence;
	}

	boolean active = false;
	/**
	 * Matches a wait marker such as {500}; group 1 is the digit run.
	 */
	Pattern waitPattern = Pattern.compile("\\{([0-9]+)\\}");

	/**
	 * Returns a step for the first command name, lower-cased, that the text starts with, following
	 * the command map's iteration order. When one name is a prefix of another, the order of that
	 * map decides which one wins. Returns null when no name matches.
	 */
	private CommandStep findCommandForText(String remainingText) {
		for (String commandName : CommandList.getCommandMap(context).keySet()) {
			if (remainingText.startsWith(commandName.toLowerCase())) {
				return new CommandStep(context, commandName, getInterval());
			}
		}
		return null;
	}
	
	@Override
	public ActionFireResult fire() {
		String ip = SharedPrefs.getStringById(context, R.string.config_Ip);
		CommandLog.logInfo(context, String.format("A tentar enviar comando para o IP %s", ip));
		// An unset IP skips sending entirely and still reports success to Tasker.
		if (ip == null || ip.equals("")) {
			return new ActionFireResult(true);
		}
		MeoSocketClient client = new MeoSocketClient(ip);
		// One translator per fire, because it remembers the keys it has produced in order to
		// lengthen the pause between repeats of the same key.
		KeyTranslator translator = new KeyTranslator(context, getInterval());
		try {
			// The greeting check returned by connect is not used here; only a MeoException from it
			// stops the send, landing in the catch below.
			client.connect();
			if (hasFreeFormCommand()) {
				CommandList commandSequence = new CommandList();
				// Lower-cased once, so names and letters are matched in lower case. Each loop pass
				// removes one prefix: a command name, else a {n} wait, else one letter. For
				// example "ok{500}ab" gives the ok step, a 500 ms wait, then key 2 for a and keys
				// 2,2 for b.
				String remainingText = getFreeFormCommand().toLowerCase();
				CommandLog.logInfo(context, String.format("A enviar comando de texto livre \"%s\"", remainingText));
				while (remainingText.length() > 0) {
					CommandStep command = findCommandForText(remainingText);
					//SE existir um comando com este texto (por exemplo "up", "down", "left", "right", "ok", ...)
					if (command!=null) {
						String commandText =command.getKey().toLowerCase();
						// The name is known to be a prefix, so removing its first occurrence
						// strips exactly that prefix; quoting keeps any regex characters in the
						// name literal.
						remainingText = remainingText.replaceFirst(Pattern.quote(commandText), "");
						commandSequence.add(command);
						CommandLog.logInfo(context, String.format("Detetado comando parcial \"%s\"", commandText));
						continue;
					}
					Matcher waitMatcher = waitPattern.matcher(remainingText);
					if (waitMatcher.lookingAt()) {
						String waitParam = waitMatcher.group(1);
						// A digit run too large for an int falls back to the interval.
						Integer waitParamInterval = Util.tryParseInt(waitParam, getInterval());
						// A wait step has no key, so sendAll sends nothing for it and only sleeps
						// its delay.
						CommandStep waitCommand = new CommandStep(context, waitParamInterval);
						commandSequence.add(waitCommand);
						String commandText =waitMatcher.group();
						remainingText = remainingText.replaceFirst(Pattern.quote(commandText), "");
						CommandLog.logInfo(context, String.format("Detetado comando parcial de wait \"%s\"", commandText));
						continue;
					}
					String firstLetter = remainingText.substring(0, 1);
					//tem de ser uma letra o comando devolve null se não houver tradução
					CommandList keysToPress = translator.translate(firstLetter);
					if (keysToPress!=null) {
						commandSequence.addAll(keysToPress);
						CommandLog.logInfo(context, String.format("Detetada letra \"%s\": traduz-se em %s", firstLetter, keysToPress));
					} else {
						return new ActionFireResult(false);
					}
					//remover o que liquei traduzir de texto
					remainingText=remainingText.replaceFirst(firstLetter, "");
				}
				
				// Sending starts only after the whole text has parsed. A step that did not get
				// "ok" changes only the toast; Tasker still gets success.
				if (client.sendAll(commandSequence)) {
					CommandLog.logAndToast(context, String.format("Enviado para IP %s: \"%s\"", ip, getFreeFormCommand()));
				} else {
					CommandLog.logAndToast(context, String.format("NÃO enviado para IP %s: \"%s\"", ip, getFreeFormCommand()));
				}
				return new ActionFireResult(true);
			} else {
				// A code list takes precedence over the predefined command.
				if (hasCommandCode()) {
					CommandLog.logInfo(context, String.format("A enviar códigos \"%s\"", getCommandCode()));
					if (client.sendAll(parseCommandCodes())) {
						CommandLog.logAndToast(context, String.format("Enviados para IP %s os códigos: \"%s\"", ip, getCommandCode()));
					} else {
						CommandLog.logAndToast(context, String.format("NÃO enviado para IP %s os códigos: \"%s\"", ip, getCommandCode()));
					}
					return new ActionFireResult(true);
				}
				String command = getCommand();
				CommandLog.logInfo(context, String.format("A enviar comando \"%s\"", command));
				Integer commandNumber = Util.tryParseInt(command, 0);
				// The single step carries no delay, as nothing follows it.
				CommandStep commandStep = new CommandStep(commandNumber);
				if (client.sendCommand(commandStep)) {
					CommandLog.logAndToast(context, String.format("Enviado para IP %s: \"%s\"", ip, getCommandDescription()));
				} else {
					CommandLog.logAndToast(context, String.format("NÃO enviado para IP %s: \"%s\"", ip, getCommandDescription()));
				}
				return new ActionFireResult(true);
			}
		} catch (MeoException e) {
			// Both exception types are logged as info and as error, then fall through to a success
			// result.
			CommandLog.logInfo(context, String.format("Erro ao enviar comando: %s", e.getMessage()));
			CommandLog.logError(context, e.getMessage());
		} catch (InterruptedException e) {
			CommandLog.logInfo(context, String.format("Erro ao enviar comando: %s", e.getMessage()));
			CommandLog.logError(context, e.getMessage());
		} finally {
			client.close();
		}

		return new ActionFireResult(true);
	}

	@Override
	public Class<?> getLongRunningServiceClass() {
		return ServiceLongRunningTaskerActionAutoMeo.class;
	}
	
	@Override
	protected Class<?> getConfigActivity() {
		return ActivityConfigIssueCommand.class;
	}
}
