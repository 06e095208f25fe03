package com.fenvolia.common.iconpack;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.reactive.rx.util.UtilRx;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Handles loading and caching of icon packs
 */
public class IconPackManager {
    private Context _context;

    /**
     * A list of loaded and parsed icon packs
     */
    private HashMap<String, IconPack> packs = null;

    public static IconPackManager getInstance() {
        if (instance == null)
            instance = new IconPackManager(CommonApplication.getInstance());
        return instance;
    }

    private static IconPackManager instance;

    private IconPackManager(Context _context) {
        this._context = _context;
    }

    private static IconPack createIconPack(Context _context, String packageName, IconPackManager manager) {
        IconPack iconPack = new IconPack(manager);
        iconPack.packageName = packageName;
        try {
            ApplicationInfo appInfo = _context.getPackageManager().getApplicationInfo(iconPack.packageName, PackageManager.GET_META_DATA);
            iconPack.label = _context.getPackageManager().getApplicationLabel(appInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return iconPack;
    }

    public Context getContext() {
        return _context;
    }

    public static Bitmap getBitmapFromUriString(String name) {
        return getBitmapFromUri(Uri.parse(name));
    }

    public static Bitmap getBitmapFromUri(Uri uri) {
        String packName = uri.getAuthority();
        String drawablePart = uri.getPath().substring(1);
        IconPack pack = IconPackManager.getInstance().getPack(packName);
        if (pack == null)
            return null;
        return pack.loadBitmap(drawablePart);

    }

    /**
     * Get the currently installed icon packs
     *
     * @param force a flag to indicate if a re-cache should be performed
     * @return a list of installed icon packs
     */
    public Observable<IconPack> getIconPacks(boolean force) {
        return UtilRx.backgroundSingle().flatMapObservable(new Function() {
            @Override
            public Object apply(Object ignored) throws Exception {
                return fetchIconPacks(ignored);
            }

            public Observable<IconPack> fetchIconPacks(Object ignored) throws Exception {
                Collection<IconPack> values = loadPacks(force).values();
                if (values.size() > 0)
                    return Observable.fromIterable(values);
                return Observable.error(new NoIconPacksException());
            }
        });

    }

    /**
     * Builds the internal icon pack list and returns it
     *
     * @param force a flag to indicate if a re-cache should be performed
     * @return a map of the installed icon packs
     */
    public HashMap<String, IconPack> loadPacks(boolean force) {
        if (this.packs == null || force) {
            this.packs = new HashMap<String, IconPack>();

            Intent intent = new Intent();
            PackageManager packageManager = _context.getPackageManager();
            intent.setAction("org.adw.launcher.THEMES");
            List<ResolveInfo> rinfo = packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA);
            intent = new Intent();
            intent.setAction("com.gau.go.launcherex.theme");
            List<ResolveInfo> rinfo2 = packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA);
            List<ResolveInfo> finalList = new ArrayList<ResolveInfo>(rinfo);
            finalList.addAll(rinfo2);

            for (ResolveInfo ri : finalList) {
                IconPack iconPack = createPack(ri.activityInfo.packageName);
                if (iconPack != null)
                    packs.put(iconPack.packageName, iconPack);
            }
        }
        return packs;
    }


    /**
     * Returns the icon pack entry for the specified package if installed
     *
     * @param packageName the package name of the icon pack
     * @return an IconPack entry, or null if the pack is not installed
     */
    public IconPack getPack(String packageName) {
        return loadPacks(false).get(packageName);
    }

    private IconPack createPack(String packageName) {
        return createIconPack(_context, packageName, this);
    }
}
