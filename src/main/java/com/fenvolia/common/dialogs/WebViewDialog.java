/*
 * Shows a closable dialog around a WebView with JavaScript and DOM storage enabled. The content is
 * an http URL loaded directly, an http URL fetched as text and rendered as HTML when isFetch is
 * set, or any other string treated as raw HTML. Close dismisses the dialog and runs onClose, and
 * cancelling runs onCancel. Link clicks go through InfoDialog.createLinkHandler.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.fenvolia.common.FileUriUtils;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.Util;
import com.fenvolia.common.callback.ResultCallback;

public class WebViewDialog {
    public static void show(Activity activity, String title, String urlOrHtml, boolean isFetch) {
        show(activity, title, urlOrHtml, isFetch, null, null);
    }

    public static void show(Activity activity, String title, String urlOrHtml, boolean isFetch, Runnable onClose, Runnable onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The title is set only when it has text, so an empty or null title shows no title bar.
        if (Util.hasText(title)) {
            builder.setTitle(title);
        }
        final WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (FileUriUtils.isHttpUrl(urlOrHtml)) {
            if (!isFetch) {
                webView.loadUrl(urlOrHtml);
            } else {
                // Fetches with a 30000 ms timeout. On failure the error text is rendered in the
                // view instead of the page, and both outcomes go through loadHtml so the WebView
                // is only touched on the main thread.
                Util.fetchUrl(urlOrHtml, 30000, new ResultCallback<String>() {
                    public void onLoaded(String data) {
                        WebViewDialog.loadHtml(data, webView);
                    }

                    @Override
                    public void run(String data) {
                        onLoaded(data);
                    }
                }, new ResultCallback<Throwable>() {
                    public void onError(Throwable ex) {
                        WebViewDialog.loadHtml("Couldn't load: " + ex.toString(), webView);
                    }

                    @Override
                    public void run(Throwable ex) {
                        onError(ex);
                    }
                });
            }
        } else {
            loadHtml(urlOrHtml, webView);
        }
        webView.setWebViewClient(InfoDialog.createLinkHandler(activity, urlOrHtml));
        builder.setView(webView);
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Util.dismiss(dialog);
                if (onClose != null) {
                    onClose.run();
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onCancel != null) {
                    onCancel.run();
                }
            }
        });
        builder.show();
    }

    /**
     * Posted through MainThreadRunner because WebView calls must happen on the UI thread. The
     * HTML is passed as it is (not as URL-encoded data), so a # or % in it stays text.
     */
    private static void loadHtml(final String html, final WebView webView) {
        new MainThreadRunner().post(new Runnable() {
            @Override
            public void run() {
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        });
    }
}
