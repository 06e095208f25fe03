/*
 * Records which screens are shown, which plug-in actions run and which events happen, in the
 * device log only (tag "ActivityTracker"). Nothing is sent anywhere.
 */
package com.fenvolia.analytics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ActivityTracker {
    private static final String TAG = "ActivityTracker";

    /**
     * Logs the activity as a screen under its class name.
     */
    public static void track(Activity activity) {
        logScreen(activity, activity.getClass().getSimpleName());
    }

    /**
     * Logs that a receiver handled a Tasker plug-in intent, and how ("direct", "service", "event"
     * ...).
     */
    public static void track(Context context, BroadcastReceiver receiver, Intent taskerIntent, String kind) {
        Log.i(TAG, "Tasker " + kind + ": " + taskerIntent.getClass().getSimpleName() + " via " + receiver.getClass().getSimpleName() + " in " + context.getPackageName());
    }

    public static void logScreen(Activity activity, String screenName) {
        Log.i(TAG, "Screen: " + screenName + " in " + activity.getPackageName());
    }

    public static void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "Event: " + category + " / " + action + " / " + label + " in " + context.getPackageName());
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        logEvent(context, category, action, label);
    }
}
