/*
 * Lets Picasso load icons from icon packs through "icon-pack" URIs. buildUri puts the pack's
 * package name in the authority and the icon name in the path. load hands the whole URI to
 * IconPackManager.getBitmapFromUri and labels the result as loaded from disk.
 */
package com.fenvolia.common.dialogs.picker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvolia.common.iconpack.IconPackManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class IconPackRequestHandler extends RequestHandler {

    private PackageManager packageManager;

    public IconPackRequestHandler(Context context) {
        packageManager = context.getPackageManager();
    }

    public static Uri buildUri(String packageName, String iconName) {
        return new Uri.Builder().scheme("icon-pack").authority(packageName).path(iconName).build();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        // Only the scheme is checked, so every icon-pack URI that reaches Picasso ends up in load.
        return "icon-pack".equals(data.uri.getScheme());
    }

    @Override
    public RequestHandler.Result load(Request request, int networkPolicy)
            throws IOException {
        Bitmap bitmap = IconPackManager.getBitmapFromUri(request.uri);
        return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
    }

}
