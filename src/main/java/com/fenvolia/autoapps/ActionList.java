/*
 * Ordered list of actions that the broadcast receiver tries in turn.
 */
package com.fenvolia.autoapps;

import java.util.ArrayList;

public class ActionList extends ArrayList<BroadcastReceiverAutoAppsAction> {
}
