/*
 * Data holder for a notification action. Its dispatch method wraps the request with a context and
 * its own type and forwards it to a shared handler table.
 */
package com.fenvolia.notification;

import android.content.Context;

import java.util.HashMap;

public class ActionRequest {
    private String type;
    private int notificationId;
    private String title;
    private String text;
    private HashMap<String, String> extras;

    public String getType() {
        return type;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    /**
     * Static, so one handler table serves every request instance.
     */
    private static transient NotificationHandlers handlers = new NotificationHandlers();


    /**
     * The handler is chosen by the type field, so a request whose type matches no registered key
     * does nothing.
     */
    public void dispatch(Context context) {
        ActionContext actionContext = new ActionContext();
        actionContext.context = context;
        actionContext.type = getType();
        actionContext.request = this;
        handlers.dispatch(actionContext);
    }
}
