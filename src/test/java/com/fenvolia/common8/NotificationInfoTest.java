/*
 * Checks under Robolectric how NotificationInfo turns its settings into posted Android
 * notifications: the style it picks from the content, buttons, reply input, progress, timeout,
 * channels, unlock-screen actions, cached pictures, table layouts, messaging and media. Each test
 * configures a NotificationInfo and hands it to post, which starts notifyAutomaticType and pumps
 * the main looper until the callback delivers the built Notification. The test then inspects that
 * object, or the shadow manager's record of everything posted. All tests in the class share one
 * application, its NotificationManager and the shadow over it. Posted notifications are looked up
 * by the hash of their string id.
 */
package com.fenvolia.common8;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.fenvolia.common.R;
import com.fenvolia.common.dialogs.picker.AppIconRequestHandler;
import com.fenvolia.common.imagecache.DeleteImageService;
import com.fenvolia.common8.activity.ActivityRunIntentWithUnlockedScreen;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Shadow view of manager that records every notification posted or cancelled; getNotification
     * takes the int id, which the tests expect to be the String hashCode of the id given to setId.
     */
    private final ShadowNotificationManager shown = shadowOf(manager);

    /** Waits for the condition while the main looper runs, as it would beside a background thread. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls the condition for up to 20 seconds; each pass first runs every task queued on the
        // paused main looper, then sleeps 10 ms so a background thread can make progress.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            // Fails with "timed out" instead of looping forever when the condition never becomes
            // true.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Robolectric's main looper only runs queued work when told to, so without idle()
            // callbacks posted to the main thread would never fire and the condition could stay
            // false.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Posts the way the program does: built and posted in the background (images load there). */
    public static Notification post(NotificationInfo info) throws InterruptedException {
        // The reference and latch carry the built notification from whichever thread runs the
        // callback back to the test thread.
        AtomicReference<Notification> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        info.notifyAutomaticType(notification -> {
            result.set(notification);
            done.countDown();
        });
        // Waits through await rather than blocking on the latch, because blocking here would stop
        // idle() from running main-looper tasks on this thread.
        await(() -> done.getCount() == 0);
        return result.get();
    }

    /**
     * EXTRA_TEMPLATE holds the class name of the style the builder applied, or nothing when no
     * style was set; tests compare it with names such as Notification$BigTextStyle.
     */
    private static String template(Notification n) {
        return n.extras.getString(Notification.EXTRA_TEMPLATE);
    }

    /**
     * One id is reposted with changing content to check the style rules and in-place updates, and
     * then a second id to check that cancel removes only its own notification.
     */
    @Test
    public void theStyleFollowsTheContentAndTheSameIdUpdatesInPlaceUntilCancelled() throws Exception {
        NotificationInfo info = new NotificationInfo(app).setId("news").setTitle("Title").setText("short");
        post(info);
        Notification n = shown.getNotification("news".hashCode());
        assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("short", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A short single text gets no style at all.
        assertNull(template(n));

        // This 44-character text is past the thirty-character point at which the assertions expect
        // BigTextStyle with the full text in EXTRA_BIG_TEXT.
        String longText = "a text that is longer than thirty characters";
        post(info.setText(longText));
        n = shown.getNotification("news".hashCode());
        // Reposting under the same id replaces the earlier notification, so the count stays at
        // one.
        assertEquals(1, shown.size());
        assertEquals("android.app.Notification$BigTextStyle", template(n));
        assertEquals(longText, n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        post(info.setTexts(new String[]{"one", "two", "three"}));
        n = shown.getNotification("news".hashCode());
        assertEquals("android.app.Notification$InboxStyle", template(n));
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("[one, two, three]", java.util.Arrays.toString(lines));
        // Three lines give InboxStyle, with the count written into the summary as "3 lines".
        assertEquals("3 lines", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        // The expanded list may not set its own title, so the lookup falls back to EXTRA_TITLE;
        // either way it must read "Title".
        assertEquals("the expanded list keeps the title", "Title",
                n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG, n.extras.getCharSequence(Notification.EXTRA_TITLE)).toString());

        // A bitmap picture switches to BigPictureStyle, still under the same single id.
        post(info.setText("pic").setPictureBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)));
        n = shown.getNotification("news".hashCode());
        assertEquals("android.app.Notification$BigPictureStyle", template(n));
        assertEquals(1, shown.size());

        NotificationInfo other = new NotificationInfo(app).setId("other").setText("x");
        // A different id adds a second notification instead of replacing the first.
        post(other);
        assertEquals(2, shown.size());
        // cancel removes only the notification posted under info's own id.
        info.cancel();
        assertNull(shown.getNotification("news".hashCode()));
        assertNotNull(shown.getNotification("other".hashCode()));
    }

    @Test
    public void buttonsReplyProgressAndTimeoutAreOnTheNotification() throws Exception {
        // Action1 takes its button label from the ACTIONNAME extra and action2 from
        // setAction2Label; progress arrives as the string "40", and the max as an empty string.
        NotificationInfo info = new NotificationInfo(app).setId("b").setTitle("T").setText("x")
                .setAction1(new Intent("test.OPEN").putExtra(NotificationInfo.ACTIONNAME, "Open"))
                .setAction1IntentType(NotificationInfo.NotificationInfoActionType.BroadcastReceiver)
                .setAction2(new Intent("test.SNOOZE")).setAction2Label("Snooze")
                .setReplyLabel("Reply").setReplyAction(new Intent("test.REPLY"))
                .setProgress("40").setMaxProgress("").setTimeout(5000L);
        info.setReplyChoices("Yes", "No");
        Notification n = post(info);

        // The reply action comes first, then action1 and action2 in their slot order.
        assertEquals(3, n.actions.length);
        Notification.Action reply = n.actions[0];
        assertEquals("Reply", reply.title.toString());
        // Reply text comes back under KEY_TEXT_REPLY, with the two preset choices offered
        // alongside free text.
        assertEquals(NotificationInfo.KEY_TEXT_REPLY, reply.getRemoteInputs()[0].getResultKey());
        assertArrayEquals(new CharSequence[]{"Yes", "No"}, reply.getRemoteInputs()[0].getChoices());
        assertEquals("test.REPLY", shadowOf(reply.actionIntent).getSavedIntent().getAction());
        assertEquals("Open", n.actions[1].title.toString());
        // Action1 was typed BroadcastReceiver, so its PendingIntent sends a broadcast.
        assertTrue(shadowOf(n.actions[1].actionIntent).isBroadcast());
        assertEquals("test.OPEN", shadowOf(n.actions[1].actionIntent).getSavedIntent().getAction());
        assertEquals("Snooze", n.actions[2].title.toString());
        // Action2 had no type set, and the assertion expects a service PendingIntent for it.
        assertTrue(shadowOf(n.actions[2].actionIntent).isServiceIntent());

        assertEquals(40, n.extras.getInt(Notification.EXTRA_PROGRESS));
        // The empty max string yields a maximum of 100, while "40" is parsed to 40.
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(5000L, n.getTimeoutAfter());

        // A button list replaces the five slots; a button icon source (here an app icon, as the
        // app picker gives) becomes a bitmap icon.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.player",
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));
        // An immutable broadcast PendingIntent handed to the button as it is, to check it reaches
        // the action unchanged.
        PendingIntent stop = PendingIntent.getBroadcast(app, 1, new Intent("test.STOP"), PendingIntent.FLAG_IMMUTABLE);
        // Clearing the reply label drops the reply action, so the single button is the only action
        // left. Its icon source is an app-icon URI for the package whose 96x96 icon was registered
        // just above.
        info.setReplyLabel(null).addButton(new NotificationButton("Stop", null, AppIconRequestHandler.buildUri("com.example.player").toString(), stop));
        n = post(info);
        assertEquals(1, n.actions.length);
        assertEquals("Stop", n.actions[0].title.toString());
        assertEquals(stop, n.actions[0].actionIntent);
        // The icon loaded from that URI is attached as a bitmap icon, not as a resource.
        assertEquals(Icon.TYPE_BITMAP, n.actions[0].getIcon().getType());
    }

    @Test
    public void channelsAreCreatedListedConfiguredAndDeleted() throws Exception {
        // priority 5 is outside -2..2, so with no importance set the default importance is used
        NotificationInfo info = new NotificationInfo(app).setId("c").setText("x").setChannelId("alerts")
                .setChannelName("Alerts").setChannelDescription("Loud ones").setPriority(5)
                .setLedColor("#FF0000").setVibrationPattern("0, 200,100");
        // Posting creates the "alerts" channel from the channel settings as a side effect. The LED
        // string "#FF0000" is parsed to a colour, and the loosely spaced vibration string "0,
        // 200,100" is split on commas and trimmed.
        Notification n = post(info);
        assertEquals("alerts", n.getChannelId());
        NotificationChannel channel = manager.getNotificationChannel("alerts");
        assertEquals("Alerts", channel.getName().toString());
        assertEquals("Loud ones", channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        assertTrue(channel.shouldShowLights());
        assertEquals(Color.RED, channel.getLightColor());
        assertArrayEquals(new long[]{0, 200, 100}, channel.getVibrationPattern());
        // getNotificationChannels is static and lists the channels registered with the system
        // manager.
        assertTrue(NotificationInfo.getNotificationChannels().stream().anyMatch(c -> c.getId().equals("alerts")));

        // A real activity is needed because configureMyNotificationChannel starts the settings
        // screen from it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationInfo.configureMyNotificationChannel(activity, "alerts");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("alerts", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // For a channel id that does not exist, no settings activity is started.
        NotificationInfo.configureMyNotificationChannel(activity, "unknown");
        assertNull(shadowOf(activity).getNextStartedActivity());

        NotificationInfo.deleteNotificationChannel("alerts");
        // After deleteNotificationChannel the channel no longer appears in the list.
        assertFalse(NotificationInfo.getNotificationChannels().stream().anyMatch(c -> c.getId().equals("alerts")));
    }

    @Test
    public void anUnlockScreenActionGoesThroughTheUnlockActivityWhichSendsIt() throws Exception {
        // With unlock-screen on, the action does not go in directly as contentIntent; it is
        // wrapped for the unlock activity.
        NotificationInfo info = new NotificationInfo(app).setId("u").setText("x").setAction(new Intent("test.RUN"))
                .setActionIntentType(NotificationInfo.NotificationInfoActionType.BroadcastReceiver).setActionUnlockScreen(true);
        Notification n = post(info);
        Intent wrapper = shadowOf(n.contentIntent).getSavedIntent();
        // The saved intent behind contentIntent targets ActivityRunIntentWithUnlockedScreen and
        // carries the real action inside it.
        assertEquals(ActivityRunIntentWithUnlockedScreen.class.getName(), wrapper.getComponent().getClassName());

        // Starting the activity with that wrapper intent (create only) makes it send the inner
        // intent and finish itself.
        Activity activity = Robolectric.buildActivity(ActivityRunIntentWithUnlockedScreen.class, wrapper).create().get();
        await(activity::isFinishing);
        // The inner intent was sent as a broadcast because its action type was BroadcastReceiver.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "test.RUN".equals(i.getAction())));
    }

    @Test
    public void aUrlPictureIsCachedAndDismissingTheNotificationDeletesTheCachedCopy() throws Exception {
        // Writes a 30x30 PNG into the files directory to act as a local source; setPictureUrl
        // accepts a plain file path.
        File picture = new File(app.getFilesDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Notification n = post(new NotificationInfo(app).setId("p").setText("x").setPictureUrl(picture.getAbsolutePath()));
        assertEquals("android.app.Notification$BigPictureStyle", template(n));
        // The picture is copied into images/ under the cache directory, keeping its file name.
        File cached = new File(app.getCacheDir(), "images/pic.png");
        assertTrue(cached.exists());

        // Sending deleteIntent does what the system does when the user dismisses the notification;
        // it starts DeleteImageService.
        n.deleteIntent.send();
        Intent delete = shadowOf(app).getNextStartedService();
        assertEquals(DeleteImageService.class.getName(), delete.getComponent().getClassName());
        // Robolectric only records started services, so the test builds the service with the
        // recorded intent and runs one command itself.
        Robolectric.buildService(DeleteImageService.class, delete).create().startCommand(0, 1);
        assertFalse(cached.exists());
        // Only the cached copy is deleted; the source file stays.
        assertTrue(picture.exists());
    }

    @Test
    public void aTableNotificationLaysTheCellsIntoRowsOfItsViews() throws Exception {
        // Two columns with cells a, b and c and an empty second array; the collapsed text joins
        // the cells with single spaces.
        NotificationInfo info = NotificationInfoTable.getForTable(new NotificationInfoTable.TableOptions(), 2,
                new String[]{"a", "b", "c"}, new String[0]);
        Notification n = post(info.setId("table"));
        assertEquals("a b c", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Inflates the expanded RemoteViews into a throwaway FrameLayout parent so the real view
        // tree can be walked.
        View expanded = n.bigContentView.apply(app, new FrameLayout(app));
        ViewGroup table = expanded.findViewById(R.id.notification_table_root);
        // Three cells at two per row give two rows, holding two cells and one cell.
        assertEquals(2, table.getChildCount());
        ViewGroup first = (ViewGroup) table.getChildAt(0);
        ViewGroup second = (ViewGroup) table.getChildAt(1);
        assertEquals(2, first.getChildCount());
        assertEquals(1, second.getChildCount());
        // Each cell shows its text in its text_left view, which must be visible.
        TextView b = first.getChildAt(1).findViewById(R.id.text_left);
        assertEquals(View.VISIBLE, b.getVisibility());
        assertEquals("b", b.getText().toString());
        assertEquals("c", ((TextView) second.getChildAt(0).findViewById(R.id.text_left)).getText().toString());
        assertNotNull(n.contentView);
    }

    @Test
    public void messagingStyleShowsTheMessagesWithTheirPeople() throws Exception {
        NotificationInfo info = new NotificationInfo(app).setId("chat").setTitle("Team").setText("x");
        // Each comma-separated list is split on the "," separator, and its i-th elements describe
        // message i: Ann sends "hi" with key k-ann, and Bob, flagged as a bot by the second
        // "true", sends "yo" with key k-bob.
        info.setArgsMessaging(ArgsNotificationInfoMessaging.get(false, ",", "Ann,Bob", null, "false,true", null, "k-ann,k-bob", "hi,yo", null));
        // an own icon that does not load leaves the own person without an icon
        info.getArgsMessaging().setMyIcon(new File(app.getFilesDir(), "missing.png").getPath());
        // The own icon points at a file that does not exist.
        Notification n = post(info);

        // recoverBuilder rebuilds a Builder from the posted notification, which is the way to read
        // back the MessagingStyle object.
        Notification.MessagingStyle style = (Notification.MessagingStyle) Notification.Builder.recoverBuilder(app, n).getStyle();
        // The own person is named "Me", and has no icon because the icon file could not be loaded.
        assertEquals("Me", style.getUser().getName().toString());
        assertNull(style.getUser().getIcon());
        // The notification title becomes the conversation title.
        assertEquals("Team", style.getConversationTitle().toString());
        List<Notification.MessagingStyle.Message> messages = style.getMessages();
        assertEquals(2, messages.size());
        assertEquals("hi", messages.get(0).getText().toString());
        assertEquals("Ann", messages.get(0).getSenderPerson().getName().toString());
        assertEquals("k-ann", messages.get(0).getSenderPerson().getKey());
        assertNull(messages.get(0).getSenderPerson().getUri());
        assertEquals("yo", messages.get(1).getText().toString());
        assertEquals("k-bob", messages.get(1).getSenderPerson().getKey());
        assertTrue(messages.get(1).getSenderPerson().isBot());
    }

    @Test
    public void aMediaNotificationFillsTheSharedSessionAndItsButtonsSendTheCommands() throws Exception {
        // Releases any session held by the shared holder before taking the one the notification
        // will use.
        MediaSessionProvider.getHolder().releaseMediaSession();
        MediaSession session = MediaSessionProvider.getHolder().getMediaSession();
        // records what the session hands to the system (its binder is a stand-in under Robolectric)
        Map<String, Object> toSystem = new ConcurrentHashMap<>();
        // Replaces the session's private mBinder with a dynamic proxy over the same interfaces.
        // The proxy records the first argument of each call by method name and then forwards the
        // call, so the metadata and playback state sent to the system can be read back.
        Field binderField = MediaSession.class.getDeclaredField("mBinder");
        binderField.setAccessible(true);
        Object binder = binderField.get(session);
        binderField.set(session, Proxy.newProxyInstance(binder.getClass().getClassLoader(), binder.getClass().getInterfaces(), (proxy, method, args) -> {
            // Calls without arguments, or with a null first argument, are not recorded; a later
            // call with the same method name overwrites the earlier value.
            if (args != null && args.length > 0 && args[0] != null) toSystem.put(method.getName(), args[0]);
            return method.invoke(binder, args);
        }));

        // A thread-safe list, because the commands arrive through session callbacks and not from
        // the test's own calls.
        List<String> commands = new CopyOnWriteArrayList<>();
        // Title, album and artist, then the four command strings the callback gets for play,
        // pause, previous and next. The lambda returns Unit.INSTANCE because it implements a
        // Kotlin function type.
        ArgsNotificationInfoMedia media = new ArgsNotificationInfoMedia("Song", "Album", "Artist", null,
                "play it", "pause it", "previous", "next", command -> {
                    commands.add(command);
                    return Unit.INSTANCE;
                });
        NotificationInfo info = new NotificationInfo(app).setId("media").setTitle("Song").setText("Artist");
        // Forces MediaStyle, which binds the notification to the shared session.
        info.setForceMediaNotification(true);
        info.addExtenderArgs(media);
        Notification n = post(info);

        assertEquals("android.app.Notification$MediaStyle", template(n));
        // The notification carries the shared session's token, so the system controls that
        // session.
        assertEquals(session.getSessionToken(), n.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        MediaMetadata metadata = (MediaMetadata) toSystem.get("setMetadata");
        assertEquals("Song", metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals("Album", metadata.getString(MediaMetadata.METADATA_KEY_ALBUM));
        assertEquals("Artist", metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
        // Besides metadata, the session is put into the playing state.
        assertEquals(PlaybackState.STATE_PLAYING, ((PlaybackState) toSystem.get("setPlaybackState")).getState());
        // A metachanged broadcast also announces the track by title.
        Intent meta = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.music.metachanged".equals(i.getAction())).findFirst().get();
        assertEquals("Song", meta.getStringExtra("track"));

        // the media buttons of the system reach the session through its callback binder
        Object callbacks = field(session, "mCbStub");
        for (String button : new String[]{"onPlay", "onNext"}) {
            java.lang.reflect.Method press = callbacks.getClass().getMethod(button, String.class, int.class, int.class);
            press.setAccessible(true);
            press.invoke(callbacks, "com.android.systemui", 0, 0);
        }
        // The callbacks reach the command lambda through queued main-thread work, so await pumps
        // the looper until both have arrived.
        await(() -> commands.size() == 2);
        // Commands arrive in press order, each mapped to its configured string.
        assertEquals("[play it, next]", commands.toString());
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField searches only the object's exact runtime class, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
