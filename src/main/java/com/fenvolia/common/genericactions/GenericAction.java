/*
 * An action that ServiceGenericActions runs from an intent. The action travels as JSON in the
 * intent (Util.toBundle) together with its class name and id; the service rebuilds it, gives it
 * back its id and the intent's extras, and calls execute. Every new action gets its own id.
 */
package com.fenvolia.common.genericactions;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public abstract class GenericAction {
    private String id = UUID.randomUUID().toString();
    private transient Bundle originalExtras;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOriginalExtras(Bundle originalExtras) {
        this.originalExtras = originalExtras;
    }

    public abstract void execute(Context context);
}
