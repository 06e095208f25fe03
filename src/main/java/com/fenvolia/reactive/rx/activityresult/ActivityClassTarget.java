/*
 * Names an activity class plus optional extras; ActivityStartRxKt builds an intent from the class
 * and copies the extras in only when they are non-null.
 */
package com.fenvolia.reactive.rx.activityresult;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityClassTarget extends ActivityTarget {
    private Class<? extends Activity> activityClass;
    private Bundle extras;

    public final Class<? extends Activity> getActivityClass() {
        return this.activityClass;
    }

    public final Bundle getExtras() {
        return this.extras;
    }

    protected ActivityClassTarget() {
        super(null);
    }

}
