/*
 * Preference that lets the user pick an icon by name from a filterable list dialog and persists
 * the chosen name as a string. The icon set is built lazily, and when iconClass is set, the icons
 * reflected from it are inserted at its front. Choosing an item stores its key in selectedIcon and
 * dismisses the dialog. onDialogClosed then persists that name and refreshes the summary.
 */
package com.fenvolia.text;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolia.common.CollectionHelper;
import com.fenvolia.common.DimensionConverter;
import com.fenvolia.common.dialogs.picker.DialogItem;
import com.fenvolia.common.dialogs.picker.DialogItemList;
import com.fenvolia.common.dialogs.picker.ListDialog;

import java.util.ArrayList;

public final class IconPreference extends DialogPreference {
    private String selectedIcon;
    private static boolean initialized;
    IconSet icons;
    private Class<?> iconClass;

    private IconSet getIcons() {
        if (icons == null) {
            icons = new IconSet(0, "ic_launcher");
            if (iconClass != null) {
                IconList iconList = new IconList() {
                    @Override
                    public Class<?> getResourceClass() {
                        return iconClass;
                    }
                };
                // Inserted at index 0, so reflected icons come before anything the set already
                // holds.
                if (iconList.size()>0)
                    icons.addAll(0, iconList);
            }
        }
        return icons;
    }

    public IconPreference(Context context) {
        super(context, null);
    }

    public IconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {

        // The persisted name is read only on first open, so a selection made earlier during this
        // instance's lifetime is kept.
        if (selectedIcon == null) {
            selectedIcon = getPersistedIcon();
        }
        IconSet iconSet = getIcons();
        IconItem selectedIconItem = iconSet.findIcon(selectedIcon);
        // Normalizes the name to what findIcon actually matched, possibly the default, so an
        // unknown persisted name is replaced.
        selectedIcon = selectedIconItem.getName2();

        ArrayList<DialogItem> dialogItems = CollectionHelper.mapList(iconSet, this::toDialogItem);
        DialogItemList dialogItemList = new DialogItemList(dialogItems);
        dialogItemList.setFilterable(true);
        ListDialog.show(getContext(), "Icons", dialogItemList, this::onIconSelected);

        // The picker runs as its own dialog; this empty view only satisfies DialogPreference.
        return new View(getContext());
    }

    private DialogItem toDialogItem(IconItem item) throws Exception {
        return new DialogItem(item.getName2(), item.getName2(), item.resolveIconResId(),DimensionConverter.dipToPixels(getContext(),40));
    }

    private void onIconSelected(DialogItem item) {
        if (item == null)
            return;
        selectedIcon = item.getKey();
        getDialog().dismiss();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // Persists whatever selectedIcon holds, whether or not the result was positive.
        if (shouldPersist())
            persistString(selectedIcon);

        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        return "Icon: " + getSelectedIconItem().getName2();
    }

    private String getPersistedIcon() {
        return getPersistedString("ic_launcher");
    }

    private IconItem getSelectedIconItem(){
        return getIcons().findIcon(getPersistedIcon());
    }

}
