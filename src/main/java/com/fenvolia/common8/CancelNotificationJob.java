/*
 * Queued job that cancels the notification with the given id after a delay. The job is persisted
 * so it survives process restarts, jobs sharing an id are collapsed to a single instance, and a
 * run that throws is dropped instead of retried.
 */
package com.fenvolia.common8;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.jobs.EventPostingJob;

public class CancelNotificationJob extends EventPostingJob {
    private String notificationId;

    public CancelNotificationJob(long delayMs, String notificationId) {
        super(new Params(1000001).singleInstanceBy(notificationId).persist().delayInMs(delayMs));
        this.notificationId = notificationId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        NotificationInfo.cancelNotification(CommonApplication.getInstance(),notificationId);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }
}
