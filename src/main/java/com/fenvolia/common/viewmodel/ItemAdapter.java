/*
 * Base RecyclerView adapter over an ArrayList of items held by reference: item count and lookups
 * read the list live, and nothing here notifies the adapter when it changes. onCreateViewHolder
 * inflates the row from getItemLayout into the recycler view, lets the subclass create the holder,
 * records it and attaches a click listener; onBindViewHolder fetches the item for a position and
 * hands it to bindViewHolder. Clicks resolve the holder's current position to an item and pass it
 * to onItemClick when that callback is set.
 */
package com.fenvolia.common.viewmodel;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class ItemAdapter<TViewHolder extends RecyclerView.ViewHolder, TItems extends ArrayList<TItem>, TItem> extends RecyclerView.Adapter<TViewHolder> {
    private final Activity activity;
    private final RecyclerView recyclerView;
    private final Function1<TItem, Unit> onItemClick;
    /**
     * Every holder created is added here and never removed by this class.
     */
    private final ArrayList<TViewHolder> viewHolders;
    private final TItems items;

    public final Activity getActivity() {
        return this.activity;
    }

    public final RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public final Function1<TItem, Unit> getOnItemClick() {
        return this.onItemClick;
    }

    // Returns null while the holder has no position in the adapter.
    public final TItem itemOf(final RecyclerView.ViewHolder viewHolder) {
        Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
        int position = viewHolder.getAdapterPosition();
        return position < 0?null:this.getItem(position);
    }

    @Override
    public TViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        LayoutInflater inflater = this.activity.getLayoutInflater();
        Intrinsics.checkExpressionValueIsNotNull(inflater, "inflater");
        final View view = this.inflateItemView(inflater);
        final TViewHolder viewHolder = this.createViewHolder(view);
        this.viewHolders.add(viewHolder);
        // The listener looks the item up at click time instead of capturing it, so a holder reused
        // for another row reports the item it now shows; with no callback or no item a click does
        // nothing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if(ItemAdapter.this.getOnItemClick() != null) {
                    TItem item = ItemAdapter.this.itemOf(viewHolder);
                    if(item != null) {
                        ItemAdapter.this.getOnItemClick().invoke(item);
                    }
                }

            }
        };
        view.setOnClickListener(clickListener);
        return viewHolder;
    }

    protected View inflateItemView(LayoutInflater inflater) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false: the recycler view is passed only so layout parameters are
        // generated, and RecyclerView adds the view itself.
        View view = inflater.inflate(this.getItemLayout(), this.recyclerView, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "inflater.inflate(itemLayout, recyclerView, false)");
        return view;
    }

    @Override
    public void onBindViewHolder(TViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        TItem item = this.getItem(position);
        // A position with no item, past the list end, skips binding and leaves the holder's
        // previous content in place.
        if(item != null) {
            this.bindViewHolder(holder, item);
        }
    }

    protected final TItem getItem(int position) {
        // Returns null instead of throwing for positions past the end; callers pass non-negative
        // positions, and itemOf filters negatives before calling.
        return this.items.size() > position?this.items.get(position):null;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    protected abstract TViewHolder createViewHolder(View view);

    protected abstract void bindViewHolder(TViewHolder holder, TItem item);

    protected abstract int getItemLayout();

    /**
     * onItemClick may be null, which makes clicks no-ops; the other arguments are checked for
     * null.
     */
    public ItemAdapter(Activity activity, TItems items, RecyclerView recyclerView, Function1<? super TItem, Unit> onItemClick) {
        super();
        Intrinsics.checkParameterIsNotNull(activity, "context");
        Intrinsics.checkParameterIsNotNull(items, "items");
        Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
        this.activity = activity;
        this.items = items;
        this.recyclerView = recyclerView;
        this.onItemClick = (Function1<TItem, Unit>) onItemClick;
        this.viewHolders = new ArrayList<>();
    }
}
