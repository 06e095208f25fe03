/*
 * Factory for action plugins: an IntentTaskerPluginFactory whose plugins are
 * IntentTaskerActionPlugin objects, as the fire receiver and the long-running service expect.
 */
package com.fenvolia.common.tasker;

import android.content.Context;

public abstract class IntentTaskerActionPluginFactory<TIntent extends IntentTaskerActionPlugin> extends IntentTaskerPluginFactory<TIntent> {

	public IntentTaskerActionPluginFactory(Context context) {
		super(context);
	}
}
