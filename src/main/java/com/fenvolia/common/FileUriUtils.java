/*
 * Helpers for file paths, file URLs and content URIs: resolving a picked URI to a file path,
 * turning a path into a file:// URL and back, telling URLs from paths, saving a download or a
 * picked URI as a file of the app, and loading bitmaps from a path or a drawable resource.
 */
package com.fenvolia.common;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.web.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

public class FileUriUtils {
    private static final String FILE_SCHEME = "file://";
    private static final Pattern URL_SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.*", Pattern.DOTALL);

    /**
     * Maps a file URL, a plain path or a content URI (as the system file picker returns it) to a
     * path on the device, or null when the URI names no file that can be found.
     */
    public static String resolveFilePath(Context context, String pathOrUri) {
        if (pathOrUri == null) return null;
        if (isLocalFilePath(pathOrUri)) return pathOrUri;
        Uri uri = Uri.parse(pathOrUri);
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) return uri.getPath();
        if (!"content".equalsIgnoreCase(scheme)) return null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String[] typeAndId = documentId.split(":", 2);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                if (typeAndId.length == 2 && "primary".equalsIgnoreCase(typeAndId[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + typeAndId[1];
                }
                return null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && typeAndId.length == 2) {
                Uri contentUri;
                if ("image".equals(typeAndId[0])) contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(typeAndId[0])) contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(typeAndId[0])) contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                else return null;
                return queryDataColumn(context, ContentUris.withAppendedId(contentUri, Long.parseLong(typeAndId[1])));
            }
        }
        return queryDataColumn(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0) return cursor.getString(column);
            }
            return null;
        } catch (RuntimeException e) {
            // Providers without a _data column refuse the query.
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * "/sdcard/a.png" gives "file:///sdcard/a.png"; anything else (URLs, content URIs) is returned
     * as it is, and null gives null.
     */
    public static String toFileUrlOrNull(String path) {
        if (path == null) return null;
        if (isLocalFilePath(path)) return FILE_SCHEME + path;
        return path;
    }

    /**
     * Like toFileUrlOrNull, but null gives an empty string.
     */
    public static String toFileUrl(String path) {
        String url = toFileUrlOrNull(path);
        return url == null ? "" : url;
    }

    /**
     * The reverse of toFileUrl: "file:///sdcard/a.png" gives "/sdcard/a.png", other strings are
     * returned as they are, and null gives an empty string.
     */
    public static String stripFileScheme(String url) {
        if (url == null) return "";
        if (url.startsWith(FILE_SCHEME)) return url.substring(FILE_SCHEME.length());
        return url;
    }

    public static boolean isHttpUrl(String text) {
        if (text == null) return false;
        String lower = text.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * True for anything that starts with a scheme and "://" (http, file, content,
     * android.resource...) and for an absolute file path.
     */
    public static boolean isUrlLike(String text) {
        if (text == null) return false;
        return URL_SCHEME.matcher(text.trim()).matches() || isLocalFilePath(text.trim());
    }

    /**
     * An absolute path on the device, such as "/sdcard/a.png".
     */
    public static boolean isLocalFilePath(String text) {
        return text != null && text.startsWith("/");
    }

    /**
     * Downloads url into the file called name in the app's files folder, replacing it, and
     * returns that file. An answer that is not 2xx is an IOException.
     */
    public static File createAppFile(String url, String name) throws IOException {
        File file = new File(CommonApplication.getInstance().getFilesDir(), name);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("GET " + url + " answered " + code + " " + connection.getResponseMessage());
            }
            copy(connection.getInputStream(), file);
        } finally {
            connection.disconnect();
        }
        return file;
    }

    /**
     * Copies what uri points at into the file called name in the app's files folder and returns
     * the file's absolute path. On failure the error goes to onError and null is returned.
     */
    public static String saveUriToFilesDir(Context context, Uri uri, String name, ResultCallback<IOException> onError) {
        File file = new File(context.getFilesDir(), name);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) throw new IOException("Couldn't open " + uri);
            copy(in, file);
            return file.getAbsolutePath();
        } catch (IOException e) {
            if (onError != null) onError.run(e);
            return null;
        }
    }

    /** Copies the stream into the file and closes the stream. */
    public static void copy(InputStream in, File file) throws IOException {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Decodes the image file at path (a plain path or a file URL); null when it can't be decoded.
     */
    public static Bitmap loadBitmapFromPath(String path) {
        return BitmapFactory.decodeFile(stripFileScheme(path));
    }

    /**
     * Draws the drawable resource into a bitmap of its intrinsic size, so vector drawables work
     * too.
     */
    public static Bitmap getDrawableBitmap(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        return drawable == null ? null : ImageManager.drawableToBitmap(drawable);
    }
}
