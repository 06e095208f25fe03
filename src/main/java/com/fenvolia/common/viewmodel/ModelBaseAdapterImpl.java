/*
 * Implements the list view model contract on top of ModelBaseImpl. Items flow from the lazily
 * created repository's observable. User intents such as add, help, list-mode toggle, delete and
 * zoom are either pushed onto publish subjects the view observes or forwarded to the repository.
 * Menu items and item actions are registered here, each with a click callback and a prepare
 * callback that sets icon and visibility. Subscriptions made through subscribeWithErrors join the
 * shared destroy composite, so they end when the model is cleared, and their errors go to the
 * repository.
 */
package com.fenvolia.common.viewmodel;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.fenvolia.common.CommonHelpers;
import com.fenvolia.common.R;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common8.activity.OptionsMenuItem;
import com.fenvolia.reactive.rx.util.RxExtensionsKt;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public abstract class ModelBaseAdapterImpl<TDataSourceCache extends DataSource<TItem, TItems>, TDataSourceRefresher extends DataSource<TItem, TItems>, TRepository extends RepositoryBaseList<? extends TDataSourceCache, ? extends TDataSourceRefresher, TItem, TItems>, TItems extends SavedPositionList<TItem>, TItem, TViewState extends ListViewState> extends ModelBaseImpl<TRepository, TViewState> implements ListViewModelContract<TItems, TItem, TViewState>  {
    public ModelBaseAdapterImpl(Application app) {
        super(app);
    }


    @Override
    public Observable observeLoading() {
        // Exposes the loading subject, which emitLoading feeds on refresh and on pause.
        return (Observable) getLoadingSubject();
    }

    @Override
    public Observable observeItemList() {
        return (Observable) getDataObservable();
    }

    @Override
    public Observable observeAddRequests() {
        // The add-request stream is the add subject, so it emits true whenever requestAdd runs,
        // including from the add menu item.
        return (Observable) getAddSubject();
    }

    @Override
    public Observable observeListMode() {
        return (Observable) getListModeSubject();
    }

    @Override
    public ActionList<TItem> getActions() {
        return ListViewModelContract.ActionListFactory.createActionList(this);
    }

    @Override
    protected void onCleared() {
        // The parent disposes the destroy composite first; the repository then releases its own
        // resources.
        super.onCleared();
        getRepository().disposeAll();
    }

    private void handleError(Throwable error) {
        // Errors from subscriptions made by subscribeWithErrors end up here and are forwarded to
        // the repository rather than thrown.
        getRepository().postError(error);
    }

    /**
     * Runs the observable through RxExtensionsKt.applySchedulers, wraps the observer and an error
     * handler in ItemConsumer instances, and passes both to the scheduled stream. The disposable
     * it returns joins the destroy composite, which this method returns, so it is disposed in
     * onCleared. A null observable or a null scheduled result passes a null disposable to
     * addDisposable.
     */
    protected final <T> CompositeDisposable subscribeWithErrors(io.reactivex.Single<T> observable, Function1<? super T, Unit> observer) {
        CompositeDisposable disposables = getDisposablesDestroy();
        io.reactivex.Single scheduled;
        Disposable disposable;
        if (observable != null && (scheduled = RxExtensionsKt.applySchedulers(observable)) != null) {
            Consumer onNext = (Consumer) new ItemConsumer(observer);
            Function1 onError = new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable error) {
                    handleError(error);
                    return Unit.INSTANCE;
                }
            };
            disposable = scheduled.subscribe(onNext, (Consumer) new ItemConsumer(onError));
        } else {
            disposable = null;
        }
        return CommonHelpers.addDisposable(disposables, disposable);
    }

    private final PublishSubject<Boolean> loadingSubject = ViewModelContract.subjectFactory.createSubject();

    public PublishSubject<Boolean> getLoadingSubject() {
        return loadingSubject;
    }

    private void emitLoading() {
        emitTrue(getLoadingSubject());
    }

    public PublishSubject<RefreshResult<TItems>> getDataObservable() {
        return (PublishSubject<RefreshResult<TItems>>)getRepository().getObservable();
    }

    /**
     * Created directly rather than through the shared subject factory; as a PublishSubject it
     * delivers only modes emitted after a subscriber joins.
     */
    private final PublishSubject<ListMode> listModeSubject = PublishSubject.create();

    public PublishSubject<ListMode> getListModeSubject() {
        return listModeSubject;
    }

    private boolean loading;

    @Override
    public boolean isLoading() {
        // Derived from the repository: true while the repository has a refresher.
        return getRepository().hasRefresher();
    }
    @Override
    public boolean hasItems() {
        return !getRepository().getDataSourceCache().get().blockingGet().isEmpty();
    }

    private boolean helpEnabled;

    public boolean isHelpEnabled() {
        return helpEnabled;
    }

    private boolean canLoadMore;

    @Override
    public boolean isEditable() {
        return canLoadMore;
    }

    private final boolean deleteEnabled = true;

    public boolean isDeleteEnabled() {
        return deleteEnabled;
    }


    private final boolean addEnabled = true;

    public boolean isAddEnabled() {
        return addEnabled;
    }


    private final int addIcon = R.drawable.content_new_dark;

    public int getAddIcon() {
        return addIcon;
    }

    private final int menuId = R.menu.activity_model_base_adapter;

    @Override
    public int getMenuId() {
        // Replaces ModelBaseImpl's 0 with the adapter screen's options menu resource.
        return menuId;
    }


    private final PublishSubject<Boolean> helpSubject = ViewModelContract.subjectFactory.createSubject();

    public PublishSubject<Boolean> getHelpSubject() {
        return helpSubject;
    }


    @Override
    public void setPendingActivities(ArrayList<OptionsMenuItem> options) {
        super.setPendingActivities(options);
        // Appended after whatever the parent added, in the order list mode, add, help.
        CollectionsKt.addAll(options, new OptionsMenuItem[]{
                new OptionsMenuItem(R.id.config_list_mode, new ResultCallback<MenuItem>() {
                    @Override
                    public void run(MenuItem result) {
                        PublishSubject<ListMode> listModeSubject = getListModeSubject();
                        ListViewState viewState = getViewState();
                        ListMode currentMode = viewState.getListMode();

                        ListMode[] values = ListMode.values();
                        // Cycles by ordinal with wrap-around: Grid (0) becomes List (1), and List
                        // (1) becomes Grid because (1 + 1) % 2 is 0. The new mode is stored in
                        // view state before it is emitted.
                        viewState.setListMode(values[(currentMode.ordinal() + 1) % values.length]);
                        listModeSubject.onNext(viewState.getListMode());
                    }
                }, new ResultCallback<MenuItem>() {
                    @Override
                    public void run(MenuItem item) {
                        if (item != null) {
                            ListMode currentMode = getViewState().getListMode();
                            Drawable icon;
                            // The icon shows the mode a tap would switch to: a grid icon while in
                            // List, a list icon while in Grid.
                            switch(currentMode) {
                                case List: {
                                    icon = CommonHelpers.getDrawableRes$default(R.drawable.view_grid, null, 1, null);
                                    break;
                                }
                                case Grid: {
                                    icon = CommonHelpers.getDrawableRes$default(R.drawable.view_list_white, null, 1, null);
                                    break;
                                }
                                default:{
                                    // Unreachable with the two current modes; a new ListMode
                                    // constant without a branch here makes this throw.
                                    throw new NoWhenBranchMatchedException();
                                }
                            }

                            item.setIcon(icon);
                        }
                    }
                }),
                new OptionsMenuItem(R.id.config_add, new ResultCallback<MenuItem>() {
                    @Override
                    public void run(MenuItem result) {
                        requestAdd();
                    }
                }, new ResultCallback<MenuItem>() {
                    @Override
                    public void run(MenuItem item) {
                        if (item == null)
                            return;
                        // When add is disabled the item is hidden entirely; when enabled it gets
                        // the add icon.
                        if (isAddEnabled()) {
                            item.setIcon(getAddIcon());
                            item.setEnabled(isAddEnabled());
                        } else {
                            item.setVisible(false);
                        }
                    }
                }),
                new OptionsMenuItem(R.id.config_help, new ResultCallback<MenuItem>() {
                    @Override
                    public void run(MenuItem result) {
                        // Tapping help only emits false on the help subject.
                        getHelpSubject().onNext(false);
                    }
                }, new ResultCallback<MenuItem>() {
                    @Override
                    public void run(MenuItem item) {
                        if (item == null)
                            return;
                        // Shown only when isHelpEnabled returns true; the helpEnabled field starts
                        // as false.
                        if (isHelpEnabled()) {
                            item.setIcon(R.drawable.info);
                            item.setEnabled(true);
                        } else {
                            item.setVisible(false);
                        }
                    }
                })});

    }


    @Override
    public void setActions(ActionList<TItem> options) {
        // Registers one delete action whose visibility check ignores the item and asks
        // isDeleteEnabled, so it shows for every item or for none.
        options.add(
                new ItemAction<>(Integer.valueOf(R.drawable.delete_circle), R.string.delete,
                new Function1<TItem, Unit>() {
                    @Override
                    public Unit invoke(TItem item) {
                        // Deletion goes through deleteItem, so a subclass that overrides it also
                        // changes this action.
                        deleteItem(item);
                        return Unit.INSTANCE;
                    }
                }, new Function1<TItem, Boolean>() {
                    @Override
                    public Boolean invoke(TItem item) {
                        return isDeleteEnabled();
                    }
                })
        );

    }

    private final boolean hasOptionsMenu = true;

    @Override
    public boolean isSelectionMode() {
        return hasOptionsMenu;
    }


    @Override
    public void refresh() {
        // Loading is signalled before the repository refresh is requested.
        emitLoading();
        // Uses RepositoryBaseList's static refreshItems helper on this repository, passing false.
        RepositoryBaseList.refreshItems$default(getRepository(), false, 1, null);
    }

    @Override
    public void setSavedPosition(SavedPosition savedPosition) {
        getViewState().setSavedPosition(savedPosition);
    }

    @Override
    public void onPause() {
        // Pausing emits on the loading subject again, the same way refresh does.
        emitLoading();
    }

    @Override
    public void onResume() {
        // Resuming triggers a repository refresh directly, without binding the loading subject
        // first.
        getRepository().refresh();
    }

    public void deleteItem(TItem item) {
        RepositoryBaseList.delete$default(getRepository(), item, false, 2, null);
    }

    @Override
    public void setItems(Collection<? extends TItem> items) {
        // Inserts the whole collection into the repository in a single call.
        RepositoryBaseList.insert$default(getRepository(), items, false, 2, null);
    }

    private final PublishSubject<Boolean> addSubject = ViewModelContract.subjectFactory.createSubject();

    public PublishSubject<Boolean> getAddSubject() {
        return addSubject;
    }

    /**
     * Emits true on the add subject, which observeAddRequests exposes to the view.
     */
    public void requestAdd() {
        getAddSubject().onNext(true);
    }


    @Override
    public void setScale(float scaleModifier) {
        ListViewState viewState = getViewState();
        // Multiplies the current scale, then clamps it to [0.1, 5.0]: 2.0 × 3 = 6.0 is stored as
        // 5.0, and 0.5 × 0.1 = 0.05 becomes 0.1. The clamped value, not the raw product, is passed
        // to onZoomChanged.
        viewState.setCurrentScale(viewState.getCurrentScale()*scaleModifier);
        getViewState().setCurrentScale(Math.max(0.1f, Math.min(getViewState().getCurrentScale(), 5.0f)));
        onZoomChanged(getViewState().getCurrentScale());
    }

    /**
     * Hook called after every scale change with the clamped scale; empty by default.
     */
    protected void onZoomChanged(float scale) {

    }
}
