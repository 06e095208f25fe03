/*
 * A list of NotificationExtender whose Object-typed lookups and removal route through typed helper
 * methods that call the plain ArrayList versions. Anything that is not an extender is reported as
 * absent or not removed without the list being searched.
 */
package com.fenvolia.common8;

import java.util.ArrayList;

public final class ExtenderList extends ArrayList<NotificationExtender> {

    @Override
    public final boolean contains(Object o) {
        // null fails the instanceof check, so contains(null) is false even if a null element was
        // added. indexOf, lastIndexOf and remove treat null the same way.
        return o instanceof NotificationExtender?this.containsExtender((NotificationExtender) o):false;
    }

    @Override
    public final int indexOf(Object o) {
        return o instanceof NotificationExtender?this.indexOfExtender((NotificationExtender) o):-1;
    }

    @Override
    public final int lastIndexOf(Object o) {
        return o instanceof NotificationExtender?this.lastIndexOfExtender((NotificationExtender) o):-1;
    }

    @Override
    public final boolean remove(Object o) {
        return o instanceof NotificationExtender?this.removeExtender((NotificationExtender) o):false;
    }

    @Override
    public final int size() {
        return this.countItems();
    }

    public int countItems() {
        return super.size();
    }

    public boolean containsExtender(NotificationExtender o) {
        return super.contains(o);
    }

    public int indexOfExtender(NotificationExtender o) {
        return super.indexOf(o);
    }

    public int lastIndexOfExtender(NotificationExtender o) {
        return super.lastIndexOf(o);
    }

    public boolean removeExtender(NotificationExtender extender) {
        return super.remove(extender);
    }
}
