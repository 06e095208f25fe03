/*
 * Shows a list of item actions in a RecyclerView for a bottom sheet, one row per ItemAction bound
 * through a data-binding class. Construction hands the activity, a new ModelBottomSheetOptions,
 * the action list, the recycler view and the selection callback to BindingItemsAdapter; this class
 * only supplies the row layout and fills each row's image and text in bindItem.
 */
package com.fenvolia.common.viewmodel;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.databinding.ControlBottomSheetOptionWithBindingBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class BottomSheetAdapter<TItem> extends BindingItemsAdapter<ControlBottomSheetOptionWithBindingBinding, ModelBottomSheetOptions, ActionList<TItem>, ItemAction<TItem>> {
    private final int layoutId;
    private final Function1<ItemAction<TItem>, Unit> callback;

    @Override
    protected void bindItem(ControlBottomSheetOptionWithBindingBinding binding, ItemAction<TItem> item){
        Intrinsics.checkParameterIsNotNull(binding, "binding");
        Intrinsics.checkParameterIsNotNull(item, "item");
        ImageView imageView = binding.imageView;
        Integer iconRes = item.getIconRes();
        // When getIconRes is null the image view is hidden; otherwise it is shown (a recycled row
        // may have hidden it) and its value is applied with setImageResource.
        if(iconRes == null){
            Intrinsics.checkExpressionValueIsNotNull(imageView, "imageView");
            imageView.setVisibility(View.GONE);
        }else{
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(iconRes.intValue());
        }
        TextView nameView = binding.textViewName;
        Intrinsics.checkExpressionValueIsNotNull(nameView, "binding.textViewName");
        // The row text is the string resource whose id is item.getLabelRes(), resolved through the
        // activity.
        nameView.setText(this.getActivity().getString(item.getLabelRes()));
    }

    @Override
    protected int getItemLayout() {
        return this.layoutId;
    }

    /**
     * The parameter null checks run after the super call; the selection callback is both passed to
     * the base class and kept in this.callback.
     */
    public BottomSheetAdapter(Activity context, ActionList<TItem> bottomSheetOptions, RecyclerView recyclerView, Function1<? super ItemAction<TItem>, Unit> callbackOptionSelected) {
        super(context, new ModelBottomSheetOptions(), bottomSheetOptions, recyclerView, callbackOptionSelected);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(bottomSheetOptions, "bottomSheetOptions");
        Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
        Intrinsics.checkParameterIsNotNull(callbackOptionSelected, "callbackOptionSelected");
        this.callback = (Function1<ItemAction<TItem>, Unit>) (Function1) callbackOptionSelected;
        // Every row uses this same layout, returned by getItemLayout.
        this.layoutId = AppResources.LayoutRes.control_bottom_sheet_option_with_binding;
    }
}
