package com.fenvolia.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helper: runs the main looper while other threads post work to it. */
public final class MainLoop {
    private MainLoop() {
    }

    public static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            run(10);
        }
    }

    /** Runs the main looper for a while (for checks that something did not happen). */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The alert dialog (not a progress dialog) now showing, once one is up. */
    public static AlertDialog alert() {
        until("a dialog", () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
