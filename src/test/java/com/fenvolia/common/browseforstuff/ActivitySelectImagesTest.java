/*
 * Robolectric tests that drive the multi-image screen end to end. A config activity's
 * EditTextPreference is hooked to BrowseForFiles, clicked and confirmed. That starts a blank host
 * activity, which in turn starts the screen for a result. nextForResult chains the two started
 * intents and keeps the latest host in a shared field, so results can be handed back through it by
 * hand. Every wait goes through await, which idles the main looper and sleeps in rounds until a
 * condition holds. The tests cover editing with Done, back without a result, the grid/list toggle
 * and restoring the scroll position after pause.
 */
package com.fenvolia.common.browseforstuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.fenvolia.automeo.activity.ActivityConfigIssueCommand;
import com.fenvolia.common.R;
import com.fenvolia.common.activity.BrowseForFiles;
import com.fenvolia.common.dialogs.InfoDialog;
import com.fenvolia.common.dialogs.picker.DialogItem;
import com.fenvolia.reactive.ActivityBlankRx;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The select-images screen as a file preference that allows several images opens it. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySelectImagesTest {
    /**
     * Image bytes that png() copies into every test file, so all the images written here have the
     * same content.
     */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", Base64.DEFAULT);
    private final Application app = RuntimeEnvironment.getApplication();
    private String a, b, c, d;
    /** The blank activity that started the last activity for a result (it gets the result). */
    private ActivityBlankRx host;

    /**
     * Runs before each test, so each test gets freshly written files and already holds
     * READ_EXTERNAL_STORAGE when the screen opens.
     */
    @Before
    public void writeImages() throws Exception {
        a = png("a.png");
        b = png("b.png");
        c = png("c.png");
        d = png("d.png");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // offline, so the About dialog shows its saved page and fetches nothing
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Writes PNG under getFilesDir with the given name, overwriting any file already there, and
     * returns its absolute path; try-with-resources closes the stream even when the write throws.
     */
    private String png(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void theScreenEditsTheImagesOfTheFilePreferenceAndDoneStoresThem() throws Exception {
        // The preference starts as two comma-separated paths, and the screen must show them in
        // that order.
        EditTextPreference pref = openFromPreference(a + "," + b);
        Intent start = nextForResult();
        // Kept now because answerPicker overwrites host with the picker's own host, while the
        // final result must go to the host that started the screen.
        ActivityBlankRx screenHost = host;
        assertEquals(ActivitySelectImages.class.getName(), start.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so it loads its list.
        ActivitySelectImages screen = Robolectric.buildActivity(ActivitySelectImages.class, start).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(list, "file://" + a, "file://" + b);
        // a list with images shows the About dialog on the first start
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof InfoDialog && shown.isShowing()));
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // In grid mode each cell's path label is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.textViewPath).getVisibility());

        // The first toggle switches to a linear layout where the path shows; the second toggle
        // brings the grid back.
        shadowOf(screen).clickMenuItem(R.id.config_list_mode);
        idle();
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.textViewPath).getVisibility());
        shadowOf(screen).clickMenuItem(R.id.config_list_mode);
        idle();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        // Deleting cell 0 (a) leaves only b; editing that cell then swaps b for c through the
        // picker.
        pickAction(list, 0, "Delete");
        waitFor(list, "file://" + b);
        pickAction(list, 0, "Edit");
        answerPicker(Uri.fromFile(new File(c)));
        waitFor(list, "file://" + c);
        shadowOf(screen).clickMenuItem(R.id.config_add);
        // Two files picked at once come back as ClipData and are appended after c in picking
        // order.
        answerPicker(Uri.fromFile(new File(a)), Uri.fromFile(new File(d)));
        waitFor(list, "file://" + c, "file://" + a, "file://" + d);

        // buttonAdd works as Done: it finishes the screen with RESULT_OK.
        screen.findViewById(R.id.buttonAdd).performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(screenHost).receiveResult(start, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        await(() -> (c + "," + a + "," + d).equals(pref.getText()));
    }

    @Test
    public void backReturnsNothingAndLeavesThePreference() throws Exception {
        EditTextPreference pref = openFromPreference(a);
        Intent start = nextForResult();
        ActivityBlankRx screenHost = host;
        ActivitySelectImages screen = Robolectric.buildActivity(ActivitySelectImages.class, start).setup().get();
        waitFor(screen.findViewById(R.id.recyclerView), "file://" + a);
        // Back must finish the screen without setting a result intent.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getResultIntent());
        // Passes the screen's own result code with no data, as the platform would after back.
        shadowOf(screenHost).receiveResult(start, shadowOf(screen).getResultCode(), null);
        await(screenHost::isFinishing);
        // The short sleep plus idle gives any late background work a chance to change the
        // preference or show a toast before the checks run.
        Thread.sleep(100);
        idle();
        assertEquals(a, pref.getText());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScrollPositionSavedOnPauseIsRestoredWhenTheListIsShownAgain() throws Exception {
        // a plus p1 to p19 makes twenty images, so the list has room to scroll.
        StringBuilder paths = new StringBuilder(a);
        for (int i = 1; i < 20; i++) paths.append(',').append(png("p" + i + ".png"));
        openFromPreference(paths.toString());
        ActivityController<ActivitySelectImages> controller = Robolectric.buildActivity(ActivitySelectImages.class, nextForResult()).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        // firstVisible casts to LinearLayoutManager, which the grid manager also extends; list
        // mode is used for the scroll check.
        shadowOf(controller.get()).clickMenuItem(R.id.config_list_mode);
        idle();
        list.scrollToPosition(15);
        idle();
        int first = firstVisible(list);
        // The message shows the actual position if scrolling to 15 did not move the list past 5.
        assertTrue(String.valueOf(first), first > 5);
        // Pause should save the first visible position and resume should restore it; await polls
        // because the restore may land only after the list is rebuilt.
        controller.pause();
        idle();
        controller.resume();
        await(() -> firstVisible(list) == first);
    }

    /**
     * Returns the adapter position of the first visible cell, or RecyclerView.NO_POSITION (-1)
     * when nothing is laid out.
     */
    private static int firstVisible(RecyclerView list) {
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** The config screen with a multi-image file field (built as ActivityConfigDynamic does), clicked and confirmed. */
    private EditTextPreference openFromPreference(String stored) {
        ActivityConfigIssueCommand config = Robolectric.buildActivity(ActivityConfigIssueCommand.class,
                new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")).setup().get();
        // The preference is looked up by a string resource key of the config screen and seeded
        // before file browsing is attached.
        EditTextPreference pref = (EditTextPreference) config.findPreference(app.getString(com.fenvolia.automeo.R.string.config_FreeFormCommand));
        pref.setText(stored);
        // Built only for its effect on pref; the object is not kept.
        new BrowseForFiles(config, 0, pref, true, "image/*", false, null, false, false, false, true);
        // The click shows a confirm dialog, and its positive button starts the activity chain that
        // nextForResult then picks up.
        pref.performClick(config.getPreferenceScreen());
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return pref;
    }

    /**
     * position is a child index, so it counts only cells currently laid out. The sheet must list
     * exactly Delete then Edit and must close after the click.
     */
    private void pickAction(RecyclerView list, int position, String action) {
        list.getChildAt(position).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(((TextView) sheet.findViewById(R.id.dialog_header)).getText().toString().startsWith("Actions for "));
        RecyclerView options = sheet.findViewById(R.id.device_menu);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) names.add(((TextView) options.getChildAt(i).findViewById(R.id.textViewName)).getText().toString());
        assertEquals("[Delete, Edit]", names.toString());
        // An unknown action name gives indexOf -1, getChildAt(-1) returns null, and the click
        // fails with a NullPointerException.
        options.getChildAt(names.indexOf(action)).performClick();
        idle();
        assertFalse(sheet.isShowing());
    }

    /** Chooses "Files" in the source list, then answers the system picker with the given files. */
    private void answerPicker(Uri... picked) throws Exception {
        // Polls until the source chooser dialog is showing and its list has at least one entry.
        await(() -> {
            Dialog sources = ShadowDialog.getLatestDialog();
            return sources != null && sources.isShowing() && sources.findViewById(R.id.listView) != null && ((ListView) sources.findViewById(R.id.listView)).getCount() > 0;
        });
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        for (int i = 0; i < items.getCount(); i++) {
            // Each row labelled "Files" is clicked; with one such row this starts one picker
            // request.
            if ("Files".equals(((DialogItem) items.getItemAtPosition(i)).getLabel())) items.performItemClick(null, i, i);
        }
        // The picker request also goes through a blank host, so host is replaced here and the
        // result goes to that new host.
        Intent request = nextForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Intent data = new Intent();
        // A single file comes back in data; several come back as ClipData, whose first item is set
        // when it is created and the rest are appended.
        if (picked.length == 1) data.setData(picked[0]);
        else {
            ClipData clip = ClipData.newRawUri("", picked[0]);
            for (int i = 1; i < picked.length; i++) clip.addItem(new ClipData.Item(picked[i]));
            data.setClipData(clip);
        }
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, data);
    }

    /** The blank activity startActivityRx opens is built; returns the intent it starts for a result. */
    private Intent nextForResult() throws Exception {
        // The first start must be the blank host.
        Intent blank = nextStarted();
        assertEquals(ActivityBlankRx.class.getName(), blank.getComponent().getClassName());
        host = Robolectric.buildActivity(ActivityBlankRx.class, blank).setup().get();
        // Once built, the host starts the real target, and that second intent is returned.
        return nextStarted();
    }

    private Intent nextStarted() throws Exception {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns from the queue, so each call uses
        // up one start; the one-element array lets the lambda hand it out.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits until the list shows one cell per path, in this order. */
    private static void waitFor(RecyclerView list, String... paths) throws Exception {
        // shown is passed to await as the failure message, so a timeout prints what the cells held
        // last.
        List<String> shown = new ArrayList<>();
        await(() -> {
            shown.clear();
            for (int j = 0; j < list.getChildCount(); j++) shown.add(((TextView) list.getChildAt(j).findViewById(R.id.textViewPath)).getText().toString());
            return shown.equals(Arrays.asList(paths));
        }, shown);
        // Also checks the adapter count, since the laid-out children could be fewer than the
        // items.
        assertEquals(paths.length, list.getAdapter().getItemCount());
    }

    /** Lets the main looper and the background threads run until the condition holds (10 s at most). */
    private static void await(BooleanSupplier condition, Object... seen) throws Exception {
        // Up to 1000 rounds: the first does not sleep and the rest sleep 10 ms each, about 10 s in
        // all; the condition is checked after each idle.
        boolean met = false;
        for (int i = 0; i < 1000 && !met; i++) {
            Thread.sleep(i == 0 ? 0 : 10);
            idle();
            met = condition.getAsBoolean();
        }
        assertTrue(Arrays.toString(seen), met);
    }

    /**
     * Runs the tasks already queued on the main looper, including those posted back from
     * background threads.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
