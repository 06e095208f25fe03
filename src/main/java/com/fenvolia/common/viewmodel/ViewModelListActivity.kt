/*
 * Drives a list screen whose items, scroll position, loading state and list or grid mode all come
 * from the view model. onViewModelCreated subscribes to the model's streams. Add requests
 * (observeAddRequests) call addViaDialog and hand the picked items to the model's setItems. Each
 * item-list emission builds a new adapter and layout manager and then restores the saved scroll
 * position. Loading events store the current scroll position in the model, and list-mode changes
 * rebuild the layout manager. Two-finger pinches are sent to the model as scale factors, and an
 * item's overflow callback opens a bottom sheet of the model's actions that apply to that item.
 */
package com.fenvolia.common.viewmodel

import android.databinding.ViewDataBinding
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.TextView
import com.fenvolia.common.CommonHelpers
import com.fenvolia.common.InvalidableValueDelegate
import com.fenvolia.common.R
import com.fenvolia.common.Util
import com.fenvolia.common.dialogs.InfoDialog
import com.fenvolia.common.dialogs.MessageDialog
import com.fenvolia.reactive.rx.util.DialogRx
import com.fenvolia.reactive.rx.util.runOnMainThread
import com.fenvolia.reactive.rx.util.subscribeAndLog
import io.reactivex.Single

abstract class ViewModelListActivity<TDataBindingActivity : ViewDataBinding,
        TDataBindingItems : ViewDataBinding,
        TViewModelState : ListViewState,
        TViewModel,
        TItems : SavedPositionList<TItem>, TItem,
        TAdapter : BindingItemsAdapter<TDataBindingItems, out TViewModel, TItems, TItem>>(val showAboutOnStart: Boolean = true) : ViewModelActivity<TViewModel, TDataBindingActivity, TViewModelState>()
        where TViewModel : android.arch.lifecycle.ViewModel,
              TViewModel : ListViewModelContract<TItems, TItem, TViewModelState>,
              TViewModel : android.arch.lifecycle.LifecycleObserver {

    /**
     * Replaced by a fresh adapter on every showItems call.
     */
    private lateinit var adapter: TAdapter

    override fun getLayoutResId() = R.layout.activity_adapter_binding


    private val bottomSheet by lazy { findViewById<View>(R.id.bottom_sheet) }

    private val bottomSheetBehavior by lazy { BottomSheetBehavior.from(bottomSheet) }

    /**
     * Picked from the state's current list mode on each call; grid mode uses spanCount columns, so
     * overriding spanCount changes the grid width.
     */
    protected open fun createLayoutManager(): LinearLayoutManager = when (viewModel.viewState.listMode) {
        ListMode.Grid -> GridLayoutManager(this, spanCount)
        ListMode.List -> LinearLayoutManager(activity)
    }

    /**
     * Cached manager; resetLayoutManager clears isValid before reading value to get a manager for
     * the current mode.
     */
    private val layoutManagerForRecyclerView by InvalidableValueDelegate { createLayoutManager() }

    open val listViewId = R.id.listViewFences
    open val spanCount = 5
    // Only multi-touch events are handed to the pinch detector
    private val recyclerView by lazy { listViewId.run { findViewById<RecyclerView>(this)!! }.also { it.layoutManager = layoutManagerForRecyclerView.value;it.setOnTouchListener { _, event -> if (event.pointerCount < 2) false else scaleGestureDetector.onTouchEvent(event) } } }

    /**
     * Treated as optional: every use goes through ?., so layouts without a swipe layout still
     * work.
     */
    private val refreshLayout by lazy { findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout) }

    /**
     * Object passed to the about dialog; subclasses may override it to describe something other
     * than the activity.
     */
    open val infoSource : Any get() = this

    /**
     * Read from the model on first use and kept afterwards.
     */
    private val bottomSheetOptions by lazy { viewModel.actions }

    /**
     * Includes the concrete class name, so each subclass screen has its own key.
     */
    private fun getInfoShownKey() = "showinfoonstartr${javaClass.name}"

    override fun onViewModelCreated(model: TViewModel) {
        super.onViewModelCreated(model)
        with(model) {
            this@ViewModelListActivity.observe(observeItemList()) {
                // Data and message are handled independently, so one result can both update the
                // list and show a message.
                it.data?.let {
                    showItems(it)
                    // Posted like showItems, so it runs after the new adapter and layout manager are in place.
                    runOnMainThread { restoreScrollState(viewState.savedPosition) }
                }
                it.message?.let {
                    DialogRx.showMessage(activity, "Message", it)
                }
                // Loading starts the spinner, success and error both stop it, and any other result
                // type leaves it as it is.
                when(it) {
                    is RefreshResult.Loading -> showRefreshing(true)
                    is RefreshResult.Success, is RefreshResult.Error -> showRefreshing(false)
                }
            }

            this@ViewModelListActivity.observe(observeLoading()) {
                // Stores the first visible index and its pixel offset so that a later item
                // emission can scroll back there.
                model.setSavedPosition(savedPositionOf)
            }

            this@ViewModelListActivity.observe(observeAddRequests()) {
                // Picked items go to the model, not to the adapter.
                addViaDialog(true).subscribeAndLog { model.setItems(it) }
            }

            this@ViewModelListActivity.observe(observeListMode()) {
                invalidateOptionsMenu()
                // Gives the recycler a manager that matches the new list or grid mode.
                resetLayoutManager()
            }
        }
    }

    private fun resetLayoutManager() {
        layoutManagerForRecyclerView.isValid = false
        recyclerView.layoutManager = layoutManagerForRecyclerView.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refreshLayout?.let {
            // Pull-to-refresh works only for editable models; otherwise the gesture is turned off.
            if(viewModel.isEditable){
                it.isEnabled = true
                it.setOnRefreshListener {
                    viewModel.refresh()
                }
            }
            else{
                it.isEnabled = false
            }
        }
        // The about dialog at start is only considered when the model has items, and runWithPref
        // gates it with the per-class key.
        if(viewModel.hasItems()) {
            CommonHelpers.runWithPref(getInfoShownKey()) {
                showInfoDialog(true)
            }
        }
        // The divider orientation comes from the manager current at creation, so a later mode
        // change does not update the decoration.
        if(viewModel.isSelectionMode) {
            recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, layoutManagerForRecyclerView.value.orientation))
        }
    }

    /**
     * With the flag set, dismissing the dialog shows a one-time reminder about the (i) icon under
     * a fixed runOnce key shared by all screens.
     */
    private fun showInfoDialog(showKeepShowningAlwaysAvailableMessageAfterDismiss: Boolean) {
        with(InfoDialog(this, "About this Screen", null, infoSource)) {
            if(showKeepShowningAlwaysAvailableMessageAfterDismiss)
                this.setOnDismissListener {
                    Util.runOnce(this@ViewModelListActivity.activity, "reminduserthathecancheckdialoginfoadatotedr", Runnable {
                        MessageDialog.showMessage(this@ViewModelListActivity.activity, "Info Always Available", "You can always click the (i) icon on the top right over there to find out more about this screen.\n\nJust FYI ;)")
                    })
                }
            show()
        }
    }

    /**
     * Wrapped in runOnMainThread so it can be called from stream callbacks on any thread.
     */
    protected fun showRefreshing(refreshing: Boolean) = runOnMainThread {
        refreshLayout?.isRefreshing = refreshing
    }

    /**
     * Builds a new sheet on every call and lists only the actions whose shouldShow accepts this
     * item.
     */
    fun showItemOptions(item: TItem, title: String) {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_activity_adapter_options, null)
        view.findViewById<TextView>(R.id.dialog_header)!!.text = title
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)
        val recyclerView = view.findViewById<View>(R.id.device_menu) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        val activity = this.activity
        val actions = ActionList(bottomSheetOptions.filter { it.shouldShow(item) })
        recyclerView.adapter = BottomSheetAdapter(activity, actions, recyclerView, OptionSelectedAction(item, dialog))
        dialog.show()
    }


    /**
     * The offset is the first child's top minus the padding: a child top of 20 with padding 8
     * gives 12, and with no children the offset is 0.
     */
    private val savedPositionOf get() = SavedPosition(layoutManagerForRecyclerView.value.findFirstVisibleItemPosition(), recyclerView!!.getChildAt(0)?.let { it.top - recyclerView!!.paddingTop } ?: 0)

    /**
     * Places position.index at position.top pixels from the start, the reverse of savedPositionOf.
     */
    private fun restoreScrollState(position: SavedPosition) = layoutManagerForRecyclerView.value.scrollToPositionWithOffset(position.index, position.top)

    /**
     * Every emission replaces the adapter, which is why the item observer restores the scroll
     * position right after this call.
     */
    protected fun showItems(allItems: TItems) {
        runOnMainThread {
            this@ViewModelListActivity.adapter = createAdapter(this, allItems, recyclerView, { item: TItem ->
                showItemOptions(item, "Actions for ${viewModel.getItemTitle(item)}...")
            })
            recyclerView.adapter = this@ViewModelListActivity.adapter
            resetLayoutManager()
        }
    }

    protected abstract fun createAdapter(activity: ViewModelListActivity<TDataBindingActivity, TDataBindingItems, TViewModelState, TViewModel, TItems, TItem, TAdapter>, allItems: TItems, recyclerView: RecyclerView, onItemOverflow: (TItem) -> Unit): TAdapter

    /**
     * Called on each add request; the picked items are passed to the model's setItems.
     */
    abstract fun addViaDialog(allowMultiple: Boolean): Single<TItems>

    /**
     * Receives only multi-touch events from the recycler's touch listener.
     */
    val scaleGestureDetector: ScaleGestureDetector by lazy { ScaleGestureDetector(activity, ScaleListener()) }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Returning true makes scaleFactor relative to the previous event, so the model gets
            // step-by-step factors.
            viewModel.setScale(detector.scaleFactor)
            return true
        }
    }
}
