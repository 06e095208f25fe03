/*
 * Describes one app by its main package name, with an optional alternate package to fall back on,
 * and builds an intent that launches it or, when neither package is installed, opens its store
 * page. The display name and the launch activity class come from fields or, when blank, are looked
 * up lazily in the target package's own string resources. Installed flags, resources and launch
 * activity are cached in transient fields on first use, so Gson skips them and they are not
 * refreshed if install state changes later. A Context must be set before any lookup, since each
 * lookup goes through its package manager.
 */
package com.fenvolia.autoapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.fenvolia.common.AppStoreIntents;
import com.fenvolia.common.R;
import com.squareup.picasso.Transformation;

public class AppInfo {
    /**
     * Short serialized keys n, p and l map to the name, the main package and the alternate
     * package.
     */
    @SerializedName("n")
    private String appName;
    @SerializedName("p")
    private String packageName;
    @SerializedName("l")
    private String otherPackageName;
    /**
     * Not serialized, so it must be set through setContext after deserialization before any method
     * that queries the package manager.
     */
    private transient Context context;

    private transient String launchActivity;
    private transient Drawable icon = null;
    /**
     * Null means not yet checked; the Boolean wrapper gives the three states the lazy cache needs.
     */
    private transient Boolean installed = null;
    private transient Resources resources = null;
    private transient PackageInfo packageInfo = null;
    private transient Boolean otherInstalled = null;


    public AppInfo() {
    }

    /**
     * Describes the running app itself: the package comes from the context, and the name and
     * launch activity class come from this library's string resources.
     */
    public AppInfo(Context context) {
        setContext(context);
        String appName = this.getContext().getString(R.string.app_name);
        String packageName = this.getContext().getPackageName();
        String launchActivity = this.getContext().getString(R.string.launch_activity_class);
        this.setPackageName(packageName).setAppName(appName).setLaunchActivity(launchActivity);
    }

    public String getLaunchActivity() {
        // A blank or missing value falls back to the target package's launch_activity_class
        // string; if that lookup fails, the stack trace is printed and the value stays blank, so
        // the lookup is retried on the next call.
        if ("".equals(launchActivity) || launchActivity == null) {
            try {
                launchActivity = this.getResources().getString(
                        this.getResourceId("launch_activity_class", "string"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return launchActivity;
    }

    public AppInfo setLaunchActivity(String launchActivity) {
        this.launchActivity = launchActivity;
        return this;
    }

    public ComponentName getComponentName() {
        String launchActivity = getLaunchActivity();
        // Null when no launch activity is known, which makes createLaunchIntent fall back to the
        // package manager's default launch intent.
        return launchActivity == null || "".equals(launchActivity) ? null : new ComponentName(getPackageName(), launchActivity);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean equals(Object other) {
        // Compares resolved package names, consistent with hashCode; other must be a non-null
        // AppInfo.
        return ((AppInfo) other).getPackageName().equals(this.getPackageName());
    }

    public Intent createLaunchIntent() {
        String packageName = getPackageName();
        // Neither package is installed: this opens the store page for the resolved name, which is
        // the alternate package whenever one is set.
        if (!isAnyInstalled()) {
            return AppStoreIntents.createStoreIntent(packageName);
        }
        Intent intent;
        // An explicit launch activity wins; otherwise the package manager is asked, and it returns
        // null if the package has no launcher entry.
        if (getComponentName() != null) {
            intent = new Intent();
            intent.setComponent(getComponentName());
        } else
            intent = createPackageLaunchIntent();

        return intent;
    }

    public String getAppName() {
        if ("".equals(appName) || appName == null) {
            try {
                appName = this.getResources().getString(
                        this.getResourceId("app_name", "string"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appName;
    }

    public AppInfo setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    /**
     * Resolution order: with no alternate, the main package; if the main package is installed, the
     * main package; otherwise the alternate, whether or not it is installed. Example: p=a.b,
     * l=a.c, with only a.c installed, resolves to a.c.
     */
    public String getPackageName() {
        if (getOtherPackageName() == null)
            return packageName;

        if (isInstalled())
            return packageName;

        if (isOtherInstalled())
            return otherPackageName;

        return otherPackageName;
    }

    public AppInfo setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    private String getOtherPackageName() {
        return otherPackageName;
    }

    private Intent createPackageLaunchIntent() {
        return this.getContext().getPackageManager().getLaunchIntentForPackage(getPackageName());
    }

    /**
     * Looks the name up in the resolved package's resources; getIdentifier returns 0 when the name
     * is absent, so the caller's getString throws and the caller's catch handles it.
     */
    private int getResourceId(String name, String type)
            throws PackageManager.NameNotFoundException {
        return this.getResources().getIdentifier(name, type,
                getPackageName());
    }

    public Resources getResources() throws PackageManager.NameNotFoundException {
        // Cached once per instance; because getPackageName depends on install state, the resources
        // belong to whichever package resolved on the first call.
        if (resources == null) {
            String packageName = getPackageName();
            this.resources = this.getContext().getPackageManager().getResourcesForApplication(packageName);
        }

        return resources;
    }

    @Override
    public int hashCode() {
        return getPackageName().hashCode();
    }

    public boolean isAnyInstalled() {
        return isInstalled() || isOtherInstalled();
    }

    /**
     * Checks only the main package, regardless of the alternate, and caches the answer.
     */
    public boolean isInstalled() {
        if (installed == null) {
            PackageManager pm = this.getContext().getPackageManager();
            boolean app_installed;
            try {
                // Only whether the package exists matters here; a NameNotFoundException means it
                // is not installed.
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
            }
            installed = app_installed;
        }
        return installed;
    }

    public boolean isOtherInstalled() {
        if (otherInstalled == null) {
            String otherPackageName = getOtherPackageName();
            // Having no alternate package counts as the alternate not being installed.
            if (otherPackageName == null) {
                otherInstalled = false;
            } else {
                PackageManager pm = this.getContext().getPackageManager();
                boolean app_installed;
                try {
                    pm.getPackageInfo(otherPackageName, PackageManager.GET_ACTIVITIES);
                    app_installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app_installed = false;
                }
                otherInstalled = app_installed;
            }
        }
        return otherInstalled;
    }

    @Override
    public String toString() {
        // The display text is the app name, so this may trigger the resource lookup.
        return this.getAppName();
    }

    /**
     * One shared, stateless grayscale transform for Picasso.
     */
    private static GrayscaleTransform grayscaleTransform = new GrayscaleTransform();


    /**
     * Picasso transformation that redraws a bitmap with zero saturation.
     */
    private static class GrayscaleTransform implements Transformation {
        public GrayscaleTransform() {}

        @Override
        public Bitmap transform(Bitmap source) {
            int width = source.getWidth();
            int height = source.getHeight();
            Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, source.getConfig());
            Canvas c = new Canvas(bmpGrayscale);
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 reduces each pixel to its luminance, so the copy comes out gray.
            cm.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            c.drawBitmap(source, 0, 0, paint);
            // Picasso expects the source to be recycled when a new bitmap is returned; the input
            // must not be used after this.
            source.recycle();
            return bmpGrayscale;
        }

        @Override
        public String key() {
            // A constant cache key is enough because this transform gives the same result for the
            // same source every time.
            return "grayscaleTransformation()";
        }
    }
}
