/*
 * Launches a blank activity on request and hands the running instance to reactive callers.
 * Companion.startForResult queues an ActivityRecord in a shared list and starts the activity with
 * the record's id. onCreate binds the record of that id and signals its start subject, and
 * onDestroy signals the destroy subject and drops the record. Results that reach this activity
 * are passed to the fragment tagged with their request code, which is how ActivityResultHelper's
 * fragments get their answers.
 */
package com.fenvolia.reactive;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.Util;
import com.fenvolia.common8.AndroidVersion;
import com.fenvolia.reactive.rx.activityresult.ActivityResultHelper;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;

public class ActivityBlankRx extends android.support.v7.app.AppCompatActivity {
    public static final Companion Companion = new Companion(null);
    private static final String EXTRA_RECORD_ID = "com.fenvolia.reactive.EXTRA_RECORD_ID";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment is looked up by the tag ActivityResultHelper builds from the request code,
        // so a result for code 114 reaches the fragment tagged for 114; with no such fragment the
        // result is dropped.
        Fragment fragment = ActivityResultHelper.findFragment(this, requestCode);
        if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.KITKAT))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        super.onCreate(savedInstanceState);
        Util.initActivity(this);
        // Binds to the record whose id startForResult put in the intent, so two quick starts each
        // get their own instance. Without such a record nobody is waiting, so the activity
        // finishes at once.
        ActivityRecord activityRecord = Companion.getActivitiesList().findById(getIntent().getIntExtra(EXTRA_RECORD_ID, 0));
        if (activityRecord != null) {
            activityRecord.setActivity(this);
            activityRecord.getStartSubject().onSuccess(this);
        } else finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityRecord toRemove = Companion.getActivitiesList().findByActivity(this);
        if (toRemove != null) {
            // Signalling before removal lets finishSingle callers receive the instance, and
            // removal keeps the shared list from collecting dead records.
            toRemove.getDestroySubject().onSuccess(this);
            Companion.getActivitiesList().remove(toRemove);
        }
    }

    /**
     * Finishes first, then returns the destroy subject, which fires later from onDestroy; if no
     * record holds this activity, a value built from the activity itself is returned.
     */
    public final Single<ActivityBlankRx> finishSingle() {
        super.finish();
        Single single;
        ActivityRecord activityRecord = Companion.getActivitiesList().findByActivity(this);
        if (activityRecord!=null)
            single = activityRecord.getDestroySubject();
        else
            single = Single.just(this);
        return (Single<ActivityBlankRx>) single;
    }

    private static final class ActivityRecord {
        private static final AtomicInteger lastId = new AtomicInteger();
        private final int id = lastId.incrementAndGet();
        private ActivityBlankRx activity;
        private final io.reactivex.subjects.SingleSubject<ActivityBlankRx> startSubject;
        private io.reactivex.subjects.SingleSubject<ActivityBlankRx> destroySubject;

        public ActivityRecord() {
            startSubject = io.reactivex.subjects.SingleSubject.create();
            destroySubject = io.reactivex.subjects.SingleSubject.create();
        }

        public ActivityBlankRx getActivity() {
            return activity;
        }

        public void setActivity(ActivityBlankRx activity) {
            this.activity = activity;
        }

        public io.reactivex.subjects.SingleSubject<ActivityBlankRx> getStartSubject() {
            return startSubject;
        }

        public io.reactivex.subjects.SingleSubject<ActivityBlankRx> getDestroySubject() {
            return destroySubject;
        }
    }

    /**
     * getLast gives null on an empty list; findByActivity skips null or not-yet-bound records and
     * returns null when nothing matches, as findById does.
     */
    final static class ActivitiesAndSubjects extends ArrayList<ActivityRecord> {
        public ActivityRecord getLast() {
            ActivityRecord activityRecord = null;
            if (size() > 0)
                activityRecord = get(size() - 1);
            return activityRecord;
        }

        public ActivityRecord findByActivity(ActivityBlankRx activityBlankRx) {
            for (ActivityRecord activityRecord : this) {
                if (activityRecord != null && activityRecord.getActivity() != null && activityBlankRx.equals(activityRecord.getActivity()))
                    return activityRecord;
            }
            return null;
        }

        public ActivityRecord findById(int id) {
            for (ActivityRecord activityRecord : this) {
                if (activityRecord != null && activityRecord.id == id)
                    return activityRecord;
            }
            return null;
        }
    }

    public static final class Companion {
        static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "activityAndSubjects", "getActivityAndSubjects()Lcom/fenvolia/reactive/ActivityBlankRx$ActivitiesAndSubjects;"))};

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Bit 1 of mask replaces the passed flags with null, so mask 1 launches with only NEW_TASK
         * and MULTIPLE_TASK.
         */
        public static Single startForResult$default(Companion companion, Integer flags, int mask, Object marker) {
            if ((mask & 1) != 0) {
                flags = null;
            }

            return companion.startForResult(flags);
        }

        public final Single<ActivityBlankRx> startForResult(Integer flags) {
            ActivityRecord activityRecord = new ActivityRecord();
            // Queued before the launch so onCreate finds this record by the id in the intent.
            getActivitiesList().add(activityRecord);
            Intent intent = new Intent(CommonApplication.getInstance(), ActivityBlankRx.class);
            intent.putExtra(EXTRA_RECORD_ID, activityRecord.id);
            // NEW_TASK is needed because the launch goes through the application context, not an
            // activity; caller flags are only added on top of these two.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            if (flags != null) {
                intent.addFlags(flags.intValue());
            }
            CommonApplication.getInstance().startActivity(intent);
            return activityRecord.getStartSubject();
        }

        private final ActivitiesAndSubjects getActivitiesList() {
            Lazy lazy = getActivitiesLazy();
            KProperty property = $$delegatedProperties[0];
            return (ActivitiesAndSubjects) lazy.getValue();
        }
    }

    /**
     * One list shared by all instances, produced by ActivitiesFactory.INSTANCE.
     */
    private static final Lazy activitiesLazy = LazyKt.lazy((kotlin.jvm.functions.Function0)ActivitiesFactory.INSTANCE);

    public static final Lazy getActivitiesLazy() {
        return activitiesLazy;
    }
}
