/*
 * Connects data binding to a RecyclerView item adapter. inflateItemView inflates each item view
 * through DataBindingUtil and stores the binding in the view's tag. The view holder reads that tag
 * back. Binding an item then passes the holder's binding and the item to the subclass's bindItem.
 * Subclasses must supply bindItem and may override holder creation or binding.
 */
package com.fenvolia.common.viewmodel

import android.app.Activity
import android.arch.lifecycle.ViewModel
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View

abstract class BindingItemsAdapter<TDataBinding : ViewDataBinding,TModel:ViewModel,TItems : SavedPositionList<TItem>, TItem>
    (
    context: Activity,
    model:TModel,
    items: TItems,
    recyclerView: RecyclerView,
    itemCallback: ((TItem) -> Unit)?
) : ItemAdapter<RecyclerView.ViewHolder, TItems, TItem>(context,items,recyclerView, itemCallback) {

    protected abstract fun bindItem(binding: TDataBinding, item: TItem)
    private val model: TModel = model

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = createHolder(view)

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: TItem) {
        // The cast holds because every holder comes from createViewHolder, which builds a
        // BindingViewHolder.
        bindHolder(holder as BindingItemsAdapter<TDataBinding, TModel, TItems, TItem>.BindingViewHolder, item)
    }

    fun getModel(): TModel {
        return model
    }

    protected open fun createHolder(view: View): BindingViewHolder {
        return BindingViewHolder(view)
    }

    protected open fun bindHolder(holder: BindingViewHolder, item:TItem) {
        bindItem(holder.binding, item)
    }

    protected fun onBindingAttached(binding: TDataBinding) {
    }

    inner class BindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        // The binding is stored as the view's tag when the item view is inflated
        val binding = itemView.tag as TDataBinding

        /**
         * Runs once per holder, at construction, before any item is bound to it.
         */
        init {
            onBindingAttached(binding)
        }
    }

    override fun inflateItemView(inflater: LayoutInflater): View {
        // Passing recyclerView as the parent gives correct layout params. attachToParent is false
        // because the RecyclerView attaches item views itself.
        val binding =
            DataBindingUtil.inflate<ViewDataBinding>(
                inflater,
                itemLayout,
                recyclerView,
                false
            )
        val view = binding.root
        view.tag = binding
        return view
    }
}
