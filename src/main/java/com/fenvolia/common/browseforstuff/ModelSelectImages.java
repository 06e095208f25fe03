/*
 * A view model for a list of picked images, backed by RepositorySelectImages and a
 * SelectImagesState. handleIntent reads SelectedImages from the intent, converts each path with
 * toFileUrl and inserts the items into the repository; it also watches the list and asks the user
 * to add images when the list is empty. loadImages reads the list back, strips the file scheme
 * from each path and publishes the list as imagesToFinish. The edit item action publishes a single
 * image as imageToEdit, and updatePath writes a changed path back to the repository. Each callback
 * is a local Lambda class implementing Function1 that returns Unit.INSTANCE.
 */
package com.fenvolia.common.browseforstuff;

import android.app.Application;
import android.content.Intent;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.FileUriUtils;
import com.fenvolia.common.Util;
import com.fenvolia.common.viewmodel.ActionList;
import com.fenvolia.common.viewmodel.BaseViewModelImplAdapterMemory;
import com.fenvolia.common.viewmodel.ItemAction;
import com.fenvolia.common.viewmodel.RepositoryBase;
import com.fenvolia.common.viewmodel.RepositoryBaseList;
import com.fenvolia.common.viewmodel.ViewModelState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ModelSelectImages extends BaseViewModelImplAdapterMemory<RepositorySelectImages, SelectedImages, SelectedImage, SelectImagesState> {
    public ModelSelectImages(Application app) {
        super(app);
        // The check throws if app is null.
        Intrinsics.checkParameterIsNotNull(app, "app");

    }

    @Override
    public String getItemTitle(SelectedImage item) {
        // The list shows each item by the text that getPathWithSlash returns, not by its full
        // stored path.
        return toPath(item);
    }

    @Override
    public SelectImagesState createState() {
        // The base class receives a new, empty SelectImagesState through createEmptyState.
        return createEmptyState();
    }

    @Override
    public RepositorySelectImages createRepository() {
        return newRepository();
    }

    protected SelectImagesState createEmptyState() {
        return new SelectImagesState();
    }

    public String toPath(SelectedImage item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        return item.getPathWithSlash();
    }

    protected RepositorySelectImages newRepository() {
        return new RepositorySelectImages();
    }

    /**
     * Stored paths are in the form produced by toFileUrl in handleIntent; this reverses that step
     * so the finished list carries paths without the file scheme.
     */
    public final void loadImages() {
        class ImagesLoadedHandler extends Lambda implements Function1 {
            ImagesLoadedHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                final SelectedImages selectedImages = (SelectedImages) obj;
                Intrinsics.checkParameterIsNotNull(selectedImages, "it");

                class ImagesToFinish extends Lambda implements Function1 {
                    ImagesToFinish() {
                        super(1);
                    }

                    public final void apply(SelectImagesState selectImagesState) {
                        Intrinsics.checkParameterIsNotNull(selectImagesState, "receiver$0");
                        // Each item's path is replaced in place before the list itself is placed
                        // into the state.
                        for (SelectedImage selectedImage : selectedImages) {
                            String removeFilePrefixNotNull = FileUriUtils.stripFileScheme(selectedImage.getPath());
                            Intrinsics.checkExpressionValueIsNotNull(removeFilePrefixNotNull, "UtilFile.removeFilePrefixNotNull(it.path)");
                            selectedImage.setPath(removeFilePrefixNotNull);
                        }
                        selectImagesState.setImagesToFinish(selectedImages);
                    }

                    @Override
                    public Object invoke(Object obj) {
                        apply((SelectImagesState) obj);
                        return Unit.INSTANCE;
                    }
                }

                // Publishes the list through updateState, so observers of the state receive it as
                // imagesToFinish.
                ModelSelectImages.this.updateState((Function1) new ImagesToFinish());
                return Unit.INSTANCE;
            }
        }

        subscribeWithErrors(RepositoryBaseList.get$default(getRepository(), false, 1, null), (Function1) new ImagesLoadedHandler());
    }

    @Override
    public void handleIntent(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        // The base class handles the intent first; the image list is read afterwards.
        super.handleIntent(intent);
        SelectedImages newItems = Util.getFromIntent(intent, SelectedImages.class);
        // An intent with no SelectedImages adds nothing, but the empty-list watch below is still
        // registered.
        if (newItems != null) {
            // Paths are converted to file URLs before insertion, and loadImages later strips the
            // scheme again.
            for (SelectedImage selectedImage : newItems) {
                String fixFilePathNonNull = FileUriUtils.toFileUrl(selectedImage.getPath());
                Intrinsics.checkExpressionValueIsNotNull(fixFilePathNonNull, "UtilFile.fixFilePathNonNull(it.path)");
                selectedImage.setPath(fixFilePathNonNull);
            }
            RepositoryBaseList.insert$default(getRepository(), newItems, false, 2, null);
        }
        class EmptyImagesHandler extends Lambda implements Function1 {
            EmptyImagesHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                SelectedImages selectedImages = (SelectedImages) obj;
                Intrinsics.checkParameterIsNotNull(selectedImages, "it");
                // An empty list, including one read before any image was inserted, triggers
                // requestAdd so the user is prompted to pick images.
                if (selectedImages.isEmpty()) {
                    ModelSelectImages.this.requestAdd();
                }
                return Unit.INSTANCE;
            }
        }

        subscribeWithErrors(RepositoryBaseList.get$default(getRepository(), false, 1, null), (Function1) new EmptyImagesHandler());
    }

    @Override
    public void setActions(ActionList options) {
        Intrinsics.checkParameterIsNotNull(options, "options");
        // The base actions are added first, so Edit comes after them in the list.
        super.setActions(options);
        class EditHandler extends Lambda implements Function1 {
            EditHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                final SelectedImage selectedImage = (SelectedImage) obj;
                Intrinsics.checkParameterIsNotNull(selectedImage, "it");

                class ImageEditor extends Lambda implements Function1 {
                    ImageEditor() {
                        super(1);
                    }

                    public final void apply(SelectImagesState selectImagesState) {
                        Intrinsics.checkParameterIsNotNull(selectImagesState, "receiver$0");
                        // Hands the chosen image to the view through the state; it does not change
                        // the repository.
                        selectImagesState.setImageToEdit(selectedImage);
                    }

                    @Override
                    public Object invoke(Object obj) {
                        apply((SelectImagesState) obj);
                        return Unit.INSTANCE;
                    }
                }

                ModelSelectImages.this.updateState((Function1) new ImageEditor());
                return Unit.INSTANCE;
            }
        }

        options.add(new ItemAction(Integer.valueOf(AppResources.ResourceDrawables.edit), AppResources.ResourceStrings.edit, (Function1) new EditHandler(), null, 8, null));
    }

    /**
     * Sets the new path on the same instance and then saves it to the repository; the returned
     * object is the one passed in.
     */
    public final SelectedImage updatePath(SelectedImage item, String newPath) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        Intrinsics.checkParameterIsNotNull(newPath, "newPath");
        item.setPath(newPath);
        RepositoryBaseList.update$default(getRepository(), item, false, 2, null);
        return item;
    }

    protected void onProgress(float progress) {
        // The repository is refreshed so the list is reloaded.
        getRepository().refresh();
    }
}
