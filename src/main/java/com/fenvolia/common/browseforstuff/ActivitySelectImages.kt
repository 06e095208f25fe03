/*
 * Hosts a screen for managing a list of image paths: callers launch it with starting paths and get
 * back the edited list, while the model's state drives editing, picking and finishing. Picked
 * files are turned into file URLs before they reach the model. The grid's column count follows the
 * model's current scale, which is the same scale the adapter uses to size each item.
 */
package com.fenvolia.common.browseforstuff

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.fenvolia.common.R
import com.fenvolia.common.Util
import com.fenvolia.common.activity.BrowseForFiles
import com.fenvolia.common.applyBlock
import com.fenvolia.common.databinding.ActivitySelectImagesBinding
import com.fenvolia.common.databinding.ControlSelectedImageBinding
import com.fenvolia.common.intentFor
import com.fenvolia.common.intentObservable
import com.fenvolia.common.toFileUrl
import com.fenvolia.common.viewmodel.ViewModelListActivity
import com.fenvolia.reactive.rx.util.DialogRx
import com.fenvolia.reactive.rx.util.blockingValue
import com.fenvolia.reactive.rx.util.subscribeAndLog
import io.reactivex.Single

class ActivitySelectImages : ViewModelListActivity<ActivitySelectImagesBinding, ControlSelectedImageBinding, SelectImagesState, ModelSelectImages, SelectedImages, SelectedImage, SelectedImageAdapter>() {

    companion object {
        /**
         * Wraps each path as a SelectedImage, launches this activity with them and waits for the
         * outcome through blockingValue. A missing result intent yields null; otherwise
         * SelectedImages is read back out of the intent.
         */
        fun fromPaths(vararg existingPaths: String): SelectedImages? {
            val selectedImages = SelectedImages()
            selectedImages.addAll(existingPaths.map { SelectedImage(it, null, 2, null) })
            val intent = selectedImages.intentFor(ActivitySelectImages::class.java)
            return intent.intentObservable { result -> result?.let { Util.getObjectFromIntent(it, SelectedImages::class.java) } }.blockingValue()
        }

        fun fromCollection(existingPaths: Collection<String>): SelectedImages? {
            return fromPaths(*existingPaths.toTypedArray())
        }
    }


    private val recyclerViewId: Int
        get() {
            return R.id.recyclerView
        }

    override val modelClass: Class<ModelSelectImages>
        get() {
            return ModelSelectImages::class.java
        }

    override fun createAdapter(activity: ViewModelListActivity<ActivitySelectImagesBinding, ControlSelectedImageBinding, SelectImagesState, ModelSelectImages, SelectedImages, SelectedImage, SelectedImageAdapter>, items: SelectedImages, recyclerView: RecyclerView, actionOnClick: (SelectedImage) -> Unit): SelectedImageAdapter {
        return SelectedImageAdapter(activity, viewModel, items, recyclerView, actionOnClick)
    }

    // How many items of the given width fit across the screen
    fun columnCount(itemWidth: Float): Int {
        // Integer conversion truncates, so a 1080 px wide screen with 300 px items gives 3.6,
        // which becomes 3 columns.
        return (activity.resources.displayMetrics.widthPixels / itemWidth).toInt()
    }

    override val spanCount: Int
        get() = columnCount(resources.getDimension(R.dimen.selected_image_size)*viewModel.viewState.currentScale)

    override val listViewId: Int
        get() {
            return recyclerViewId
        }

    override fun onViewModelCreated(model: ModelSelectImages) {
        super.onViewModelCreated(model)
        model.applyBlock {
        }
    }

    override fun onStateChanged(state: SelectImagesState) {
        // An image to edit opens a single-file picker. Only the first picked entry replaces that
        // image's path, and an empty pick leaves it unchanged.
        state.imageToEdit?.let { imageToEdit ->
            addViaDialog(false).subscribeAndLog {
                if(it.size > 0) {
                    viewModel.updatePath(imageToEdit, it[0].path)
                }
            }
        }
        // When the model sets images to finish, they become this activity's successful result,
        // which is what fromPaths reads back.
        state.imagesToFinish?.let {
            Util.finishSuccessfully(activity as Activity, it)
        }
    }

    override fun addViaDialog(allowMultiple: Boolean): Single<SelectedImages> {
        // Each picked entry is converted to a file URL, so stored paths share one form before they
        // are wrapped in a new SelectedImages.
        return BrowseForFiles.helper.listFilesOfType(activity, "image/*", allowMultiple).map { selected ->
            val selectedMapped = selected.map {
                it.toFileUrl()
            }
            SelectedImages(selectedMapped)
        }
    }

    fun onEmptyHook() {
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_select_images
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The add button (labelled Done) hands the list back through the model: loadImages
        // publishes it as imagesToFinish. Images are added through the Add menu item (requestAdd).
        binding.buttonAdd.setOnClickListener {
            viewModel.loadImages()
        }
        // The first string is the key for this instructions dialog, and the subscription ignores
        // the dialog's result.
        DialogRx.instructions(DialogRx.InstructionsArgs(this, "instructionsmulitpleimages", "Here you can manage multiple images for the field.\n\nTouch any existing image to edit or delete it.")).subscribeAndLog {

        }
    }

}
