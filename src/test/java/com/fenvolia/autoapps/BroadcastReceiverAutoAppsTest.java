/*
 * Robolectric tests of how the app's receiver talks to the hub: hiding and showing the launcher
 * entry, licence checks asked of the hub and answered by it, compatibility queries, and commands
 * sent as broadcasts. fromHub delivers an explicit broadcast to the receiver and idles the main
 * looper so it has run before the asserts, and lastBroadcast reads what the app sent from the
 * shadow application. The @Before step resets the receiver's static state so each test starts from
 * its own application.
 */
package com.fenvolia.autoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import com.fenvolia.common.tasker.Command;
import java.lang.reflect.Field;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverAutoAppsTest {
    /**
     * Prefix of every action and extra name the receiver and the hub exchange.
     */
    private static final String P = "com.fenvolia.autoapps.";
    /**
     * The component every broadcast the app sends to the hub is expected to name.
     */
    private static final ComponentName HUB = new ComponentName("com.fenvolia.autoappshub", "com.fenvolia.autoappshub.broadcastreceiver.BroadcastReceiverAutoApps");
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Counts the LicenseChangedEvents posted on the default EventBus while it is registered.
     */
    public static class LicenseEvents {
        int count;

        @Subscribe
        public void onLicenseChanged(LicenseChangedEvent event) {
            count++;
        }
    }

    @Before
    public void forgetActionsOfAnEarlierTestsApp() throws Exception {
        // The receiver keeps its actions (and the context they were made with) for the process.
        Field cached = BroadcastReceiverAutoApps.class.getDeclaredField("cachedActions");
        cached.setAccessible(true);
        // The field is static, so it is set on a null instance; null makes the receiver build its
        // actions again on the next broadcast.
        cached.set(null, null);
    }

    /** Sends a broadcast from the hub to the app's receiver and lets it run. */
    private void fromHub(Intent intent) {
        app.sendBroadcast(intent.setClassName(app, BroadcastReceiverAutoApps.class.getName()));
        // Broadcast delivery is queued on the main looper; without idling, the asserts would still
        // see the state from before the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Throws IndexOutOfBoundsException when the app has sent no broadcast yet.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void theLauncherEntryOpensTheLaunchActivityAndTheHubHidesAndShowsIt() {
        Activity launcher = Robolectric.buildActivity(AppLauncherActivity.class).setup().get();
        // The launcher entry forwards to the activity named by the launch_activity_class string
        // and finishes itself.
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(new ComponentName(app, app.getString(com.fenvolia.common.R.string.launch_activity_class)), opened.getComponent());
        assertTrue(launcher.isFinishing());

        ComponentName entry = new ComponentName(app, AppLauncherActivity.class);
        fromHub(new Intent(P + "ACTION_ENABLE_DISABLE_APP").putExtra(P + "EXTRA_ENABLE_DISABLE", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(entry));

        // The action must send exactly one broadcast, and the component only turns enabled after
        // the looper is idled, so the change goes through the broadcast rather than a direct call.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        EnableDisableArgs args = new EnableDisableArgs();
        args.enabled = true;
        args.app = new AppInfo(app);
        new EnableDisableAppAction(app).send(args);
        assertEquals(before + 1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(entry));
    }

    @Test
    public void isLicensedAsksTheHubAndReturnsTheFlagTheHubAnswered() throws Exception {
        LicenseEvents events = new LicenseEvents();
        EventBus.getDefault().register(events);
        try {
            assertEquals("only the hub (holding the licence permission) may answer", "com.fenvolia.permission.CHECK_FENVOLIA_LICENSE",
                    app.getPackageManager().getReceiverInfo(new ComponentName(app, BroadcastReceiverAutoApps.class), 0).permission);
            // With no answer received yet this is false, and the call sends the licence check that
            // is read back below.
            assertFalse(BroadcastReceiverAutoApps.isLicensed(app));
            Intent check = lastBroadcast();
            assertEquals(P + "ACTION_CHECK_AUTOAPPS_LICENSE", check.getAction());
            assertEquals(HUB, check.getComponent());
            assertEquals(app.getPackageName(), check.getStringExtra(P + "EXTRA_PACKAGE_NAME"));

            fromHub(new Intent(P + "ACTION_CHECK_AUTOAPPS_LICENSE_RESPONSE").putExtra(P + "EXTRA_IS_LICENSED", true));
            assertEquals(1, events.count);
            assertTrue(BroadcastReceiverAutoApps.isLicensed(app));

            fromHub(new Intent(P + "ACTION_CHECK_AUTOAPPS_LICENSE_RESPONSE").putExtra(P + "EXTRA_IS_LICENSED", false));
            // The second answer posts no further event, yet still sets the flag back to false.
            assertEquals(1, events.count);
            assertFalse(BroadcastReceiverAutoApps.isLicensed(app));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void aCompatibilityQueryIsAnsweredWithThePackageAndLockedState() {
        fromHub(new Intent(P + "ACTION_QUERY_COMPATIBILITY"));
        Intent answer = lastBroadcast();
        assertEquals(P + "ACTION_RESPONSE_COMPATIBILITY", answer.getAction());
        assertEquals(app.getPackageName(), answer.getStringExtra(P + "EXTRA_PACKAGE_NAME"));
        // The default is true, so a missing extra also fails the assert.
        assertFalse(answer.getBooleanExtra(P + "EXTRA_IS_UNLOCKED", true));
    }

    @Test
    public void aCommandGoesToTheHubAsABroadcastWhenItHasNoCommandService() {
        PackageInfo hub = new PackageInfo();
        hub.packageName = HUB.getPackageName();
        hub.applicationInfo = new ApplicationInfo();
        hub.applicationInfo.packageName = hub.packageName;
        // A bare package with no services, so sendCommandToAutoApps finds the hub but no command
        // service and falls back to a broadcast.
        shadowOf(app.getPackageManager()).installPackage(hub);

        assertTrue(Command.sendCommandToAutoApps(app, "lights=on"));
        Intent command = lastBroadcast();
        assertEquals(P + "ACTION_SEND_COMMAND", command.getAction());
        assertEquals(HUB, command.getComponent());
        assertEquals("lights=on", command.getStringExtra(P + "EXTRA_COMMAND"));
    }
}
