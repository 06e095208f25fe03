/*
 * A value holding a list scroll position as an item index and a top offset, with equality, hashing
 * and text built from both fields. The no-argument constructor gives index 0, top 0.
 */
package com.fenvolia.common.viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SavedPosition {
    private int index;
    private int top;

    public SavedPosition(int index, int top) {
        this.index = index;
        this.top = top;
    }

    // Default arguments: bit 0 uses index 0, bit 1 uses top 0
    public SavedPosition(int index, int top, int defaults, DefaultConstructorMarker marker) {
        // Example: defaults = 1 replaces only index with 0, so (5, 20, 1, null) yields index 0,
        // top 20.
        this((defaults & 1) != 0 ? 0 : index, (defaults & 2) != 0 ? 0 : top);
    }

    public SavedPosition() {
        this(0, 0);
    }

    public final int getIndex() {
        return index;
    }

    public final int getTop() {
        return top;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SavedPosition)) {
            return false;
        }
        SavedPosition other = (SavedPosition) o;
        return index == other.index && top == other.top;
    }

    @Override
    public int hashCode() {
        // Example: index 2, top 5 hashes to 67, and index 0, top 67 also gives 67; this is allowed
        // since equals still compares both fields.
        return index * 31 + top;
    }

    @Override
    public String toString() {
        return "SavedPosition(index=" + index + ", top=" + top + ")";
    }
}
