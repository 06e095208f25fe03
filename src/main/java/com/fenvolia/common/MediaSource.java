/*
 * Names of media sources: getFileNameFromUri gives the last path segment of a URL, URI or file
 * path ("http://host/a/b.jpg?x=1" gives "b.jpg"), used as the cached picture's file name.
 */
package com.fenvolia.common;

import android.net.Uri;

public class MediaSource {
    public static String getFileNameFromUri(String uri) {
        if (uri == null) return null;
        return Uri.parse(uri).getLastPathSegment();
    }
}
