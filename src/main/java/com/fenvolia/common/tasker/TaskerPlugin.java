/*
 * Helpers for the Tasker extensions of the Locale plug-in protocol: the extras a host and a plug-in
 * exchange on top of the Locale BUNDLE and BLURB. Setting covers actions (completion intent,
 * timeout hint and request), Event covers the pass-through data of REQUEST_QUERY and the following
 * query, Condition the ResultReceiver of service queries; the top-level statics cover relevant
 * variables and key encoding.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.net.URISyntaxException;
import java.util.Random;

public class TaskerPlugin {
	private static final String TAG = "TaskerPlugin";

	private static final String BASE_KEY = "net.dinglisch.android.tasker";
	private static final String EXTRAS_PREFIX = BASE_KEY + ".extras.";

	private static final String EXTRA_VARIABLES_BUNDLE = EXTRAS_PREFIX + "VARIABLES";
	private static final String EXTRA_HOST_CAPABILITIES = EXTRAS_PREFIX + "HOST_CAPABILITIES";
	private static final String EXTRA_RELEVANT_VARIABLES = BASE_KEY + ".RELEVANT_VARIABLES";

	/**
	 * Bit of the host capabilities int that says the host encodes values it substitutes into keys
	 * listed as JSON-encoded.
	 */
	private static final int HOST_CAPABILITY_ENCODING_JSON = 256;

	/**
	 * How the host must encode variable values it substitutes into a key of the settings bundle.
	 */
	public enum Encoding {
		JSON
	}

	/**
	 * Reads the variables the host offers to the edit screen (for example the ones set by the
	 * event of the profile). Each entry is "%name\nlabel\ndescription". None gives an empty array.
	 */
	public static String[] getRelevantVariableList(Bundle extras) {
		String[] relevantVars = extras == null ? null : extras.getStringArray(EXTRA_RELEVANT_VARIABLES);
		return relevantVars == null ? new String[0] : relevantVars;
	}

	/**
	 * Tells the host which variables the plug-in sets, as "%name\nlabel\ndescription" entries, on
	 * the result intent of the edit screen.
	 */
	public static void addRelevantVariableList(Intent intentToHost, String[] variableNames) {
		intentToHost.putExtra(EXTRA_RELEVANT_VARIABLES, variableNames);
	}

	/**
	 * Stores in the settings bundle, under "net.dinglisch.android.tasker.JSON_ENCODED_KEYS" for
	 * JSON, the space-separated list of keys whose substituted values the host must encode.
	 */
	public static void setKeyEncoding(Bundle resultBundleToHost, String[] keys, Encoding encoding) {
		StringBuilder keyList = new StringBuilder();
		for (String key : keys) {
			if (keyList.length() > 0) keyList.append(' ');
			keyList.append(key);
		}
		resultBundleToHost.putString(BASE_KEY + "." + encoding.name() + "_ENCODED_KEYS", keyList.toString());
	}

	public static boolean hostSupportsKeyEncoding(Bundle extrasFromHost, Encoding encoding) {
		switch (encoding) {
			case JSON:
				return hostSupports(extrasFromHost, HOST_CAPABILITY_ENCODING_JSON);
			default:
				return false;
		}
	}

	private static boolean hostSupports(Bundle extrasFromHost, int capabilityFlag) {
		if (extrasFromHost == null) return false;
		int capabilities = extrasFromHost.getInt(EXTRA_HOST_CAPABILITIES, 0);
		return (capabilities & capabilityFlag) != 0;
	}

	/**
	 * Action plug-ins: FIRE_SETTING carries a completion intent (as an intent URI) and a timeout
	 * hint; the edit screen may ask the host for a timeout.
	 */
	public static class Setting {
		private static final String EXTRA_COMPLETION_INTENT = EXTRAS_PREFIX + "COMPLETION_INTENT";
		private static final String EXTRA_RESULT_CODE = EXTRAS_PREFIX + "RESULT_CODE";
		private static final String EXTRA_REQUESTED_TIMEOUT = EXTRAS_PREFIX + "REQUESTED_TIMEOUT";
		private static final String EXTRA_HINTS = EXTRAS_PREFIX + "HINTS";
		private static final String HINT_TIMEOUT = BASE_KEY + ".hints.TIMEOUT";

		/**
		 * Tells the host the action is done: parses the completion intent of the fire intent, adds
		 * the result code and, when given, the variables bundle, and broadcasts it. Returns false
		 * when the fire intent has no completion intent or it cannot be parsed.
		 */
		public static boolean signalFinish(Context context, Intent originalFireIntent, int resultCode, Bundle vars) {
			String completionIntentUri = getExtraCompletionIntent(originalFireIntent);
			if (completionIntentUri == null) {
				Log.w(TAG, "signalFinish: no completion intent");
				return false;
			}
			Intent completionIntent;
			try {
				completionIntent = Intent.parseUri(completionIntentUri, Intent.URI_INTENT_SCHEME);
			} catch (URISyntaxException e) {
				Log.w(TAG, "signalFinish: bad completion intent " + completionIntentUri, e);
				return false;
			}
			completionIntent.putExtra(EXTRA_RESULT_CODE, resultCode);
			if (vars != null)
				completionIntent.putExtra(EXTRA_VARIABLES_BUNDLE, vars);
			context.sendBroadcast(completionIntent);
			return true;
		}

		public static String getExtraCompletionIntent(Intent fireIntent) {
			return fireIntent.getStringExtra(EXTRA_COMPLETION_INTENT);
		}

		/**
		 * The host's timeout for this action in milliseconds, from the hints of the fire intent's
		 * extras; -1 when there is none.
		 */
		public static int getHintTimeoutMS(Bundle extrasFromHost) {
			if (extrasFromHost == null) return -1;
			Bundle hints = extrasFromHost.getBundle(EXTRA_HINTS);
			if (hints == null) return -1;
			return hints.getInt(HINT_TIMEOUT, -1);
		}

		/**
		 * Asks the host, on the result intent of the edit screen, to wait this many milliseconds for
		 * the action to finish; 0 asks it not to wait.
		 */
		public static void requestTimeoutMS(Intent intentToHost, int timeoutMS) {
			intentToHost.putExtra(EXTRA_REQUESTED_TIMEOUT, timeoutMS);
		}
	}

	/**
	 * Event plug-ins: a REQUEST_QUERY carries a pass-through bundle that the host hands back in the
	 * QUERY_CONDITION it sends in answer, so the query can be tied to the request.
	 */
	public static class Event {
		private static final String EXTRA_PASS_THROUGH_BUNDLE = EXTRAS_PREFIX + "PASS_THROUGH_DATA";
		private static final String PASS_THROUGH_MESSAGE_ID = BASE_KEY + ".MESSAGE_ID";

		private static final Random random = new Random();

		/**
		 * Adds a random non-negative message ID to the pass-through bundle of the intent and
		 * returns it.
		 */
		public static int addPassThroughMessageID(Intent requestQueryIntent) {
			int id = random.nextInt(Integer.MAX_VALUE);
			Bundle passThrough = getPassThroughBundleCreating(requestQueryIntent);
			passThrough.putInt(PASS_THROUGH_MESSAGE_ID, id);
			requestQueryIntent.putExtra(EXTRA_PASS_THROUGH_BUNDLE, passThrough);
			return id;
		}

		/**
		 * The message ID of the pass-through bundle of a query, or -1 when there is none.
		 */
		public static int retrievePassThroughMessageID(Intent queryConditionIntent) {
			Bundle passThrough = retrievePassThroughData(queryConditionIntent);
			if (passThrough == null) return -1;
			return passThrough.getInt(PASS_THROUGH_MESSAGE_ID, -1);
		}

		/**
		 * Adds the values of the bundle to the pass-through bundle of the intent.
		 */
		public static void addPassThroughData(Intent requestQueryIntent, Bundle data) {
			Bundle passThrough = getPassThroughBundleCreating(requestQueryIntent);
			passThrough.putAll(data);
			requestQueryIntent.putExtra(EXTRA_PASS_THROUGH_BUNDLE, passThrough);
		}

		/**
		 * The pass-through bundle of a query (with the message ID among its values), or null.
		 */
		public static Bundle retrievePassThroughData(Intent queryConditionIntent) {
			return queryConditionIntent.getBundleExtra(EXTRA_PASS_THROUGH_BUNDLE);
		}

		private static Bundle getPassThroughBundleCreating(Intent intent) {
			Bundle passThrough = intent.getBundleExtra(EXTRA_PASS_THROUGH_BUNDLE);
			return passThrough == null ? new Bundle() : passThrough;
		}
	}

	/**
	 * Condition plug-ins queried through a service: the answer goes to the host's ResultReceiver.
	 */
	public static class Condition {
		private static final String EXTRA_RESULT_RECEIVER = BASE_KEY + ".EXTRA_RESULT_RECEIVER";

		public static ResultReceiver getResultReceiver(Intent queryConditionIntent) {
			return queryConditionIntent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
		}
	}
}
