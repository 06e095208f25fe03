/*
 * Reads the newest stored entries and posts them as LogsLoadedEvent; LogsLoadingEvent is posted
 * when the job is queued. Its priority of 10 puts it above queued inserts.
 */
package com.fenvolia.log;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.jobs.EventPostingJob;

public class LoadLogsJob extends EventPostingJob {

    public LoadLogsJob() {
        super(new Params(10));
    }

    @Override
    public void onAdded() {
        postEvent(new LogsLoadingEvent());
    }

    @Override
    public void onRun() throws Throwable {
        // The read happens on the job thread; ActivityLogTabs receives the event on the main
        // thread.
        postEvent(new LogsLoadedEvent(LogDatabase.getInstance(CommonApplication.getInstance()).getEntries()));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }
}
