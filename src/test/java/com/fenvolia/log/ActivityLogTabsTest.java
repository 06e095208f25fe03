/*
 * Checks how log calls from ActivityLogTabs and CommandLog reach LogDatabase, and how the log
 * screen lists, filters, shares, disables and clears them. Writes go through a job queue and the
 * screen reloads off the main thread. For that reason the tests never read results directly:
 * awaitStored polls the database and awaitShown polls the list adapter while pumping the main
 * looper. The @Before step empties the database, so each test starts with no entries. The
 * system-logs preference and the logs-enabled switch decide which calls are stored at all.
 */
package com.fenvolia.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.fenvolia.automeo.R;
import com.fenvolia.automeo.util.CommandLog;
import com.fenvolia.common.SharedPrefs;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityLogTabsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void emptyLog() {
        // The database is shared across tests, so without this step entries from an earlier test
        // would break the exact comparisons.
        ActivityLogTabs.clearLogDatabase(app);
    }

    private List<String> stored() {
        List<String> rows = new ArrayList<>();
        // Each entry becomes "category:message", in the order the database returns them.
        for (LogEntry entry : LogDatabase.getInstance(app).getEntries()) rows.add(entry.getCategory() + ":" + entry.getMessage());
        return rows;
    }

    /** Asserts that the stored rows ("category:message", in any order) become the expected ones; returns them newest first. */
    private List<String> awaitStored(String... expected) throws InterruptedException {
        // Both lists are compared sorted, so the order in which the queued writes land does not
        // matter.
        List<String> want = new ArrayList<>(Arrays.asList(expected));
        Collections.sort(want);
        List<String> sorted = new ArrayList<>();
        // Up to 500 reads 20 ms apart, about ten seconds, stopping as soon as the rows match.
        for (int i = 0; i < 500 && !sorted.equals(want); i++) {
            if (i > 0) Thread.sleep(20);
            sorted = stored();
            Collections.sort(sorted);
        }
        assertEquals(want, sorted);
        // Returns a fresh unsorted read; the screen test expects it newest first.
        return stored();
    }

    @Test
    public void logsAreStoredThroughTheJobQueueHonouringTheEnableAndSystemLogSettings() throws Exception {
        // With system logs off, the conditional, licensing and info calls store nothing.
        // logAndToast files under "Comandos", logError under "Error" and logUncategorized under
        // "No Category".
        ActivityLogTabs.insertLog(app, "plain", "Cat");
        ActivityLogTabs.logConditional(app, "optional", true, R.string.config_system_logs, "Cat");
        ActivityLogTabs.logLicensing(app, "licensing");
        CommandLog.logInfo(app, "info");
        CommandLog.logAndToast(app, "sent");
        ActivityLogTabs.logError(app, "error");
        ActivityLogTabs.logUncategorized(app, "loose");
        awaitStored("Cat:plain", "Comandos:sent", "Error:error", "No Category:loose");

        ActivityLogTabs.clearLogDatabase(app);
        // Turning the system-logs preference on lets licensing and info entries through.
        SharedPrefs.putBoolean(app, app.getString(R.string.config_system_logs), true);
        ActivityLogTabs.logLicensing(app, "licensing");
        CommandLog.logInfo(app, "info");
        awaitStored("Licensing:licensing", "Comandos:info");

        // While logs are disabled, neither insertLog nor logAndToast stores anything; only "back
        // on" is added after re-enabling.
        ActivityLogTabs.setLogsEnabled(app, false);
        ActivityLogTabs.insertLog(app, "while off", "Cat");
        CommandLog.logAndToast(app, "sent while off");
        ActivityLogTabs.setLogsEnabled(app, true);
        ActivityLogTabs.insertLog(app, "back on", "Cat");
        awaitStored("Licensing:licensing", "Comandos:info", "Cat:back on");
    }

    private static List<String> shown(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter, before the first load, counts as no rows.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(((LogEntry) adapter.getItem(i)).getMessage());
        }
        return rows;
    }

    private static List<String> awaitShown(ListView list, List<String> expected) throws InterruptedException {
        // Pumps the main looper because the reloaded entries are handed to the list there; the
        // final read is returned so the caller's assertion reports what was actually shown.
        for (int i = 0; i < 500 && !expected.equals(shown(list)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shown(list);
    }

    @Test
    public void theLogScreenListsTheNewestEntriesPerCategoryAndClearsDisablesAndShares() throws Exception {
        ActivityLogTabs.insertLog(app, "older", "A");
        // Short sleeps give the three entries distinct timestamps, which fixes the newest-first
        // order.
        Thread.sleep(5);
        ActivityLogTabs.insertLog(app, "other", "B");
        Thread.sleep(5);
        ActivityLogTabs.insertLog(app, "newer", "A");
        assertEquals(Arrays.asList("A:newer", "B:other", "A:older"), awaitStored("A:older", "B:other", "A:newer"));

        ActivityLogTabs activity = Robolectric.buildActivity(ActivityLogTabs.class, new Intent(app, ActivityLogTabs.class)).setup().get();
        ListView list = activity.findViewById(R.id.listView_logs);
        Spinner spinner = activity.findViewById(R.id.spinner_log_categories);
        // The screen opens on the first spinner category, A, and shows its entries newest first.
        assertEquals(Arrays.asList("newer", "older"), awaitShown(list, Arrays.asList("newer", "older")));
        assertEquals("newer", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewMessage)).getText().toString());
        assertEquals(2, spinner.getCount());
        assertEquals("A", spinner.getItemAtPosition(0));
        spinner.setSelection(1);
        assertEquals(Arrays.asList("other"), awaitShown(list, Arrays.asList("other")));
        ListAdapter shownAdapter = list.getAdapter();
        // Runs pending main-looper tasks one at a time, at most 20, until none is scheduled. This
        // checks that no late reload swaps the adapter away from category B.
        for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertSame("the screen settles on the picked category", shownAdapter, list.getAdapter());

        // a new log arrives (stored and announced as LogInsertJob does) and the user picks a category
        // before the reload has finished: the reloaded entries are shown
        LogDatabase.getInstance(app).insertEntry(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()), "newest", "A");
        EventBus.getDefault().post(new NewLogEvent());
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
        assertEquals(Arrays.asList("newest", "newer", "older"), awaitShown(list, Arrays.asList("newest", "newer", "older")));

        shadowOf(activity).clickMenuItem(R.id.config_copy);
        // The negative button of the copy dialog shares instead of copying; the share intent sits
        // inside the started chooser's EXTRA_INTENT.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("App: AutoMeo 1.0\n"));
        // The shared text starts with an app header line, followed by one "category - timestamp -
        // message" line per entry across all categories, newest first.
        assertTrue(text, text.matches("(?s).*\nA - \\d{4}-\\d\\d-\\d\\d [\\d:.]+ - newer\nB - [\\d: .-]+ - other\nA - [\\d: .-]+ - older\n"));
        shadowOf(activity).clickMenuItem(R.id.config_copy);
        // The positive button copies exactly the same text to the clipboard.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.config_disable);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ActivityLogTabs.isLogsEnabled(app));
        assertEquals("Logs disabled", ShadowToast.getTextOfLatestToast());
        // config_disable toggles, so a second click turns logging back on.
        shadowOf(activity).clickMenuItem(R.id.config_disable);
        assertTrue(ActivityLogTabs.isLogsEnabled(app));

        shadowOf(activity).clickMenuItem(R.id.config_clear);
        // After clearing, the list shows a "No Logs." placeholder entry and the spinner shows a
        // disabled "No Logs" item.
        assertEquals(Arrays.asList("No Logs."), awaitShown(list, Arrays.asList("No Logs.")));
        assertEquals("No Logs", spinner.getItemAtPosition(0));
        assertFalse(spinner.isEnabled());
        assertTrue(LogDatabase.getInstance(app).getEntries().isEmpty());
    }
}
