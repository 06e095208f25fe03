/*
 * Base for extenders that return a NotificationHandler for a NotificationInfo. Each instance
 * records its concrete class name at construction.
 */
package com.fenvolia.common8;

public abstract class NotificationExtender {
    private final String className;

    public abstract NotificationHandler<?> getExtender(NotificationInfo notificationInfo);

    public NotificationExtender() {
        this.className = this.getClass().getName();
    }
}
