/*
 * Checks a remote endpoint for update content for this app's package and passes the result to a
 * listener. checkForUpdates limits checks to once every three days using a stored timestamp, then
 * fetchAsync runs fetchUpdate on a new thread and hands the parsed object to notifyUpdate.
 * fetchUpdate compares the server's version with the one kept in shared preferences. It downloads
 * fresh content only when the server's version is higher, and otherwise re-parses and re-saves the
 * cached content.
 */
package com.fenvolia.notification;

import android.content.Context;

import com.fenvolia.common.JsonSerializer;
import com.fenvolia.common.R;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.web.HttpRequest;

public class AppUpdater {
    private UpdateListener listener;
    /**
     * Passes the currently saved version, which fetchUpdate has already raised when the server
     * reported a newer one.
     */
    public void notifyUpdate(Context context) {
        if (listener!=null)
            listener.notifyUpdate(context, getSavedVersion(context));
    }

    public void notifyVersion(Context context, int savedVersion) {
        if (listener!=null)
            listener.notifyVersion(context, savedVersion);
    }

    /**
     * The callback runs on the worker thread, not the caller's, and receives null when fetching or
     * parsing failed.
     */
    private static void fetchAsync(final Context context, final ResultCallback<AppUpdater> callback) {
        new Thread() {
            @Override
            public void run() {
                AppUpdater appUpdate = fetchUpdate(context);
                callback.run(appUpdate);
            }
        }.start();
    }

    public static void checkForUpdates(final Context context) {
        // A stored time in 1970 is treated as never recorded, so the current time is stored first
        // and the three-day interval is counted from this call.
        if (SharedPrefs.getTime(context,"showAppUpdates").year == 1970) {
            SharedPrefs.putCurrentTime(context,"showAppUpdates");
        }
        if (SharedPrefs.isDayPassed(context, "showAppUpdates", 3, false, true))
            fetchAsync(context, new ResultCallback<AppUpdater>() {
                @Override
                public void run(AppUpdater update) {
                    if (update != null)
                        update.notifyUpdate(context);
                }
            });
    }

    // Downloads the content only when the server reports a newer version than the saved one;
    // otherwise the previously saved content is used.
    private static AppUpdater fetchUpdate(Context context) {
        AppUpdater appUpdate = null;
        int version = -1;
        try {
            // Any failure in the request or parsing leaves version at -1, which skips the whole
            // update path and makes the method return null.
            version = Util.parseInt(new HttpRequest().sendGet(getVersionUrl(context)).getResult(), -1);
        } catch (Exception ignored) {
        }

        try {
            if (version != -1) {
                int savedVersion = getSavedVersion(context);
                String content;
                // Example: the server reports 5 and 3 is saved, so 5 is stored and new content is
                // downloaded; if the server reports 3 or lower, the cached content is parsed
                // instead.
                if (version > savedVersion) {
                    String urlContent = getContentUrl(context);

                    HttpRequest request = new HttpRequest();
                    content = request.sendGet(urlContent).getResult();
                } else {
                    content = getSavedContent(context);
                }

                JsonSerializer serializer = JsonSerializer.getInstance();
                appUpdate = serializer.fromJson(content, AppUpdater.class);
                // Reached only when parsing didn't throw, and saved only when it gave an update, so
                // content that fails to parse or is empty is never cached with its version, and
                // the next check fetches it again.
                if (appUpdate != null) {
                    appUpdate.notifyVersion(context, savedVersion);
                    saveContent(context, content);
                    if (version > savedVersion) saveVersion(context, version);
                }
            }
        } catch (Exception ignored) {
        }
        return appUpdate;

    }

    private static void saveVersion(Context context, int version) {
        SharedPrefs.putInt(context, "/version", version);
    }

    /**
     * Returns -1 when nothing was saved yet, so any server version of 0 or more counts as newer on
     * first run.
     */
    private static int getSavedVersion(Context context) {
        return SharedPrefs.getInt(context, "/version", -1);
    }

    private static void saveContent(Context context, String content) {
        SharedPrefs.putString(context, "/content", content);
    }

    private static String getSavedContent(Context context) {
        return SharedPrefs.getString2(context, "/content");
    }

    /**
     * Both URLs share the root URL and the package name and differ only in the final path segment.
     */
    private static String getContentUrl(Context context) {
        return getUrlRoot(context) + context.getPackageName() + "/content";
    }

    private static String getVersionUrl(Context context) {
        return getUrlRoot(context) + context.getPackageName() + "/version";
    }

    // The update server's root URL: the "update_server_url" setting, by default the string
    // resource of that name.
    private static String getUrlRoot(Context context) {
        return SharedPrefs.getPrefs(context).getString("update_server_url", context.getString(R.string.update_server_url));
    }
}
