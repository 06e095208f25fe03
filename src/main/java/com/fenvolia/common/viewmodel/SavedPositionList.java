/*
 * An ArrayList that also carries a SavedPosition, read through a GenericPrefDelegate keyed by list
 * type and id. Removal by index and size go through the overridable removeAt and baseSize, which
 * call the plain ArrayList versions, while remove(int) and size stay final.
 */
package com.fenvolia.common.viewmodel;

import com.fenvolia.common.GenericPrefDelegate;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public class SavedPositionList<T> extends ArrayList<T>
{
    /**
     * The single entry must describe savedPosition, since getSavedPosition passes
     * delegatedProperties[0] to the delegate.
     */
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(
            Reflection.getOrCreateKotlinClass(SavedPositionList.class), "savedPosition",
            "getSavedPosition()Lcom/fenvolia/common/viewmodel/SavedPosition;"))};
    private final GenericPrefDelegate<SavedPosition> savedPositionDelegate;

    public SavedPositionList(String uniqueId, Collection<? extends T> existing) {
        super(existing);
        // The key is the runtime class name followed by uniqueId, and the default value is a
        // position at index 0, top 0.
        savedPositionDelegate = new GenericPrefDelegate<>(SavedPosition.class,
                new SavedPosition(), true, prefixKey(uniqueId), "savedPosition");
    }

    // Default arguments: bit 0 uses an empty id, bit 1 starts from an empty list
    @SuppressWarnings("unchecked")
    public SavedPositionList(String uniqueId, Collection existing, int defaults, DefaultConstructorMarker marker) {
        // Example: defaults = 2 keeps uniqueId but ignores existing and starts from a new empty
        // ArrayList; defaults = 3 also replaces uniqueId.
        this((defaults & 1) != 0 ? "" : uniqueId, (defaults & 2) != 0 ? new ArrayList() : existing);
    }

    public SavedPositionList() {
        this("", new ArrayList<>());
    }

    private final String prefixKey(String key) {
        // getClass gives the runtime subclass, so SavedPositionList created with id "main" uses
        // "com.fenvolia.common.viewmodel.SavedPositionListmain", while a subclass with the same id
        // gets a different key.
        return getClass().getName() + key;
    }

    public Object removeAt(int index) {
        return super.remove(index);
    }


    public int baseSize() {
        return super.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public final T remove(int index) {
        return (T) removeAt(index);
    }

    @Override
    public final int size() {
        // Size goes through baseSize, so a subclass overriding baseSize changes what size reports.
        return baseSize();
    }

    public final SavedPosition getSavedPosition() {
        return savedPositionDelegate.getValue(this, delegatedProperties[0]);
    }

}
