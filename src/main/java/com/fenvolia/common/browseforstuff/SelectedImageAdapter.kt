/*
 * Binds each SelectedImage to its view: it loads the image from the path and sizes the image view
 * as a square scaled by the model's current scale. The path text is shown only in list mode. The
 * activity applies the same scale when counting grid columns, so item size and column count stay
 * in step.
 */
package com.fenvolia.common.browseforstuff

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.fenvolia.common.CommonApplication
import com.fenvolia.common.R
import com.fenvolia.common.databinding.ControlSelectedImageBinding
import com.fenvolia.common.viewmodel.BindingItemsAdapter
import com.fenvolia.common.viewmodel.ListMode
import com.fenvolia.common.web.loadImage

class SelectedImageAdapter(
    context: Activity,
    model: ModelSelectImages,
    selectedImages: SelectedImages,
    recyclerView: RecyclerView,
    actionOnClick: (SelectedImage) -> Unit
) : BindingItemsAdapter<ControlSelectedImageBinding, ModelSelectImages, SelectedImages, SelectedImage>(context, model, selectedImages, recyclerView, actionOnClick) {
    /**
     * Read once, on first use, from the application context's resources. The per-item scale is
     * applied later in bindItem.
     */
    val originalImageSize by lazy {
        CommonApplication.getInstance().resources.getDimension(R.dimen.selected_image_size)
    }
    private val layoutId: Int
        get() = R.layout.control_selected_image

    override fun getItemLayout(): Int {
        return layoutId
    }

    override fun bindItem(binding: ControlSelectedImageBinding, item: SelectedImage) {
        item.path.loadImage(view = binding.imageView)
        // A 100 px base at scale 1.5 gives 150 px. toInt truncates, so scale 0.33 gives 33 px.
        val imageSize = (originalImageSize * getModel().viewState.currentScale).toInt()
        binding.imageView.apply {
            // Width, height and both minimums all take the same value, keeping every image a
            // square of the scaled size.
            layoutParams.width = imageSize
            layoutParams.height = imageSize
            minimumWidth = imageSize
            minimumHeight = imageSize
        }
        binding.textViewPath.text = item.path
        // The when covers both ListMode values: Grid hides the path text and List shows it.
        binding.textViewPath.visibility = when (getModel().viewState.listMode) {
            ListMode.Grid -> View.GONE
            ListMode.List -> View.VISIBLE
        }
    }
}
