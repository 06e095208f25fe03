/*
 * Checks that the test runtime starts the app as AutoMeo, that CommonApplication returns it as the
 * instance and exposes a job manager, and that a job added in the background reaches the default
 * EventBus. PingJob's run posts a PingEvent. A Subscriber registered before the job is added
 * counts down a latch, and the test waits on that latch.
 */
package com.fenvolia.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.fenvolia.automeo.util.AutoMeo;
import com.fenvolia.common.jobs.EventPostingJob;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonApplicationTest {
    public static class PingEvent {
    }

    /**
     * Priority 1 with no other parameters; any throw cancels the job, so a broken post fails fast
     * and is not retried.
     */
    public static class PingJob extends EventPostingJob {
        public PingJob() {
            super(new Params(1));
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() {
            postEvent(new PingEvent());
        }

        @Override
        protected void onCancel(int cancelReason, Throwable throwable) {
        }

        @Override
        protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
            return RetryConstraint.CANCEL;
        }
    }

    public static class Subscriber {
        /**
         * One count, so the first PingEvent lets await return.
         */
        final CountDownLatch received = new CountDownLatch(1);

        @Subscribe
        public void onPing(PingEvent event) {
            received.countDown();
        }
    }

    @Test
    public void theAppStartsItsJobManagerAndAPostedJobPostsItsEvent() throws Exception {
        // Robolectric builds the application class named in the manifest, so this shows the app
        // under test is AutoMeo.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AutoMeo);
        assertSame(RuntimeEnvironment.getApplication(), CommonApplication.getInstance());
        assertNotNull(CommonApplication.getJobManager());

        Subscriber subscriber = new Subscriber();
        // Registering before the job is added means the event cannot arrive before anyone listens.
        EventBus.getDefault().register(subscriber);
        try {
            CommonApplication.getJobManager().addJobInBackground(new PingJob());
            // The job runs off this thread, so the test waits up to 20 s for the event instead of
            // checking right away.
            assertTrue(subscriber.received.await(20, TimeUnit.SECONDS));
        } finally {
            // The default bus outlives the test, so the subscriber is removed even when the wait
            // fails.
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
