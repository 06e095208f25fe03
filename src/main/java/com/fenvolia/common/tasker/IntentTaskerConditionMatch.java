/*
 * Describes which configured conditions a REQUEST_QUERY is meant for: it adds that information to
 * the request intent before it is broadcast (IntentTaskerPlugin.RequestQuerySetOk).
 */
package com.fenvolia.common.tasker;

import android.content.Intent;

public interface IntentTaskerConditionMatch {
	void applyToIntent(Intent requestQuery);
}
