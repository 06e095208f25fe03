/*
 * Scans for hosts with port 8082 open, the port MeoSocketClient connects to, and reports progress
 * and the found host and port pairs through the callbacks.
 */
package com.fenvolia.automeo.util;

import android.content.Context;

import com.fenvolia.common.PortScanner;
import com.fenvolia.common.callback.PairCallback;
import com.fenvolia.common.callback.ResultCallback;

import java.util.ArrayList;

public class AutoMeoConnector  extends PortScanner{

	public AutoMeoConnector(Context context) {
		super(context);
	}
	public void connectDefault(PairCallback<Integer, Integer> progressCallback,
			ResultCallback<ArrayList<HostPort>> doneCallback) {
		scanWithTimeout(8082, 1000, true, progressCallback, doneCallback);
	}
}
