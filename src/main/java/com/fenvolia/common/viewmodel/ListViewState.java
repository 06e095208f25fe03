/*
 * Adds stored list settings to the view state: the saved scroll position, the list mode and the
 * zoom scale, each read and written through its own delegate. Position and mode use
 * GenericPrefDelegate with the runtime class name, while the scale uses a FloatPrefDelegate with a
 * fixed key string.
 */
package com.fenvolia.common.viewmodel;

import com.fenvolia.common.GenericPrefDelegate;
import com.fenvolia.common.FloatPrefDelegate;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public abstract class ListViewState extends ViewModelState {
    /**
     * Order matters: index 0 is savedPosition, 1 is listMode and 2 is currentScale, matching the
     * indexes the getters and setters pass to their delegates.
     */
    static final KProperty[] delegatedProperties = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ListViewState.class),
                    "savedPosition", "getSavedPosition()Lcom/fenvolia/common/viewmodel/SavedPosition;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ListViewState.class),
                    "listMode", "getListMode()Lcom/fenvolia/common/viewmodel/ListMode;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ListViewState.class),
                    "currentScale", "getCurrentScale()F"))};
    private final GenericPrefDelegate<SavedPosition> savedPositionDelegate;
    private final GenericPrefDelegate<ListMode> listModeDelegate;
    private final FloatPrefDelegate currentScaleDelegate;

    public ListViewState() {
        // The defaults are a position at index 0, top 0 and ListMode.Grid. Passing
        // getClass().getName() makes the key string differ between subclasses.
        savedPositionDelegate = new GenericPrefDelegate<>(SavedPosition.class,
            new SavedPosition(), true, this.getClass().getName(),"savedPosition");
        listModeDelegate = new GenericPrefDelegate<>(ListMode.class,
            ListMode.Grid, true, this.getClass().getName(),"listMode");
        // The default scale is 1f, and no class name is passed here, so every subclass hands the
        // same "modelPinchToZoomScale" key string to its delegate.
        currentScaleDelegate = new FloatPrefDelegate(1f,"modelPinchToZoomScale", "currentScale");
    }

    public final void setCurrentScale(float currentScale) {
        currentScaleDelegate.setValue(this, delegatedProperties[2], currentScale);
    }

    public final void setListMode(ListMode listMode) {
        listModeDelegate.setValue(this, delegatedProperties[1], listMode);
    }

    public final void setSavedPosition(SavedPosition savedPosition) {
        savedPositionDelegate.setValue(this, delegatedProperties[0], savedPosition);
    }

    public final SavedPosition getSavedPosition() {
        return savedPositionDelegate.getValue(this, delegatedProperties[0]);
    }

    public final ListMode getListMode() {
        return listModeDelegate.getValue(this, delegatedProperties[1]);
    }

    public final float getCurrentScale() {
        return currentScaleDelegate.getValue(this, delegatedProperties[2]);
    }
}
