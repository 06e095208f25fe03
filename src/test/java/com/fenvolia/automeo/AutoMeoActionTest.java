package com.fenvolia.automeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.EditTextPreference;
import android.preference.Preference;
import com.fenvolia.automeo.activity.ActivityConfigIssueCommand;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.log.LogDatabase;
import com.fenvolia.log.LogEntry;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AutoMeoActionTest {
    /**
     * Static so the process starts once per class; the connection-closing test shuts it down to
     * free port 8082 and puts a new one here before it returns.
     */
    private static MeoBoxProcess box;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh host.
     */
    private final TaskerHost tasker = new TaskerHost();

    @BeforeClass
    public static void startBox() throws Exception {
        // Returns only once port 8082 accepts connections, so no test can fire before the box is
        // listening.
        box = MeoBoxProcess.start();
    }

    @AfterClass
    public static void stopBox() throws Exception {
        box.close();
    }

    @Before
    public void pointTheAppAtTheBox() throws Exception {
        // Emptying the keys file first lets tests compare box.keys() with exactly the keys they
        // sent; the IP then points the action at the loopback address the box listens on.
        box.clear();
        SharedPrefs.putString(app, app.getString(R.string.config_Ip), "127.0.0.1");
    }

    /**
     * Takes alternating resource id and value, so settings(R.string.config_Command, "38") gives
     * one entry; a key that is not an Integer throws ClassCastException, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<Integer, Object> settings(Object... keysAndValues) {
        Map<Integer, Object> settings = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) settings.put((Integer) keysAndValues[i], keysAndValues[i + 1]);
        return settings;
    }

    /**
     * Stops early if the edit screen did not save, then waits up to 20 s for the completion; a
     * null result there means the action never reported back.
     */
    private android.content.Intent fire(Object... keysAndValues) throws InterruptedException {
        TaskerHost.Config config = tasker.configure(settings(keysAndValues));
        assertEquals(Activity.RESULT_OK, config.resultCode());
        android.content.Intent completion = tasker.fire(config.bundle(), 20_000);
        assertNotNull("Tasker got no completion", completion);
        return completion;
    }

    @Test
    public void theEditScreenCancelsWhenNothingIsSetAndOtherwiseReturnsTheSettingsAndABlurb() {
        TaskerHost.Config empty = tasker.configure(Collections.emptyMap());
        // With nothing set, Back opens a dialog; clicking its positive button and running the
        // looper lets the screen set its canceled result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TaskerHost.idle();
        assertEquals(Activity.RESULT_CANCELED, empty.resultCode());

        TaskerHost.Config config = tasker.configure(settings(R.string.config_CommandCode, "12,7"));
        assertEquals(Activity.RESULT_OK, config.resultCode());
        assertEquals("12,7", config.bundle().getString(app.getString(R.string.config_CommandCode)));
        assertTrue(config.blurb(), config.blurb().contains("12,7"));
        // Only the free text was set, yet the blurb also has an interval line with 200, so the
        // screen adds the interval to its blurb even when it was left at its value from the
        // settings.
        assertEquals("lines in the order they are added", "Comando Livre: ok{500}ab\nIntervalo entre Comandos: 200", tasker.configure(settings(R.string.config_FreeFormCommand, "ok{500}ab")).blurb());
    }

    @Test
    public void firingAPredefinedCommandSendsItsKeyCode() throws Exception {
        android.content.Intent completion = fire(R.string.config_Command, "38");
        assertEquals(Activity.RESULT_OK, completion.getIntExtra(TaskerHost.EXTRA_RESULT_CODE, 0));
        assertEquals(Collections.singletonList("38"), box.keys());
    }

    @Test
    public void firingACodeListSendsEachCodeInOrder() throws Exception {
        fire(R.string.config_CommandCode, "12,7");
        assertEquals(Arrays.asList("12", "7"), box.keys());
    }

    @Test
    public void freeTextIsTypedWithKeyNamesWaitsAndMultiTapLetters() throws Exception {
        long start = System.currentTimeMillis();
        android.content.Intent completion = fire(R.string.config_FreeFormCommand, "ok{500}ab");
        assertEquals(Activity.RESULT_OK, completion.getIntExtra(TaskerHost.EXTRA_RESULT_CODE, 0));
        // The key name, the wait and two letters come out as four key codes; the letters take
        // three codes between them.
        assertEquals(Arrays.asList("13", "50", "50", "50"), box.keys());
        // The start time was taken before firing, so at least 500 ms passing shows that {500}
        // really waited.
        assertTrue(System.currentTimeMillis() - start >= 500);

        box.clear();
        android.content.Intent failed = fire(R.string.config_FreeFormCommand, "ok#");
        assertTrue(failed.getIntExtra(TaskerHost.EXTRA_RESULT_CODE, 0) != Activity.RESULT_OK);
        // The keys list stays empty although "ok" alone is valid, so the whole text is checked
        // before any key is sent.
        assertEquals(Collections.emptyList(), box.keys());

        android.content.Intent notAWait = fire(R.string.config_FreeFormCommand, "{x}{500}a");
        assertTrue(notAWait.getIntExtra(TaskerHost.EXTRA_RESULT_CODE, 0) != Activity.RESULT_OK);
        // getBundleExtra is called on the result directly, so this failure also returns a
        // variables bundle, and that bundle is empty.
        assertEquals("a brace that opens no wait is an untranslatable letter, not an error", Collections.emptySet(), notAWait.getBundleExtra(TaskerHost.EXTRA_VARIABLES).keySet());
        assertEquals(Collections.emptyList(), box.keys());
    }

    @Test
    public void eachFireClosesItsConnectionToTheBox() throws Exception {
        // The shared box holds port 8082, so it is closed first; the finally block starts a new
        // one for later tests.
        box.close();
        try (ServerSocket listener = new ServerSocket(8082, 1, InetAddress.getByName("127.0.0.1"))) {
            // Speaks the box's side by hand: a greeting, one read, an "ok" reply, then a second
            // read that returns null only once the action has closed the socket.
            FutureTask<String> boxSide = new FutureTask<>(() -> {
                try (Socket socket = listener.accept()) {
                    // The 10 s read timeout turns a connection that stays open into a
                    // SocketTimeoutException from get(), not a hang.
                    socket.setSoTimeout(10_000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                    out.println("hello");
                    String key = in.readLine();
                    out.println("ok");
                    return key + ", then " + in.readLine();
                }
            });
            // accept() blocks, so the box side runs on its own thread while this thread fires the
            // action.
            new Thread(boxSide).start();
            fire(R.string.config_CommandCode, "12");
            assertEquals("key=12, then null", boxSide.get(20, TimeUnit.SECONDS));
        } finally {
            box = MeoBoxProcess.start();
        }
    }

    @Test
    public void withoutABoxAddressOrABoxListeningNothingIsSentAndTaskerStillGetsSuccess() throws Exception {
        SharedPrefs.putString(app, app.getString(R.string.config_Ip), "");
        assertEquals(Activity.RESULT_OK, fire(R.string.config_CommandCode, "12").getIntExtra(TaskerHost.EXTRA_RESULT_CODE, 0));

        // System logs are switched on so that the refused connection is written to the log
        // database that waitForLog reads.
        SharedPrefs.putString(app, app.getString(R.string.config_Ip), "127.0.0.2"); // nothing listens there
        SharedPrefs.putBoolean(app, app.getString(R.string.config_system_logs), true);
        assertEquals(Activity.RESULT_OK, fire(R.string.config_CommandCode, "12").getIntExtra(TaskerHost.EXTRA_RESULT_CODE, 0));
        assertEquals(Collections.emptyList(), box.keys());
        assertTrue("the connection error is logged", waitForLog("Erro ao enviar comando"));
    }

    /**
     * Polls the log up to 250 times, 20 ms apart (about 5 s), and returns on the first entry whose
     * message contains the text.
     */
    private boolean waitForLog(String text) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            for (LogEntry entry : LogDatabase.getInstance(app).getEntries()) {
                if (entry.getMessage().contains(text)) return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void findTheBoxScansTheDevicesNetworkAndStoresTheBoxAddress() throws Exception {
        // The IP starts blank, so the value checked at the end can only come from the scan.
        SharedPrefs.putString(app, app.getString(R.string.config_Ip), "");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        ActivityConfigIssueCommand activity = Robolectric.buildActivity(ActivityConfigIssueCommand.class).setup().get();
        Preference findBox = activity.findPreference(app.getString(R.string.config_FindBox));
        // Calls the click listener directly, which is what a tap on the preference would trigger.
        findBox.getOnPreferenceClickListener().onPreferenceClick(findBox);
        EditTextPreference ip = (EditTextPreference) activity.findPreference(app.getString(R.string.config_Ip));
        // Waits up to 20 s and runs the main looper every 20 ms, so that work the scan posts to
        // the main thread can update the preference.
        long end = System.currentTimeMillis() + 20_000;
        while (!"127.0.0.1".equals(ip.getText()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            TaskerHost.idle();
        }
        assertEquals("127.0.0.1", ip.getText());
        // Checks the stored setting as well as the field on screen, so the address outlives this
        // activity.
        assertEquals("127.0.0.1", SharedPrefs.getStringById(app, R.string.config_Ip));
    }
}
