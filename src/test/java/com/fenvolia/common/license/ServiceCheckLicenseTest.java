/*
 * Tests the license check between a lite app and its full app, with this one app playing both
 * sides under Robolectric. On the lite side, requestLicenseCheck starts the service in the full
 * package. A run of that service with the request does the Play check and starts a reply, and a
 * run with the reply settles the lite side's observer and stored status. Robolectric only records
 * started services, so each hop is taken from getNextStartedService and started by hand through
 * start. MainLoop waits for the steps that finish asynchronously.
 */
package com.fenvolia.common.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import com.fenvolia.common.AppResources;
import com.fenvolia.common.MainLoop;
import com.fenvolia.common.SharedPrefs;
import io.reactivex.observers.TestObserver;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServiceCheckLicenseTest {
    private static final String FULL = "com.example.full";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Each call builds a new service instance and delivers intent to it as start id 1.
     */
    private static void start(Intent intent) {
        Robolectric.buildService(ServiceCheckLicense.class, intent).create().startCommand(0, 1);
    }

    /**
     * Searches only log lines under the tag "FENVOLIA". The first test turns the system-logs
     * preference on before relying on them.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FENVOLIA")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void aCheckThePlayStoreRefusesIsRetriedThenTheLiteAppIsToldNotLicensed() {
        // Logging is turned on so the retry steps can be checked through logged.
        SharedPrefs.putBooleanById(app, AppResources.ResourceStrings.config_system_logs, true);
        install(FULL);
        TestObserver<UnlockStatus> lite = ServiceCheckLicense.requestLicenseCheck(app, FULL, "KEY").test();
        // Nothing answers the request until this recorded intent is started by hand.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(FULL, request.getComponent().getPackageName());
        assertEquals(app.getPackageName(), request.getStringExtra("callbackservice"));
        assertEquals("KEY", request.getStringExtra("blaslsi"));

        // The full app's copy of the service (the same library class) runs the Play check.
        start(request);
        Intent[] reply = new Intent[1];
        // The reply is polled for because the Play check and its retries run asynchronously. The
        // reply is addressed back to this app, and isnotlicensed names the asking package.
        MainLoop.until("the full app's reply", () -> (reply[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(app.getPackageName(), reply[0].getComponent().getPackageName());
        assertEquals(app.getPackageName(), reply[0].getStringExtra("isnotlicensed"));
        // The log should show two counted attempts and then the give-up message.
        assertTrue(logged("count 1") && logged("count 2") && logged("Retried too many times"));
        // A refusal is dontAllow, not applicationError: no notification is posted for it.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        start(reply[0]);
        MainLoop.until("the lite app's answer", () -> lite.valueCount() == 1);
        assertTrue(lite.values().get(0).toString(), lite.values().get(0).toString().startsWith("UnlockStatus(status=Unlicensed"));
        // The refusal is stored under the asking package, so even a default of true reads as not
        // licensed.
        assertFalse(ServiceCheckLicense.isLicensedOrDefault(app, app.getPackageName(), true));
    }

    @Test
    public void aMissingFullAppIsUnlicensedAndOfflineItCantBeChecked() {
        // With FULL not installed, the answer is Unlicensed at once. It is also stored, so
        // isLicensedOrDefault ignores its default of true.
        assertTrue(ServiceCheckLicense.requestLicenseCheck(app, FULL, "KEY").blockingGet().toString().startsWith("UnlockStatus(status=Unlicensed"));
        assertFalse(ServiceCheckLicense.isLicensedOrDefault(app, FULL, true));

        install(FULL);
        // A null active network means offline. The answer is then CantCheck, and no service is
        // started.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(ServiceCheckLicense.requestLicenseCheck(app, FULL, "KEY").blockingGet().toString().startsWith("UnlockStatus(status=CantCheck"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Collects UnlockStatus events from the default EventBus. The copy-on-write list tolerates
     * events posted from another thread while the test reads it.
     */
    public static class StatusCollector {
        final List<UnlockStatus> statuses = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onStatus(UnlockStatus status) {
            statuses.add(status);
        }
    }

    @Test
    public void aLicensedReplyIsStoredUnderTheFullAppAndAnnouncedOnlyOnce() {
        // The empty notification list at the end shows that this notification, id 12321, is
        // cancelled by the licensed reply.
        notifications.notify(12321, new Notification());
        AtomicInteger local = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.incrementAndGet();
            }
        }, new IntentFilter("islicensed"));
        StatusCollector collector = new StatusCollector();
        EventBus.getDefault().register(collector);
        try {
            // The same islicensed reply arrives twice. The counts below expect it to be announced
            // only once on each channel.
            for (int reply = 0; reply < 2; reply++) {
                start(new Intent(app, ServiceCheckLicense.class).putExtra("islicensed", FULL));
                MainLoop.run(50);
            }
        } finally {
            // The collector is unregistered in finally so it does not stay on the process-wide bus
            // if a start throws.
            EventBus.getDefault().unregister(collector);
        }
        assertTrue(ServiceCheckLicense.isLicensed(app, FULL));
        assertEquals(1, local.get());
        assertEquals(1, collector.statuses.size());
        // The single event must equal a freshly made licensed status.
        assertEquals(UnlockStatus.FACTORY.createLicensed(), collector.statuses.get(0));
        int global = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("islicensed".equals(sent.getAction())) {
                global++;
                // The global broadcast names this app's package, not FULL, even though the status
                // is stored under FULL.
                assertEquals(app.getPackageName(), sent.getStringExtra("islicensed"));
            }
        }
        assertEquals(1, global);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
