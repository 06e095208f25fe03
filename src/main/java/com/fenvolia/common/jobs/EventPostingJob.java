/*
 * Base for job-queue jobs that report results by posting events to the default EventBus;
 * subclasses can override getEventBus to send posts elsewhere.
 */
package com.fenvolia.common.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

public abstract class EventPostingJob extends Job {
    public EventPostingJob(Params params) {
        super(params);
    }

    protected EventBus getEventBus() {
        return EventBus.getDefault();
    }

    protected void postEvent(Object event) {
        getEventBus().post(event);
    }
}
