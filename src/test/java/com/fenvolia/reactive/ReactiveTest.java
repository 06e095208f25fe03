/*
 * Tests two reactive helpers under Robolectric. The first turns an activity started for a result
 * into a one-value stream that passes through a blank host activity. The second turns the next
 * event-bus post into one value. The first test feeds the blank activity its results by hand, once
 * with OK and once with cancel. It then starts two requests before any blank activity exists and
 * checks that each caller gets a different one. The second test posts two events and checks that
 * only the first arrives and that the subscriber has left the bus.
 */
package com.fenvolia.reactive;

import static com.fenvolia.common.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.fenvolia.reactive.rx.activityresult.*;
import com.fenvolia.reactive.rx.eventbus.SingleEventSubscriber;
import io.reactivex.observers.TestObserver;
import java.util.*;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReactiveTest {
    public static class Ping {
    }

    public static class PingSubscriber extends SingleEventSubscriber<Ping> {
        @Subscribe
        public void onPing(Ping ping) {
            onReceiveEvent(ping);
        }
    }

    /**
     * Each call subscribes a new TestObserver, so the values and errors of one start can be
     * checked apart from another. The result is read from the "name" extra.
     */
    private static TestObserver<String> pickName() {
        Intent pick = new Intent(Intent.ACTION_PICK).setType("text/plain");
        return ActivityStartRxKt.startActivityRx(new StartActivityArgs<String>(114, pick, data -> data.getStringExtra("name"), null)).test();
    }

    @Test
    public void startForResultGivesTheResultDataThroughABlankActivityAndCancelGivesTheError() {
        TestObserver<String> picked = pickName();
        ActivityBlankRx blank = startNext(ActivityBlankRx.class);
        Intent request = startedForResult(blank);
        assertEquals(Intent.ACTION_PICK, request.getAction());
        shadowOf(blank).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("name", "Living room"));
        // The test waits for both conditions, so the assertion below sees the value and the blank
        // activity already closing.
        until(() -> picked.valueCount() == 1 && blank.isFinishing());
        picked.assertValue("Living room");

        TestObserver<String> cancelled = pickName();
        ActivityBlankRx second = startNext(ActivityBlankRx.class);
        shadowOf(second).receiveResult(startedForResult(second), Activity.RESULT_CANCELED, null);
        until(() -> cancelled.errorCount() == 1 && second.isFinishing());
        // A cancelled result arrives as a ResultDataException with the message "Cancelled", not as
        // a value.
        cancelled.assertError(error -> error instanceof ActivityResultFragment.ResultDataException && "Cancelled".equals(error.getMessage()));

        // two starts before either blank activity is created: each caller gets its own
        TestObserver<ActivityBlankRx> first = ActivityBlankRx.Companion.startForResult(null).test(), next = ActivityBlankRx.Companion.startForResult(null).test();
        ActivityBlankRx one = startNext(ActivityBlankRx.class), two = startNext(ActivityBlankRx.class);
        // Comparing sets ignores which caller got which activity, yet fails if both callers got
        // the same one.
        assertEquals(new HashSet<>(Arrays.asList(one, two)), new HashSet<>(Arrays.asList(first.values().get(0), next.values().get(0))));
    }

    @Test
    public void aSingleEventSubscriberGivesTheNextPostedEventAndLeavesTheBus() {
        PingSubscriber subscriber = new PingSubscriber();
        TestObserver<Ping> next = SingleEventSubscriber.toSingle(subscriber).test();
        Ping first = new Ping();
        EventBus.getDefault().post(first);
        // The second post checks that only the first event is delivered.
        EventBus.getDefault().post(new Ping());
        next.assertValue(first);
        assertFalse(EventBus.getDefault().isRegistered(subscriber));
    }
}
