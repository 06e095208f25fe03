/*
 * Tells the user the app was updated, shows the current version name, and offers to open the
 * changelog. The dialog is deferred through Util.runWhenReady; its "what's new" action opens the
 * changelog page in a WebViewDialog.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;

import com.fenvolia.common.R;
import com.fenvolia.common.Util;

import java.text.MessageFormat;

public class WhatsNewDialog {
    public static void showWhatsNew(Activity activity) {
        Util.runWhenReady(activity,() -> showUpdateDialog(activity));
    }

    private static void showUpdateDialog(final Activity activity) {
        ConfirmDialog.buildDialog(activity, activity.getString(R.string.updated_exclamation),
                MessageFormat.format(activity.getString(R.string.x_has_been_updated), Util.getVersionName()),
                activity.getString(R.string.got_it), activity.getString(R.string.whatsnew), new Runnable() {
                    @Override
                    public void run() {
                        // Empty: this choice triggers no extra work.
                        return;
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        openChangelog(activity, activity.getString(R.string.whatsnew));
                    }
                });
    }

    public static void openChangelog(Activity activity, String title) {
        // Appends the #latest fragment so the page opens at that anchor.
        WebViewDialog.show(activity, title, Util.getUrl("changelog") + "#latest", false);
    }
}
