/*
 * Represents one icon as a resource id plus display name and works out which resource id can
 * actually be drawn. resolveIconResId loads the drawable once and checks it against a list of
 * drawable classes. It then caches either the original id or the launcher icon id, so later calls
 * skip loading. The key used by the base item class is the resource id, so two items with the same
 * id share a key.
 */
package com.fenvolia.text;

import android.annotation.TargetApi;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.graphics.drawable.VectorDrawable;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.model.BaseItem;
import com.fenvolia.common8.AndroidVersion;

public class IconItem extends BaseItem<IconSet, IconItem, Object> {

    /**
     * Uses the app's name as the icon name, or a fixed placeholder when no application instance
     * exists.
     */
    public IconItem(int iconResId) {
        this(iconResId, getDefaultAppName());
    }

    private static String getDefaultAppName() {
        CommonApplication instance = CommonApplication.getInstance();
        if (instance == null)
            return "ExampleApp";

        return instance.getString(AppResources.ResourceStrings.app_name);
    }

    public IconItem(int iconResId, String name) {
        setIconResId(iconResId);
        setName2(name);
    }

    // Falls back to the launcher icon when the resource can't be loaded or isn't a supported drawable type.
    @TargetApi(26)
    public int resolveIconResId() {
        // Without an application instance there are no resources to check, so the raw id is
        // returned and nothing is cached.
        CommonApplication instance = CommonApplication.getInstance();
        if (instance ==null)
            return iconResId;

        if (cachedIconRes == null) {
            Drawable drawable = null;
            try {
                // The two-argument getDrawable with a null theme is used from API 21; older
                // versions fall back to the one-argument form.
                if (AndroidVersion.isAtLeast(21)) {
                    drawable = instance.getResources().getDrawable(iconResId, null);
                } else {
                    drawable = instance.getResources().getDrawable(iconResId);
                }
            } catch (Throwable e){

            }

            int appIconResId = AppResources.ResourceDrawables.ic_launcher;
            if (drawable == null) {
                cachedIconRes = appIconResId;
            } else {
                // The checks stop at the first match, and classes added in later API levels are
                // tested only on versions that have them, so those classes are referenced only
                // where they exist.
                boolean validIcon = false;
                if (!validIcon) validIcon = drawable instanceof BitmapDrawable;
                if (!validIcon) validIcon = drawable instanceof NinePatchDrawable;
                if (!validIcon) validIcon = drawable instanceof StateListDrawable;
                if (!validIcon) validIcon = drawable instanceof InsetDrawable;
                if (!validIcon) validIcon = drawable instanceof GradientDrawable;
                if (!validIcon) validIcon = drawable instanceof TransitionDrawable;
                if (!validIcon) validIcon = drawable instanceof LayerDrawable;
                if (!validIcon) validIcon = drawable instanceof ColorDrawable;
                if (!validIcon) validIcon = drawable instanceof AnimationDrawable;

                if (!validIcon && AndroidVersion.isAtLeast(21)) {
                    validIcon = drawable instanceof VectorDrawable;
                    if (!validIcon) validIcon = drawable instanceof RippleDrawable;
                    if (!validIcon) validIcon = drawable instanceof AnimatedVectorDrawable;
                }
                if (!validIcon && AndroidVersion.isAtLeast(26)) {
                    validIcon = drawable instanceof AdaptiveIconDrawable;
                }

                if (validIcon) {
                    cachedIconRes = iconResId;
                } else {
                    cachedIconRes = appIconResId;
                }
            }
        }
        // An id of 0, which is never a valid resource, is also replaced by the launcher icon.
        if (cachedIconRes == null || cachedIconRes == 0) {
            return AppResources.ResourceDrawables.ic_launcher;
        } else {
            return cachedIconRes;
        }
    }

    /**
     * Null until resolveIconResId first runs with an application instance; setIconResId does not
     * clear it.
     */
    private Integer cachedIconRes;

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    @Override
    public Object getKey() {
        return iconResId;
    }

    private int iconResId;

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    private String name2;

    @Override
    public String toString() {
        return getName2();
    }
}
