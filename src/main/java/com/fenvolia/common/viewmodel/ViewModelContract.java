/*
 * Declares what a view model exposes to its screen: a view state and the subject that emits it, an
 * options menu id, option menu activities and intent handling. ViewModelDefaults holds shared
 * implementations that receive the view model as an argument, and SubjectFactory builds subjects
 * through one shared instance.
 */
package com.fenvolia.common.viewmodel;

import android.content.Intent;

import com.fenvolia.common8.activity.OptionsMenuItem;

import java.util.ArrayList;

import io.reactivex.subjects.PublishSubject;

/**
 * Base view model contract
 */
public interface ViewModelContract<TViewState extends ViewModelState>
{
    SubjectFactory subjectFactory = SubjectFactory.instance;

    final class ViewModelDefaults {

        /**
         * The viewModel argument is not used; the call only pushes true to the subscribers the
         * subject has at that moment.
         */
        public static <TViewState extends ViewModelState> void emitTrue(ViewModelContract<TViewState> viewModel, PublishSubject<Boolean> subject) {
            subject.onNext(true);
         }

        public static <TViewState extends ViewModelState> ArrayList<OptionsMenuItem> createActivities(ViewModelContract<TViewState> viewModel) {
            // The same list instance given to setPendingActivities is returned, so the caller can
            // fill it after the call.
            final ArrayList<OptionsMenuItem> arrayList = new ArrayList<>();
            viewModel.setPendingActivities(arrayList);
            return arrayList;
         }
    }

    static final class SubjectFactory {
        static final ViewModelContract.SubjectFactory instance = new ViewModelContract.SubjectFactory();
        private SubjectFactory() {
        }

        /**
         * Each call returns a new subject, so callers that need to share one must keep the
         * returned instance.
         */
        public final PublishSubject<Boolean> createSubject( ) {
            return PublishSubject.create();
        }

    }

    void setPendingActivities(ArrayList<OptionsMenuItem> activities);

    TViewState getViewState();

    PublishSubject<TViewState> getViewStateSubject();



    int getMenuId();

    ArrayList<OptionsMenuItem> getActivities();

    public void handleIntent(Intent intent) ;


}
