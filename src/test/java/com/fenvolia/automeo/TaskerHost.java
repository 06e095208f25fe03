/*
 * Acts as the automation host for the plug-in under Robolectric. configure opens the edit activity
 * with the EDIT_SETTING action, fills preferences by resource key, presses Back and wraps the
 * activity so its result code, bundle and blurb can be read. fire sends that bundle in an ordered
 * FIRE_SETTING broadcast together with a completion intent encoded as a URI. If the receiver
 * answers 3, fire builds and runs the service that was started, then turns the main looper until
 * the completion broadcast arrives or the timeout passes. The main looper is paused in tests, so
 * idle() is what makes posted work actually happen.
 */
package com.fenvolia.automeo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import com.fenvolia.automeo.activity.ActivityConfigIssueCommand;
import com.fenvolia.automeo.broadcastreceiver.BroadcastReceiverFire;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays Tasker's part for the action: the edit screen, the fire broadcast and the completion. */
final class TaskerHost {
    /**
     * These extra names belong to the plug-in protocol, so the action reads its bundle and writes
     * its blurb, result code and variables under them.
     */
    static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
    static final String EXTRA_RESULT_CODE = "net.dinglisch.android.tasker.extras.RESULT_CODE";
    static final String EXTRA_VARIABLES = "net.dinglisch.android.tasker.extras.VARIABLES";
    /**
     * This action is private to the tests, and fire listens for it only while it runs.
     */
    private static final String ACTION_COMPLETE = "com.fenvolia.automeo.test.TASKER_COMPLETE";

    /** What the edit screen returned. */
    static final class Config {
        /**
         * Results are read from the activity's shadow each time, so they reflect whatever the
         * activity set when Back was pressed.
         */
        private final Activity activity;

        Config(Activity activity) {
            this.activity = activity;
        }

        int resultCode() {
            return shadowOf(activity).getResultCode();
        }

        Bundle bundle() {
            return shadowOf(activity).getResultIntent().getBundleExtra(EXTRA_BUNDLE);
        }

        String blurb() {
            return shadowOf(activity).getResultIntent().getStringExtra(EXTRA_BLURB);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the edit screen (EDIT_SETTING), sets the given settings (key: its string resource) and presses Back. */
    Config configure(Map<Integer, Object> settings) {
        // The explicit class makes the intent reach the activity without a manifest lookup, while
        // the action tells the activity it is being edited.
        Intent edit = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING").setClass(app, ActivityConfigIssueCommand.class);
        // setup() runs create, start and resume, so the preferences exist before they are set.
        ActivityController<ActivityConfigIssueCommand> controller = Robolectric.buildActivity(ActivityConfigIssueCommand.class, edit).setup();
        ActivityConfigIssueCommand activity = controller.get();
        // Each key is turned into its preference key string; list and text preferences take a
        // String, any other preference is cast to a checkbox and takes a Boolean, so a wrong value
        // type throws ClassCastException.
        for (Map.Entry<Integer, Object> setting : settings.entrySet()) {
            Preference preference = activity.findPreference(app.getString(setting.getKey()));
            if (preference instanceof ListPreference) ((ListPreference) preference).setValue((String) setting.getValue());
            else if (preference instanceof EditTextPreference) ((EditTextPreference) preference).setText((String) setting.getValue());
            else ((CheckBoxPreference) preference).setChecked((Boolean) setting.getValue());
        }
        // Back is the point where the activity sets its result, and idle() then runs what that
        // posts.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        return new Config(activity);
    }

    /**
     * Sends FIRE_SETTING with the bundle as an ordered broadcast and, when the action answers
     * "pending" (3), runs the service it started and waits for the completion intent.
     */
    Intent fire(Bundle bundle, long timeoutMs) throws InterruptedException {
        // Single-element arrays let the anonymous receivers write results that this method reads
        // afterwards.
        final Intent[] completion = new Intent[1];
        BroadcastReceiver completionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completion[0] = intent;
            }
        };
        // Registered before firing, so a completion sent at once is not missed.
        app.registerReceiver(completionReceiver, new IntentFilter(ACTION_COMPLETE), Context.RECEIVER_EXPORTED);
        // MIN_VALUE means no answer yet; the final receiver replaces it with the code the action
        // left on the broadcast.
        final int[] firstAnswer = {Integer.MIN_VALUE};
        Intent fire = new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                .setClass(app, BroadcastReceiverFire.class)
                .putExtra(EXTRA_BUNDLE, bundle)
                .putExtra("net.dinglisch.android.tasker.extras.COMPLETION_INTENT", new Intent(ACTION_COMPLETE).toUri(Intent.URI_INTENT_SCHEME));
        app.sendOrderedBroadcast(fire, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                firstAnswer[0] = getResultCode();
            }
        }, null, Activity.RESULT_CANCELED, null, null);
        // Delivers the broadcast to the action and then to the final receiver on the paused main
        // looper.
        idle();
        if (firstAnswer[0] == 3) {
            // Robolectric only records the service the action started, so it is taken here and run
            // by hand; for any other answer the method goes straight to waiting.
            Intent started = shadowOf(app).getNextStartedService();
            startService(started);
        }
        long end = System.currentTimeMillis() + timeoutMs;
        // Polls every 20 ms and runs the looper each time, since the completion broadcast is
        // delivered there; after the timeout, completion stays null.
        while (completion[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        // Unregistering keeps receivers from piling up across repeated fires in one test.
        app.unregisterReceiver(completionReceiver);
        return completion[0];
    }

    private static void startService(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Service> serviceClass = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            // Runs onCreate, then onStartCommand with flags 0 and start id 1, as the system would
            // for a first start.
            Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void idle() {
        // Runs every task now queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
