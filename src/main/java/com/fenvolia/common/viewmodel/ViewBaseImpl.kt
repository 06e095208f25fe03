/*
 * Base activity for a screen driven by view-model states. onCreate inflates the layout through
 * data binding. It then gets the view model from ViewModelProviders, registered as a lifecycle
 * observer, and subscribes to its viewStateSubject on the main thread. Last, it hands the
 * launching intent to the model. Each emitted state shows any error message and goes to
 * onStateChanged, and onInitialState runs only for the first state. Subscriptions live in
 * composite disposables cleared at stop or destroy. The options menu comes from a
 * MenuItemDispatcher built from the model's action count and activities.
 */
package com.fenvolia.common.viewmodel

import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import com.fenvolia.common.Util
import com.fenvolia.common.ValueDelegate
import com.fenvolia.common.addDisposable
import com.fenvolia.common8.activity.MenuItemDispatcher
import com.fenvolia.reactive.rx.util.flatMapAndLog
import com.fenvolia.reactive.rx.util.observeInMain
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable

abstract class ViewModelActivity<TViewModel, TDataBinding:ViewDataBinding, TViewModelState : ViewModelState>: AppCompatActivity(),
    LifecycleOwner where TViewModel : ViewModel, TViewModel : ViewModelContract<TViewModelState>, TViewModel : LifecycleObserver {

    protected val activity by lazy { this }

    protected val disposablesStop by lazy { CompositeDisposable() }

    protected val disposablesDestroy by lazy { CompositeDisposable() }

    private val optionsMenuNotNull by ValueDelegate { buildOptionsMenu() }

    private var firstRun = false
    /**
     * True only while handleState is processing a state.
     */
    private var updating = false

    /**
     * Lazy, so the model and its lifecycle observer registration are set up on first access, which
     * onViewModelCreated triggers during onCreate.
     */
    open val viewModel by lazy {
        ViewModelProviders.of(this).get(modelClass).apply {
            lifecycle.addObserver(this as LifecycleObserver)
        }
    }

    protected abstract val modelClass: Class<TViewModel>

    abstract fun getLayoutResId(): Int

    protected lateinit var binding: TDataBinding
        private set


    /**
     * Subscriptions made through this helper are disposed in onDestroy, not in onStop.
     */
    protected fun <T> observe(observable: Observable<T>, observer: (T) -> Unit) =
        disposablesDestroy.addDisposable(observable.observeInMain().flatMapAndLog(observer))

    protected abstract fun onStateChanged(viewState: TViewModelState)
    protected open fun onInitialState() {}

    private fun handleState(state: TViewModelState) {
        updating = true
        state.error?.let {
            Util.showMessage(this, it.message)
        }
        onStateChanged(state)
        // firstRun is set after the first state, so onInitialState runs once, after onStateChanged
        // has applied that state.
        if (!firstRun) {
            onInitialState()
        }
        firstRun = true
        updating = false
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, getLayoutResId())

        // Subscribing before handleIntent lets this activity receive states the model emits in
        // response to the intent.
        onViewModelCreated(viewModel)

        viewModel.handleIntent(intent)
    }

    protected open fun onViewModelCreated(model: TViewModel) {
        observe(model.viewStateSubject) {
            handleState(it)
        }
    }

    override fun onStop() {
        disposablesStop.dispose()
        super.onStop()
    }

    override fun onDestroy() {
        disposablesDestroy.dispose()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun invalidateOptionsMenu() {
        optionsMenuNotNull.setForceRefresh(true)
        super.invalidateOptionsMenu()
    }

    /**
     * Menu handlers come from the model's activities, so the model must be available when the menu
     * is first needed.
     */
    protected fun buildOptionsMenu(): MenuItemDispatcher {
        return MenuItemDispatcher(viewModel.menuId).apply {
            addHandlers(*viewModel.activities.toTypedArray())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        optionsMenuNotNull.orCompute.handleMenuItem(item)
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuId = optionsMenuNotNull.orCompute.menuId
        // A menu id of 0 means no menu is inflated, and returning false tells the framework not to
        // show one.
        if (menuId != 0) {
            menuInflater.inflate(menuId, menu)
            optionsMenuNotNull.orCompute.runMenuCallback(menu)
            return true
        }
        return false
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Every handler gets the menu each time it is prepared, before it is shown.
        optionsMenuNotNull.orCompute.handlers.forEach { handler ->
            handler.invoke(menu)
        }

        return super.onPrepareOptionsMenu(menu)
    }
}
