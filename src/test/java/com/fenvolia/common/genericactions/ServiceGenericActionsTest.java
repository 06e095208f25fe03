/*
 * Robolectric tests for ServiceGenericActions, which runs GenericAction objects passed to it in an
 * intent. run builds the service from the captured start intent, delivers one start command and
 * polls until the service stops itself, so every check happens after the action ends. Results are
 * seen through the clipboard, which GenericActionCopyText writes, and through the Completable from
 * startAction. That Completable completes on success and errors when the action class cannot be
 * found or the action throws.
 */
package com.fenvolia.common.genericactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.common8.NotificationInfoTest;
import io.reactivex.Completable;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceGenericActionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the service with the intent it was started with, until its worker stops it. */
    private ServiceGenericActions run(Intent started) throws InterruptedException {
        // Checks that the captured intent targets this service before running it.
        assertEquals(ServiceGenericActions.class.getName(), started.getComponent().getClassName());
        // Delivers one start command with flags 0 and startId 1.
        ServiceGenericActions service = Robolectric.buildService(ServiceGenericActions.class, started).create().startCommand(0, 1).get();
        NotificationInfoTest.await(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // null when nothing is on the clipboard; otherwise the text of the first clip item.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    @Test
    public void aNotificationButtonRunsItsGenericActionInTheService() throws Exception {
        Notification n = NotificationInfoTest.post(new NotificationInfo(app).setId("error").setText("Failed")
                .setAction1(new GenericActionCopyText("Error", "the stack trace", false)).setAction1Label("Copy Error"));
        assertEquals("Copy Error", n.actions[0].title.toString());

        // Sending the button's PendingIntent records a service start, which run then executes.
        n.actions[0].actionIntent.send();
        run(shadowOf(app).getNextStartedService());
        assertEquals("the stack trace", clipboardText());
    }

    @Test
    public void aStartedActionRunsInAForegroundServiceAndCompletesOrFailsWhenItCannotBeRebuilt() throws Exception {
        Completable done = ServiceGenericActions.startAction(new GenericActionCopyText("l", "copied", false));
        ServiceGenericActions service = run(shadowOf(app).getNextStartedService());
        // blockingGet returns null when the Completable completes and returns the error when it
        // fails; the 20 s timeout bounds the wait.
        assertNull(done.blockingGet(20, TimeUnit.SECONDS));
        assertEquals("copied", clipboardText());

        // While it runs, the service is in the foreground with this notification id, on a channel
        // with IMPORTANCE_NONE.
        assertEquals(41881, shadowOf(service).getLastForegroundNotificationId());
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals("Tasker Action", foreground.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Running...", foreground.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("background_service", foreground.getChannelId());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_NONE, manager.getNotificationChannel("background_service").getImportance());

        // an intent whose action class no longer exists fails the caller's result
        Completable failed = ServiceGenericActions.startAction(new GenericActionCopyText("l", "never", false));
        Intent started = shadowOf(app).getNextStartedService();
        // The extra is changed before the service sees the intent, so the service cannot rebuild
        // the action from it.
        started.putExtra("EXTRA_CLASS_NAME", "com.fenvolia.common.genericactions.Gone");
        run(started);
        Throwable error = failed.blockingGet(20, TimeUnit.SECONDS);
        assertTrue(String.valueOf(error), error != null && error.getMessage().startsWith("Generic Action Not Found"));
        // The clipboard still holds "copied", so the failed action wrote nothing.
        assertEquals("copied", clipboardText());

        // an action that throws while it runs fails the caller's result too, and the service stops as usual
        Completable thrown = ServiceGenericActions.startAction(new FailingAction());
        run(shadowOf(app).getNextStartedService());
        // The exception's message reaches the caller through the Completable.
        assertEquals("nothing to copy", thrown.blockingGet(20, TimeUnit.SECONDS).getMessage());
    }

    /** An app's action that fails while it runs. */
    public static class FailingAction extends GenericAction {
        @Override
        public void execute(Context context) {
            throw new IllegalStateException("nothing to copy");
        }
    }
}
