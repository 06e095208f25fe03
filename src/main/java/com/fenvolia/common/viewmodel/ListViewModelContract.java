/*
 * Extends the base contract for screens that show a list. It observes loading, items, add requests
 * and list mode, holds the ActionList of per-item actions, and sets items, scale and the saved
 * scroll position. ActionListFactory supplies the shared way to create the actions.
 */
package com.fenvolia.common.viewmodel;

import io.reactivex.Observable;

import java.util.Collection;

/**
 * Base view model contract for lists
 */
public interface ListViewModelContract<TItems extends SavedPositionList<TItem>, TItem, TViewState extends ListViewState>
        extends ViewModelContract<TViewState>
{
    final class ActionListFactory {

        public static <TItems extends SavedPositionList<TItem>, TItem, TViewState extends ListViewState> ActionList<TItem> createActionList(ListViewModelContract<TItems, TItem, TViewState> viewModel){
            // Creates an empty ActionList, registers it through setActions and returns that same
            // instance so the caller can add actions to it afterwards.
            final ActionList<TItem> actionList = new ActionList<>();
            viewModel.setActions(actionList);
            return actionList;
        }
    }

    void setSavedPosition(SavedPosition savedPosition);



    Observable<Boolean> observeLoading();
    Observable<RefreshResult<TItems>> observeItemList();
    ActionList<TItem> getActions();

    Observable<Boolean> observeAddRequests();

    void setItems(Collection<? extends TItem> items);

    void refresh();

    void setActions(ActionList<TItem> actions);

    boolean isEditable();

    boolean isLoading();

    String getItemTitle(TItem item);

    boolean isSelectionMode();

    Observable<ListMode> observeListMode();

    void setScale(float scale);

    boolean hasItems();

}
