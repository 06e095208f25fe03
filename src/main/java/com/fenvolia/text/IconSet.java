/*
 * The app's drawables as named icons, reflected from the generated R.drawable class, with a
 * default icon that findIcon falls back to.
 */
package com.fenvolia.text;

import com.fenvolia.common.R;

public class IconSet extends IconList {

    public IconSet(int defaultResId, String defaultName) {
        super(defaultResId, defaultName);
    }

    @Override
    public Class<?> getResourceClass() {
        return R.drawable.class;
    }
}
