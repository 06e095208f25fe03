/*
 * Scans the device's own Wi-Fi /24 network (a.b.c.1 to a.b.c.254, from the Wi-Fi address a.b.c.d)
 * for hosts with a TCP port open: a plain connect to each address with a timeout, on a small
 * thread pool. Reports progress (done, total) and at the end the hosts that accepted the connect.
 * Needs the ACCESS_WIFI_STATE permission.
 */
package com.fenvolia.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.fenvolia.common.callback.PairCallback;
import com.fenvolia.common.callback.ResultCallback;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PortScanner {
	private static final int THREADS = 16;
	private static final int FIRST = 1;
	private static final int LAST = 254;

	private final Context context;

	public PortScanner(Context context) {
		this.context = context;
	}

	/**
	 * Probes port on every address of the device's /24 network and returns at once; the probes run
	 * in the background. progressCallback gets (done, total) after each probe, then doneCallback
	 * gets the open hosts in address order. Both run on the main thread when callbackOnMainThread
	 * is set, else on a pool thread. With no Wi-Fi address (0.0.0.0) nothing is probed and
	 * doneCallback gets an empty list.
	 */
	public void scanWithTimeout(final int port, final int timeoutMs, final boolean callbackOnMainThread,
			final PairCallback<Integer, Integer> progressCallback,
			final ResultCallback<ArrayList<HostPort>> doneCallback) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		if (ip == 0) {
			deliver(callbackOnMainThread, new Runnable() {
				@Override
				public void run() {
					doneCallback.run(new ArrayList<HostPort>());
				}
			});
			return;
		}
		// The int holds the address in little-endian byte order: the lowest byte is a of a.b.c.d.
		final String prefix = (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + ".";
		final int total = LAST - FIRST + 1;
		final boolean[] open = new boolean[total];
		final int[] done = new int[1];
		final ExecutorService pool = Executors.newFixedThreadPool(THREADS);
		for (int i = 0; i < total; i++) {
			final int index = i;
			pool.execute(new Runnable() {
				@Override
				public void run() {
					open[index] = isOpen(prefix + (FIRST + index), port, timeoutMs);
					// Counted and posted under one lock so progress arrives in order and done last.
					synchronized (done) {
						done[0]++;
						final int count = done[0];
						deliver(callbackOnMainThread, new Runnable() {
							@Override
							public void run() {
								progressCallback.run(count, total);
							}
						});
						if (count < total) return;
						pool.shutdown();
						final ArrayList<HostPort> found = new ArrayList<>();
						for (int j = 0; j < total; j++) {
							if (open[j]) found.add(new HostPort(prefix + (FIRST + j), port));
						}
						deliver(callbackOnMainThread, new Runnable() {
							@Override
							public void run() {
								doneCallback.run(found);
							}
						});
					}
				}
			});
		}
	}

	private static boolean isOpen(String host, int port, int timeoutMs) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), timeoutMs);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static void deliver(boolean onMainThread, Runnable runnable) {
		if (onMainThread) {
			new Handler(Looper.getMainLooper()).post(runnable);
		} else {
			runnable.run();
		}
	}

	/**
	 * A host address and port that accepted a connect.
	 */
	public static class HostPort {
		private final String host;
		private final int port;

		public HostPort(String host, int port) {
			this.host = host;
			this.port = port;
		}

		public String getHost() {
			return host;
		}

		public int getPort() {
			return port;
		}

		@Override
		public String toString() {
			return host + ":" + port;
		}
	}
}
