/*
 * Runs callbacks through a Handler chosen at construction: the constructing thread's looper if
 * Util reports a looper thread, otherwise the main looper. Immediate mode instead runs a callback
 * inline when the caller is on a looper thread.
 */
package com.fenvolia.common;

import android.os.Handler;
import android.os.Looper;

public class MainThreadRunner {
	
	public MainThreadRunner() {
		if (Util.isLooperThread()) {
			handler = new Handler();
		} else {
			handler = new Handler(Looper.getMainLooper());
		}
	}
	
	private Handler handler;
	private boolean immediate;

	public void post(Runnable runnable) {	
		if (handler!=null) {
			if (getImmediate() && Util.isLooperThread()) {
				runnable.run();
			} else {		
				handler.post(runnable);
			}  		
		} else {
			runnable.run();
		}
	}

	public boolean getImmediate() {
		return immediate;
	}

	public MainThreadRunner setImmediate(boolean immediate) {
		this.immediate = immediate;
		return this;
	}
}
