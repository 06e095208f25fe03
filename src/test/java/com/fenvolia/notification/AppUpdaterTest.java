/*
 * Checks the update check that runs when the config screen opens, against a real HTTP server
 * started as a separate Java process that serves files from a temporary folder. Requests are
 * counted by reading "GET" lines from the server's log file. Time moves forward through
 * ShadowSystemClock to cross the three-day check interval. A successful check stores the version
 * and content in SharedPrefs under "/version" and "/content". Each test gets a fresh server and
 * port, started in @Before and stopped in @After.
 */
package com.fenvolia.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import com.fenvolia.automeo.activity.ActivityConfigIssueCommand;
import com.fenvolia.common.SharedPrefs;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Path folder;
    private File output;
    private Process server;

    @Before
    public void startTheUpdateServer() throws Exception {
        int port;
        // Binding port 0 on loopback picks a free port; the socket is closed at once so the server
        // process can bind that port.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        folder = Files.createTempDirectory("updates");
        // Files are served from the subfolder named after the package.
        Files.createDirectories(folder.resolve(app.getPackageName()));
        output = File.createTempFile("update-server", ".log");
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/update-server/UpdateServer.java", String.valueOf(port), folder.toString())
                .redirectErrorStream(true).redirectOutput(output).start();
        // Waits up to 30 seconds for the server to print its ready line before any request is
        // made.
        for (int i = 0; i < 300 && !new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8).contains("update server on"); i++) Thread.sleep(100);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the app's clock starts in 1970, which it reads as "never checked"
        SharedPrefs.putString(app, "update_server_url", "http://127.0.0.1:" + port + "/AppUpdates/");
    }

    @After
    public void stopTheUpdateServer() throws Exception {
        // Stops the process and waits for it to exit, so its port and log file are released before
        // the log is deleted.
        server.destroy();
        server.waitFor();
        output.delete();
    }

    private void serve(String name, String text) throws Exception {
        Files.write(folder.resolve(app.getPackageName()).resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void daysPass(int days) {
        ShadowSystemClock.advanceBy(Duration.ofDays(days));
    }

    /** Opens the config screen (which checks for updates) and returns the requests the server got meanwhile. */
    private List<String> openConfigScreen(int requestsExpected) throws Exception {
        // Only requests logged after this point count; the screen is then built, and the method
        // waits until the expected number of new requests has appeared, or about five seconds.
        List<String> before = requests();
        Robolectric.buildActivity(ActivityConfigIssueCommand.class).setup();
        for (int i = 0; i < 250 && requests().size() < before.size() + requestsExpected; i++) Thread.sleep(20);
        Thread.sleep(300); // a request that should not come would come by now
        List<String> all = requests();
        return all.subList(before.size(), all.size());
    }

    private List<String> requests() throws Exception {
        List<String> requests = new ArrayList<>();
        for (String line : Files.readAllLines(output.toPath(), StandardCharsets.UTF_8)) {
            // Keeps the text after the last slash, the file name and status that the tests
            // compare, such as "version -> 200".
            if (line.startsWith("GET ")) requests.add(line.substring(line.lastIndexOf('/') + 1));
        }
        return requests;
    }

    private static final List<String> NONE = new ArrayList<>();

    /** The check runs on its own thread: waits until it has stored the version and content. */
    private void assertSaved(int version, String content) throws InterruptedException {
        // Polls up to 250 times at 20 ms until the stored version matches, then checks the stored
        // content too.
        for (int i = 0; i < 250 && SharedPrefs.getInt(app, "/version", -1) != version; i++) Thread.sleep(20);
        assertEquals(version, SharedPrefs.getInt(app, "/version", -1));
        assertEquals(content, SharedPrefs.getString2(app, "/content"));
    }

    @Test
    public void everyThreeDaysTheVersionIsAskedAndOnlyANewerOneFetchesTheContent() throws Exception {
        serve("version", "2");
        serve("content", "{\"v\":2}");
        // The first check only records the time, so no request is made.
        assertEquals("the first check only starts the three days", NONE, openConfigScreen(0));

        daysPass(4);
        // After four days the version is asked; it is newer than anything stored, so the content
        // is fetched and saved.
        assertEquals(Arrays.asList("version -> 200", "content -> 200"), openConfigScreen(2));
        assertSaved(2, "{\"v\":2}");

        daysPass(2);
        // Two days later the interval has not passed, so no request is made.
        assertEquals("within three days", NONE, openConfigScreen(0));

        serve("content", "{\"v\":3}");
        daysPass(4);
        // The served version is still 2, so only the version is asked and the stored content stays
        // at v2.
        assertEquals(Arrays.asList("version -> 200"), openConfigScreen(1));
        assertSaved(2, "{\"v\":2}");
    }

    @Test
    public void aFailedContentDownloadIsRetriedAtTheNextCheck() throws Exception {
        serve("version", "5");
        openConfigScreen(0);
        daysPass(4);
        // Content answers 404, so nothing is saved and the version stays unset at -1.
        assertEquals(Arrays.asList("version -> 200", "content -> 404"), openConfigScreen(2));
        assertEquals(-1, SharedPrefs.getInt(app, "/version", -1));

        // Since the version was never saved, the next check asks for the content again.
        serve("content", ""); // an empty answer gives no update either
        daysPass(4);
        assertEquals(Arrays.asList("version -> 200", "content -> 200"), openConfigScreen(2));

        serve("content", "{\"v\":5}");
        daysPass(4);
        // A content download that succeeds finally saves version 5.
        assertEquals(Arrays.asList("version -> 200", "content -> 200"), openConfigScreen(2));
        assertSaved(5, "{\"v\":5}");
    }

    private List<Notification> notifications(int expected) throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to about five seconds for the expected count, then returns whatever has been
        // posted.
        for (int i = 0; i < 250 && shadowOf(manager).getAllNotifications().size() < expected; i++) Thread.sleep(20);
        return shadowOf(manager).getAllNotifications();
    }

    /** The stand-in's own content, served at a newer version. */
    @Test
    public void aNewerVersionShowsTheNotificationOfItsContentOnce() throws Exception {
        // Serves the content file kept with the update server, at version 3.
        serve("version", "3");
        serve("content", new String(Files.readAllBytes(Paths.get("stubs/update-server/files/com.fenvolia.automeo/content")), StandardCharsets.UTF_8));
        openConfigScreen(0);
        daysPass(4);
        openConfigScreen(2);
        List<Notification> shown = notifications(1);
        assertEquals(1, shown.size());
        assertEquals("AutoMeo updated", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("See what is new", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens the content address in a viewer.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:8090/AppUpdates/com.fenvolia.automeo/content"), open.getData());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        daysPass(4);
        assertEquals(Arrays.asList("version -> 200"), openConfigScreen(1));
        // The same version is not newer, so only the version is asked and no notification
        // reappears.
        assertEquals("the same version again", 0, notifications(1).size());
    }
}
