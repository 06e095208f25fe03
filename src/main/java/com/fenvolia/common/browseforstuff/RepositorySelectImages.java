/*
 * In-memory repository of the images being edited on the SelectImages screen. The list lives only
 * as long as the screen's view model; nothing refreshes it from elsewhere.
 */
package com.fenvolia.common.browseforstuff;

import com.fenvolia.common.viewmodel.RepositoryBaseListMemory;

public final class RepositorySelectImages extends RepositoryBaseListMemory<SelectedImage, SelectedImages> {
    @Override
    protected SelectedImages createItems() {
        return new SelectedImages();
    }
}
