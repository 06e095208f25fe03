/*
 * A single picker entry. key identifies it when results are matched, label is the shown text, and
 * value names the icon source. An icon Bitmap, set directly or loaded, may also be present. bindTo
 * passes both the icon and the value to ImageManager to fill the row's ImageView.
 */
package com.fenvolia.common.dialogs.picker;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.Html;
import android.widget.ImageView;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.Util;
import com.fenvolia.common.web.ImageManager;
import com.squareup.picasso.Picasso;

public class DialogItem {
    private CharSequence displayText;
    private String key;
    private String label;
    private String value;
    private Bitmap icon;

    public DialogItem(String key, String label, String value) {
        this.key = key;
        this.label = label;
        setValue(value);
    }

    public DialogItem(String key, String label, int iconResource, Integer iconSize) {
        this.key = key;
        this.label = label;
        setIconResource(iconResource, iconSize);
    }

    private void setIconResource(int resourceId, Integer iconSize) {
        // The same iconSize is used for width and height, which gives a square icon.
        this.icon = ImageManager.resize(ImageManager.drawableToBitmap(CommonApplication.getInstance().getResources().getDrawable(resourceId)), iconSize, iconSize);
    }

    public DialogItem() {
    }

    public String getValue() {
        return value;
    }

    public DialogItem setValue(String value) {
        if (value != null) {
            if (value.startsWith("/")) {
                value = "file://" + value;
            }   else if (value.startsWith("android.resource://")) {
                try {
                    icon = ImageManager.getAndroidResourceBitmap(CommonApplication.getInstance(), value);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    Util.handleException(CommonApplication.getInstance(), e);
                }
            }

        }
        this.value = value;
        return this;
    }

    public DialogItem bindTo(ImageView view, int defaultIconSize, final Picasso picasso) {
        ImageManager.setImageOnView(view, getIcon(), getValue(), defaultIconSize);
        return this;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Caches the first result, so the html flag of later calls is ignored.
     */
    public CharSequence getDisplayText(boolean html) {
        if (displayText == null) {
            if (!html) {
                displayText = getLabel();
            } else {
                displayText = Html.fromHtml(getLabel());
            }
        }
        return displayText;
    }

    public Bitmap getIcon() {
        // loadIcon is a hook for subclasses. A null result is not cached, so loadIcon runs again
        // on every call.
        if (icon == null) {
            icon = loadIcon();
        }
        return icon;
    }

protected Bitmap loadIcon() {
    return null;
}

    public String getKey() {
        return key;
    }

}
