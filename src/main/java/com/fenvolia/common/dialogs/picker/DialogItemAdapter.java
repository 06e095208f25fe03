/*
 * Turns each DialogItem into a row or cell for PickerDialog's list or grid. It takes the icon
 * size, text size and text color from the DialogItemList and inflates the item layout the dialog
 * chose. It shows the label as plain or HTML text and lets each item bind its own icon into the
 * ImageView.
 */
package com.fenvolia.common.dialogs.picker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.web.ImageManager;
import com.fenvolia.common8.AndroidVersion;
import com.squareup.picasso.Picasso;

public class DialogItemAdapter extends ArrayAdapter<DialogItem> {
    private final Context context;
    private DialogItemList items;
    private Picasso picasso;
    private int layoutId;
    private int textSize;
    private int iconSize;
    private boolean html;
    private Integer selectedColor;

    /**
     * Display text is computed here once per item because DialogItem caches it on the first call.
     * The html flag used now is therefore the one every later call gets.
     */
    public DialogItemAdapter(Context context, DialogItemList items, int layoutId, boolean html) {
        super(context, layoutId, items);
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.html = html;
        this.iconSize = items.getIconSize();
        this.textSize = items.getTextSize();
        for (DialogItem dialogItem : items) {
            dialogItem.getDisplayText(html);
        }
        picasso = ImageManager.getPicasso();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View contentConvertView, ViewGroup parent) {
        View convertView = contentConvertView;
        // Text size and the selection background are set only when a view is first inflated, and
        // recycled views keep them. This holds because both come from list-wide values.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutId, null);
            TextView textViewText = (TextView) convertView.findViewById(AppResources.ResourceIds.textViewText);
            // A text size of 0 falls back to 16 sp. The field itself is updated, so later
            // inflations also use 16.
            if (textSize == 0) {
                textSize = 16;
            }
            textViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            FrameLayout layoutContainer = (FrameLayout) convertView.findViewById(AppResources.ResourceIds.frame);
            if (selectedColor != null) {
                StateListDrawable states = new StateListDrawable();
                ColorDrawable colorDrawableDisabled = new ColorDrawable(Color.TRANSPARENT);
                ColorDrawable colorDrawable = new ColorDrawable(selectedColor);
                // StateListDrawable matches states in the order they were added. The empty state
                // set matches anything, so it must stay last as the transparent fallback.
                states.addState(new int[]{android.R.attr.state_checked}, colorDrawable);
                states.addState(new int[]{android.R.attr.state_selected}, colorDrawable);
                states.addState(new int[]{android.R.attr.state_activated}, colorDrawable);
                states.addState(new int[]{android.R.attr.state_pressed}, colorDrawable);
                states.addState(new int[] { }, colorDrawableDisabled);

                // setBackground exists only from API 16 on, so older versions use
                // setBackgroundDrawable.
                if (AndroidVersion.isBelow(Build.VERSION_CODES.JELLY_BEAN)) {
                    layoutContainer.setBackgroundDrawable(states);
                } else {
                    layoutContainer.setBackground(states);
                }
            }
        }
        final TextView textViewText = (TextView) convertView.findViewById(AppResources.ResourceIds.textViewText);

        ImageView imageView = (ImageView) convertView.findViewById(AppResources.ResourceIds.imageView);
        DialogItem item = getItem(position);
        item.bindTo(imageView, iconSize, picasso);
        // Items without a label hide the text view, so the other branch must make recycled views
        // visible again.
        if (item.getLabel() == null) {
            textViewText.setVisibility(View.GONE);
        } else {
            textViewText.setText(item.getDisplayText(html));
            final Integer textColor = items.getTextColor();
            if (textColor != null) {
                textViewText.setTextColor(textColor);
            }
            textViewText.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
