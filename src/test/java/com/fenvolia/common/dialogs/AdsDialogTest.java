/*
 * Robolectric test for the ads dialog: it seeds the stored list in shared preferences, shows the
 * dialog, and checks the header, rows, store link and dismissal. The dialog also tries to download
 * its list, so setup installs a default ProxySelector that routes every URI to a local server
 * socket. That socket records the first request line and answers 502, and teardown restores the
 * old selector and closes it. The test thus sees the stored entries after the download has failed.
 */
package com.fenvolia.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.fenvolia.common.MainLoop;
import com.fenvolia.common.R;
import com.fenvolia.common.SharedPrefs;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsDialogTest {
    /**
     * First request lines seen by the proxy; the accept thread writes and the test thread reads,
     * hence a concurrent list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private ProxySelector systemProxies;
    private ServerSocket proxy;

    // The dialog downloads its list from a fixed https address. A proxy on 127.0.0.1 keeps that
    // request on this machine: it notes the request and refuses it, as an unreachable server would.
    @Before
    public void startRefusingProxy() throws IOException {
        // Port 0 lets the system choose a free port, and the socket is bound to loopback only,
        // with a backlog of 5.
        proxy = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (!proxy.isClosed()) {
                // accept throws once the socket is closed; the catch swallows that, and the loop
                // ends because isClosed is then true.
                try (Socket socket = proxy.accept()) {
                    // Only the first line is read; for an https address through an HTTP proxy that
                    // is the CONNECT line.
                    requests.add(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine());
                    OutputStream out = socket.getOutputStream();
                    out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (IOException closed) {
                }
            }
        });
        // A daemon thread cannot keep the JVM alive after the tests end.
        thread.setDaemon(true);
        thread.start();
        // Saved so stopProxy can put the previous selector back.
        systemProxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxy.getLocalPort())));
            }

            // Failures are ignored; the test checks only the recorded request lines.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void stopProxy() throws IOException {
        // Restored before closing, so later code does not route to the closed port.
        ProxySelector.setDefault(systemProxies);
        proxy.close();
    }

    @Test
    public void theDialogListsTheStoredEntriesAndOpensTheStorePageOfOne() {
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "adsjsonpref", "{\"header\": \"Other plug-ins\", \"ads\": ["
                + "{\"name\": \"AutoOne\", \"desc\": \"First\", \"package\": \"com.example.one\"},"
                + "{\"name\": \"AutoTwo\", \"desc\": \"Second\", \"package\": \"com.example.two\"}]}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean dismissed = new AtomicBoolean();
        AdsDialog dialog = AdsDialog.showAds(activity, true, () -> dismissed.set(true));
        // Waits until the download reaches the proxy, then lets the main loop run so the refused
        // request is handled.
        MainLoop.until("the list download", () -> !requests.isEmpty());
        MainLoop.run(200);
        // The CONNECT target shows which host and port the dialog tried to reach.
        assertEquals("CONNECT apps.example:443 HTTP/1.1", requests.get(0));

        assertEquals("Other plug-ins", ((TextView) dialog.findViewById(R.id.textViewHeader)).getText().toString());
        ListView list = dialog.findViewById(R.id.listViewAds);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("AutoTwo", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // Clicking row 1 starts an activity whose data is the store URI for that row's package,
        // com.example.two.
        list.performItemClick(row, 1, 1);
        assertEquals("market://details?id=com.example.two", shadowOf(activity).getNextStartedActivity().getDataString());

        // OK must close the dialog and call the dismiss callback once the main loop has run.
        dialog.findViewById(R.id.buttonOk).performClick();
        MainLoop.run(50);
        assertTrue(dismissed.get());
    }
}
