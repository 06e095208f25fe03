/*
 * Builds a list of named icons by reflecting over the static int fields of a resource class that a
 * subclass supplies, and finds icons by name. findIcon scans in list order and falls back to a
 * default item only when a default name was given at construction; otherwise it returns null.
 */
package com.fenvolia.text;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public abstract class IconList extends ArrayList<IconItem> {

    public IconList() {
        this(false);
    }
    
    public IconList(boolean skipInitDrawables) {
        if (!skipInitDrawables) {
            Class<?> resourceClass = getResourceClass();
            if (resourceClass != null) {
                Field[] fields = resourceClass.getDeclaredFields();
                for (Field f : fields) {
                    int modifiers = f.getModifiers();
                    // Every static field is read as an int; a field of a type that can't be read
                    // as an int throws IllegalArgumentException, which is printed and skipped so
                    // the remaining fields still load.
                    if (Modifier.isStatic(modifiers)) {
                        try {
                            int drawableInt = f.getInt(null);
                            String name = f.getName();
                            addIcon(drawableInt, name);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public IconList(int defaultResId, String defaultName) {
        // Icons are loaded by the no-argument constructor before the default is stored, and the
        // default item is never added to the list itself.
        this();
        this.defaultResId = defaultResId;
        this.defaultName = defaultName;
    }

    public void addIcon(Integer id, String name) {
        super.add(new IconItem(id, name));
    }

    public IconItem findIcon(String iconName) {
        // A null or empty name skips the scan and goes straight to the default.
        if (iconName!=null&&!iconName.equals("")) {
            for (IconItem icon : this) {
                if (icon.getName2().equals(iconName))
                    return icon;
            }
        }

        return createDefaultIcon();
    }

    private IconItem createDefaultIcon() {
        if (defaultName== null)
            return null;

        return new IconItem(defaultResId, defaultName);
    }

    private String defaultName;
    private int defaultResId;
    public abstract Class<?> getResourceClass();
}
