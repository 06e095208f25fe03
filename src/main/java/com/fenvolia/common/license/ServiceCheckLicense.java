/*
 * Lets a lite app ask a separately installed full-version app whether it is licensed, and carries
 * the answer back. The lite side calls checkLicense or requestLicenseCheck, which starts this same
 * service class inside the full app with the caller's package and the key. That instance runs
 * LicenseChecker and then starts the service back in the caller with an islicensed or
 * isnotlicensed extra naming the full app. The caller's instance stores the result per package in
 * shared preferences, with a timestamp when licensed. It also posts an UnlockStatus on the default
 * EventBus, where the Single from requestLicenseCheck picks it up.
 */
package com.fenvolia.common.license;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common8.ServiceCompat;
import com.fenvolia.log.ActivityLogTabs;
import com.fenvolia.reactive.rx.eventbus.SingleEventSubscriber;
import com.fenvolia.reactive.rx.util.DialogRx;

import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceCheckLicense extends Service {

	/**
	 * Sends two broadcasts with action islicensed: a local one with no extras, and a system-wide
	 * one carrying this package's name.
	 */
	public static void sendLicensedBroadcast(Context context) {
		Intent intentLicensed = new Intent("islicensed");
		android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intentLicensed);
		intentLicensed = new Intent("islicensed");
		intentLicensed.putExtra("islicensed", context.getPackageName());

		context.sendBroadcast(intentLicensed);
	}

	/**
	 * Only a positive result refreshes the timestamp, so the seven-day age test in checkLicense
	 * counts from the last successful check.
	 */
	private static void storeLicenseStatus(Context context, String packageName, boolean licensed) {
		SharedPrefs.putBoolean(context, licensedKey(packageName), licensed);
		if (licensed) {
			SharedPrefs.putCurrentTime(context, licenseTimeKey(packageName));
		}
	}

	public static boolean isLicensed(Context context, String packageName) {
		return SharedPrefs.getBooleanOrDefault(context, licensedKey(packageName), false);
	}

    public static boolean isLicensedOrDefault(Context context, String packageName, boolean defaultResponse) {
        return SharedPrefs.getBooleanOrDefault(context, licensedKey(packageName), defaultResponse);
    }

	public static void checkLicense(Context context, String packageName, String key) {
		boolean isLicensed = ServiceCheckLicense.isLicensed(context, packageName);
		// A cached positive result is reused and posted as Licensed at once, without contacting
		// the full app, unless isDayPassed reports seven days since licenseTime was stored.
		boolean statusOld = SharedPrefs.isDayPassed(context, licenseTimeKey(packageName), 7, false);

		if (isLicensed && !statusOld) {
			postUnlockStatus(UnlockStatus.FACTORY.createLicensed());
			return;
		}

        // Every result, including CantCheck and Unlicensed, is reposted on the EventBus. Errors,
        // such as the 20-second timeout, go to DialogRx.handleError.
        ServiceCheckLicense.requestLicenseCheck(context, packageName, key).subscribe(unlockStatus -> {
            postUnlockStatus(unlockStatus);
        }, DialogRx::handleError);
	}

	public static Single<UnlockStatus> requestLicenseCheck(Context context, String packageName, String key) {
		// A missing package is stored as unlicensed, which clears any cached positive result. No
		// connection returns CantCheck and leaves the stored value as it was.
		if (!isPackageInstalled(context, packageName)) {
			String message = packageName + " not present to check license";
			ActivityLogTabs.logLicensing(context, message);
			storeLicenseStatus(context, packageName, false);
			return Single.just(new UnlockStatus(UnlockStatusResult.Unlicensed, message));
		}
		if (!Util.hasInternetConnection(context)) {
			String message = "Can't check license for " + packageName + ": no internet connection.";
			ActivityLogTabs.logLicensing(context, message);
			return Single.just(new UnlockStatus(UnlockStatusResult.CantCheck, message));
		}
		Intent intent = new Intent();
		intent.setClassName(packageName, "com.fenvolia.common.license.ServiceCheckLicense");
		intent.putExtra("callbackservice", context.getPackageName());
		intent.putExtra("blaslsi", key);

		try {
			// The Single is built on UnlockStatusSubscriber, which receives UnlockStatus events.
			// The timeout makes it fail if none arrives within 20 seconds.
			Single<UnlockStatus> licenseResult = SingleEventSubscriber.toSingle(new UnlockStatusSubscriber()).timeout(20L, TimeUnit.SECONDS);

			context.startService(intent);

			ActivityLogTabs.logLicensing(context, "Started License Checking service");

			return licenseResult;
		} catch (SecurityException ex) {
			String message = "Cant' verify license: " + ex.toString();
			ActivityLogTabs.insertLog(context, message, "License");
			Log.v("License", message);

			return Single.just(new UnlockStatus(UnlockStatusResult.CantCheck, message));
		}
	}

	// EventBus calls the subscriber method by reflection, so its class must be public (not anonymous).
	public static class UnlockStatusSubscriber extends SingleEventSubscriber<UnlockStatus> {
		@Override
		@Subscribe(threadMode = ThreadMode.BACKGROUND)
		public void onReceiveEvent(UnlockStatus event) {
			// BACKGROUND thread mode delivers off the main thread, so the Single can complete
			// there.
			super.onReceiveEvent(event);
		}
	}

	/**
	 * The GET_META_DATA flag only serves the lookup; a NameNotFoundException means the package is
	 * absent.
	 */
	public static boolean isPackageInstalled(Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Request branch, run in the full app, and only when both extras are present. With a retry
		// count of 3, the not-licensed reply is sent only after repeated failures, while each
		// allow sends a licensed reply.
		if (intent.hasExtra("callbackservice") && intent.hasExtra("blaslsi")) {
			Log.v("License", "Received request from lite app");
			String key = intent.getStringExtra("blaslsi");

			LicenseChecker checker = new LicenseChecker(this, key);
			String callbackService = intent.getStringExtra("callbackservice");
			checker.checkLicense(() -> this.sendLicensedResponse(callbackService), () -> this.sendNotLicensedResponse(callbackService), 3);
		}

		// The broadcast, the event and the notification cancel happen only when the stored flag
		// was not already set, so repeated replies don't announce again. The flag is then stored
		// with a fresh time in every case.
		if (intent.hasExtra("islicensed")) {
			// This is when the full version sends back to the lite version that
			// it's licensed
			ActivityLogTabs.logLicensing(this, "Received response from full version app: licensed");

			if (!isLicensed(this, intent.getStringExtra("islicensed"))) {
				sendLicensedBroadcast(this);
				postUnlockStatus(UnlockStatus.FACTORY.createLicensed());
				Util.cancelNotification(this, 12321);
			}
			storeLicenseStatus(this, intent.getStringExtra("islicensed"), true);
		}

		if (intent.hasExtra("isnotlicensed")) {
			// This is when the full version sends back to the lite version that
			// it's NOT licensed
			ActivityLogTabs.logLicensing(this, "Received response from full version app: not licensed");
			storeLicenseStatus(this, intent.getStringExtra("isnotlicensed"), false);
			postUnlockStatus(new UnlockStatus(UnlockStatusResult.Unlicensed, "Received response from full version app: not licensed"));
		}

		stopSelf();
	}

	/**
	 * Replies by starting the requester's copy of this service with this app's package name, which
	 * the requester uses as the suffix of its preference keys.
	 */
	private void sendLicensedResponse(String packageName) {
		Intent intent = new Intent();
		intent.setClassName(packageName, "com.fenvolia.common.license.ServiceCheckLicense");
		intent.putExtra("islicensed", getPackageName());
        ServiceCompat.startServiceCompat(this, intent);
	}

	private void sendNotLicensedResponse(String packageName) {
		Intent intent = new Intent();
		intent.setClassName(packageName, "com.fenvolia.common.license.ServiceCheckLicense");
		intent.putExtra("isnotlicensed", getPackageName());
        ServiceCompat.startServiceCompat(this, intent);
	}

	/**
	 * Keys are per package (islicensed followed by the package name), so results for different
	 * full apps are kept apart.
	 */
	private static String licensedKey(String packageName) {
		return "islicensed" + packageName;
	}

	private static String licenseTimeKey(String packageName) {
		return "licenseTime" + packageName;
	}
	private static void postUnlockStatus(final UnlockStatus status) {
        EventBus.getDefault().post(status);
    }
}
