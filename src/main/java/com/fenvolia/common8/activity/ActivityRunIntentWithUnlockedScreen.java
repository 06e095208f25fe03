/*
 * Runs a PendingIntent handed in through the intent extras, then closes itself. After window setup
 * in onCreate, a worker thread checks the screen state. Only when the screen is on but still
 * locked does it show a wait dialog for two seconds. It then sends the intent and finishes.
 */
package com.fenvolia.common8.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.DeviceFlags;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.WaitDialog;

public class ActivityRunIntentWithUnlockedScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window setup happens on the UI thread in onCreate, before the worker thread starts using
        // the activity.
        Util.prepareWindow(getWindow());

        final Activity activity = this;
        new Thread() {
            @Override
            public void run() {

                final DeviceFlags deviceFlags = new DeviceFlags(activity);
                // An off screen or an unlocked screen skips the wait and goes straight to sending
                // the intent.
                if (!deviceFlags.isScreenUnlocked() && deviceFlags.isScreenOn()) {
                    WaitDialog waitDialog = WaitDialog.show(activity, getString(AppResources.ResourceStrings.please_wait), getString(AppResources.ResourceStrings.doing_action));
                    Util.sleep(2000L);
                    waitDialog.dismiss();
                }

                ActivityRunIntentWithUnlockedScreen.this.runPendingIntent();

                ActivityRunIntentWithUnlockedScreen.this.finish();
            }
        }.start();
    }

    private void runPendingIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The PendingIntent is read from a fixed extra key; if it is absent, nothing is sent and
        // the activity still finishes.
        PendingIntent pendingIntent = bundle.getParcelable("com.fenvolia.EXTRA_INTENT_TO_RUN");
        if (pendingIntent == null) return;

        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent is reported as an error instead of being thrown, so
            // finish() in the thread still runs.
            Util.showError(this, "Error running action: " + e.toString());
        }


    }
}
