/*
 * Maps an action type string to a callback that builds and posts a notification from an
 * ActionRequest's title, text and extras. dispatch looks up the handler by the context's type and
 * ignores unknown types. The constructor registers the two built-in types, and more can be added
 * with put, since the class is itself the map.
 */
package com.fenvolia.notification;

import android.content.ComponentName;
import android.content.Intent;

import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common8.NotificationInfo;

import java.util.HashMap;

public class NotificationHandlers extends HashMap<String, ResultCallback<ActionContext>> {
    public void dispatch(ActionContext context) {
        // A null type looks up the null key, which no built-in handler uses, so nothing runs.
        ResultCallback<ActionContext> handler = this.get(context.type);
        if (handler!=null)
            handler.run(context);
    }

    public NotificationHandlers() {
        put("urlnotification", new ResultCallback<ActionContext>() {
            @Override
            public void run(ActionContext context) {
                NotificationInfo notificationInfo = createNotificationInfo(context);
                // The "url" extra becomes the target opened when the notification is touched.
                notificationInfo.setTouchUrl(context.request.getExtras().get("url"));
                notificationInfo.notifyAutomaticType();
            }
        });
        put("activitynotification", new ResultCallback<ActionContext>() {
            @Override
            public void run(ActionContext context) {
                NotificationInfo notificationInfo = createNotificationInfo(context);
                Intent activityIntent = new Intent();
                // The component is resolved inside this app's own package, with the class name
                // taken from the "activity" extra.
                activityIntent.setComponent(new ComponentName(context.context.getPackageName(), context.request.getExtras().get("activity")));
                String fragment = context.request.getExtras().get("fragment");
                // The optional "fragment" extra is forwarded to the started activity under a fixed
                // extra key.
                if (fragment!=null)
                    activityIntent.putExtra("com.example.common.EXTRA_ACTIVITY_FRAGMENT", fragment);
                notificationInfo.setAction(activityIntent);
                notificationInfo.setActionIntentType(NotificationInfo.NotificationInfoActionType.Activity);
                notificationInfo.notifyAutomaticType();
            }
        });
    }

    /**
     * Shared by both handlers, so every notification gets the request's title and text before its
     * type-specific setup.
     */
    public NotificationInfo createNotificationInfo(ActionContext context) {
        NotificationInfo notificationInfo = new NotificationInfo(context.context);
        notificationInfo.setTitle(context.request.getTitle());
        notificationInfo.setText(context.request.getText());
        return notificationInfo;
    }


}
