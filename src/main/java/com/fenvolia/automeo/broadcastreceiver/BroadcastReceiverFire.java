/*
 * Connects the shared Tasker fire receiver to this app's action by handing it an
 * IntentIssueCommandFactory. createFactory is split out so a subclass can supply a different
 * factory.
 */
package com.fenvolia.automeo.broadcastreceiver;

import android.content.Context;

import com.fenvolia.automeo.intent.IntentIssueCommandFactory;
import com.fenvolia.common.tasker.IntentTaskerPluginFactory;

public class BroadcastReceiverFire extends com.fenvolia.common.tasker.BroadcastReceiverFire {

    @Override
    protected IntentTaskerPluginFactory getIntentFactory(Context context) {
        return createFactory(context);
    }

    protected IntentIssueCommandFactory createFactory(Context context) {
        return new IntentIssueCommandFactory(context);
    }
}
