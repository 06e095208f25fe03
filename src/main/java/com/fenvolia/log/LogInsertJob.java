/*
 * Background job that writes one log line to LogDatabase and posts NewLogEvent so an open log
 * screen reloads. The timestamp is captured when the job is built and formatted when it runs.
 * Failed runs retry with exponential backoff, and a final cancel shows a message.
 */
package com.fenvolia.log;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.Util;
import com.fenvolia.common.jobs.EventPostingJob;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogInsertJob extends EventPostingJob {

    private final String message;
    private final String category;
    Date createdAt;

    public LogInsertJob(String message, String category) {
        // Priority 1, below LoadLogsJob's 10.
        super(new Params(1));
        this.message = message;
        this.category = category;

        createdAt = new Date();
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        // A zero-padded, year-first format with milliseconds keeps the text in time order, which
        // LogDatabase relies on when it sorts by "date DESC".
        String format = "yyyy-MM-dd HH:mm:ss.SSS";
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        LogDatabase logDatabase = LogDatabase.getInstance(CommonApplication.getInstance());
        logDatabase.insertEntry(sdf.format(createdAt), message, category);

        postEvent(new NewLogEvent());
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        String error = "Couldn't insert log";
        if (throwable != null) error += ": " + throwable.toString();
        Util.showMessage(getApplicationContext(), error);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Backoff starts from a 500 ms base and grows with runCount.
        return RetryConstraint.createExponentialBackoff(runCount, 500L);
    }


}
