/*
 * State for the image selection screen: the list state from ListViewState plus two values, the
 * image to edit and the images to finish. ModelSelectImages sets both through updateState. Each
 * value is stored in its own ConsumableValue delegate and read or written through it.
 */
package com.fenvolia.common.browseforstuff;

import com.fenvolia.common.viewmodel.ConsumableValue;
import com.fenvolia.common.viewmodel.ListViewState;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SelectImagesState extends ListViewState {
    /**
     * The order of this array is fixed: index 0 is imageToEdit and index 1 is imagesToFinish. Each
     * accessor below passes the matching entry to its delegate.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SelectImagesState.class), "imageToEdit", "getImageToEdit()Lcom/fenvolia/common/browseforstuff/SelectedImage;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SelectImagesState.class), "imagesToFinish", "getImagesToFinish()Lcom/fenvolia/common/browseforstuff/SelectedImages;"))};
    private final ConsumableValue imageToEditDelegate = new ConsumableValue();
    private final ConsumableValue imagesToFinishDelegate = new ConsumableValue();


    public final SelectedImage getImageToEdit() {
        // The result is cast to SelectedImage, so this delegate must only ever hold that type.
        return (SelectedImage) this.imageToEditDelegate.getValue(this, delegatedProperties[0]);
    }

    public final void setImageToEdit(SelectedImage selectedImage) {
        this.imageToEditDelegate.setValue(this, delegatedProperties[0], selectedImage);
    }

    public final void setImagesToFinish(SelectedImages selectedImages) {
        this.imagesToFinishDelegate.setValue(this, delegatedProperties[1], selectedImages);
    }

    public final SelectedImages getImagesToFinish() {
        // The result is cast to SelectedImages, so this delegate must only ever hold that type.
        return (SelectedImages) this.imagesToFinishDelegate.getValue(this, delegatedProperties[1]);
    }
}
