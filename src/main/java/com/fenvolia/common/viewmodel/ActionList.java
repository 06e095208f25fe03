/*
 * A list of ItemAction values that inherits position saving from SavedPositionList and narrows the
 * Object-typed lookup methods to ItemAction. The typed methods delegate to ArrayList, and the
 * final Object overrides route into them.
 */
package com.fenvolia.common.viewmodel;

import java.util.Collection;

public final class ActionList<TItem> extends SavedPositionList<ItemAction<TItem>>
{
    public ActionList() {
        super();
    }

    public ActionList(Collection<ItemAction<TItem>> c) {
        super("", c);
    }

    public boolean containsAction(ItemAction<TItem> element) {
        return super.contains(element);
    }
    public int indexOfAction(ItemAction<TItem> element) {
        return super.indexOf(element);
    }
    public int lastIndexOfAction(ItemAction<TItem> element) {
        return super.lastIndexOf(element);
    }
    /**
     * Anything that is not an ItemAction is reported absent without searching. Since ItemAction
     * does not override equals, matches are by identity, so a second action with the same fields
     * is not found.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final boolean contains(Object element) {
        return element instanceof ItemAction ? containsAction((ItemAction<TItem>) element) : false;
    }

    public boolean removeAction(ItemAction<TItem> element) {
        return super.remove(element);
    }
    /**
     * Same type check as contains: a non-ItemAction yields -1 here and false from remove, leaving
     * the list unchanged.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final int indexOf(Object element) {
        return element instanceof ItemAction ? indexOfAction((ItemAction<TItem>) element) : -1;
    }
    @SuppressWarnings("unchecked")
    @Override
    public final int lastIndexOf(Object element) {
        return element instanceof ItemAction ? lastIndexOfAction((ItemAction<TItem>) element) : -1;
    }
    @SuppressWarnings("unchecked")
    @Override
    public final boolean remove(Object element) {
        return element instanceof ItemAction ? removeAction((ItemAction<TItem>) element) : false;
    }

}
