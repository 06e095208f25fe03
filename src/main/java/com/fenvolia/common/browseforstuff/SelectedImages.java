/*
 * A list of SelectedImage built on SavedPositionList. The Object-typed contains, indexOf,
 * lastIndexOf and remove check the argument's type first: anything that is not a SelectedImage
 * gives false or -1 without reaching the list. Otherwise they forward to the typed methods, which
 * call the superclass. A second constructor builds the list from plain paths.
 */
package com.fenvolia.common.browseforstuff;

import com.fenvolia.common.viewmodel.SavedPositionList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public  class SelectedImages extends SavedPositionList<SelectedImage> {
    public boolean containsImage(SelectedImage element) {
        return super.contains(element);
    }

    public int indexOfImage(SelectedImage element) {
        return super.indexOf(element);
    }

    public int lastIndexOfImage(SelectedImage element) {
        return super.lastIndexOf(element);
    }


    @Override
    public final boolean contains(Object obj) {
        // A null argument also fails the instanceof test and gives false.
        if (obj instanceof SelectedImage) {
            return containsImage((SelectedImage) obj);
        }
        return false;
    }

    public boolean removeImage(SelectedImage element) {
        return super.remove(element);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof SelectedImage) {
            return indexOfImage((SelectedImage) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof SelectedImage) {
            return lastIndexOfImage((SelectedImage) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof SelectedImage) {
            return removeImage((SelectedImage) obj);
        }
        return false;
    }

    public SelectedImages() {
        super(null, null, 3, null);
    }

    /**
     * Each path gets a new random uniqueId, so the same path passed twice produces two unequal
     * entries. An empty collection gives an empty list.
     */
    public SelectedImages(Collection<String> paths) {
        this();
        Intrinsics.checkParameterIsNotNull(paths, "paths");
        Iterable<String> iterable = paths;
        // The buffer is sized from paths (10 if no size is known), and all entries are added to
        // the list with a single addAll.
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (String path : iterable) {
            arrayList.add(new SelectedImage(path, null, 2, null));
        }
        addAll((List) arrayList);
    }
}
