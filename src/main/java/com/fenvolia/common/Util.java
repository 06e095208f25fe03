/*
 * Static helpers shared by the whole app: string, list and number handling; objects carried in
 * bundles and intents as JSON; threads and delays; dialogs, toasts and sharing; error logging and
 * error notifications; device, network and installed-app checks; and the Tasker message filters
 * (plain or regex, with the regex's named groups exported as variables).
 */
package com.fenvolia.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.genericactions.ActivityGenericActions;
import com.fenvolia.common.genericactions.GenericActionCopyText;
import com.fenvolia.common.genericactions.ServiceGenericActions;
import com.fenvolia.common.license.ServiceCheckLicense;
import com.fenvolia.common.license.UnlockStatus;
import com.fenvolia.common.web.HttpRequest;
import com.fenvolia.common.callback.ThrowingFunction;
import com.google.gson.JsonParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Util {
	private static final String TAG = "Util";
	private static final String EXTRA_JSON_PAYLOAD = "com.fenvolia.common.EXTRA_JSON_PAYLOAD";
	private static final String ERROR_CHANNEL_ID = "errors";
	private static final Pattern PATTERN_REGEX_GROUP_NAME = Pattern.compile("\\(\\?<([a-zA-Z][a-zA-Z0-9]*)>");

	// ---------------------------------------------------------------- strings

	public static boolean isEmpty(CharSequence value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Null, an empty text, an empty collection, map or array, or an object whose text is empty.
	 */
	public static boolean isEmpty(Object value) {
		if (value == null) return true;
		if (value instanceof CharSequence) return isEmpty((CharSequence) value);
		if (value instanceof Collection) return ((Collection<?>) value).isEmpty();
		if (value instanceof Map) return ((Map<?, ?>) value).isEmpty();
		if (value.getClass().isArray()) return java.lang.reflect.Array.getLength(value) == 0;
		return value.toString().length() == 0;
	}

	public static boolean isNotEmpty(CharSequence value) {
		return !isEmpty(value);
	}

	public static boolean isNullOrEmpty(String value) {
		return isEmpty(value);
	}

	/**
	 * True when the text holds something other than whitespace.
	 */
	public static boolean hasText(CharSequence value) {
		return value != null && TextUtils.getTrimmedLength(value) > 0;
	}

	public static String nullIfEmpty(String value) {
		return isEmpty(value) ? null : value;
	}

	/**
	 * The first non-null value, or defaultValue when all are null.
	 */
	public static <T> T firstNonNull(T defaultValue, T[] values) {
		if (values != null) {
			for (T value : values) {
				if (value != null) return value;
			}
		}
		return defaultValue;
	}

	public static boolean anyNull(Object... values) {
		if (values == null) return true;
		for (Object value : values) {
			if (value == null) return true;
		}
		return false;
	}

	public static boolean areNotNull(Object... values) {
		return !anyNull(values);
	}

	/**
	 * Repeats pad until the text is at least length long, at the start or at the end.
	 * Example: ("ab", "a", 3, false) gives "aba".
	 */
	public static String padToLength(String value, String pad, int length, boolean padAtStart) {
		if (value == null) value = "";
		if (isEmpty(pad)) return value;
		StringBuilder builder = new StringBuilder(value);
		while (builder.length() < length) {
			if (padAtStart) builder.insert(0, pad);
			else builder.append(pad);
		}
		return builder.toString();
	}

	/**
	 * Adds a "key: value" line after the existing lines when value is not empty.
	 */
	public static void appendIfNotNull(StringBuilder builder, String key, String value, boolean appendAtTheEnd) {
		if (isEmpty(value)) return;
		if (builder.length() > 0) builder.append("\n");
		builder.append(key).append(": ").append(value);
	}

	public static String join(String[] values, String separator) {
		if (values == null) return null;
		return TextUtils.join(separator, values);
	}

	public static String join(Collection<?> values, String separator) {
		if (values == null) return null;
		return TextUtils.join(separator, values);
	}

	/**
	 * Joins each element converted by toString; an element whose conversion throws is left out
	 * and the error logged.
	 */
	public static <T> String join(List<? extends T> values, String separator, ThrowingFunction<T, String> toString) {
		if (values == null) return null;
		ArrayList<String> strings = new ArrayList<>();
		for (T value : values) {
			try {
				strings.add(toString.call(value));
			} catch (Exception e) {
				logException(e);
			}
		}
		return join(strings, separator);
	}

	public static String joinArray(String[] values, String separator) {
		return join(values, separator);
	}

	public static <T> String joinMapped(List<? extends T> values, String separator, ThrowingFunction<T, String> mapper) {
		return join(values, separator, mapper);
	}

	/**
	 * Joins blurb entries such as app names with ", ".
	 */
	public static String joinEntries(List<String> entries) {
		return join(entries, ", ");
	}

	public static String listToString(List<String> values) {
		return join(values, ",");
	}

	public static <T> String getCsvFromArrayList(List<? extends T> values, String separator, ThrowingFunction<T, String> toString) {
		return join(values, separator, toString);
	}

	/**
	 * Splits on the literal separator; null gives an empty list. Empty entries are dropped unless
	 * keepEmptyEntries is set.
	 */
	public static ArrayList<String> getArrayListFromCsv(String csv, String separator, boolean keepEmptyEntries) {
		ArrayList<String> result = new ArrayList<>();
		if (isEmpty(csv)) return result;
		for (String entry : csv.split(Pattern.quote(separator), -1)) {
			if (keepEmptyEntries || entry.length() > 0) result.add(entry);
		}
		return result;
	}

	/**
	 * A comma separated list as typed by the user: "a, b,,c" gives [a, b, c].
	 */
	public static ArrayList<String> stringToList(String value) {
		ArrayList<String> result = new ArrayList<>();
		for (String entry : getArrayListFromCsv(value, ",", false)) {
			entry = entry.trim();
			if (entry.length() > 0) result.add(entry);
		}
		return result;
	}

	public static ArrayList<String> splitToList(String value) {
		return splitToList(value, ",");
	}

	public static ArrayList<String> splitToList(String value, String separator) {
		return getArrayListFromCsv(value, separator, true);
	}

	/**
	 * Splits on the literal separator; a null separator leaves the value whole.
	 */
	public static String[] split(String value, String separator) {
		if (value == null) return null;
		if (isEmpty(separator)) return new String[]{value};
		return value.split(Pattern.quote(separator));
	}

	/**
	 * A comma separated list of names (e.g. JSON paths such as "data.items[2].name").
	 */
	public static ArrayList<String> splitNames(String names) {
		return stringToList(names);
	}

	/**
	 * The names of the named groups "(?<name>...)" in the order they appear; null gives none.
	 */
	public static String[] getRegexGroupNames(String regex) {
		ArrayList<String> names = new ArrayList<>();
		if (regex != null) {
			Matcher matcher = PATTERN_REGEX_GROUP_NAME.matcher(regex);
			while (matcher.find()) {
				names.add(matcher.group(1));
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Removes repeated slashes and "." segments and resolves ".." segments, keeping a scheme such
	 * as "file://". Example: "/sdcard//a/./b/../c.jpg" gives "/sdcard/a/c.jpg". Null stays null.
	 */
	public static String cleanPath(String path) {
		if (path == null) return null;
		String prefix = "";
		int schemeEnd = path.indexOf("://");
		if (schemeEnd > 0) {
			prefix = path.substring(0, schemeEnd + 3);
			path = path.substring(schemeEnd + 3);
		}
		boolean absolute = path.startsWith("/");
		ArrayList<String> segments = new ArrayList<>();
		for (String segment : path.split("/")) {
			if (segment.length() == 0 || segment.equals(".")) continue;
			if (segment.equals("..") && segments.size() > 0 && !segments.get(segments.size() - 1).equals("..")) {
				segments.remove(segments.size() - 1);
			} else if (segment.equals("..") && absolute) {
				continue;
			} else {
				segments.add(segment);
			}
		}
		return prefix + (absolute ? "/" : "") + TextUtils.join("/", segments);
	}

	/**
	 * Applies the typeface in fontFile to the whole text; an empty or unreadable font file gives
	 * the text unchanged.
	 */
	public static CharSequence applyFont(CharSequence text, String fontFile) {
		if (text == null || isEmpty(fontFile)) return text;
		final Typeface typeface;
		try {
			typeface = Typeface.createFromFile(fontFile);
		} catch (RuntimeException e) {
			logException(e);
			return text;
		}
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new MetricAffectingSpan() {
			@Override
			public void updateMeasureState(TextPaint paint) {
				apply(paint);
			}

			@Override
			public void updateDrawState(TextPaint paint) {
				apply(paint);
			}

			private void apply(Paint paint) {
				paint.setTypeface(typeface);
			}
		}, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	// ---------------------------------------------------------------- parsing

	public static int parseInt(String value) {
		return parseInt(value, 0);
	}

	public static int parseInt(String value, int defaultValue) {
		Integer parsed = tryParseInt(value, defaultValue);
		return parsed == null ? defaultValue : parsed;
	}

	/**
	 * The trimmed value as a number, or defaultValue when it is not one.
	 */
	public static Integer tryParseInt(String value, Integer defaultValue) {
		if (value == null) return defaultValue;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static Integer parseInteger(String value, Integer defaultValue) {
		return tryParseInt(value, defaultValue);
	}

	/**
	 * A color as Color.parseColor reads it ("#RRGGBB", "#AARRGGBB" or a name such as "red"), or
	 * null when the text is empty or not a color.
	 */
	public static Integer parseColor(String value) {
		if (isEmpty(value)) return null;
		try {
			return Color.parseColor(value.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static int parseColor(String value, int defaultValue) {
		Integer color = parseColor(value);
		return color == null ? defaultValue : color;
	}

	/**
	 * The constant with that name, or null when the value is empty or names no constant.
	 */
	public static <T extends Enum<T>> T parseEnum(String value, Class<T> enumClass) {
		if (isEmpty(value)) return null;
		try {
			return Enum.valueOf(enumClass, value);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static <T extends Enum<T>> T getEnumValue(String value, Class<T> enumClass) {
		return parseEnum(value, enumClass);
	}

	// ---------------------------------------------------------------- bundles and intents

	/**
	 * The object as JSON under EXTRA_JSON_PAYLOAD, read back by fromBundle.
	 */
	public static Bundle toBundle(Object object) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_JSON_PAYLOAD, GsonUtil.getGson().toJson(object));
		return bundle;
	}

	/**
	 * The object stored by toBundle, or null when the bundle has none or it does not parse as
	 * clazz.
	 */
	public static <T> T fromBundle(Bundle bundle, Class<T> clazz) {
		if (bundle == null) return null;
		String json = bundle.getString(EXTRA_JSON_PAYLOAD);
		if (isEmpty(json)) return null;
		try {
			return GsonUtil.getGson().fromJson(json, clazz);
		} catch (JsonParseException e) {
			logException(e);
			return null;
		}
	}

	public static <T> T getFromIntent(Intent intent, Class<T> clazz) {
		if (intent == null) return null;
		return fromBundle(intent.getExtras(), clazz);
	}

	public static <T> T getObjectFromIntent(Intent intent, Class<T> clazz) {
		return getFromIntent(intent, clazz);
	}

	/**
	 * An intent carrying the object as toBundle stores it.
	 */
	public static Intent getIntent(Object object) {
		Intent intent = new Intent();
		intent.putExtras(toBundle(object));
		return intent;
	}

	/**
	 * Ends the activity with RESULT_OK and the result object in the intent (see getIntent).
	 */
	public static void finishSuccessfully(Activity activity, Object result) {
		activity.setResult(Activity.RESULT_OK, getIntent(result));
		activity.finish();
	}

	/**
	 * A content URI for a local file (a plain path or a "file://" URL) through the app's
	 * FileProvider, authority "<package>.fileprovider", so it can be granted to other apps.
	 */
	public static Uri getLocalFileUri(String path) {
		if (path.startsWith("file://")) path = Uri.parse(path).getPath();
		Context context = getContext();
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
	}

	/**
	 * An intent for ActivityGenericActions that copies the text to the clipboard, for a
	 * notification button. Without a context the app's is used.
	 */
	public static Intent getCopyTextAction(String label, String text, Context context, boolean showToast) {
		Intent intent = ServiceGenericActions.createIntent(new GenericActionCopyText(label, text, showToast));
		intent.setClass(context != null ? context : CommonApplication.getInstance(), ActivityGenericActions.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Whether the separate unlock app is installed and licensed (its licence check through
	 * ServiceCheckLicense). Without waitForCheck the stored answer is returned and a new check runs
	 * in the background.
	 */
	public static boolean hasUnlockKey(Context context, String unlockPackage, boolean waitForCheck, String unlockPublicKey) {
		if (!ServiceCheckLicense.isPackageInstalled(context, unlockPackage)) return false;
		if (waitForCheck) {
			return UnlockStatus.FACTORY.createLicensed().equals(ServiceCheckLicense.requestLicenseCheck(context, unlockPackage, unlockPublicKey).blockingGet());
		}
		ServiceCheckLicense.checkLicense(context, unlockPackage, unlockPublicKey);
		return ServiceCheckLicense.isLicensed(context, unlockPackage);
	}

	public static Intent getShareIntent(Context context, String title, String text) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return chooser;
	}

	public static void shareText(Activity activity, String chooserTitle, String subject, String text) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, subject);
		send.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(activity, false, Intent.createChooser(send, chooserTitle), new ActivityStartOptions());
	}

	public static void openUrl(Context context, String url) {
		startActivity(context, false, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new ActivityStartOptions());
	}

	/**
	 * Options for startActivity; none are defined yet, so defaults always apply.
	 */
	public static class ActivityStartOptions {
	}

	/**
	 * Starts the intent in a new task when newTask is set or the context is not an activity. When
	 * no app can handle it the user is told instead of the caller getting an exception.
	 */
	public static void startActivity(Context context, boolean newTask, Intent intent, ActivityStartOptions options) {
		if (newTask || !(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			logException(context, e);
			showToast(context, "No app found to open this");
		}
	}

	// ---------------------------------------------------------------- threads

	public static boolean isMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	public static boolean isLooperThread() {
		return Looper.myLooper() != null;
	}

	public static void sleep(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void runOnMainThread(Runnable runnable) {
		if (isMainThread()) runnable.run();
		else new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * Runs the runnable after the given number of seconds, on the main thread or on a new
	 * background thread.
	 */
	public static void runDelayed(int seconds, final Runnable runnable, boolean onMainThread) {
		final long delay = seconds * 1000L;
		if (onMainThread) {
			new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
		} else {
			new Thread() {
				@Override
				public void run() {
					Util.sleep(delay);
					runnable.run();
				}
			}.start();
		}
	}

	/**
	 * Runs once the activity's window is laid out, on the main thread; nothing runs if the
	 * activity is finishing by then.
	 */
	public static void runWhenReady(final Activity activity, final Runnable runnable) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				activity.getWindow().getDecorView().post(new Runnable() {
					@Override
					public void run() {
						if (!activity.isFinishing()) runnable.run();
					}
				});
			}
		});
	}

	/**
	 * Runs only the first time for this key: the boolean preference key is then set, so later
	 * calls do nothing.
	 */
	public static void runWithPref(Context context, String key, Runnable runnable) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.getBoolean(key, false)) return;
		prefs.edit().putBoolean(key, true).apply();
		runnable.run();
	}

	public static void runOnce(Context context, String key, Runnable runnable) {
		runWithPref(context, key, runnable);
	}

	/**
	 * Sends on the app-local broadcast channel that runWhenBroadcastReceived listens on.
	 */
	public static void sendBroadcast(Context context, String action) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
	}

	/**
	 * Runs the runnable (on the main thread) the next time sendBroadcast sends this action; the
	 * receiver is then removed.
	 */
	public static void runWhenBroadcastReceived(Context context, String action, final Runnable runnable) {
		final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		manager.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				manager.unregisterReceiver(this);
				runnable.run();
			}
		}, new IntentFilter(action));
	}

	/**
	 * Gets the URL's body as text on a background thread and hands it, or the error, to the
	 * matching callback on that thread. timeoutMillis applies to connecting and to reading.
	 */
	public static void fetchUrl(final String url, final int timeoutMillis, final ResultCallback<String> onLoaded, final ResultCallback<Throwable> onError) {
		new Thread() {
			@Override
			public void run() {
				String body;
				try {
					body = new HttpRequest().sendGet(url, Math.max(1, timeoutMillis / 1000), 0, null).getResult();
				} catch (Throwable e) {
					if (onError != null) onError.run(e);
					return;
				}
				if (onLoaded != null) onLoaded.run(body);
			}
		}.start();
	}

	// ---------------------------------------------------------------- UI

	/**
	 * Dismisses the dialog if it is showing; safe from any thread and with null.
	 */
	public static void dismiss(DialogInterface dialog) {
		if (dialog == null) return;
		if (dialog instanceof Dialog && !((Dialog) dialog).isShowing()) return;
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			// The window was already gone, e.g. after its activity finished.
			logException(e);
		}
	}

	public static void dismissDialog(DialogInterface dialog) {
		dismiss(dialog);
	}

	/**
	 * Shows the dialog on the main thread; if it cannot be shown (e.g. its activity is gone),
	 * onCancel runs as if the user had cancelled it.
	 */
	public static void showDialog(final AlertDialog.Builder builder, final Runnable onCancel) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					builder.show();
				} catch (RuntimeException e) {
					logException(e);
					if (onCancel != null) onCancel.run();
				}
			}
		});
	}

	public static void showMessage(Context context, String message) {
		showMessage(context, null, message);
	}

	public static void showError(Context context, String message) {
		showMessage(context, "Error", message);
	}

	/**
	 * A dialog with an OK button over a running activity, a long toast otherwise; from any thread.
	 */
	private static void showMessage(final Context context, final String title, final String message) {
		if (context == null) return;
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (context instanceof Activity && !((Activity) context).isFinishing()) {
					new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
				} else {
					String text = title == null ? message : title + ": " + message;
					Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public static void showToast(final Context context, final String message) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shows the toast only while the boolean preference named by prefResId is on (on by default),
	 * from any thread. The icon is shown beside the text below Android 11; from 11 on the system
	 * drops toasts with custom views from background apps, so a plain text toast is shown.
	 */
	public static void showToast(final Context context, final String message, final int iconRes, int prefResId) {
		boolean enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(prefResId), true);
		if (!enabled) return;
		if (Build.VERSION.SDK_INT >= 30) {
			showToast(context, message);
			return;
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Context app = context.getApplicationContext();
				LinearLayout layout = new LinearLayout(app);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setGravity(Gravity.CENTER_VERTICAL);
				int padding = convertDpToPixels(app, 8);
				layout.setPadding(padding, padding, padding, padding);
				layout.setBackgroundColor(0xCC000000);
				ImageView icon = new ImageView(app);
				icon.setImageResource(iconRes);
				int size = convertDpToPixels(app, 24);
				layout.addView(icon, new LinearLayout.LayoutParams(size, size));
				TextView text = new TextView(app);
				text.setText(message);
				text.setTextColor(Color.WHITE);
				text.setPadding(padding, 0, 0, 0);
				layout.addView(text);
				Toast toast = new Toast(app);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
				toast.show();
			}
		});
	}

	/**
	 * Keeps the window over the lock screen, turns the screen on and asks to dismiss the keyguard.
	 */
	public static void prepareWindow(Window window) {
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	public static void initActivity(Activity activity) {
		prepareWindow(activity.getWindow());
	}

	public static int convertDpToPixels(Context context, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	// ---------------------------------------------------------------- errors

	public static void logException(Throwable throwable) {
		Log.e(TAG, String.valueOf(throwable), throwable);
	}

	public static void logException(Context context, Throwable throwable) {
		logException(throwable);
	}

	public static void reportException(Context context, Throwable throwable) {
		logException(context, throwable);
	}

	/**
	 * Logs the error and tells the user in a toast.
	 */
	public static void handleException(Throwable throwable) {
		handleException(getContext(), throwable);
	}

	public static void handleException(Context context, Throwable throwable) {
		logException(context, throwable);
		if (context != null) showToast(context, "Error: " + getErrorText(throwable));
	}

	public static void handleError(Context context, Throwable throwable) {
		handleException(context, throwable);
	}

	/**
	 * Logs the error and posts an error notification for it (see showErrorNotification).
	 */
	public static void handleException(Context context, HashMap<?, String> classNames, Throwable throwable, int icon, Intent touchIntent, String color, String appName) {
		logException(context, throwable);
		showErrorNotification(context, classNames, throwable, false, icon, touchIntent, color, appName);
	}

	/**
	 * Logs the error and posts an error notification with the app's icon and name.
	 */
	public static void notifyException(Context context, Throwable throwable) {
		logException(context, throwable);
		int icon = context.getApplicationInfo().icon;
		if (icon == 0) icon = android.R.drawable.stat_notify_error;
		showErrorNotification(context, new HashMap<String, String>(), throwable, false, icon, null, null, getAppName(context));
	}

	/**
	 * Posts a notification titled "appName error" whose text is the description that classNames
	 * holds for the error's class (keyed by Class or class name), else the error's message. The
	 * same text replaces an earlier notification instead of adding one. touchIntent, when given,
	 * starts an activity on touch; color is any Color.parseColor value.
	 */
	public static void showErrorNotification(Context context, HashMap<?, String> classNames, Throwable throwable, boolean ongoing, int icon, Intent touchIntent, String color, String appName) {
		String description = null;
		if (classNames != null && throwable != null) {
			description = classNames.get(throwable.getClass());
			if (description == null) description = classNames.get(throwable.getClass().getName());
		}
		String text = description != null ? description : getErrorText(throwable);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(ERROR_CHANNEL_ID) == null) {
			manager.createNotificationChannel(new NotificationChannel(ERROR_CHANNEL_ID, "Errors", NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ERROR_CHANNEL_ID)
				.setSmallIcon(icon)
				.setContentTitle((appName == null ? getAppName(context) : appName) + " error")
				.setContentText(text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setOngoing(ongoing)
				.setAutoCancel(!ongoing);
		Integer parsedColor = parseColor(color);
		if (parsedColor != null) builder.setColor(parsedColor);
		if (touchIntent != null) {
			int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
			builder.setContentIntent(PendingIntent.getActivity(context, text.hashCode(), touchIntent, flags));
		}
		manager.notify(text.hashCode(), builder.build());
	}

	private static String getErrorText(Throwable throwable) {
		if (throwable == null) return "Unknown error";
		String message = throwable.getMessage();
		return isEmpty(message) ? throwable.toString() : message;
	}

	// ---------------------------------------------------------------- device and app

	public static Context getContext() {
		return CommonApplication.getInstance();
	}

	public static String getAppName() {
		return getAppName(getContext());
	}

	private static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getVersionName() {
		Context context = getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The web page of this app for the given topic, e.g. "changelog".
	 */
	public static String getUrl(String page) {
		return "https://apps.example/AutoApps/Help/" + getContext().getPackageName() + "/" + page + ".html";
	}

	/**
	 * The Android release that introduced the API level, e.g. 26 gives "8.0"; null when unknown.
	 */
	public static String getAndroidVersionName(int api) {
		switch (api) {
			case 1: return "1.0";
			case 2: return "1.1";
			case 3: return "1.5";
			case 4: return "1.6";
			case 5: return "2.0";
			case 6: return "2.0.1";
			case 7: return "2.1";
			case 8: return "2.2";
			case 9: return "2.3";
			case 10: return "2.3.3";
			case 11: return "3.0";
			case 12: return "3.1";
			case 13: return "3.2";
			case 14: return "4.0";
			case 15: return "4.0.3";
			case 16: return "4.1";
			case 17: return "4.2";
			case 18: return "4.3";
			case 19: return "4.4";
			case 20: return "4.4W";
			case 21: return "5.0";
			case 22: return "5.1";
			case 23: return "6.0";
			case 24: return "7.0";
			case 25: return "7.1";
			case 26: return "8.0";
			case 27: return "8.1";
			case 28: return "9";
			case 29: return "10";
			case 30: return "11";
			case 31: return "12";
			case 32: return "12L";
			case 33: return "13";
			case 34: return "14";
			case 35: return "15";
			default: return null;
		}
	}

	public static String getApiName(int api) {
		return getAndroidVersionName(api);
	}

	/**
	 * Adds app, Android and device lines, e.g. for a bug report.
	 */
	public static void appendDeviceInfo(Context context, StringBuilder builder) {
		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		builder.append("App: ").append(getAppName(context)).append(" ").append(version).append("\n");
		builder.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
		builder.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
	}

	/**
	 * The device has a secure lock (PIN, pattern, password).
	 */
	public static boolean isDeviceSecure(Context context) {
		return getKeyguardManager(context).isKeyguardSecure();
	}

	/**
	 * The screen is on.
	 */
	public static boolean isScreenOn(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return powerManager.isInteractive();
	}

	/**
	 * The screen is unlocked (no keyguard showing).
	 */
	public static boolean isScreenUnlocked(Context context) {
		return !getKeyguardManager(context).isKeyguardLocked();
	}

	/**
	 * The device is locked: it needs the PIN, pattern or password to be used.
	 */
	public static boolean isDeviceLocked(Context context) {
		KeyguardManager keyguardManager = getKeyguardManager(context);
		if (Build.VERSION.SDK_INT >= 22) return keyguardManager.isDeviceLocked();
		return keyguardManager.isKeyguardLocked() && keyguardManager.isKeyguardSecure();
	}

	private static KeyguardManager getKeyguardManager(Context context) {
		return (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
	}

	public static boolean hasInternetConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) return false;
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isOnline(Context context) {
		return hasInternetConnection(context);
	}

	public static boolean hasPermissions(Context context, String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}

	/**
	 * True when the result is for expectedRequestCode and every permission was granted. With
	 * showMessageIfDenied the user is told which permissions were refused.
	 */
	public static boolean checkPermissionResults(Context context, int requestCode, int expectedRequestCode, String[] permissions, int[] grantResults, boolean showMessageIfDenied) {
		if (requestCode != expectedRequestCode) return false;
		ArrayList<String> denied = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
		}
		if (permissions.length > 0 && denied.isEmpty()) return true;
		if (showMessageIfDenied) {
			showMessage(context, denied.isEmpty() ? "The permission request was cancelled." : "These permissions were not granted: " + join(denied, ", "));
		}
		return false;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Forces the app to behave as the lite version when the boolean preference "forceLite" is
	 * on; it can never unlock anything.
	 */
	public static boolean isLiteForced(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("forceLite", false);
	}

	public static void cancelNotification(Context context, String id) {
		if (id == null) return;
		// NotificationInfo posts a notification with a string id under id.hashCode().
		cancelNotification(context, id.hashCode());
	}

	public static void cancelNotification(Context context, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(id);
	}

	/**
	 * The launchable apps: name is the package, summary the label, sorted by label.
	 */
	public static ItemList getAppList(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		ItemList apps = new ItemList();
		Set<String> added = new HashSet<>();
		for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
			String packageName = info.activityInfo.packageName;
			if (!added.add(packageName)) continue;
			CharSequence label = info.activityInfo.applicationInfo.loadLabel(packageManager);
			apps.add(new ListItem(packageName, label == null ? packageName : label.toString()));
		}
		Collections.sort(apps, new Comparator<ListItem>() {
			@Override
			public int compare(ListItem one, ListItem two) {
				return one.getDisplayName().compareToIgnoreCase(two.getDisplayName());
			}
		});
		return apps;
	}

	/**
	 * getAppList on a background thread; the callback runs on the main thread when
	 * callbackOnMainThread is set, else on that background thread.
	 */
	public static void getInstalledApps(final Context context, final ResultCallback<ItemList> callback, final boolean callbackOnMainThread) {
		new Thread() {
			@Override
			public void run() {
				final ItemList apps = getAppList(context);
				if (!callbackOnMainThread) {
					callback.run(apps);
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.run(apps);
					}
				});
			}
		}.start();
	}

	/**
	 * As above. ListItem carries no icon, so returnIconInBytes cannot add one; only a false value
	 * is passed today (PreferenceActivitySingle.setMultiListApps).
	 */
	public static void getInstalledApps(Context context, ResultCallback<ItemList> callback, boolean callbackOnMainThread, boolean returnIconInBytes) {
		getInstalledApps(context, callback, callbackOnMainThread);
	}

	// ---------------------------------------------------------------- Tasker filters

	/**
	 * Whether the message passes the filter. The filter may hold several alternatives joined by
	 * separator; any one matching is enough. Each alternative is a regex when regex is set (the
	 * whole message must match when exact is set, else any part), otherwise plain text that must
	 * equal the message when exact is set, else be contained in it. An empty filter lets every
	 * message through. Null flags count as false.
	 */
	public static boolean matchesFilter(Context context, String message, String filter, String separator, Boolean exact, Boolean caseInsensitive, Boolean regex) {
		if (isEmpty(filter)) return true;
		if (message == null) return false;
		for (String alternative : split(filter, separator)) {
			if (isTrue(regex)) {
				if (findRegexMatch(context, message, alternative, isTrue(exact), isTrue(caseInsensitive)) != null) return true;
			} else if (matchesText(message, alternative, isTrue(exact), isTrue(caseInsensitive))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For a regex filter, puts the first matching alternative's named groups into vars under their
	 * names, and its numbered groups as regexgroups1, regexgroups2 and so on. Groups that took no
	 * part in the match are left out. Plain filters add nothing.
	 */
	public static void fillMatchVars(Context context, String message, String filter, String separator, Boolean exact, Boolean caseInsensitive, Boolean regex, HashMap<String, String> vars) {
		if (!isTrue(regex) || isEmpty(filter) || message == null) return;
		for (String alternative : split(filter, separator)) {
			Matcher matcher = findRegexMatch(context, message, alternative, isTrue(exact), isTrue(caseInsensitive));
			if (matcher == null) continue;
			for (String name : getRegexGroupNames(alternative)) {
				String value = matcher.group(name);
				if (value != null) vars.put(name, value);
			}
			for (int i = 1; i <= matcher.groupCount(); i++) {
				String value = matcher.group(i);
				if (value != null) vars.put("regexgroups" + i, value);
			}
			return;
		}
	}

	/**
	 * Whether the last message passes a plain, case-insensitive filter: it must start with the
	 * filter when fromStart is set, else contain it. A null message or one equal to the
	 * invalidMessage marker never matches; an empty filter matches any other message.
	 * socketMessage and checkDuration do not change the text match.
	 */
	public static boolean isMatch(Context context, String message, String filter, String invalidMessage, boolean fromStart, boolean socketMessage, boolean checkDuration) {
		if (message == null || message.equals(invalidMessage)) return false;
		if (isEmpty(filter)) return true;
		String messageLower = message.toLowerCase();
		String filterLower = filter.toLowerCase();
		return fromStart ? messageLower.startsWith(filterLower) : messageLower.contains(filterLower);
	}

	private static boolean isTrue(Boolean value) {
		return value != null && value;
	}

	private static boolean matchesText(String message, String filter, boolean exact, boolean caseInsensitive) {
		if (caseInsensitive) {
			message = message.toLowerCase();
			filter = filter.toLowerCase();
		}
		return exact ? message.equals(filter) : message.contains(filter);
	}

	/**
	 * The matcher positioned on the match, or null when there is none or the regex is invalid
	 * (the error is logged).
	 */
	private static Matcher findRegexMatch(Context context, String message, String regex, boolean exact, boolean caseInsensitive) {
		try {
			Pattern pattern = Pattern.compile(regex, caseInsensitive ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
			Matcher matcher = pattern.matcher(message);
			boolean found = exact ? matcher.matches() : matcher.find();
			return found ? matcher : null;
		} catch (PatternSyntaxException e) {
			logException(context, e);
			return null;
		}
	}
}
