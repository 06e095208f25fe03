/*
 * Implemented by anything that exposes an ImageView.
 */
package com.fenvolia.common.model;

import android.widget.ImageView;

public interface ImageViewSource {
    ImageView getImageView();
}
