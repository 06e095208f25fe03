/*
 * Shows a help page for a screen in a WebView. The page address is built from the app's package
 * name and a key taken from infoSource, which is either a Class or an object whose class name is
 * used. When online, show loads the page live and downloads it again in the background into shared
 * preferences under getCacheKey. When offline it renders that cached HTML if there is any.
 * Subclasses can change the address, the key or the cache key by overriding the protected
 * builders.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvolia.analytics.ActivityTracker;
import com.fenvolia.common.BackgroundTask;
import com.fenvolia.common.R;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.web.HttpRequest;

public class InfoDialog extends Dialog {

	protected String activityClassName;
	protected String extraText;
	protected Activity activity;
	/**
	 * Never null after construction, because a null argument falls back to the activity.
	 */
	private Object infoSource;
	
	public InfoDialog(Activity activity) {
		this(activity, "About this Screen");
	}
	
	public InfoDialog(Activity activity, String title) {
		this(activity, title, null, activity);
	}
	
	public InfoDialog(Activity activity, String title, String extraText, Object infoSource) {
		super(activity);
		this.activity = activity;
		if (infoSource != null) this.infoSource = infoSource;
		else this.infoSource = activity;
		// Must come before setContentView, since window features have to be requested before
		// content is set; show later sets the icon for this feature.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dialog_info);
		setTitle(title);
		WebView webViewInfo = (WebView) findViewById(R.id.webViewInfo);
		this.activityClassName = activity.getClass().getName();
		// Stored as "" when null, so the placeholder replacement in show always has a string.
		this.extraText = extraText == null?"":extraText;
		findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Util.dismiss(InfoDialog.this);
			}
		});
		ActivityTracker.logScreen(activity, "DialogInfo");
	}

	public static WebViewClient createLinkHandler(final Context context, final String url) {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String clickedUrl) {
				// Returning false lets the WebView load the info page itself; every other link
				// goes to an ACTION_VIEW intent and stays out of the WebView.
				if (clickedUrl.equals(url)) return false;
				// Otherwise allow the OS to handle it
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickedUrl));
				context.startActivity(intent);
				return true;
			}
		};
	}
	
	protected String buildInfoUrl(Activity activity) {
		// Example: package "a.b" with key "a.b.Screen" ends in "/a.b/a.b.Screen.html".
		return "https://apps.example/AutoApps/Help/Info/" + activity.getPackageName() + "/" + getInfoKey() + ".html";
	}
	
	protected String getInfoKey() {
		// Passing a Class names the page without needing an instance; any other object contributes
		// its runtime class name.
		if (infoSource instanceof Class<?>) return ((Class<?>)infoSource).getName();
		else return infoSource.getClass().getName();
	}
	
	protected String getCacheKey() {
		return getInfoKey();
	}

	@Override
	public void show() {
		super.show();
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.action_about);
		final WebView webViewInfo = (WebView) findViewById(R.id.webViewInfo);
		final String cachePreferenceName = getCacheKey();
		String infoFromCache = SharedPrefs.getString2(this.activity, cachePreferenceName);
		final String url = buildInfoUrl(activity);
		webViewInfo.setWebViewClient(createLinkHandler(getContext(), url));
		
		// The cache is only written while online, so an offline first visit leaves the WebView
		// empty.
		if (Util.isOnline(activity)) {
			webViewInfo.loadUrl(url);
			// Refresh the cached copy for offline use
			new BackgroundTask() {
				@Override
				protected void doWork() {
					HttpRequest getRequest = new HttpRequest();
					try {
						// The %EXTRA_TEXT% placeholder is replaced in the copy saved to the cache.
						String info = getRequest.sendGet(url, 5, 3, new HttpRequest.HttpRequestRetryAction() {
		
							@Override
							public void doAction(int retryNumber) {
							}
						}).getResult().replace("%EXTRA_TEXT%", extraText);
						SharedPrefs.putString(activity, cachePreferenceName, info);
					} catch (Exception e) {
						// On failure, the previous cached copy stays in place.
						Log.i("INFO", "Error retrieving info" + e.toString(), e);
					}
				}
			};
		} else {
			if (infoFromCache != null) webViewInfo.loadDataWithBaseURL(null, infoFromCache, "text/html", "UTF-8", null);
		}
	}


}
