/*
 * Lets Picasso load the icons of installed apps from "app-icon:" URIs. buildUri wraps a package
 * name, canHandleRequest accepts only that scheme, and load reads the package name back from the
 * URI. It then asks ImageManager for that package's icon, using the PackageManager taken from the
 * constructor's context.
 */
package com.fenvolia.common.dialogs.picker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvolia.common.web.ImageManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class AppIconRequestHandler extends RequestHandler {

    private PackageManager packageManager;

    public AppIconRequestHandler(Context context)
    {
        packageManager = context.getPackageManager();
    }

    public static Uri buildUri(String packageName) {
        // For the package "com.example.app" this gives "app-icon:com.example.app". The name is the
        // scheme-specific part, which is what load reads back.
        return Uri.fromParts("app-icon", packageName, null);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return "app-icon".equals(data.uri.getScheme());
    }

    @Override
    public RequestHandler.Result load(Request request, int networkPolicy)
            throws IOException {
        String packageName = request.uri.getSchemeSpecificPart();
        Bitmap bitmap = ImageManager.getAppIcon(packageManager, packageName, null, null);
        return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
    }

}
