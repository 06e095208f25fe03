/*
 * Describes one action offered for a list item. It holds an optional icon resource, a label resource,
 * the function to run on the item, and a predicate that decides whether the action appears for
 * that item. Instances cannot change after construction and are collected in ActionList.
 */
package com.fenvolia.common.viewmodel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ItemAction<TItem> {
    // Default for shouldShow: the action is shown for every item
    private static final Function1<Object, Boolean> ALWAYS_SHOW = item -> true;

    private final Integer iconRes;
    private final int labelRes;
    private final Function1<TItem, Unit> actionToPerform;
    private final Function1<TItem, Boolean> shouldShow;

    @SuppressWarnings("unchecked")
    public ItemAction(Integer iconRes, int labelRes, Function1<? super TItem, Unit> actionToPerform,
            Function1<? super TItem, Boolean> shouldShow) {
        this.iconRes = iconRes;
        this.labelRes = labelRes;
        // The unchecked casts store the functions under the exact item type, so getActionToPerform
        // and getShouldShow can be invoked with a TItem directly.
        this.actionToPerform = (Function1<TItem, Unit>) actionToPerform;
        this.shouldShow = (Function1<TItem, Boolean>) shouldShow;
    }

    // Default arguments: bit 0 leaves iconRes empty, bit 3 shows the action for every item
    @SuppressWarnings("unchecked")
    public ItemAction(Integer iconRes, int labelRes, Function1 actionToPerform, Function1 shouldShow, int defaults,
            DefaultConstructorMarker marker) {
        // Example: defaults = 9 sets bits 0 and 3, so the passed iconRes and shouldShow are
        // ignored, giving a null icon and ALWAYS_SHOW. With defaults = 0 every argument is kept as
        // passed.
        this((defaults & 1) != 0 ? null : iconRes, labelRes, actionToPerform,
                (defaults & 8) != 0 ? ALWAYS_SHOW : shouldShow);
    }

    public final Integer getIconRes() {
        return iconRes;
    }

    public final int getLabelRes() {
        return labelRes;
    }

    public final Function1<TItem, Unit> getActionToPerform() {
        return actionToPerform;
    }

    public final Function1<TItem, Boolean> getShouldShow() {
        return shouldShow;
    }
}
