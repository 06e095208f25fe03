/*
 * An image entry: a path that can change and a unique id fixed at construction. Equality and hash
 * code use both, so two entries with the same path but different ids are different items.
 */
package com.fenvolia.common.browseforstuff;

import com.fenvolia.common.CommonHelpers;

import java.util.UUID;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SelectedImage {
    private String path;
    private final String uniqueId;

    /**
     * Both arguments must be non-null, or the checks throw.
     */
    public SelectedImage(String path, String uniqueId) {
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(uniqueId, "uniqueId");
        this.path = path;
        this.uniqueId = uniqueId;
    }

    // Bit 2 of the mask means no uniqueId was given, so a random one is used
    public SelectedImage(String path, String uniqueId, int mask, DefaultConstructorMarker marker) {
        // When bit 2 is set, the uniqueId argument is ignored and may be null.
        this(path, (mask & 2) != 0 ? UUID.randomUUID().toString() : uniqueId);
    }

    public final void setPath(String path) {
        Intrinsics.checkParameterIsNotNull(path, "<set-?>");
        this.path = path;
    }

    public final String getPath() {
        return this.path;
    }

    /**
     * The list displays the result of this method as the item text.
     */
    public final String getPathWithSlash() {
        return CommonHelpers.substringAfter(this.path, "/");
    }

    @Override
    public boolean equals(Object obj) {
        // Two entries are equal only when both path and uniqueId match.
        if (this != obj) {
            if (obj instanceof SelectedImage) {
                SelectedImage selectedImage = (SelectedImage) obj;
                if (Intrinsics.areEqual(this.path, selectedImage.path) && Intrinsics.areEqual(this.uniqueId, selectedImage.uniqueId)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.path;
        int i = 0;
        // The hash is 31 times the path's hash plus the id's hash, with null counting as 0. It
        // changes when setPath runs, so an entry whose path changes while it sits in a hash-based
        // collection will no longer be found there.
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.uniqueId;
        if (str2 != null) {
            i = str2.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public String toString() {
        return "SelectedImage(path=" + this.path + ", uniqueId=" + this.uniqueId + ")";
    }
}
