/*
 * Implemented by objects that can hand out an ImageViewSource.
 */
package com.fenvolia.common.model;

public interface ImageSourceProvider {
    ImageViewSource getImageViewSource();
}
