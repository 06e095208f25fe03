/*
 * Runs a license check for the current package through the licensing library and lets
 * LicenseResultHandler store the outcome in the islicensed preference and run the caller's
 * callbacks. A single library checker is shared statically by every instance and built on first
 * use. When retries are requested, the caller's not-allowed callback is swapped for one that waits
 * three seconds and checks again. The caller's callback is handed back only once the retry count
 * is used up.
 */
package com.fenvolia.common.license;

import android.content.Context;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.ServerManagedPolicy;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.log.ActivityLogTabs;

public class LicenseChecker {
	/**
	 * Shared by all instances: createChecker builds it only while it is null, so the key and
	 * package of the first caller are reused by later instances.
	 */
	private static com.android.vending.licensing.LicenseChecker licenseChecker;
	private static byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	private Context context;
	private String packageName;

	private LicenseChecker(Context context, String packageName, String publicKey2) {
		this.initialize(context, packageName, publicKey2);
	}

	public LicenseChecker(Context context, String publicKey2) {
		this(context, context.getPackageName(), publicKey2);
	}

	/**
	 * Order matters: packageName must be set before createChecker, because the library checker is
	 * built with this.packageName.
	 */
	private void initialize(Context context, String packageName, String publicKey) {
		setContext(context);
		this.packageName = packageName;
		this.publicKey = publicKey;
		createChecker(context, publicKey);
		this.callback = new LicenseResultHandler(context);
	}

	public void createChecker(Context context, String publicKey) {
		if (licenseChecker == null) {
			String deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
			licenseChecker = new com.android.vending.licensing.LicenseChecker(context, new ServerManagedPolicy(context, new AESObfuscator(salt, context.getPackageName(), deviceId)), publicKey,
					this.packageName);
		}
	}

	private void setContext(Context context) {
		this.context = context;
	}

	private LicenseResultHandler callback;
	/**
	 * maxRetries is overwritten on every checkLicense call; retries counts failed attempts and
	 * goes back to zero once the limit is reached.
	 */
	private int maxRetries = 0;
	private int retries = 0;
	private String publicKey;

	public boolean checkLicense(Runnable allowedCallback, final Runnable notAllowedCallback, int retries2) {
		maxRetries = retries2;
		callback.setAllowedCallback(allowedCallback);
		if (retries2 == 0) {
			callback.setNotAllowedCallback(notAllowedCallback);
		} else {
			Runnable notAllowedCallbackNew = new Runnable() {
				@Override
				public void run() {
					// Example with retries2 = 3: the first and second failures raise retries to 1
					// and 2. The third sees 2 >= 2, so it resets the count and installs the
					// caller's callback, and the retry after that reports not-allowed.
					if (retries >= maxRetries - 1) {
						ActivityLogTabs.logLicensing(context,
								"Retried too many times for " + context.getPackageName() + ". setting to not allowed.");
						retries = 0;
						callback.setNotAllowedCallback(notAllowedCallback);
					} else {
						retries++;
						ActivityLogTabs.logLicensing(context,
								"Retrying check license for " + context.getPackageName() + ". count " + retries);
					}
					// A retry is started even on the last counted failure, so its result reaches
					// the callback that was just restored.
					Thread retryThread = new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(3000l);
							} catch (InterruptedException e) {
							}
							createChecker(context, publicKey);
							licenseChecker.checkAccess(callback);
						}
					};
					retryThread.start();
				}
			};
			callback.setNotAllowedCallback(notAllowedCallbackNew);
		}
		licenseChecker.checkAccess(callback);
		// Returns the stored flag as it is now, which may not yet reflect the check just started;
		// it is true when nothing has been stored.
		return isLicensed();
	}

	public boolean isLicensed() {
		return SharedPrefs.getBooleanOrDefault(context, "islicensed", true);
	}

}
