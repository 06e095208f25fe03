package com.fenvolia.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import java.time.Duration;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** Plays Android's part around the screens under test: runs the main looper, starts what the app asked for, waits for dialogs. */
public final class AndroidHost {
    private static Dialog seen;

    /** Runs the main looper (and the clock) until the condition holds; fails after 20 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            LockSupport.parkNanos(5_000_000);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a blocking call on a worker thread, as the app's callers do. */
    public static <T> FutureTask<T> onWorker(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task;
    }

    public static <T> T await(FutureTask<T> task) throws Exception {
        until(task::isDone);
        return task.get();
    }

    /** The next dialog the app shows. */
    @SuppressWarnings("unchecked")
    public static <D extends Dialog> D nextDialog() {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != seen && ShadowDialog.getLatestDialog().isShowing());
        return (D) (seen = ShadowDialog.getLatestDialog());
    }

    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the next dialog. */
    public static void press(int button) {
        click(nextDialog(), button);
    }

    /** The next intent the activity started for a result (answer it with shadowOf(activity).receiveResult). */
    public static Intent startedForResult(Activity activity) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0].intent;
    }

    /** Starts the next activity of this type the app asked for (resolved through the manifest) and returns it resumed. */
    public static <A extends Activity> A startNext(Class<A> type) {
        Intent[] next = new Intent[1];
        until(() -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ResolveInfo target = next[0] == null ? null : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next[0], 0);
            return target != null && type.getName().equals(target.activityInfo.name);
        });
        return Robolectric.buildActivity(type, new Intent(next[0])).setup().get();
    }
}
