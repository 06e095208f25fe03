/*
 * Robolectric tests for the shared dialogs. Each test shows a dialog, acts like a user (buttons,
 * items, cancel, typed text), and checks what reaches a callback, an RxJava observer or a
 * FutureTask. Blocking calls such as askConfirm run through onWorker, so the test thread stays
 * free to press buttons and then read the answer. Callback values pile up in got, so the asserted
 * list order is the order of the user actions. Other checks cover dialogs that host themselves in
 * ActivityBlank, and the exact text loaded into web views.
 */
package com.fenvolia.common.dialogs;

import static android.content.DialogInterface.*;
import static com.fenvolia.common.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;
import com.fenvolia.common.*;
import com.fenvolia.common.activity.ActivityBlank;
import com.fenvolia.reactive.rx.util.DialogRx;
import io.reactivex.observers.TestObserver;
import java.util.*;
import java.util.concurrent.FutureTask;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Callback values in the order they fired.
     */
    private final List<Object> got = new ArrayList<>();

    /**
     * askConfirm blocks until it is answered, so it runs through onWorker while the test presses a
     * button.
     */
    private FutureTask<Boolean> ask() {
        return onWorker(() -> ConfirmDialog.askConfirm(activity, "Sound", "Files or system?", "Files", "System"));
    }

    /**
     * The AlertDialog's view is a WebView; its shadow exposes what was loaded.
     */
    private static ShadowWebView page(Dialog dialog) {
        return shadowOf((WebView) shadowOf((AlertDialog) dialog).getView());
    }

    @Test
    public void confirmAnswersTrueForYesFalseForNoAndNullWhenCancelled() throws Exception {
        FutureTask<Boolean> yes = ask();
        press(BUTTON_POSITIVE);
        assertEquals(true, await(yes));
        FutureTask<Boolean> no = ask();
        press(BUTTON_NEGATIVE);
        assertEquals(false, await(no));
        FutureTask<Boolean> cancelled = ask();
        // Cancelling instead of pressing a button yields null.
        nextDialog().cancel();
        assertNull(await(cancelled));
    }

    @Test
    public void messageTextInputSeekBarAndListChoiceReportWhatTheUserDid() {
        // OK on the message adds "ok".
        onWorker(() -> { MessageDialog.showMessage(activity, "Done", "Saved", () -> got.add("ok")); return null; });
        press(BUTTON_POSITIVE);
        // The field is pre-filled with "old"; after it is changed to "new", OK passes "new".
        TextInputDialog.showTextInput(activity, "Name", null, "old", got::add, () -> got.add("no text"));
        AlertDialog input = nextDialog();
        EditText field = (EditText) ((ViewGroup) shadowOf(input).getView()).getChildAt(0);
        assertEquals("old", field.getText().toString());
        field.setText("new");
        click(input, BUTTON_POSITIVE);
        TextInputDialog.showTextInput(activity, "Name", null, null, got::add, () -> got.add("no text"));
        // Negative on an empty input calls the no-text callback.
        press(BUTTON_NEGATIVE);
        SeekBarDialog.showSeekBarDialog(activity, "Level", null, null, got::add, () -> got.add("no level")); // Ok: see colour pickers
        // Cancelling the seek bar dialog reports "no level".
        nextDialog().cancel();
        idle();

        ListChoiceDialog.showChoiceDialog(activity, "Box", new ArrayList<>(Arrays.asList("one", "two")), got::add, true);
        Dialog choice = nextDialog();
        ListView list = choice.findViewById(R.id.listViewDialog);
        // Tapping row 1 passes "two" and closes the dialog.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertFalse(choice.isShowing());
        // With a single entry the choice arrives without any tap: "only" is added though nothing
        // is clicked.
        ListChoiceDialog.showChoiceDialog(activity, "Box", new ArrayList<>(Arrays.asList("only")), got::add);
        assertEquals(Arrays.asList("ok", "new", "no text", "no level", "two", "only"), got);
    }

    @Test
    public void singleChoiceGivesThePickedItemAndItsBlockingFormHostsItselfInABlankActivity() throws Exception {
        // Item 0 starts selected; tapping item 1 and then OK passes "Toggle".
        new SingleChoiceDialog(activity, "Mode", new String[]{"Enable", "Toggle"}, 0, false).show(got::add, null);
        AlertDialog dialog = nextDialog();
        shadowOf(dialog).clickOnItem(1);
        click(dialog, BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Toggle"), got);

        ChoiceList items = new ChoiceList();
        items.add(new ChoiceItem("uri/1", "Bell"));
        items.add(new ChoiceItem("uri/2", "Chime"));
        items.get(1).setChecked(true);
        // With index -1, item 1's checked flag decides the starting selection, so OK alone passes
        // its value "uri/2".
        new SingleChoiceDialog(activity, "Sound", items, -1, false).show(got::add, null);
        press(BUTTON_POSITIVE); // the checked item starts selected
        items.get(1).setChecked(false);
        new SingleChoiceDialog(activity, "Sound", items, -1, false).show(got::add, null);
        // No item checked or tapped, so OK passes null.
        press(BUTTON_POSITIVE); // none checked, none tapped
        assertEquals(Arrays.asList("Toggle", "uri/2", null), got);
        // Called with the application context, so the dialog hosts itself in a started
        // ActivityBlank; the call blocks and runs on a worker.
        FutureTask<ChoiceItem> chosen = onWorker(() -> SingleChoiceDialog.chooseItem(RuntimeEnvironment.getApplication(), "Sound", items));
        ActivityBlank blank = startNext(ActivityBlank.class);
        AlertDialog sounds = nextDialog();
        // The dialog's context wraps the blank activity.
        assertSame(blank, ((ContextWrapper) sounds.getContext()).getBaseContext());
        shadowOf(sounds).clickOnItem(1);
        // Picking an item returns it at once, with no OK press, and the host finishes.
        assertEquals("uri/2", await(chosen).getValue());
        assertTrue(blank.isFinishing());
    }

    @Test
    public void theBlankHostShowsInTheThemeItIsLaunchedWith() throws Exception {
        // launch blocks until the activity exists, so it runs on a worker while startNext builds
        // it.
        FutureTask<ActivityBlank> launched = onWorker(() -> ActivityBlank.launch(RuntimeEnvironment.getApplication(), android.R.style.Theme_DeviceDefault_NoActionBar));
        ActivityBlank blank = startNext(ActivityBlank.class);
        assertSame(blank, await(launched));
        assertFalse(blank.getWindow().isFloating()); // the manifest's dialog theme floats
    }

    @Test
    public void instructionsShowUntilTheUserTicksDontShowAgain() {
        // The first call shows the dialog; ticking "don't show" and pressing OK emits true.
        TestObserver<Boolean> first = DialogRx.instructions(new DialogRx.InstructionsArgs(activity, "helpseen", "Tap a key")).test();
        AlertDialog dialog = nextDialog();
        ((CheckBox) dialog.findViewById(R.id.checkboxDontShow)).setChecked(true);
        click(dialog, BUTTON_POSITIVE);
        first.assertValue(true);
        // The same key again emits false without showing a new dialog, so the latest dialog is
        // still the first one.
        TestObserver<Boolean> again = DialogRx.instructions(new DialogRx.InstructionsArgs(activity, "helpseen", "Tap a key")).test();
        until(() -> again.valueCount() == 1);
        again.assertValue(false);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void waitWebViewWhatsNewAndInfoShowTheirContent() {
        // dismissThen closes the progress dialog and then runs its callback.
        WaitDialog wait = WaitDialog.show(activity, "Saving");
        ProgressDialog progress = nextDialog();
        wait.dismissThen(() -> got.add("dismissed"));
        until(() -> !got.isEmpty());
        assertFalse(progress.isShowing());

        String html = "<b style='color:#f00'>100% hi</b>";
        WebViewDialog.show(activity, "Help", html, false, () -> got.add("closed"), null);
        AlertDialog web = nextDialog();
        until(() -> page(web).getLastLoadDataWithBaseURL() != null);
        assertEquals(html, page(web).getLastLoadDataWithBaseURL().data); // not read as %-encoded, not cut at #
        click(web, BUTTON_NEGATIVE);
        // The close callback fires on the negative button, after the wait dialog's callback.
        assertEquals(Arrays.asList("dismissed", "closed"), got);

        WhatsNewDialog.showWhatsNew(activity);
        AlertDialog news = nextDialog();
        assertEquals("Updated!", shadowOf(news).getTitle().toString());
        // Negative on the what's-new dialog opens another dialog that loads the changelog at its
        // #latest anchor.
        click(news, BUTTON_NEGATIVE);
        assertTrue(page(nextDialog()).getLastLoadedUrl().endsWith("/changelog.html#latest"));

        // offline, the help page is the copy kept from the last visit
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The saved help page is stored under the activity's class name.
        SharedPrefs.putString(activity, Activity.class.getName(), "<p>saved help</p>");
        InfoDialog info = new InfoDialog(activity);
        info.show();
        assertEquals("<p>saved help</p>", shadowOf((WebView) info.findViewById(R.id.webViewInfo)).getLastLoadDataWithBaseURL().data);
    }
}
