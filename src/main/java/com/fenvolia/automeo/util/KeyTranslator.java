/*
 * Turns single characters into the key presses that type them. Each lower-case letter maps to one
 * to four presses of one digit key, and a space maps to one press of key 0. Steps are built by key
 * name through CommandStep, so these names must appear in the command map for their codes to
 * resolve. An instance keeps every step it has returned, so that consecutive presses of the same
 * key across letters can be spaced apart.
 */
package com.fenvolia.automeo.util;

import android.content.Context;

import java.util.HashMap;

public class KeyTranslator {
	private static HashMap<String, String[]> letterKeys = new HashMap<String, String[]>();

	static {
		letterKeys = new HashMap<String, String[]>();
		letterKeys.put("a", new String[] { "2" });
		letterKeys.put("b", new String[] { "2", "2" });
		letterKeys.put("c", new String[] { "2", "2", "2" });
		letterKeys.put("d", new String[] { "3" });
		letterKeys.put("e", new String[] { "3", "3" });
		letterKeys.put("f", new String[] { "3", "3", "3" });
		letterKeys.put("g", new String[] { "4" });
		letterKeys.put("h", new String[] { "4", "4" });
		letterKeys.put("i", new String[] { "4", "4", "4" });
		letterKeys.put("j", new String[] { "5" });
		letterKeys.put("k", new String[] { "5", "5" });
		letterKeys.put("l", new String[] { "5", "5", "5" });
		letterKeys.put("m", new String[] { "6" });
		letterKeys.put("n", new String[] { "6", "6" });
		letterKeys.put("o", new String[] { "6", "6", "6" });
		letterKeys.put("p", new String[] { "7" });
		letterKeys.put("q", new String[] { "7", "7" });
		letterKeys.put("r", new String[] { "7", "7", "7" });
		letterKeys.put("s", new String[] { "7", "7", "7", "7" });
		letterKeys.put("t", new String[] { "8" });
		letterKeys.put("u", new String[] { "8", "8" });
		letterKeys.put("v", new String[] { "8", "8", "8" });
		letterKeys.put("w", new String[] { "9" });
		letterKeys.put("x", new String[] { "9", "9" });
		letterKeys.put("y", new String[] { "9", "9", "9" });
		letterKeys.put("z", new String[] { "9", "9", "9", "9" });
		letterKeys.put(" ", new String[] { "0" });
	}

	/**
	 * Steps returned so far by this instance. The caller adds the same step objects to its own
	 * list, so a delay changed here also changes what the caller sends.
	 */
	private CommandList sequence = new CommandList();
	int interval;
	private Context context;

	public KeyTranslator(Context context, int interval) {
		this.context = context;
        this.interval = interval;
	}

	/**
	 * Matches by prefix, though callers pass one character. Upper-case input finds nothing,
	 * because the map keys are lower case.
	 */
	private CommandList findLetterKeys(String remainingText) {
		for (String letter : letterKeys.keySet()) {
			if (remainingText.startsWith(letter.toLowerCase())) {
				String[] keyIds = letterKeys.get(letter);
				CommandList result = new CommandList();
				for (String keyId : keyIds) {
					result.add(new CommandStep(context, keyId, interval));
				}
				return result;
			}
		}
		return null;
	}

	public CommandList translate(String letter) {
		CommandList keys = findLetterKeys(letter);
		if (keys != null) {
			//add pause between two keys with the same value
			if (sequence.size()>0) {
				CommandStep previousLastStep = sequence.get(sequence.size()-1);
				CommandStep newFirstCommand = keys.get(0);
				if (previousLastStep.getKeyCode()==newFirstCommand.getKeyCode())	{
					previousLastStep.setDelay(1000);
				}
			}
			sequence.addAll(keys);
			return keys;
		}
		// Unmapped characters return null without changing the stored sequence.
		return null;
	}

}
