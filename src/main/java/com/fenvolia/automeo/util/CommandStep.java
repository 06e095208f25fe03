/*
 * One entry of a key sequence: a key name, its numeric code, and the delay to wait after it. A
 * step counts as a key press when it has a code. The code-only and delay-only constructors leave
 * the name null, the delay-only one the code too, and their delay defaults to 0 when none is given.
 */
package com.fenvolia.automeo.util;

import android.content.Context;

public class CommandStep {
	String key;
	Integer keyCode;
	long delay;
	public CommandStep(Integer keyCode) {
		this.keyCode = keyCode;
	}
	
	public CommandStep (Integer keyCode, long delay) {
		this.keyCode = keyCode;
		this.delay = delay;
	}
	public CommandStep (Context context, String key, long delay) {
		this.delay = delay;
		this.key=key;
		// The code is looked up by name in the command map; a name missing from the map leaves the
		// code null.
		if (key!=null)
			this.keyCode=CommandList.getCommandMap(context).get(key);
	}	
	public CommandStep (Context context, long delay) {
		this.delay = delay;
	}
	
	public Integer getKeyCode() {
		return keyCode;
	}
	/**
	 * @return the delay
	 */
	public long getDelay() {
		return delay;
	}
	/**
	 * @param delay the delay to set
	 */
	public void setDelay(long delay) {
		this.delay = delay;
	}
	/**
	 * @return
	 * true if this command is associated with a key press (it has a key code)
	 */
	public boolean hasKey() {
		return keyCode!=null;
	}
	
	public String getKey() {
		return key;
	}
	
	@Override
	public String toString() {
		return getKey()+":"+getKeyCode()+":"+getDelay();
	}
	
}
