/*
 * Loads images for notifications, icons and pickers. An image source is a URL, a file path or file
 * URL, a content URI or an "android.resource://" URI; all but resource URIs load through the shared
 * Picasso, resource URIs through the owning package's resources so vector drawables work too.
 * Sizes are bounds: a bitmap is scaled down to fit inside them, keeping its aspect ratio, and is
 * never enlarged; a null bound leaves that side free. Pictures for big-picture notifications are
 * downloaded into the app's cache folder "images", from where they can be shared and deleted.
 */
package com.fenvolia.common.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.widget.ImageView;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.FileUriUtils;
import com.fenvolia.common.MediaSource;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.picker.AppIconRequestHandler;
import com.fenvolia.common.dialogs.picker.IconPackRequestHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

public class ImageManager {
    private static final String ANDROID_RESOURCE = "android.resource://";
    private static final String CACHE_FOLDER = "images";
    private static Picasso picasso;

    public static synchronized Picasso getPicasso() {
        if (picasso == null) {
            CommonApplication app = CommonApplication.getInstance();
            // The pickers and notification buttons show app icons ("app-icon:") and icon-pack icons ("icon-pack://").
            picasso = new Picasso.Builder(app).addRequestHandler(new AppIconRequestHandler(app)).addRequestHandler(new IconPackRequestHandler(app)).build();
        }
        return picasso;
    }

    /**
     * Loads on the calling thread, which must not be the main thread for Picasso sources. Null when
     * the source is empty or the image can't be loaded.
     */
    public static Bitmap getImage(Context context, String source) {
        if (Util.isEmpty(source)) return null;
        try {
            if (source.startsWith(ANDROID_RESOURCE)) return getAndroidResourceBitmap(context, source);
            return getPicasso().load(FileUriUtils.toFileUrlOrNull(source)).get();
        } catch (Exception e) {
            Util.logException(e);
            return null;
        }
    }

    public static Bitmap getImage(Context context, String source, Integer width, Integer height) {
        return resize(getImage(context, source), width, height);
    }

    @TargetApi(23)
    public static Icon getIcon(Context context, String source, Integer width, Integer height) {
        Bitmap bitmap = getImage(context, source, width, height);
        return bitmap == null ? null : Icon.createWithBitmap(bitmap);
    }

    /**
     * For "android.resource://package/123" or "android.resource://package/drawable/name".
     */
    public static Bitmap getAndroidResourceBitmap(Context context, String source) throws PackageManager.NameNotFoundException {
        Uri uri = Uri.parse(source);
        String packageName = uri.getAuthority();
        Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
        List<String> segments = uri.getPathSegments();
        int id;
        if (segments.size() == 1) {
            id = Integer.parseInt(segments.get(0));
        } else {
            id = resources.getIdentifier(segments.get(1), segments.get(0), packageName);
        }
        return drawableToBitmap(resources.getDrawable(id, null));
    }

    public static Bitmap getAndroidResourceBitmap(Context context, String source, Integer width, Integer height) throws PackageManager.NameNotFoundException {
        return resize(getAndroidResourceBitmap(context, source), width, height);
    }

    /**
     * The launcher icon of an installed app; null when the app isn't installed.
     */
    public static Bitmap getAppIcon(PackageManager packageManager, String packageName, Integer width, Integer height) {
        try {
            return resize(drawableToBitmap(packageManager.getApplicationIcon(packageName)), width, height);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales the bitmap down to fit inside width x height, keeping its aspect ratio; a bitmap that
     * already fits, or null, is returned as it is.
     */
    public static Bitmap resize(Bitmap bitmap, Integer width, Integer height) {
        if (bitmap == null) return null;
        float scale = 1f;
        if (width != null) scale = Math.min(scale, (float) width / bitmap.getWidth());
        if (height != null) scale = Math.min(scale, (float) height / bitmap.getHeight());
        if (scale >= 1f) return bitmap;
        int newWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int newHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Draws the text in one line on a transparent or coloured background, the bitmap as big as
     * the text. textSize is in dp (16 when it doesn't parse); colours are "#RRGGBB"-like strings,
     * white text and no background when null.
     */
    public static Bitmap getTextIconBitmap(Context context, String text, String textSize, String textColor, String backgroundColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(Util.convertDpToPixels(context, Util.parseInt(textSize, 16)));
        paint.setColor(Util.parseColor(textColor, Color.WHITE));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Integer background = Util.parseColor(backgroundColor);
        if (background != null) canvas.drawColor(background);
        canvas.drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }

    /**
     * Icon loaded from the source (or passed as it is), shown in the view; with neither the view
     * is cleared. A size above 0 bounds the loaded image to a square of that size.
     */
    public static void setImageOnView(ImageView view, Bitmap icon, String source, int iconSize) {
        Picasso picasso = getPicasso();
        // A recycled view may still be waiting for the image of its previous item.
        picasso.cancelRequest(view);
        if (icon != null) {
            view.setImageBitmap(icon);
        } else if (Util.isEmpty(source)) {
            view.setImageDrawable(null);
        } else {
            RequestCreator request = picasso.load(FileUriUtils.toFileUrlOrNull(source));
            if (iconSize > 0) request = request.resize(iconSize, iconSize).centerInside().onlyScaleDown();
            request.into(view);
        }
    }

    /**
     * Saves the image of the source as a PNG in the cache folder and returns a content URI for it
     * that can be granted to other apps (Util.getLocalFileUri); null when the image can't be
     * loaded or saved.
     */
    public static Uri getImageLocalDataUri(Context context, String source) {
        Bitmap bitmap = getImage(context, source);
        if (bitmap == null) return null;
        File file = new File(getCacheFolder(context), "image_" + Integer.toHexString(source.hashCode()) + ".png");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Util.logException(e);
            return null;
        }
        return Util.getLocalFileUri(file.getAbsolutePath());
    }

    /**
     * Downloads the picture into the cache folder unless it is there already, and returns a
     * content URI for the file (Util.getLocalFileUri); null when it can't be downloaded.
     */
    public static Uri getCacheImageContent(Context context, String url, String fileName) {
        File file = getCachedImageFile(context, url, fileName, false);
        return file == null ? null : Util.getLocalFileUri(file.getAbsolutePath());
    }

    /**
     * Like getCacheImageContent, but decodes the file and bounds it to width x height; with
     * skipCache the picture is downloaded again even when a copy is cached.
     */
    public static Bitmap getCacheImageBitmap(Context context, String url, String fileName, Boolean skipCache, Integer width, Integer height) {
        File file = getCachedImageFile(context, url, fileName, skipCache != null && skipCache);
        if (file == null) return null;
        return resize(BitmapFactory.decodeFile(file.getAbsolutePath()), width, height);
    }

    /**
     * Deletes the cached copy of a picture, named by fileName or else by the URL's last segment.
     */
    public static void deleteCachedImage(Context context, String fileName, String url) {
        String name = getCacheFileName(url, fileName);
        if (name == null) return;
        new File(getCacheFolder(context), name).delete();
    }

    private static File getCacheFolder(Context context) {
        File folder = new File(context.getCacheDir(), CACHE_FOLDER);
        folder.mkdirs();
        return folder;
    }

    private static String getCacheFileName(String url, String fileName) {
        return fileName != null ? fileName : MediaSource.getFileNameFromUri(url);
    }

    /**
     * http(s) URLs are downloaded; paths, file URLs and content URIs are copied through the
     * content resolver. A failed copy leaves no file behind.
     */
    private static File getCachedImageFile(Context context, String url, String fileName, boolean skipCache) {
        String name = getCacheFileName(url, fileName);
        if (Util.isEmpty(url) || Util.isEmpty(name)) return null;
        File file = new File(getCacheFolder(context), name);
        if (file.exists() && !skipCache) return file;
        try {
            InputStream in;
            if (FileUriUtils.isHttpUrl(url)) {
                in = new URL(url).openStream();
            } else {
                in = context.getContentResolver().openInputStream(Uri.parse(FileUriUtils.toFileUrlOrNull(url)));
                if (in == null) throw new IOException("Couldn't open " + url);
            }
            FileUriUtils.copy(in, file);
            return file;
        } catch (IOException e) {
            Util.logException(e);
            file.delete();
            return null;
        }
    }
}
