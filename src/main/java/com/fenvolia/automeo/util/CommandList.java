/*
 * Ordered list of CommandSteps with a compact toString. It also holds a process-wide map from
 * command display names to key codes, built from the parallel entries and values resource arrays.
 */
package com.fenvolia.automeo.util;

import android.content.Context;

import com.fenvolia.automeo.R;
import com.fenvolia.common.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class CommandList  extends ArrayList<CommandStep>{
	private static HashMap<String, Integer> commandMap;
	
	public static HashMap<String, Integer> getCommandMap(Context context) {
		// Built on the first call and then cached for the process. Entries and values are paired
		// by index, so the values array must be at least as long as the entries array. A value
		// that does not parse maps to 0.
		if (commandMap==null) {
			commandMap = new HashMap<String, Integer>();
			String[] names = context.getResources().getStringArray(R.array.config_command_entries);
			String[] keyCodesStr = context.getResources().getStringArray(R.array.config_command_values);
			for (int i = 0; i < names.length; i++) {
				String name = names[i];
				Integer keyCode = Util.tryParseInt(keyCodesStr[i], 0);
				commandMap.put(name, keyCode);
			}
		}
		return commandMap;
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		for (CommandStep commandStep : this) {
			result.append(commandStep.toString()+";");
		}
		return result.toString();
	}
}
