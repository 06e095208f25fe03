/*
 * Checks that an ActionRequest read from JSON by the shared JsonSerializer and then dispatched
 * posts a notification whose tap starts the named activity. Because posting happens
 * asynchronously, dispatch polls the shadow manager up to 250 times at 20 ms until the expected
 * count is reached. It then asserts that exact count and returns the most recent notification.
 */
package com.fenvolia.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import com.fenvolia.automeo.R;
import com.fenvolia.common.JsonSerializer;
import com.fenvolia.log.ActivityLogTabs;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionRequestTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Dispatches the request (as Gson reads it) and waits for the notification it posts. */
    private Notification dispatch(String json, int posted) throws InterruptedException {
        JsonSerializer.getInstance().fromJson(json, ActionRequest.class).dispatch(app);
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (int i = 0; i < 250 && all.size() < posted; i++) {
            Thread.sleep(20);
            all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        }
        assertEquals(posted, all.size());
        // The notification at index posted - 1 is the last one posted.
        return all.get(posted - 1);
    }

    @Test
    public void anActivityRequestPostsANotificationThatStartsTheActivity() throws Exception {
        // Type activitynotification names the activity class and a fragment in extras; the
        // fragment travels to the activity as a string extra.
        Notification activity = dispatch("{type:'activitynotification', title:'Logs', text:'See', extras:{activity:'" + ActivityLogTabs.class.getName() + "', fragment:'f1'}}", 1);
        assertEquals("Logs", activity.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The small icon is the launcher drawable.
        assertEquals(R.drawable.ic_launcher, activity.getSmallIcon().getResId());
        Intent start = shadowOf(activity.contentIntent).getSavedIntent();
        assertEquals(new ComponentName(app, ActivityLogTabs.class), start.getComponent());
        assertEquals("f1", start.getStringExtra("com.example.common.EXTRA_ACTIVITY_FRAGMENT"));
        assertEquals(true, shadowOf(activity.contentIntent).isActivity());
    }
}
