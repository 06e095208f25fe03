/*
 * Exercises the preference pickers on a real settings screen. Each test attaches a picker to an
 * EditTextPreference of the Host activity and taps the preference. It then answers the help prompt
 * and drives the dialog, system picker or result screen that follows. Finally it polls until the
 * chosen value lands in the preference text, because pickers answer asynchronously. Host forwards
 * activity results and permission answers to the pickers in its list, since those callbacks reach
 * the activity rather than the pickers.
 */
package com.fenvolia.common.activity;

import static android.content.DialogInterface.*;
import static com.fenvolia.common.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.bluetooth.*;
import android.content.*;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.*;
import com.fenvolia.automeo.R;
import com.fenvolia.automeo.activity.ActivityConfigIssueCommand;
import com.fenvolia.common.JsonSerializer;
import com.fenvolia.common.dialogs.DialogDateTimePicker.DateTimeResult;
import com.fenvolia.common.dialogs.picker.DialogItem;
import com.fenvolia.common.iconpack.IconPackTest;
import com.fenvolia.reactive.ActivityBlankRx;
import java.util.*;
import java.util.function.Consumer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PreferencePickersTest {
    /**
     * Extra key for the colour exchanged with the colour picker screen: the request carries the
     * current colour as an int, and the reply carries the chosen one.
     */
    private static final String COLOR = "org.openintents.extra.COLOR";

    /** The host screen: hands results and permission answers to its pickers, as ActivityConfigDynamic does. */
    public static class Host extends ActivityConfigIssueCommand {
        /**
         * Only pickers in this list get the callbacks forwarded below, so each test adds the ones
         * whose answers arrive through the host.
         */
        final List<Object> pickers = new ArrayList<>();

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The superclass handles the result first, so the screen's own requests keep working
            // alongside the pickers.
            super.onActivityResult(requestCode, resultCode, data);
            for (Object picker : pickers) {
                if (picker instanceof ColorPrefHelper) ((ColorPrefHelper) picker).handleActivityResult(requestCode, resultCode, data);
                if (picker instanceof VibrationPatternHelper) ((VibrationPatternHelper) picker).handleActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (Object picker : pickers) {
                if (picker instanceof BrowseForFiles) ((BrowseForFiles) picker).handlePermissionResult(requestCode, permissions, grantResults);
            }
        }
    }

    /** A text-to-speech engine that offers two languages. */
    @Implements(TextToSpeech.class)
    public static class TtsWithLanguages extends ShadowTextToSpeech {
        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            // Two locales give the language picker rows to list; the test taps the French one by
            // its display name.
            return new HashSet<>(Arrays.asList(Locale.US, Locale.FRANCE));
        }
    }

    /**
     * setup() takes the activity through to resumed, so its preferences exist before the tests
     * look them up.
     */
    private final Host host = Robolectric.buildActivity(Host.class).setup().get();

    private EditTextPreference pref(int key) {
        // The tests borrow three existing preferences of this screen as plain text fields,
        // whatever their own purpose; the key is the string behind the resource id.
        return (EditTextPreference) host.findPreference(host.getString(key));
    }

    /** Taps the preference and answers Yes to "do you want help". */
    private static void open(EditTextPreference preference) {
        // Calls the click listener directly, as a tap would, so the picker installed on the
        // preference runs.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        press(BUTTON_POSITIVE);
    }

    /** Answers the system file picker (started through a blank activity) with the file URIs; returns its request. */
    private static Intent pickFiles(String... uris) {
        ActivityBlankRx blank = startNext(ActivityBlankRx.class);
        // The request is the intent the blank activity started, returned so callers can check its
        // action, type and extras.
        Intent request = startedForResult(blank), picked = new Intent();
        // newRawUri needs a first item, so the loop adds the remaining URIs from the second on.
        ClipData clip = ClipData.newRawUri(null, Uri.parse(uris[0]));
        for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(Uri.parse(uris[i])));
        // One file comes back as the data URI and several as ClipData, the two ways an
        // ACTION_GET_CONTENT answer can carry a selection.
        if (uris.length == 1) picked.setData(Uri.parse(uris[0]));
        else picked.setClipData(clip);
        shadowOf(blank).receiveResult(request, Activity.RESULT_OK, picked);
        return request;
    }

    /** Taps the row with this label in the next picker. */
    private static void tapRow(String label) {
        AbsListView rows = nextDialog().findViewById(R.id.listView);
        // A one-element array, because a lambda can only capture effectively final locals; -1
        // means not found yet.
        int[] row = {-1};
        until(() -> {
            // The adapter may be unset or still filling when polling starts, so each pass rescans
            // all rows; with duplicate labels the last one wins.
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                if (label.equals(((DialogItem) rows.getAdapter().getItem(i)).getLabel())) row[0] = i;
            }
            return row[0] >= 0;
        });
        // The found position is passed as both position and id, with no row view.
        rows.performItemClick(null, row[0], row[0]);
    }

    private static void waitForText(EditTextPreference preference, String text) {
        // Polling until the text equals the target waits out pickers that store their value later.
        until(() -> text.equals(preference.getText()));
    }

    @Test
    public void filesAskForTheStoragePermissionThenFillOnePathOrAddSeveral() {
        // The three preferences serve as a one-file field, a several-files field and a sound
        // field.
        EditTextPreference one = pref(R.string.config_CommandCode), several = pref(R.string.config_FreeFormCommand), sound = pref(R.string.config_Ip);
        // The flag after the preference is false here, for a single file; the several-files picker
        // below passes true, and the request shows it through EXTRA_ALLOW_MULTIPLE.
        host.pickers.add(new BrowseForFiles(host, 21, one, false, "*/*", false, null, false, false, false, true));
        open(one);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // The permission request follows the click asynchronously, so the test polls for it before
        // checking what was asked.
        until(() -> shadowOf(host).getLastRequestedPermission() != null);
        assertArrayEquals(storage, shadowOf(host).getLastRequestedPermission().requestedPermissions);
        // Granting through the shadow and then calling the result method with code 21 together
        // play the user's answer to the system dialog.
        shadowOf(host.getApplication()).grantPermissions(storage);
        host.onRequestPermissionsResult(21, storage, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent request = pickFiles("file:///sdcard/notes.txt");
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertFalse(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        waitForText(one, "/sdcard/notes.txt");

        host.resetEditTextPrefListeners(one); // app icons and files allowed, Ipack icons not
        // The true flag in sixth place puts a source list before the files; it holds two rows with
        // app icons first, so row 1 opens the file picker.
        host.pickers.add(new BrowseForFiles(host, 24, one, false, "*/*", true, null, false, false, false, true));
        open(one);
        AbsListView sources = nextDialog().findViewById(R.id.listView);
        until(() -> sources.getAdapter() != null && sources.getAdapter().getCount() > 0);
        assertEquals(2, sources.getAdapter().getCount());
        assertEquals("App Icons", ((DialogItem) sources.getAdapter().getItem(0)).getLabel());
        sources.performItemClick(null, 1, 1); // Files
        pickFiles("file:///sdcard/icon.png");
        waitForText(one, "/sdcard/icon.png");

        // Pre-filled text lets the positive answer below append to it; the joined text uses commas
        // without spaces.
        several.setText("/sdcard/a.png");
        host.pickers.add(new BrowseForFiles(host, 22, several, true, "*/*", false, null, false, false, false, true));
        open(several);
        // Two URIs come back as ClipData, and the request is expected to allow multiple selection.
        assertTrue(pickFiles("file:///sdcard/b.png", "file:///sdcard/c.png").getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        press(BUTTON_POSITIVE); // add to the files already there
        waitForText(several, "/sdcard/a.png,/sdcard/b.png,/sdcard/c.png");

        // The sound picker is not added to host.pickers; it asks for no permission, and its file
        // result goes to the blank activity rather than the host.
        new BrowseForSound(host, 23, sound);
        open(sound);
        press(BUTTON_POSITIVE); // from files
        // The sound request narrows the type to audio files.
        assertEquals("audio/*", pickFiles("file:///sdcard/ding.ogg").getType());
        waitForText(sound, "/sdcard/ding.ogg");
    }

    @Test
    public void colourAndVibrationPatternComeBackFromTheirPickerScreens() {
        EditTextPreference colour = pref(R.string.config_CommandCode), translucent = pref(R.string.config_FreeFormCommand), pattern = pref(R.string.config_Ip);
        // The starting colour is sent with the request as an int, 0xFFFF0000 for this text.
        colour.setText("#FF0000");
        // Request codes 31 to 33 differ, so each helper can tell its own result among the
        // forwarded ones.
        host.pickers.addAll(Arrays.asList(new ColorPrefHelper(host, 31, colour, false), new ColorPrefHelper(host, 32, translucent, true), new VibrationPatternHelper(host, 33, pattern)));
        open(colour);
        Intent pick = startedForResult(host);
        assertEquals("org.openintents.action.PICK_COLOR", pick.getAction());
        assertEquals(0xFFFF0000, pick.getIntExtra(COLOR, 0));
        // The reply has alpha 0x80, but the opaque field stores only "#336699", so the alpha is
        // dropped.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(COLOR, 0x80336699));
        waitForText(colour, "#336699");

        open(translucent);
        pick = startedForResult(host);
        // The translucent field is empty, so no starting colour is sent.
        assertFalse(pick.hasExtra(COLOR));
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(COLOR, 0xFF336699));
        // The level dialog's first child is a SeekBar; at progress 50 the stored alpha is 0x7F,
        // which replaces the FF that came back from the picker.
        AlertDialog level = nextDialog();
        ((SeekBar) ((ViewGroup) shadowOf(level).getView()).getChildAt(0)).setProgress(50);
        click(level, BUTTON_POSITIVE);
        waitForText(translucent, "#7F336699");

        open(pattern);
        ActivityVibrationPattern screen = startNext(ActivityVibrationPattern.class);
        // Switches the screen to manual entry so the pattern can be typed as comma-separated
        // numbers.
        screen.findViewById(R.id.button_manual_auto).performClick();
        ((EditText) screen.findViewById(R.id.manual_pattern)).setText("0,300,200");
        screen.findViewById(R.id.button_ok).performClick();
        // The test passes the screen's result code and intent to the host by hand, under the
        // request the host started.
        shadowOf(host).receiveResult(startedForResult(host), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitForText(pattern, "0,300,200");
    }

    /** Attaches a picker to an emptied preference, opens it, taps the row with this label and returns the stored text. */
    private String pickWith(Consumer<EditTextPreference> attach, Runnable engine, String label) {
        EditTextPreference preference = pref(R.string.config_CommandCode);
        // Emptied so the wait below ends only once the picker stores something new.
        preference.setText(null);
        // The listener reset lets each call attach a fresh picker to the same preference.
        host.resetEditTextPrefListeners(preference);
        attach.accept(preference);
        open(preference);
        // The hook runs after the tap and before the row search, for pickers whose list depends on
        // something the test must finish first, such as text-to-speech init.
        if (engine != null) engine.run();
        tapRow(label);
        until(() -> preference.getText() != null);
        return preference.getText();
    }

    @Test
    @Config(shadows = TtsWithLanguages.class)
    public void appIconPackLanguageAndChannelPickersStoreTheChosenItem() {
        IconPackTest.installPacks();
        // The channel must exist for the channel picker to list it; the stored value is its id,
        // "alerts", not its name.
        host.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("alerts", "Alerts", NotificationManager.IMPORTANCE_HIGH));
        // The package and name pickers tap the same app row; one stores the package, the other the
        // label.
        assertEquals("com.fenvolia.automeo", pickWith(p -> new BrowseForAppPackage(host, 41, p), null, "AutoMeo"));
        assertEquals("AutoMeo", pickWith(p -> new BrowseForAppName(host, 42, p), null, "AutoMeo"));
        assertEquals(IconPackTest.PACK, pickWith(p -> new BrowseForIconPack(host, 43, p), null, "Test Icons"));
        assertEquals("alerts", pickWith(p -> new BrowseForNotificationChannel(host, 44, p), null, "Alerts"));
        Runnable ttsReady = () -> {
            // The language picker creates its engine after the tap, so the hook waits for the
            // latest instance, then reports init success so the languages from TtsWithLanguages
            // get listed.
            until(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        };
        // The row label is the French display name in the test's default locale, while the stored
        // value is the language tag.
        assertEquals("fr-FR", pickWith(p -> new BrowseForLanguage(host, 45, p), ttsReady, Locale.FRANCE.getDisplayName()));
    }

    @Test
    public void bluetoothDeviceAndDateTimeAreAskedForOnAWorkerThread() {
        // Granted first so the picker may read bonded devices, which Android guards with this
        // permission on newer versions.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice speaker = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(speaker).setName("Speaker");
        // One bonded device gives the picker a single row, labelled by the device name.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(speaker)));
        EditTextPreference device = pref(R.string.config_CommandCode), when = pref(R.string.config_FreeFormCommand);
        new BrowseForPairedBluetoothDevice(host, 51, device);
        open(device);
        tapRow("Speaker");
        press(BUTTON_NEGATIVE); // the MAC address, not the name
        waitForText(device, "00:11:22:33:44:55");

        new BrowseForDateTime(host, 52, when);
        open(when);
        DatePickerDialog date = nextDialog();
        // DatePicker months count from 0, so the month index 4 set here is stored as 5 in
        // DateTimeResult.
        date.updateDate(2024, 4, 17);
        click(date, BUTTON_POSITIVE);
        TimePickerDialog time = nextDialog();
        time.updateTime(8, 30);
        click(time, BUTTON_POSITIVE);
        // The expected text is built with the same serializer, so the JSON field names and layout
        // need not be spelled out.
        waitForText(when, JsonSerializer.getInstance().toJson(new DateTimeResult(2024, 5, 17, 8, 30)));
        open(when); // starts at the stored date
        // Reopening starts the date dialog at the stored value, with the month back at the
        // zero-based 4.
        DatePicker again = ((DatePickerDialog) nextDialog()).getDatePicker();
        assertEquals(Arrays.asList(2024, 4, 17), Arrays.asList(again.getYear(), again.getMonth(), again.getDayOfMonth()));
    }
}
