/*
 * Shows a dialog that lists other apps. It first fills the list from a JSON string kept in shared
 * preferences, or from a built-in default. It then downloads fresh JSON on a background thread
 * and, if that list is not empty, stores it and fills the list again. Both fills go through
 * populateAds, which moves the work to the UI thread, so the "adsjsonpref" preference is the state
 * shared between the download and the display. Tapping an item opens the store page for its
 * package and logs the click; OK dismisses the dialog, and any dismissal runs the caller's
 * callback.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.analytics.ActivityTracker;
import com.fenvolia.common.AppStoreIntents;
import com.fenvolia.common.R;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.ads2.AdList;
import com.fenvolia.common.ads2.AdListAdapter;
import com.fenvolia.common.ads2.AdView;
import com.fenvolia.common.ads2.AdViewFactory;
import com.fenvolia.common.web.HttpRequest;

import java.io.IOException;

import org.apache.http.ParseException;

public class AdsDialog extends Dialog {
	private ListView adsList;
	private Activity activity;

	/**
	 * Returns null and creates nothing when show is false, so callers must null-check the result.
	 */
	public static AdsDialog showAds(Activity activity, boolean show, Runnable onDismissed) {
		AdsDialog ads = null;
		if (show) {
			ads = new AdsDialog(activity, show, onDismissed);
			ads.show();
		}
		return ads;
	}
	
	/**
	 * With show false the dialog is still constructed, but it gets no content and no listeners.
	 */
	public AdsDialog(Activity activity, boolean show, final Runnable onDismissed) {
		super(activity);
		this.activity = activity;
		if (show) {
			setContentView(R.layout.activity_ad);
			setTitle("Example Apps");
			adsList = (ListView) findViewById(R.id.listViewAds);
			// Fills the list from the cached or built-in JSON at once, so the dialog is not empty
			// while the download runs.
			populateAds();
			loadAdsJson();	
			adsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The cast relies on AdViewFactory producing AdView rows for the adapter.
					AdView adView = (AdView) view;
					String pack = adView.getItem().getPackage();
					AdsDialog.this.activity.startActivity(AppStoreIntents.createIntent(pack));
					ActivityTracker.logEvent(activity, "ExampleAds", "Clicked", pack);
				}
			});
			findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Runs on every dismissal, whether it comes from the OK button or any other
					// way of closing.
					onDismissed.run();
					
				}
			});
		}
	}
	
	public void loadAdsJson() {
		new Thread() {
			@Override
			public void run() {
				HttpRequest getRequest = new HttpRequest();
				try {
					String json = getRequest.sendGet("https://apps.example/AutoApps/Ads/ads.json").getResult();
					AdList ads = AdList.parse(json);
					// An empty parsed list leaves both the cached JSON and the shown list
					// unchanged; parse and I/O failures are ignored the same way.
					if (ads.size() > 0) {
						SharedPrefs.putString(activity,  "adsjsonpref", json);
						populateAds();
					}
				} catch (ParseException e) {
				} catch (IOException e) {
				}
			}
		}.start();
	}
	
	public void populateAds() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// A null result means nothing has been stored under this key yet.
				String json = SharedPrefs.getString2(activity, "adsjsonpref");
				if (json == null) {
					// Built-in fallback list used until a list has been downloaded
					json =  "{"
							+ "\t\"header\": \"These are not generic ads. These are other Tasker plugins that I think you might find useful.\","
							+ "\t\"ads\" :["
							+ "\t\t{"
							+ "\t\t\t\"name\": \"AutoRemote\","
							+ "\t\t\t\"desc\": \"Remotely control Tasker from any webrowser: from your PC or another device!\","
							+ "\t\t\t\"package\": \"com.example.autoremote\","
							+ "\t\t\t\"icon\": \"https://files.example/ads/autoremote.png\""
							+ "\t\t},"
							+ "{"
							+ "\t\t\t\"name\": \"AutoBarcode\","
							+ "\t\t\t\"desc\": \"Control Tasker with QR-Codes\","
							+ "\t\t\t\"package\": \"com.example.autobarcode\","
							+ "\t\t\t\"icon\": \"https://files.example/ads/autobarcode.png\""
							+ "\t\t}"
							+ "\t]"
							+ "}";
					// Once the default is stored, later calls read it from preferences until a
					// download replaces it.
					SharedPrefs.putString(activity, "adsjsonpref", json);
				}
				AdList ads = AdList.parse(json);
				TextView headerTextView = (TextView) findViewById(R.id.textViewHeader);
				headerTextView.setText(ads.getHeader());
				// Each call builds a new adapter and replaces the previous one.
				AdListAdapter adapter = new AdListAdapter(activity, ads, new AdViewFactory(), adsList);
				adsList.setAdapter(adapter);
			}
		});
		
	}
}
