/*
 * Stand-in for android.databinding.DataBindingUtil of the Android data-binding runtime (not served
 * here). It inflates or sets a layout as usual and asks the app's mapper,
 * com.fenvolia.common.DataBinderMapperImpl, for the binding of the root view. The mapper checks the
 * root's tag, so each bound layout's root carries android:tag="layout/<name>_0" (the tag the
 * data-binding compiler would add). A layout the mapper does not know gives null.
 */
package android.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapper mapper = new com.fenvolia.common.DataBinderMapperImpl();

    private DataBindingUtil() {
    }

    /**
     * Inflates the layout and binds its root; when attached to the parent, the root is the view
     * just added to it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, attachToParent);
        if (parent != null && attachToParent) {
            root = parent.getChildAt(parent.getChildCount() - 1);
        }
        return (T) mapper.getDataBinder(null, root, layoutId);
    }

    /**
     * Sets the layout as the activity's content and binds it: the layout's root is the first
     * child of the content frame (android.R.id.content).
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return (T) mapper.getDataBinder(null, content.getChildAt(0), layoutId);
    }
}
