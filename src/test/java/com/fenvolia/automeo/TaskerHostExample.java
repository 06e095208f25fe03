/*
 * Runs the action by hand against a box that is already running, taking options from system
 * properties. It sets the box IP, turns on system logs, sets only the settings whose properties
 * were given, and configures through TaskerHost. If the edit screen saved, it prints the blurb,
 * fires with a 60 s timeout and prints the result and variables. After a pause it prints the app's
 * log. It asserts nothing, so it reports results instead of failing.
 */
package com.fenvolia.automeo;

import android.content.Context;
import android.content.Intent;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.log.LogDatabase;
import com.fenvolia.log.LogEntry;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (see README): plays Tasker's part for the action against a running box stand-in
 * (`stubs/meobox/run &`). Run only when named: mvn -q test -Dtest=TaskerHostExample
 * Options: -Dip (default 127.0.0.1), -Dcommand, -Dcodes, -Dtext, -Dinterval.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerHostExample {
    @Test
    public void configureAndFireTheAction() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPrefs.putString(app, app.getString(R.string.config_Ip), System.getProperty("ip", "127.0.0.1"));
        // Logging is switched on so the log printed at the end has entries for this run.
        SharedPrefs.putBoolean(app, app.getString(R.string.config_system_logs), true);
        // Settings are keyed by string resource, the same way TaskerHost.configure looks them up.
        Map<Integer, Object> settings = new HashMap<>();
        put(settings, R.string.config_Command, "command");
        put(settings, R.string.config_CommandCode, "codes");
        put(settings, R.string.config_FreeFormCommand, "text");
        put(settings, R.string.config_FreeFormCommandInterval, "interval");

        TaskerHost tasker = new TaskerHost();
        TaskerHost.Config config = tasker.configure(settings);
        System.out.println("Edit screen result: " + config.resultCode() + " (-1 = OK)");
        // -1 is Activity.RESULT_OK; any other code ends the run quietly, before anything is fired.
        if (config.resultCode() != -1) return;
        System.out.println("Blurb: " + config.blurb());
        // The 60 s timeout leaves room for long waits in free text; a null completion is printed
        // as a timeout.
        Intent completion = tasker.fire(config.bundle(), 60_000);
        System.out.println("Tasker result: " + (completion == null ? "none (timed out)"
                : completion.getIntExtra(TaskerHost.EXTRA_RESULT_CODE, 0) + " (-1 = OK) " + completion.getBundleExtra(TaskerHost.EXTRA_VARIABLES)));
        Thread.sleep(1000); // the log is written by a background job
        printLog(app);
    }

    /**
     * A property that was not given leaves its setting out, rather than setting it to an empty
     * string.
     */
    private static void put(Map<Integer, Object> settings, int key, String property) {
        String value = System.getProperty(property);
        if (value != null) settings.put(key, value);
    }

    private static void printLog(Context app) {
        System.out.println("App log:");
        // Prints every stored entry with its date and category, not only those from this run.
        for (LogEntry entry : LogDatabase.getInstance(app).getEntries()) {
            System.out.println("  " + entry.getDate() + " " + entry.getCategory() + ": " + entry.getMessage());
        }
    }
}
