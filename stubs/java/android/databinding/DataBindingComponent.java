/*
 * Stand-in for android.databinding.DataBindingComponent of the Android data-binding runtime
 * (not served here). In a real build it is generated per app to hold binding-adapter instances;
 * no layout here uses binding adapters, so it is empty and DataBindingUtil passes null for it.
 */
package android.databinding;

public interface DataBindingComponent {
}
