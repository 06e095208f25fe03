/*
 * Factory for condition and event plugins: an IntentTaskerPluginFactory whose plugins are
 * IntentTaskerConditionPlugin objects, as the query receiver and service expect.
 */
package com.fenvolia.common.tasker;

import android.content.Context;

public abstract class IntentTaskerConditionPluginFactory<TIntent extends IntentTaskerConditionPlugin> extends IntentTaskerPluginFactory<TIntent> {

	public IntentTaskerConditionPluginFactory(Context context) {
		super(context);
	}
}
