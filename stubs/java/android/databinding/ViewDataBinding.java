/*
 * Stand-in for android.databinding.ViewDataBinding of the Android data-binding runtime (not
 * served here). The base of the generated *Binding classes: it keeps the root view of the bound
 * layout. No layout here has variables or expressions, so there is nothing to observe or execute;
 * only the constructor the bindings call and getRoot are provided.
 */
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    /**
     * The outermost view of the bound layout.
     */
    public View getRoot() {
        return root;
    }
}
