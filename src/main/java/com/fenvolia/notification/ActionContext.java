/*
 * Bundles the Android context, action type and request passed to each handler.
 */
package com.fenvolia.notification;

import android.content.Context;

public class ActionContext {
    public Context context;
    public String type;
    public ActionRequest request;
}
