/*
 * Shows stored log entries grouped by category and also holds the static helpers that write logs.
 * A write goes through insertLog, which echoes the message to logcat and, when logging is enabled,
 * queues a LogInsertJob. That job posts NewLogEvent, which makes this screen queue a LoadLogsJob.
 * Its LogsLoadedEvent replaces logEntries and redraws the list. EventBus registration lasts from
 * onStart to onStop, so the screen only refreshes while started. A spinner picks the category, and
 * the grouping is rebuilt lazily after every load.
 */
package com.fenvolia.log;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.birbit.android.jobqueue.JobManager;
import com.fenvolia.common.AdController;
import com.fenvolia.common.AppResources;
import com.fenvolia.common.CollectionHelper;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.callback.ThrowingFunction;
import com.fenvolia.common.dialogs.ConfirmDialog;
import com.fenvolia.common.dialogs.WaitDialog;
import com.fenvolia.common.jobs.EventPostingJob;
import com.fenvolia.analytics.ActivityTracker;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityLogTabs extends FragmentActivity {
    /**
     * Created in onCreate; onResume and onPause rely on it already existing.
     */
    AdController adController;

    public static String broadcastNewLogAction = "broadcastnewlog";
    public static String themeExtra = "theme";


    Spinner categorySpinner;

    /**
     * Cache of logEntries grouped by category; reloadLogs and OnLogsLoaded null it and getTabs
     * rebuilds it on first use.
     */
    private LogCategoryList tabs;
    /**
     * Entries from the latest LoadLogsJob, or an empty list while a reload is still pending.
     */
    private LogEntryList logEntries;

    boolean destroyed = false;
    WaitDialog waitDialog;
    private boolean loading = false;
    private Handler handler;
    /**
     * The spinner position showCategory last showed; the listener ignores selection callbacks for
     * it (its own setSelection echoes once or, for a position other than 0, twice).
     */
    private int shownSelection = -1;

    public static void setLogsEnabled(Context context, boolean enable) {
        SharedPrefs.putBoolean(context, "ENABLE_LOGS", enable);
    }

    public static boolean isLogsEnabled(Context context) {
        // Logging is on by default, because a missing preference reads as true.
        return SharedPrefs.getBooleanOrDefault(context, "ENABLE_LOGS", true);
    }

    public static void clearLogDatabase(Context context) {
        LogDatabase logDatabase = LogDatabase.getInstance(context);
        logDatabase.clearAll();
    }

    /**
     * Routes through the application instance, so it works without an activity; with system true,
     * the message is kept only when the config_system_logs preference is set, and that preference
     * defaults to false.
     */
    public static void logWithConfig(String message, boolean system, String category) {
        logConditional(CommonApplication.getInstance(), message, system, AppResources.ResourceStrings.config_system_logs, category);
    }

    /**
     * Always optional, because system is passed as true.
     */
    public static void logMessage(String message, String category) {
        logWithConfig(message, true, category);
    }

    public static void logError(Context context, String message) {
        // Not optional, so the message is stored whenever logging is enabled at all, under the
        // "Error" category; the resource id 0 is never read on this path.
        logConditional(context, message, false, 0, "Error");
    }

    /**
     * configResId is read only when optional is true, as a boolean preference that defaults to
     * false; a null message is dropped before anything reaches logcat.
     */
    public static void logConditional(Context context, String message, boolean optional, int configResId, String category) {
        if (message == null) return;
        if (optional) {
            if (SharedPrefs.getBooleanById(context, configResId, false))
                insertLog(context, message, category);
        } else {
            insertLog(context, message, category);
        }
    }


    /**
     * A null category is later stored as "No Category" by LogDatabase.insertEntry.
     */
    public static void logUncategorized(Context context, String message) {
        insertLog(context, message, null);
    }

    public static void insertLog(Context context, String message, String category) {

        // The logcat line is written even when stored logging is disabled or no job manager
        // exists.
        Log.v("FENVOLIA", category + "-" + message);

        if (!isLogsEnabled(context)) return;

        JobManager jobManager = CommonApplication.getJobManager();
        // With no job manager, the message reaches logcat only and is not stored.
        if (jobManager == null) return;

        LogInsertJob job = new LogInsertJob(message, category);
        // The insert runs off the caller's thread; the entry's timestamp is taken when the job is
        // built, not when it runs.
        jobManager.addJobInBackground(job);

    }

    public static void logLicensing(Context context, String licensingString) {
        logConditional(context, licensingString, true, AppResources.ResourceStrings.config_system_logs, "Licensing");
    }

    /**
     * Deletes on the calling thread, which is the UI thread when triggered from the menu.
     */
    public void clearLogs() {
        clearLogDatabase(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnNewLog(NewLogEvent newLogEvent) {
        reloadLogs();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnLogsLoaded(LogsLoadedEvent logsLoadedEvent) {
        // refreshSelection rebuilds the tabs from these entries and keeps the current spinner
        // position when it still exists.
        logEntries = logsLoadedEvent.getEntries();
        tabs = null;
        refreshSelection();
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void OnLogsLoading(LogsLoadingEvent logsLoadingEvent) {

    }

    private void reloadLogs() {
        // Clearing first means any redraw before the load finishes shows the empty placeholder.
        logEntries = new LogEntryList();
        tabs = null;
        CommonApplication.getJobManager().addJobInBackground(createLoadJob());
    }

    /**
     * Subclasses may supply another job, but OnLogsLoaded only reacts to a LogsLoadedEvent.
     */
    protected EventPostingJob createLoadJob() {
        return new LoadLogsJob();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adController.resumeBanner();
    }

    @Override
    protected void onPause() {
        adController.pauseBanner();
        super.onPause();
    }

    /**
     * Hook that runs after super.onCreate and before setContentView; empty here.
     */
    protected void onBeforeLayout() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A theme resource id from the intent must be applied before super.onCreate and
        // setContentView to take effect.
        if (getIntent().hasExtra(themeExtra))
            setTheme(getIntent().getIntExtra(themeExtra, android.R.style.Theme_Black));
        super.onCreate(savedInstanceState);
        onBeforeLayout();
        setContentView(AppResources.ResourceLayouts.activity_log_tabs);
        categorySpinner = (Spinner) findViewById(AppResources.ResourceIds.spinner_log_categories);


        final Intent intent = getIntent();


        handler = new Handler();


        boolean lite = intent.getBooleanExtra("EXTRA_IS_LITE", false);
        adController = new AdController(this, lite, true);
    }


    /**
     * Clamps the position, refills the spinner, reinstalls its listener and then shows the chosen
     * category's entries in the list.
     */
    private void showCategory(int selection) {
        if (selection < 0) selection = 0;
        ArrayList<String> categories = CollectionHelper.mapList(getTabs(), new ThrowingFunction<LogCategory, String>() {
            @Override
            public String call(LogCategory tab) throws Exception {
                return tab.getName();
            }
        });

        if (categories.size() == 0) {
            categories.add("No Logs");
            categorySpinner.setEnabled(false);
        } else {
            categorySpinner.setEnabled(true);
        }

        // Example: with categories [A, B] and selection 4, this gives 1; with no tabs, the "No
        // Logs" placeholder makes the size 1, so the selection becomes 0.
        if (categories.size() <= selection) selection = categories.size() - 1;
        shownSelection = selection;


        categorySpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, categories));
        categorySpinner.setSelection(selection);
        // The listener is replaced on every call; only a pick of another position by the user
        // calls showCategory again, so the echoes of its own setSelection reload nothing.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != shownSelection) {
                    showCategory(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // With no tabs, the placeholder position has no tab, so "none" is looked up, which matches
        // nothing and gives a fresh empty list.
        LogEntryList logEntryList = getLogsForCategory(selection < getTabs().size() ? getTabs().get(selection).getName() : "none");
        // A real category is never empty, because categories are only created from entries, so the
        // placeholder row only goes into a fresh list.
        if (logEntryList.size() == 0) {
            LogEntry logEntry = new LogEntry();
            logEntry.setDate("");
            logEntry.setMessage("No Logs.");
            logEntryList.add(logEntry);
        }

        ListView listView = (ListView) findViewById(AppResources.ResourceIds.listView_logs);
        listView.setAdapter(new LogListAdapter(this, logEntryList, new LogEntryViewFactory(), listView));

    }

    /**
     * Returns the category's own list, not a copy.
     */
    protected LogEntryList getLogsForCategory(String category) {
        return getTabs().getEntriesByCategory(category);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }


    public void refreshSelection() {
        int currentItem = 0;
        // Before the spinner exists, the position falls back to 0.
        if (categorySpinner != null) {
            currentItem = categorySpinner.getSelectedItemPosition();
        }
        showCategory(currentItem);
    }

    /**
     * Regroups only once per load, because reloadLogs and OnLogsLoaded reset tabs to null.
     */
    private LogCategoryList getTabs() {
        if (tabs == null) {
            tabs = new LogCategoryList(logEntries);
        }
        return tabs;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(AppResources.ResourceMenus.menu_log, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Clears first, then reloads, so the list becomes empty once LoadLogsJob finishes.
        if (itemId == AppResources.ResourceIds.config_clear) {
            clearLogs();
            reloadLogs();
            return true;
        } else if (itemId == AppResources.ResourceIds.config_disable) {
            // Toggles the stored flag; insertLog reads it on every call, so the change applies to
            // the next log immediately.
            boolean enable = !isLogsEnabled(this);
            setLogsEnabled(this, enable);
            if (enable)
                Util.showToast(this, "Logs enabled");
            else
                Util.showToast(this, "Logs disabled");
            return true;
        } else if (itemId == AppResources.ResourceIds.config_copy) {
            // Text is device info, a blank line, then one "category - date - message" line per
            // loaded entry; only the at most 100 rows held in logEntries are included.
            final StringBuilder builder = new StringBuilder();
            Util.appendDeviceInfo(this, builder);
            builder.append("\n");
            for (LogEntry log : logEntries) {
                builder.append(String.format("%s - %s - %s\n", log.getCategory(), log.getDate(), log.getMessage()));
            }
            ConfirmDialog.buildDialog(this, "Copy Log", "Copy Log to clipboard or share it?", "Clipboard", "Share", new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(builder.toString());
                    Toast.makeText(ActivityLogTabs.this, "Copied logs to clipboard", Toast.LENGTH_SHORT).show();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    String title = getTitle().toString();
                    String message = builder.toString();
                    startActivity(Util.getShareIntent(ActivityLogTabs.this, title, message));
                }
            });
            return true;
        }
        // False leaves unknown items to other handlers.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.track(this);
        // Registering before reloadLogs makes sure this activity is subscribed when the job posts
        // its LogsLoadedEvent.
        EventBus.getDefault().register(this);
        reloadLogs();


    }
}
