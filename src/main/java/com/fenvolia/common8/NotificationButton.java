/*
 * A button of a notification's button list: its label, its icon as a resource (null for the
 * launcher icon) and optionally as an image source for a bitmap icon, and the PendingIntent it
 * fires, used as given.
 */
package com.fenvolia.common8;

import android.app.PendingIntent;

public class NotificationButton {
    private final String label;
    private final Integer iconRes;
    private final String iconSource;
    private final PendingIntent pendingIntent;

    public NotificationButton(String label, Integer iconRes, String iconSource, PendingIntent pendingIntent) {
        this.label = label;
        this.iconRes = iconRes;
        this.iconSource = iconSource;
        this.pendingIntent = pendingIntent;
    }

    public String getLabel() {
        return label;
    }

    public Integer getIconRes() {
        return iconRes;
    }

    public String getIconSource() {
        return iconSource;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
