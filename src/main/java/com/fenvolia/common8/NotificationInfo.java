/*
 * Describes one notification as a mutable set of settings (texts, icons, up to five buttons, a
 * reply input, sound, vibration, lights and channel data) and turns it into a platform
 * Notification. Callers chain setters and then call notifyAutomaticType, which picks a style from
 * the data: media buttons, inbox list, big text, basic or big picture. Every style starts from
 * getNotifificationBuilder, which loads the large icon and hands off to
 * getNotificationBuilderAction to apply the shared fields; notify then posts the result under a
 * tag and id. Non-transient fields go through the shared Gson in toJson and fromJson, and fromJson
 * calls init to restore context, me and the intent types. Static helpers manage channels, pending
 * intents, foreground-service notifications and companion-device association.
 */
package com.fenvolia.common8;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.Notification.Action;
import android.app.Notification.BigPictureStyle;
import android.app.Notification.BigTextStyle;
import android.app.Notification.Builder;
import android.app.Notification.InboxStyle;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.companion.AssociationRequest;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvolia.common.AppResources;
import com.fenvolia.common.AppStoreIntents;
import com.fenvolia.common.CollectionHelper;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.DimensionConverter;
import com.fenvolia.common.FileUriUtils;
import com.fenvolia.common.MediaSource;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.callback.PairCallback;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.callback.ThrowingFunction;
import com.fenvolia.common.dialogs.WaitDialog;
import com.fenvolia.common.genericactions.GenericAction;
import com.fenvolia.common.genericactions.ServiceGenericActions;
import com.fenvolia.common.imagecache.DeleteImageService;
import com.fenvolia.common.web.ImageManager;
import com.fenvolia.common8.activity.ActivityRunIntentWithUnlockedScreen;
import com.fenvolia.log.ActivityLogTabs;
import com.fenvolia.reactive.rx.util.DialogRx;
import com.fenvolia.reactive.rx.util.UtilRx;
import com.fenvolia.text.IconItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Lint API-level checks are switched off for the whole class, so each newer platform call is
 * guarded at run time with AndroidVersion instead; any newly added newer call needs such a guard
 * of its own.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NotificationInfo {

	/**
	 * Request code passed to startIntentSenderForResult in associateDeviceForChannels and matched
	 * again in handeAssociationForChannelsActivityResult; both sides must keep using this constant
	 * or the success dialog never shows.
	 */
	public static final int REQUEST_CODE_ASSOCIATE = 149;
	public static final String ASSOCIATE_DEVICE_TITLE = "Associate Device";
	public static final String GETTING_DEVICES = "Getting devices...";
	public static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "Default Notifications";
	public static final String PREF_KEY_SHOULDUSESTATUSBARICONCLASS = "SHOULDUSESTATUSBARICONCLASS";

	/**
	 * Builds the dialog body shown before the association request; the app name is read through
	 * Util.getAppName each time, not fixed at class load.
	 */
	public static String getAssociateDeviceText() {
		return "Starting in Android 8, "+Util.getAppName()+" needs to be able to manage notification categories to function properly.\n\nTo manage notification categories, Android needs AutoNotification to be associated with a device (any device), so please accept the association request that will show up after this.\n\nDon't ask me why Android needs this, I really have no idea... :P\n\nIMPORTANT: For some reason your GPS needs to be on for this to work. You can disable it afterwards.";
	}

	/**
	 * Set to true during a build when any extender reports that it set a style; notifyMediaButtons
	 * then skips its own MediaStyle so the extender's style is kept. Nothing resets it to false,
	 * so once set it stays set for later builds of the same instance.
	 */
	boolean setStyleByExtender = false;

	/**
	 * Returns a persisted counter that grows by one per call: the stored value defaults to 1, so
	 * the first call stores and returns 2 and the next returns 3. Callers use it as the
	 * PendingIntent request code, so intents that compare equal still get distinct PendingIntents
	 * instead of sharing one.
	 */
	static public int getAutoId(Context context) {
        int i = SharedPrefs.getInt(context, "autoid", 1);
        i++;
        SharedPrefs.putInt(context, "autoid", i);
        return i;
    }

	/**
	 * Result key of the RemoteInput that addReplyAction attaches; whatever receives the reply
	 * intent reads the typed text under this key.
	 */
	static public final String KEY_TEXT_REPLY = "key_text_reply";

	//enum to tell which kind of intent it is when clicking on the notification
	public enum NotificationInfoActionType {
		/**
		 * Picks the PendingIntent factory in getActionPendingIntent: Service uses getService,
		 * Activity uses getActivity, and any other value uses getBroadcast.
		 */
		Activity, Service, BroadcastReceiver
	}

	private boolean startScrollBottom;
	private boolean hideHintIcon;
	private boolean isGroupSummary;
	private boolean chronometerCountDown;
	private boolean usesChronometer;
	/**
	 * Post time in milliseconds; when null the builder gets no setWhen and the chronometer flags
	 * are ignored.
	 */
	private Long when;
	private String category;
	/**
	 * Milliseconds until the notification is removed: on Android 8 and later through
	 * setTimeoutAfter, below that through a CancelNotificationJob that needs a non-empty id.
	 */
	private Long timeout;
	/**
	 * Color string parsed by Util.parseColor in getLedColorInt; null or empty means the lights
	 * stay off both on the builder and on the channel.
	 */
	private String ledColor;
	/**
	 * Null reads as false; true sends notifyAutomaticType to the media style even with no fourth
	 * or fifth action.
	 */
	private Boolean forceMediaNotification;

	/**
	 * In-memory counter for notifications with no id; getNewOrGivenId increments before returning,
	 * so the first such id is 2. Unlike getAutoId it is not persisted and starts over with the
	 * process.
	 */
	static private int VARIABLE_AUTO_ID = 1;

	/**
	 * Points back to this instance once init runs; the builder and notify code call through it, so
	 * an instance that skipped init fails when built.
	 */
	private transient NotificationInfo me;
	private transient Context context;
	/**
	 * Transient intents, pending intents, bitmaps and views are not written by toJson, so an
	 * instance rebuilt by fromJson has no click, delete or button targets until they are set
	 * again.
	 */
	private transient Intent action;
	private transient Intent actionDelete;
	private transient Drawable iconDrawable;
	private transient Bitmap largeIconBitmap;
	private transient Bitmap statusBarIconBitmap;
	private transient boolean localOnly;
	/**
	 * Either an image location (contains ':' or '/') or plain text that is drawn into a bitmap;
	 * isSourceIcon makes the choice.
	 */
	private String statusBarIconSource;
	private String action1IconSource;
	private String action2IconSource;
	private String action3IconSource;
	private String action4IconSource;
	private String action5IconSource;
	private String wearableContentIconSource;

	/**
	 * Transient, so it is lost in JSON; getNotificationBuilderAction replaces an http URI with the
	 * local path of the downloaded file.
	 */
	private transient Uri sound;
	private String title;
	private String ticker;

	private String id;
	private String iconUrl;
	private String pictureUrl;
	private String pictureFileName;
	private String touchUrl;
	private String color;
	private Integer colorResId;
	/**
	 * Lines of body text: element 0 is the main text, and more than one line selects the inbox
	 * list style.
	 */
	private String[] texts;
	private String contentInfo;
	private String subText;
	/**
	 * Number and both progress values are kept as strings and parsed with Util.parseInt only while
	 * building, with fallbacks of 0 for number and progress and 100 for the maximum.
	 */
	private String number;
	private String maxProgress;
	private String progress;
	private boolean indeterminateProgress;
	private String group;
	private String tag;
	private String people;

	private int countActions;
	/**
	 * Legacy priority from PRIORITY_MIN (-2) to PRIORITY_MAX (2). It drives getImportance when no
	 * importance is set, and it decides whether vibration goes through the builder (0 and above)
	 * or through a direct Vibrator call (below 0).
	 */
	private int priority;
	/**
	 * Zero means unset; getIconResource then reports the launcher icon and getIconDrawable loads
	 * nothing.
	 */
	private int iconResource;

	/**
	 * Built without posting through notifyAutomaticType(true) and set as the lock-screen public
	 * version on Android 5 and later.
	 */
	private transient NotificationInfo publicVersion;
	private Integer groupAlertBehaviour;
	private Integer badgeType;
	private Integer visibility;
	private Boolean colorize;
	/**
	 * Explicit channel importance; when null getImportance derives one from priority, sound and
	 * vibration.
	 */
	private Integer importance;

	private String channelGroup;

	private String channelId;
	private String channelName;
	private String channelDescription;
	/**
	 * Null reads as true, so by default createNotificationChannel fills in and registers the
	 * channel settings on every build.
	 */
	private Boolean createChannelEvenIfExists;
	private Boolean showBadge;
	private Boolean bypassDnd;

	private transient Intent action1;
	private transient Intent action2;
	private transient Intent action3;
	private transient Intent action4;
	private transient Intent action5;

	/**
	 * A reply button appears only when replyLabel is set and either replyAction or
	 * replyActionPending is; when both are present the pending intent is used as given.
	 */
	private transient Intent replyAction;
	private transient PendingIntent replyActionPending;
	private String replyLabel;
	private String replyIcon;
	private String[] replyChoices;

	private String action1Label;
	private String action2Label;
	private String action3Label;
	private String action4Label;
	private String action5Label;
	private transient PendingIntent actionPending;
	private transient PendingIntent action1Pending;
	private transient PendingIntent action2Pending;
	private transient PendingIntent action3Pending;
	private transient PendingIntent action4Pending;
	private transient PendingIntent action5Pending;
	private transient PendingIntent actionDeletePending;
	private transient Bundle extras;
	/**
	 * Every intent type defaults to Service, and init sets all seven back to Service, so a newly
	 * created or deserialized instance never starts with another type.
	 */
	private transient NotificationInfoActionType actionIntentType = NotificationInfoActionType.Service;
	private transient NotificationInfoActionType deleteIntentType = NotificationInfoActionType.Service;
	private transient NotificationInfoActionType action1IntentType = NotificationInfoActionType.Service;
	private transient NotificationInfoActionType action2IntentType = NotificationInfoActionType.Service;
	private transient NotificationInfoActionType action3IntentType = NotificationInfoActionType.Service;
	private transient NotificationInfoActionType action4IntentType = NotificationInfoActionType.Service;
	private transient NotificationInfoActionType action5IntentType = NotificationInfoActionType.Service;

	/**
	 * When an unlock flag is true, the action's PendingIntent is wrapped in one that starts
	 * ActivityRunIntentWithUnlockedScreen and carries the original as an extra.
	 */
	private transient boolean actionUnlockScreen = false;
	private transient boolean deleteUnlockScreen = false;

	private transient boolean action1UnlockScreen = false;
	private transient boolean action2UnlockScreen = false;
	private transient boolean action3UnlockScreen = false;
	private transient boolean action4UnlockScreen = false;
	private transient boolean action5UnlockScreen = false;

	private boolean useHtml;

	/**
	 * Pixel size for 64dp, computed once by getNotificationIconSize and then reused.
	 */
	private Integer notificationIconSize = null;
	private boolean hasShare;
	/**
	 * Custom views copied onto the built Notification by setRemoteViewsIfNeeded, after the style
	 * has run, so they replace the standard layouts.
	 */
	private transient RemoteViews collapsedView;
	private transient RemoteViews expandedView;

	/**
	 * Font applied with Util.applyFont to the title and the main text.
	 */
	private String fontFile;

	/**
	 * Every constructor ends in init, which stores the context, sets me and resets the intent
	 * types; the build code depends on all three.
	 */
	public NotificationInfo(Context context) {
		super();
		init(context);
	}

	public NotificationInfo() {
		// Uses the application instance as the context, so it is usable outside an activity.
		this(CommonApplication.getInstance());
	}

	/**
	 * Fills fields from raw strings as entered in settings. Empty id, iconUrl and pictureUrl
	 * become null, pictureFileName is derived from pictureUrl, an empty text list becomes one
	 * empty line, and the sound and vibration strings are parsed. persistent and dismiss map to
	 * ongoing and auto-cancel.
	 */
	public NotificationInfo(Context context, String id, String sound, final String title, String iconUrl, String pictureUrl, String touchUrl, boolean hasShare, int iconResource, String vibration, boolean persistent, IconItem statusBarIcon, IconItem action1Icon, IconItem action2Icon, IconItem action3Icon, IconItem action4Icon, IconItem action5Icon, String ticker, boolean dismiss, int priority, String number, String info,
							String subText, String maxProgress, String progress, boolean indeterminateProgress, String... texts) {
		this(context);
		this.id = getNullIfEmpty(id);
		this.title = title;
		this.ticker = ticker;
		this.subText = subText;
		this.priority = priority;
		this.maxProgress = maxProgress;
		this.progress = progress;
		this.indeterminateProgress = indeterminateProgress;
		this.contentInfo = info;
		this.number = number;
		this.iconUrl = getNullIfEmpty(iconUrl);
		this.pictureUrl = getNullIfEmpty(pictureUrl);
		this.pictureFileName = getUrlFileName();
		this.touchUrl = touchUrl;
		this.hasShare = hasShare;
		this.persistent = persistent;
		dismissOnTouch = dismiss;
		this.texts = texts;

		if (sound != null) {
			this.sound = Uri.parse(sound);
		}

		// Guarantees at least one line so getText always has an element 0.
		if (this.texts == null || this.texts.length == 0) {
			this.texts = new String[]{""};
		}

		// Turns each null line into an empty string and each literal backslash-n pair into a real
		// line break; for example the input a\nb typed as text becomes two lines within one
		// element.
		for (int i = 0; i < this.texts.length; i++) {
			if (this.texts[i] == null) {
				this.texts[i] = "";
			} else {
				this.texts[i] = this.texts[i].replace("\\n", "\n");
			}
		}

		// An empty or unparsable pattern leaves vibrationPattern null, which means no vibration.
		setVibrationPattern(vibration);

		this.context = context;
		this.statusBarIcon = statusBarIcon;
		this.action1Icon = action1Icon;
		this.action2Icon = action2Icon;
		this.action3Icon = action3Icon;
		this.action4Icon = action4Icon;
		this.action5Icon = action5Icon;

		// Passing the launcher icon leaves iconResource at 0, which getIconResource and
		// getIconDrawable treat as no custom icon.
		if (iconResource != AppResources.ResourceDrawables.ic_launcher)
			this.iconResource = iconResource;
	}

	/**
	 * Posts in the background a notification whose tap opens the store page for fullVersionPackage
	 * as an activity; the id keeps repeated calls in one slot.
	 */
	public static void notifyGetFullVersion(Context context, String id, String title, String text, String fullVersionPackage) {
		new NotificationInfo(context).setTitle(title).setText(text).setId(id)
				.setAction(AppStoreIntents.getAppStoreIntent(fullVersionPackage))
				.setActionIntentType(NotificationInfoActionType.Activity).notifyAutomaticType();
	}

	/**
	 * Deserializes with the shared Gson and then calls init, because context, me and the intent
	 * types must be set before the instance can be built or posted.
	 */
	public static NotificationInfo fromJson(Context context, String json) {
		NotificationInfo result = getGson().fromJson(json, NotificationInfo.class);
		result.init(context);
		return result;
	}

	/**
	 * Adds a direct-reply action whose RemoteInput uses the KEY_TEXT_REPLY key, accepts free text
	 * and offers optional preset choices. It returns the builder unchanged below API 20 or when
	 * there is no label or no target. A plain replyAction is wrapped as a service PendingIntent.
	 * The icon is the replyIcon image when bitmap icons are allowed and the image loads; otherwise
	 * it is the bundled reply drawable.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	public static Builder addReplyAction(Builder mPrimaryBuilder, NotificationInfo notificationInfo, String[] replyChoices) {
		if (AndroidVersion.isBelow(20))
			return mPrimaryBuilder;
		String replyLabel = notificationInfo.getReplyLabel();
		Intent replyAction = notificationInfo.getReplyAction();
		PendingIntent replyActionPending = notificationInfo.getReplyActionPending();
		if (replyLabel == null || (replyAction == null&&replyActionPending==null))
			return mPrimaryBuilder;
		RemoteInput.Builder remoteInputBuilder = new RemoteInput.Builder(KEY_TEXT_REPLY)
				.setLabel(replyLabel)
				.setAllowFreeFormInput(true);
		if (replyChoices != null && replyChoices.length > 0)
			remoteInputBuilder.setChoices(replyChoices);
		RemoteInput remoteInput = remoteInputBuilder.build();
		// A given replyActionPending passes through unchanged; only a plain intent gets a new
		// request code from getAutoId.
		PendingIntent pendingIntent = getActionPendingIntent(replyAction, NotificationInfoActionType.Service, replyActionPending,false);
		Action.Builder actionBuilder = null;
		if (canUseIconsInStatusBar()) {
			Bitmap replyIconBitmap = ImageManager.getImage(notificationInfo.getContext(), notificationInfo.getReplyIcon());
			if (replyIconBitmap != null) {
				Icon icon = Icon.createWithBitmap(replyIconBitmap);
				actionBuilder = new Action.Builder(icon, replyLabel, pendingIntent);
			}
		}
		if (actionBuilder == null) {
			actionBuilder = new Action.Builder(AppResources.ResourceDrawables.reply, replyLabel, pendingIntent);
		}
		// Create the reply action and add the remote input
		Action action = actionBuilder.addRemoteInput(remoteInput).build();
		// Add the action to the notification
		mPrimaryBuilder.addAction(action);
		return mPrimaryBuilder;
	}

	/**
	 * Maps a string id to its hashCode, so the same string always reaches the same notification
	 * slot and posting id "x" again replaces the earlier "x"; two different strings can share a
	 * hash and overwrite each other.
	 */
	public static Integer getIdInt(String id) {
		if (id == null)
			return null;
		return id.hashCode();
	}

	/**
	 * Bitmap icons through Icon.createWithBitmap need API 23. This returns false when the user
	 * preference is off, and on API 23 exactly when Build.MODEL is in BROKEN_ANDROID_23_DEVICES.
	 * The version and model result is cached in a static field, but the preference is read on
	 * every call, so toggling it takes effect at once.
	 */
	private static boolean canUseIconsInStatusBar() {
		if (getShouldUseStatusBarIconClass() == false)
			return false;

		if (canUseIconsInStatusBar==null) {
			boolean atLeast23 = AndroidVersion.isAtLeast(23);
			boolean broken23 = AndroidVersion.isExactly(23) && CollectionHelper.anyMatch(CommonApplication.getInstance(), new ThrowingFunction<String, Boolean>() {
				@Override
				public Boolean call(String param) throws Exception {
					return param.equals(Build.MODEL);
				}
			}, BROKEN_ANDROID_23_DEVICES);
			canUseIconsInStatusBar = atLeast23 && broken23 == false;
		}
		return canUseIconsInStatusBar;
	}

	/**
	 * Renders as HTML only when the text itself contains tag markup.
	 */
	protected static CharSequence htmlDetect(String s) {
		return html(false, s);
	}

	/**
	 * Returns null for null and an empty string for any text starting with '%'. Otherwise the text
	 * is parsed as HTML when useHTML is true or the text contains "</" or "/>"; for example "a
	 * <b>b</b>" is styled, while "a <b" stays literal unless useHTML is set.
	 */
	static CharSequence html(boolean useHTML, String s) {
		if (s == null)
			return null;
		else if (s.startsWith("%"))
			return "";
		return useHTML || s.contains("</") || s.contains("/>") ? Html.fromHtml(s) : s;
	}

	/**
	 * Uses actionPending when given; otherwise it wraps action according to the type, with a fresh
	 * request code from getAutoId and flags 0. With isUnlockScreen the result is wrapped again in
	 * an activity PendingIntent for ActivityRunIntentWithUnlockedScreen, which gets the inner one
	 * under the extra key shown and its own new request code.
	 */
	public static PendingIntent getActionPendingIntent(Intent action, NotificationInfoActionType actionIntentType, PendingIntent actionPending, boolean isUnlockScreen) {
		CommonApplication context = CommonApplication.getInstance();
		PendingIntent pendingIntent = actionPending;
		if (pendingIntent == null) {
			if (actionIntentType == NotificationInfoActionType.Service)
				pendingIntent = PendingIntent.getService(context, getAutoId(context), action, 0);
			else if (actionIntentType == NotificationInfoActionType.Activity)
				pendingIntent = PendingIntent.getActivity(context, getAutoId(context), action, 0);
			else
				pendingIntent = PendingIntent.getBroadcast(context, getAutoId(context), action, 0);
		}

		if (isUnlockScreen) {
			Intent activitySolver = new Intent(context, ActivityRunIntentWithUnlockedScreen.class);
			activitySolver.putExtra("com.fenvolia.EXTRA_INTENT_TO_RUN", pendingIntent);
			pendingIntent = PendingIntent.getActivity(context, getAutoId(context), activitySolver, 0);
		}

		return pendingIntent;
	}

	/**
	 * Opens the system settings page for one of this app's channels; when no channel with that id
	 * exists yet it shows a message and stops, since the settings screen would have nothing to
	 * show.
	 */
	public static void configureMyNotificationChannel(final Activity context, final String channelId) {
		NotificationChannel channel = CollectionHelper.findFirst(context, getNotificationChannels(), new ThrowingFunction<NotificationChannel, Boolean>() {
			@Override
			public Boolean call(NotificationChannel param) throws Exception {
				return param.getId().equals(channelId);
			}
		});
		if (channel==null) {
			Util.showMessage(context, "No notification channel with the id \"" + channelId + "\" exists yet.");
			return;
		}
		configureNotificationChannel(context, CommonApplication.getInstance().getPackageName(), channelId);
	}

	/**
	 * Starts the per-channel settings screen for any package through Util.startActivity with
	 * default start options.
	 */
	public static void configureNotificationChannel(Context context, String packageName, String channelId) {
		Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
		intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
		intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
		Util.startActivity(context, false, intent, new Util.ActivityStartOptions());
	}

	/**
	 * Removes the channel from this app; the calls here need API 26.
	 */
	public static void deleteNotificationChannel(String channelId) {
		NotificationManager notificationManager = (NotificationManager) CommonApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.deleteNotificationChannel(channelId);
	}

	/**
	 * Lists this app's registered channels; needs API 26.
	 */
	public static List<NotificationChannel> getNotificationChannels() {
		NotificationManager notificationManager = (NotificationManager) CommonApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		return notificationManager.getNotificationChannels();
	}

	/**
	 * Parses a comma-separated list of millisecond durations; for example "0, 200,100" becomes {0,
	 * 200, 100}, with spaces around numbers trimmed. Null, empty, or any token that is not a long
	 * returns null instead of throwing, so a bad pattern means no vibration rather than a partial
	 * one.
	 */
	public static long[] parseVibrationPattern(String input) {
		try {
			if (input == null || input.equals("")) {
				return null;
			}

			StringTokenizer st = new StringTokenizer(input, ",");

			ArrayList<Long> aList = new ArrayList<>();

			while (st.hasMoreElements()) {
				String token = st.nextToken();
				aList.add(Long.parseLong(token.trim()));
			}

			long[] finalList = new long[aList.size()];
			int i = 0;
			for (long l : aList) {
				finalList[i++] = l;
			}

			return finalList;

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Opens the app-level notification settings from the application context, which is why
	 * FLAG_ACTIVITY_NEW_TASK is needed; any failure goes to Util.handleException.
	 */
	public static void configureNotificationChannels(String appPackage) {
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, appPackage);
			CommonApplication.getInstance().startActivity(intent);
		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	/**
	 * On Android 8 and later, when the app has no companion-device association, it asks the user
	 * on a background thread, shows a wait dialog and starts a multi-device association request.
	 * When a device is found the system chooser is started for result with REQUEST_CODE_ASSOCIATE,
	 * which handeAssociationForChannelsActivityResult then checks. On failure the error text is
	 * shown. Both callbacks dismiss the wait dialog.
	 */
	@TargetApi(26)
	public static void associateDeviceForChannels(Activity activity) {
		if (AndroidVersion.isBelow(26))
			return;
		CompanionDeviceManager deviceManager = activity.getSystemService(CompanionDeviceManager.class);
		if (deviceManager.getAssociations().size()==0) {
			UtilRx.runInBackground(() -> {
				try {
					Boolean yes = DialogRx.askQuestion(activity, ASSOCIATE_DEVICE_TITLE, getAssociateDeviceText()).blockingGet();
					WaitDialog waitDialog = WaitDialog.show(activity, GETTING_DEVICES, true);
					deviceManager.associate(new AssociationRequest.Builder().setSingleDevice(false).build(),
							new CompanionDeviceManager.Callback() {
								@Override
								public void onDeviceFound(IntentSender chooseLauncher) {
									waitDialog.dismiss();
									Intent intent = new Intent();
									try {
										activity.startIntentSenderForResult(chooseLauncher, REQUEST_CODE_ASSOCIATE, intent, 0, 0, 0);
									} catch (IntentSender.SendIntentException e) {
										e.printStackTrace();
									}

								}

								@Override
								public void onFailure(CharSequence error) {
									Util.showMessage(activity, error.toString());
									waitDialog.dismiss();
								}
							}, null);
				} catch (Throwable throwable) {
					DialogRx.handleError(throwable);
				}
			});
		}
	}

	/**
	 * Shows the success dialog only for REQUEST_CODE_ASSOCIATE with RESULT_OK; every other request
	 * code or result is ignored.
	 */
	public static void handeAssociationForChannelsActivityResult(Activity activity, int requestCode, int resultCode) {
		if (AndroidVersion.isBelow(26))
			return;
		if(requestCode == REQUEST_CODE_ASSOCIATE && resultCode == Activity.RESULT_OK) {
			DialogRx.askQuestion(activity, "Success!", "AutoNotification can now manage your notification channels!").subscribe(DialogRx.biErrorHandler());
		}
	}

	/**
	 * Audio attributes given to every channel sound in createNotificationChannel.
	 */
	public static AudioAttributes getDefaultAudioAttributes() {
		return new AudioAttributes.Builder()
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.setUsage(AudioAttributes.USAGE_NOTIFICATION)
				.build();
	}

	/**
	 * Refers to the system notification sound setting rather than a fixed file.
	 */
	public static Uri getDefaultNotificationSound() {
		return Uri.parse("content://settings/system/notification_sound");
	}

	public static void startForegroundServiceIfNeeded(final Service service) {
		startForegroundServiceIfNeeded(service, service.getString(AppResources.ResourceStrings.app_name), null);
	}

	public static void startForegroundServiceIfNeeded(final Service service, String title, ResultCallback<NotificationInfo> callback) {
		startForegroundServiceIfNeeded(service, title, false, callback);
	}

	/**
	 * Promotes the service to the foreground only when forced or when it both runs on and targets
	 * API 26 or later. The callback can change the notification before it is built. The fixed id
	 * makes repeated calls replace one notification.
	 */
	public static void startForegroundServiceIfNeeded(final Service service, String title, boolean force, ResultCallback<NotificationInfo> callback) {
		if (force || (AndroidVersion.isAtLeast(26)&&ServiceCompat.getCurrentTargetApi()>=26)) {
			NotificationInfo notificationInfo = getBackgroundServiceNotification(title);
			if (callback!=null)
				callback.run(notificationInfo);
			service.startForeground(41881, notificationInfo.getNotification());
		}
	}

	/**
	 * Minimum-priority notification with the text "Running..."; when targeting API 26 or later it
	 * is placed on a background-service channel with IMPORTANCE_NONE, no badge and no DND bypass.
	 */
	public static NotificationInfo getBackgroundServiceNotification(String title) {
		NotificationInfo notificationInfo = new NotificationInfo(CommonApplication.getInstance()).setTitle(title)
				.setText("Running...")
				.setPriority(Notification.PRIORITY_MIN);

		if (ServiceCompat.getCurrentTargetApi() >= 26) {
			notificationInfo
					.setImportance(NotificationManager.IMPORTANCE_NONE)
					.setChannelId("background_service")
					.setChannelName("Background Service")
					.setChannelDescription("Notifications for the background service that runs Tasker actions")
					.setBypassDnd(false)
					.setShowBadge(false);
		}
		return notificationInfo;
	}

	/**
	 * The user's default notification ringtone as resolved by RingtoneManager.
	 */
	public static Uri getDefaultSound() {
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	}

	/**
	 * Creates one shared Gson on first use and keeps it in a static field, so toJson and fromJson
	 * always use the same configuration.
	 */
	public static Gson getGson() {
		if (gson==null) {
			gson = new GsonBuilder()
					.registerTypeAdapter(NotificationExtender.class, new ExtenderDeserializer())
					.create();
		}
		return gson;
	}

	/**
	 * Defaults to true when nothing was stored; canUseIconsInStatusBar reads it on every call.
	 */
	public static Boolean getShouldUseStatusBarIconClass() {
		return SharedPrefs.getBooleanOrDefault(CommonApplication.getInstance(), PREF_KEY_SHOULDUSESTATUSBARICONCLASS, true);
	}

	public static void setShouldUseStatusBarIconClass(Boolean shouldUseStatusBarIconClass) {
		SharedPrefs.putBoolean(CommonApplication.getInstance(), PREF_KEY_SHOULDUSESTATUSBARICONCLASS, shouldUseStatusBarIconClass);
	}

	/**
	 * Created on first use from the useHtml value at that moment; a later setUseHtml does not
	 * change an instance that already exists.
	 */
	public ArgsNotificationInfoMessaging getArgsMessaging() {
		if (argsMessaging==null) {
			argsMessaging = new ArgsNotificationInfoMessaging(isUseHtml());
		}
		return argsMessaging;
	}

	public void setArgsMessaging(ArgsNotificationInfoMessaging messaging) {
		argsMessaging = messaging;
	}

	/**
	 * Null reads as false.
	 */
	public Boolean getColorize() {
		return colorize==null?false:colorize;
	}

	public NotificationInfo setColorize(Boolean colorize) {
		this.colorize = colorize;
		return this;
	}

	public Integer getGroupAlertBehaviour() {
		return groupAlertBehaviour;
	}

	public NotificationInfo setGroupAlertBehaviour(Integer groupAlertBehaviour) {
		this.groupAlertBehaviour = groupAlertBehaviour;
		return this;
	}

	public Integer getBadgeType() {
		return badgeType;
	}

	public NotificationInfo setBadgeType(Integer badgeType) {
		this.badgeType = badgeType;
		return this;
	}

	/**
	 * When unset, it follows importance: only importance above 3, as from high or max priority,
	 * bypasses Do Not Disturb.
	 */
	public boolean getBypassDnd() {
		if (bypassDnd==null)
			return getImportance()>NotificationManager.IMPORTANCE_DEFAULT;
		else
			return bypassDnd;
	}

	public NotificationInfo setBypassDnd(Boolean bypassDnd) {
		this.bypassDnd = bypassDnd;
		return this;
	}

	/**
	 * A badge type other than BADGE_ICON_NONE sets showBadge to true and stores it, so it stays
	 * true from then on. With nothing set, badges show for importance above 2.
	 */
	public boolean getShowBadge() {
		Integer badgeType = getBadgeType();
		if (badgeType!=null && badgeType !=Notification.BADGE_ICON_NONE) {
			showBadge = true;
		}
		return showBadge==null?(getImportance()>NotificationManager.IMPORTANCE_LOW):showBadge;
	}

	public NotificationInfo setShowBadge(Boolean showBadge) {
		this.showBadge = showBadge;
		return this;
	}

	/**
	 * Uses the explicit importance when set; otherwise it maps priority. Default priority gives 3
	 * when a sound or a non-empty vibration is set and 2 when neither is; high and max give 4, low
	 * gives 2 and min gives 1. Example: priority 0 with no sound and no vibration gives 2.
	 */
	public int getImportance() {
		if (importance==null) {
			int priority = getPriority();
			switch (priority) {
				case Notification.PRIORITY_DEFAULT:
					Uri sound = getSound();
					long[] vibrationPattern = getVibrationPattern();
					return sound==null && (vibrationPattern==null || vibrationPattern.length<=0)?NotificationManager.IMPORTANCE_LOW:NotificationManager.IMPORTANCE_DEFAULT;
				case Notification.PRIORITY_HIGH:
				case Notification.PRIORITY_MAX:
					return NotificationManager.IMPORTANCE_HIGH;
				case Notification.PRIORITY_LOW:
					return NotificationManager.IMPORTANCE_LOW;
				case Notification.PRIORITY_MIN:
					return NotificationManager.IMPORTANCE_MIN;
			}
		}
		return importance == null ? NotificationManager.IMPORTANCE_DEFAULT : importance;
	}

	public NotificationInfo setImportance(Integer importance) {
		this.importance = importance;
		return this;
	}

	public String getChannelIdRaw() {
		return channelId;
	}

	/**
	 * Null or empty falls back to the shared default channel id.
	 */
	public String getChannelId() {
		return Util.isEmpty(channelId)?DEFAULT_NOTIFICATION_CHANNEL_ID:channelId;
	}

	public NotificationInfo setChannelId(String channelId) {
		this.channelId = channelId;
		return this;
	}

	/**
	 * Falls back to the resolved id, so an unnamed channel "alerts" is shown as "alerts".
	 */
	public String getChannelName() {
		return Util.isEmpty(channelName)?getChannelId(): channelName;
	}

	public NotificationInfo setChannelName(String channelName) {
		this.channelName = channelName;
		return this;
	}

	/**
	 * Falls back to a generic description when none is set.
	 */
	public String getChannelDescription() {
		return Util.isEmpty(channelDescription)?"Default Notification Channel":channelDescription;
	}

	public NotificationInfo setChannelDescription(String channelDescription) {
		this.channelDescription = channelDescription;
		return this;
	}

	public Boolean getForceMediaNotification() {
		return forceMediaNotification==null?false:forceMediaNotification;
	}

	public void setForceMediaNotification(Boolean forceMediaNotification) {
		this.forceMediaNotification = forceMediaNotification;
	}

	public String getFontFile() {
		return fontFile;
	}

	public NotificationInfo setFontFile(String fontFile) {
		this.fontFile = fontFile;
		return this;
	}

	public String getReplyIcon() {
		return replyIcon;
	}

	public void setReplyIcon(String replyIcon) {
		this.replyIcon = replyIcon;
	}

	/**
	 * Treats any string containing ':' or '/' as an image location (URL, content URI or path) and
	 * anything else, such as "AB", as text to draw; null or empty gives false.
	 */
	public boolean isSourceIcon(String iconSource) {
		return Util.isEmpty(iconSource)?false:(iconSource.contains(":")||iconSource.contains("/"));
	}

	public String getStatusBarIconSource() {
		return statusBarIconSource;
	}

	public NotificationInfo setStatusBarIconSource(String statusBarIconSource) {
		this.statusBarIconSource = statusBarIconSource;
		return this;
	}

	public String getAction1IconSource() {
		return action1IconSource;
	}

	public NotificationInfo setAction1IconSource(String action1IconSource) {
		this.action1IconSource = action1IconSource;
		return this;
	}

	public String getAction2IconSource() {
		return action2IconSource;
	}

	public NotificationInfo setAction2IconSource(String action2IconSource) {
		this.action2IconSource = action2IconSource;
		return this;
	}

	public String getAction3IconSource() {
		return action3IconSource;
	}

	public NotificationInfo setAction3IconSource(String action3IconSource) {
		this.action3IconSource = action3IconSource;
		return this;
	}

	public String getAction4IconSource() {
		return action4IconSource;
	}

	public NotificationInfo setAction4IconSource(String action4IconSource) {
		this.action4IconSource = action4IconSource;
		return this;
	}

	public String getAction5IconSource() {
		return action5IconSource;
	}

	public NotificationInfo setAction5IconSource(String action5IconSource) {
		this.action5IconSource = action5IconSource;
		return this;
	}

	public String getWearableContentIconSource() {
		return wearableContentIconSource;
	}

	public NotificationInfo setWearableContentIconSource(String wearableContentIconSource) {
		this.wearableContentIconSource = wearableContentIconSource;
		return this;
	}

	public String getReplyLabel() {
		return replyLabel;
	}

	public NotificationInfo setReplyLabel(String replyLabel) {
		this.replyLabel = replyLabel;
		return this;
	}

	public Intent getReplyAction() {
		return replyAction;
	}

	public NotificationInfo setReplyAction(Intent replyAction) {
		this.replyAction = replyAction;
		return this;
	}

	public PendingIntent getReplyActionPending() {
		return replyActionPending;
	}

	public NotificationInfo setReplyActionPending(PendingIntent replyActionPending) {
		this.replyActionPending = replyActionPending;
		return this;
	}

	public Bundle getExtras() {
		return extras;
	}

	/**
	 * Creates the bundle on the first put, so getExtras stays null until something is added and
	 * the builder only calls setExtras when there are extras.
	 */
	private Bundle getExtrasNonNull() {
		if (this.extras==null)
			this.extras = new Bundle();
		return this.extras;
	}

	public NotificationInfo putExtra(String key, String value) {
		getExtrasNonNull().putString(key, value);
		return this;
	}

	public NotificationInfo putExtra(String key, Boolean value) {
		getExtrasNonNull().putBoolean(key, value);
		return this;
	}

	public PendingIntent getActionPending() {
		return actionPending;
	}

	public NotificationInfo setActionPending(PendingIntent actionPending) {
		this.actionPending = actionPending;
		return this;
	}

	public PendingIntent getAction1Pending() {
		return action1Pending;
	}

	public NotificationInfo setAction1Pending(PendingIntent action1Pending) {
		this.action1Pending = action1Pending;
		return this;
	}

	public PendingIntent getAction2Pending() {
		return action2Pending;
	}

	public NotificationInfo setAction2Pending(PendingIntent action2Pending) {
		this.action2Pending = action2Pending;
		return this;
	}

	public PendingIntent getAction3Pending() {
		return action3Pending;
	}

	public NotificationInfo setAction3Pending(PendingIntent action3Pending) {
		this.action3Pending = action3Pending;
		return this;
	}

	public PendingIntent getAction4Pending() {
		return action4Pending;
	}

	public NotificationInfo setAction4Pending(PendingIntent action4Pending) {
		this.action4Pending = action4Pending;
		return this;
	}

	public PendingIntent getAction5Pending() {
		return action5Pending;
	}

	public NotificationInfo setAction5Pending(PendingIntent action5Pending) {
		this.action5Pending = action5Pending;
		return this;
	}

	public PendingIntent getActionDeletePending() {
		return actionDeletePending;
	}

	public NotificationInfo setActionDeletePending(PendingIntent actionDeletePending) {
		this.actionDeletePending = actionDeletePending;
		return this;
	}

	public NotificationInfoActionType getAction1IntentType() {
		return action1IntentType;
	}

	public NotificationInfo setAction1IntentType(NotificationInfoActionType action1IntentType) {
		this.action1IntentType = action1IntentType;
		return this;
	}

	public NotificationInfoActionType getAction2IntentType() {
		return action2IntentType;
	}

	public NotificationInfo setAction2IntentType(NotificationInfoActionType action2IntentType) {
		this.action2IntentType = action2IntentType;
		return this;
	}

	public NotificationInfoActionType getAction3IntentType() {
		return action3IntentType;
	}

	public NotificationInfo setAction3IntentType(NotificationInfoActionType action3IntentType) {
		this.action3IntentType = action3IntentType;
		return this;
	}

	public NotificationInfoActionType getAction4IntentType() {
		return action4IntentType;
	}

	public NotificationInfo setAction4IntentType(NotificationInfoActionType action4IntentType) {
		this.action4IntentType = action4IntentType;
		return this;
	}

	public NotificationInfoActionType getAction5IntentType() {
		return action5IntentType;
	}

	public NotificationInfo setAction5IntentType(NotificationInfoActionType action5IntentType) {
		this.action5IntentType = action5IntentType;
		return this;
	}


	public boolean getActionDeleteUnlockScreen() {
		return deleteUnlockScreen;
	}

	public NotificationInfo setActionDeleteUnlockScreen(boolean deleteUnlockScreen) {
		this.deleteUnlockScreen = deleteUnlockScreen;
		return this;
	}

	public boolean getActionUnlockScreen() {
		return actionUnlockScreen;
	}

	public NotificationInfo setActionUnlockScreen(boolean actionUnlockScreen) {
		this.actionUnlockScreen = actionUnlockScreen;
		return this;
	}

	public boolean getAction1UnlockScreen() {
		return action1UnlockScreen;
	}

	public NotificationInfo setAction1UnlockScreen(boolean action1UnlockScreen) {
		this.action1UnlockScreen = action1UnlockScreen;
		return this;
	}

	public boolean getAction2UnlockScreen() {
		return action2UnlockScreen;
	}

	public NotificationInfo setAction2UnlockScreen(boolean action2UnlockScreen) {
		this.action2UnlockScreen = action2UnlockScreen;
		return this;
	}

	public boolean getAction3UnlockScreen() {
		return action3UnlockScreen;
	}

	public NotificationInfo setAction3UnlockScreen(boolean action3UnlockScreen) {
		this.action3UnlockScreen = action3UnlockScreen;
		return this;
	}

	public boolean getAction4UnlockScreen() {
		return action4UnlockScreen;
	}

	public NotificationInfo setAction4UnlockScreen(boolean action4UnlockScreen) {
		this.action4UnlockScreen = action4UnlockScreen;
		return this;
	}

	public boolean getAction5UnlockScreen() {
		return action5UnlockScreen;
	}

	public NotificationInfo setAction5UnlockScreen(boolean action5UnlockScreen) {
		this.action5UnlockScreen = action5UnlockScreen;
		return this;
	}

	public String getAction1Label() {
		return action1Label;
	}

	public NotificationInfo setAction1Label(String action1Label) {
		this.action1Label = action1Label;
		return this;
	}

	public String getAction2Label() {
		return action2Label;
	}

	public NotificationInfo setAction2Label(String action2Label) {
		this.action2Label = action2Label;
		return this;
	}

	public String getAction3Label() {
		return action3Label;
	}

	public NotificationInfo setAction3Label(String action3Label) {
		this.action3Label = action3Label;
		return this;
	}

	public String getAction4Label() {
		return action4Label;
	}

	public NotificationInfo setAction4Label(String action4Label) {
		this.action4Label = action4Label;
		return this;
	}

	public String getAction5Label() {
		return action5Label;
	}

	public NotificationInfo setAction5Label(String action5Label) {
		this.action5Label = action5Label;
		return this;
	}

	public RemoteViews getCollapsedView() {
		return collapsedView;
	}

	public NotificationInfo setCollapsedView(RemoteViews collapsedView) {
		this.collapsedView = collapsedView;
		return this;
	}

	public RemoteViews getExpandedView() {
		return expandedView;
	}

	public NotificationInfo setExpandedView(RemoteViews expandedView) {
		this.expandedView = expandedView;
		return this;
	}

	/**
	 * Intent extras read for button labels: a non-empty ACTIONNAME wins, then ACTIONTITLE, then
	 * the stored label for that slot.
	 */
	public static final String ACTIONNAME  = "actionname";
	public static final String ACTIONTITLE = "actiontitle";

	public boolean isUseHtml() {
		return useHtml;
	}

	public NotificationInfo setUseHtml(boolean useHtml) {
		this.useHtml = useHtml;
		return this;
	}

	public boolean isLocalOnly() {
		return localOnly;
	}

	public NotificationInfo setLocalOnly(boolean localOnly) {
		this.localOnly = localOnly;
		return this;
	}

	public String getColor() {
		return color;
	}

	public NotificationInfo setColor(String color) {
		this.color = color;
		return this;
	}

	public Integer getColorResId() {
		return colorResId;
	}

	public NotificationInfo setColorResId(int colorResId) {
		this.colorResId = colorResId;
		return this;
	}

	public NotificationInfoActionType getActionIntentType() {
		return actionIntentType;
	}

	public NotificationInfo setActionIntentType(NotificationInfoActionType actionIntentType) {
		this.actionIntentType = actionIntentType;
		return this;
	}

	public NotificationInfoActionType getDeleteIntentType() {
		return deleteIntentType;
	}

	public NotificationInfo setDeleteIntentType(NotificationInfoActionType deleteIntentType) {
		this.deleteIntentType = deleteIntentType;
		return this;
	}

	/**
	 * Text shown when expanded; setting it or titleExpanded makes notifyAutomaticType choose big
	 * text even for short text.
	 */
	private String textExpanded;

	public String getTextExpanded() {
		return textExpanded;
	}

	public NotificationInfo setTextExpanded(String textExpanded) {
		this.textExpanded = textExpanded;
		return this;
	}

	/**
	 * Large icon for the expanded big-picture view, loaded at the 64dp size.
	 */
	private String iconUrlExpanded;

	public String getIconUrlExpanded() {
		return iconUrlExpanded;
	}

	public NotificationInfo setIconUrlExpanded(String iconUrlExpanded) {
		this.iconUrlExpanded = iconUrlExpanded;
		return this;
	}

	private String titleExpanded;

	public String getTitleExpanded() {
		return titleExpanded;
	}

	public NotificationInfo setTitleExpanded(String titleExpanded) {
		this.titleExpanded = titleExpanded;
		return this;
	}

	/**
	 * Collapses null and "" to null, so later null checks cover both.
	 */
	private String getNullIfEmpty(String s) {
		if (s == null || s.equals(""))
			return null;
		else
			return s;
	}

	/**
	 * Stores the context, points me at this instance and sets every intent type to Service. The
	 * constructors and fromJson call it; any other way of creating an instance must call it before
	 * building.
	 */
	public void init(Context context) {
		this.context = context;
		me = this;

		//Init enums
		actionIntentType = NotificationInfoActionType.Service;
		deleteIntentType = NotificationInfoActionType.Service;
		action1IntentType = NotificationInfoActionType.Service;
		action2IntentType = NotificationInfoActionType.Service;
		action3IntentType = NotificationInfoActionType.Service;
		action4IntentType = NotificationInfoActionType.Service;
		action5IntentType = NotificationInfoActionType.Service;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public NotificationInfo setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
		return this;
	}

	/**
	 * Loads the drawable for a custom iconResource once and caches it. With no custom resource (0
	 * or the launcher icon) it returns null, so the large icon then comes only from
	 * largeIconBitmap or iconUrl.
	 */
	public Drawable getIconDrawable() {
		if (iconDrawable==null) {
			int iconResource = getIconResource();
			if (iconResource != 0 && iconResource != AppResources.ResourceDrawables.ic_launcher)
				iconDrawable = context.getResources().getDrawable(iconResource);
		}
		return iconDrawable;
	}

	public NotificationInfo setIconDrawable(Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;
		return this;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	/**
	 * Also recomputes pictureFileName from the new URL, keeping the cache file name in step with
	 * the picture.
	 */
	public NotificationInfo setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
		setPictureFileName(getUrlFileName());
		return this;
	}

	/**
	 * Returns only the first line and never null: a missing array gives "", and a null first line
	 * is replaced in the array with "".
	 */
	public String getText() {
		if (texts == null)
			return "";
		if (texts[0] == null)
			texts[0] = "";
		return texts[0];
	}

	/**
	 * Replaces all lines with one, so calling it after a multi-line setTexts turns an inbox list
	 * into a single text.
	 */
	public NotificationInfo setText(String text) {
		return setTexts(new String[]{text});
	}

	private CharSequence formattedText;
	public CharSequence getFormattedText() {
		return formattedText;
	}

	/**
	 * Keeps the styled text for setContentText and also stores its plain string as the text, so
	 * the length and newline checks in notifyAutomaticType still see it.
	 */
	public NotificationInfo setFormattedText(CharSequence formattedText) {
		this.formattedText = formattedText;
		if (this.formattedText!=null)
			setText(this.formattedText.toString());
		return this;
	}

	private CharSequence formattedTextExpanded;
	public CharSequence getFormattedTextExpanded() {
		return formattedTextExpanded;
	}

	/**
	 * Same pattern for the expanded text: the styled value is used by notifyBigText and the plain
	 * copy triggers the big-text choice.
	 */
	public NotificationInfo setFormattedTextExpanded(CharSequence formattedTextExpanded) {
		this.formattedTextExpanded = formattedTextExpanded;
		if (this.formattedTextExpanded!=null)
			setTextExpanded(this.formattedTextExpanded.toString());
		return this;
	}

	public String[] getTexts() {
		return texts;
	}

	public NotificationInfo setTexts(String[] texts) {
		this.texts = texts;
		return this;
	}

	/**
	 * Zero reads as the launcher icon.
	 */
	public int getIconResource() {
		return iconResource == 0 ? AppResources.ResourceDrawables.ic_launcher : iconResource;
	}

	public NotificationInfo setIconResource(int iconResource) {
		this.iconResource = iconResource;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public NotificationInfo setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * Runs the whole build and post on the calling thread and returns the result; the other
	 * overloads go through UtilRx.runInBackground.
	 */
	public Notification notifyAutomaticTypeSync() {
		return notifyAutomaticType(false);
	}

	public void notifyAutomaticType() {
		UtilRx.runInBackground(() -> notifyAutomaticType(false));
	}

	/**
	 * onFinish runs on the background thread and receives the notification, which is null when the
	 * big-picture path has neither a URL nor a bitmap.
	 */
	public void notifyAutomaticType(ResultCallback<Notification> onFinish) {
		UtilRx.runInBackground(() -> {
			Notification notification = notifyAutomaticType(false);
			onFinish.run(notification);
		});
	}

	/**
	 * Same test notifyAutomaticType uses for the media style, but without its API 21 check.
	 */
	public boolean willUseMediaStyle() {
		return hasAction4() || hasAction5() || getForceMediaNotification();
	}

	/**
	 * Picks the style in a fixed order: media buttons when action 4 or 5 exists on API 21 or
	 * later, or media is forced; else, with no picture URL or bitmap, inbox list for more than one
	 * text, big text when the first text is over 30 characters, contains a newline, or an expanded
	 * text or title is set, otherwise basic; with a picture, big picture. Example: one
	 * 40-character text and no picture gives big text. With dontNotify the notification is built
	 * but not posted.
	 */
	public Notification notifyAutomaticType(boolean dontNotify) {
		Notification notification;
		if ((AndroidVersion.isAtLeast(21) && (hasAction4() || hasAction5())) || getForceMediaNotification())
			notification = notifyMediaButtons(dontNotify);
		else if ((getPictureUrl() == null && getPictureBitmap() == null))
			if (getTexts() != null && getTexts().length > 1) {
				notification = notifyList(dontNotify);
			} else if (getTexts() != null && (getText().length() > 30 || getText().contains("\n") || getTextExpanded() != null || getTitleExpanded() != null))
				notification = notifyBigText(dontNotify);
			else
				notification = notifyBasic(dontNotify);
		else
			notification = notifyBigPicture(dontNotify);

		// Negative priorities skip setVibrate on the builder, so the pattern is played here
		// directly, once, because repeat is -1, and only when the notification is posted.
		if (notification!=null && !dontNotify && priority < 0 &&  vibrationPattern !=null && vibrationPattern.length > 0) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(vibrationPattern, -1);
		}

		return notification;
	}

	/**
	 * A slot counts as present when it has an intent, a pending intent, or the button list has at
	 * least that many entries.
	 */
	private boolean hasAction4() {
		return getAction4() != null || getAction4Pending() != null || isThereButtonNumber(4);
	}

	private boolean hasAction1() {
		return getAction1() != null || getAction1Pending() != null || isThereButtonNumber(1);
	}

	private boolean hasAction2() {
		return getAction2() != null || getAction2Pending() != null || isThereButtonNumber(2);
	}

	private boolean hasAction3() {
		return getAction3() != null || getAction3Pending() != null || isThereButtonNumber(3);
	}

	private boolean hasAction5() {
		return getAction5() != null || getAction5Pending() != null || isThereButtonNumber(5);
	}

	private Notification notify(int id, Notification notification)
	{
		return notify(id, notification, false);
	}

	/**
	 * Applies custom views, then posts with tag and id when a tag is set, since the platform keys
	 * notifications by both and a later cancel must use the same pair. Below Android 8 a timeout
	 * schedules a cancel job that needs a non-empty string id; on 8 and later setTimeoutAfter
	 * covers it. Extenders get prepare only when the notification is posted. The notification is
	 * returned either way.
	 */
	private Notification notify(int id, Notification notification, boolean dontNotify)
	{
		setRemoteViewsIfNeeded(notification);

		if (!dontNotify)
		{
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			String tag = getTag();
			if (tag==null)
				notificationManager.notify(id, notification);
			else
				notificationManager.notify(tag, id, notification);

			Long timeout = getTimeout();
			// Below Android 8 the timeout is handled by a background job
			if (AndroidVersion.isBelow(26)) {
				String notifificationKey = getId();
				if (timeout != null && Util.isNotEmpty(notifificationKey)) {
					CommonApplication.getJobManager().addJobInBackground(new CancelNotificationJob(timeout, notifificationKey));
				}
			}

			doForExtenders((handler, notificationExtender) -> handler.processArgs(notificationExtender));
		}

		return notification;
	}

	/**
	 * Runs after the style has built, so custom views replace the style's layouts; expanded views
	 * need API 16.
	 */
	private void setRemoteViewsIfNeeded(Notification notification) {
		RemoteViews collapsedView = getCollapsedView();
		RemoteViews expandedView = getExpandedView();
		if (collapsedView != null)
			notification.contentView = collapsedView;
		if (expandedView != null)
			if (AndroidVersion.isAtLeast(16))
				notification.bigContentView = expandedView;
	}

	private void notify(Notification notification)
	{
		notify(notification, false);
	}

	/**
	 * Uses the stored id's hash, or a new in-memory id when none is set.
	 */
	private Notification notify(Notification notification, boolean dontNotify)
	{
		return notify(getNewOrGivenId(), notification, dontNotify);
	}

	/**
	 * Calls the callback with each extender's handler, from getExtender(this), together with its
	 * args, in list order.
	 */
	private void doForExtenders(PairCallback<NotificationHandler, NotificationExtender> actionForHandler) {
		for (NotificationExtender extender : getExtenderArgs()) {
			actionForHandler.run(extender.getExtender(this), extender);
		}
	}

	/**
	 * Applies the fields shared by all styles to a new Builder and returns it unbuilt so the
	 * caller can add a style. Extenders run first and may set a style; then come texts, icons,
	 * sound, lights, intents, buttons, wearable pages, colors, the channel and finally the
	 * messaging style. pictureBitmap becomes the large icon and the wearable background; null
	 * leaves both unset.
	 */
	@TargetApi(16)
	protected Builder getNotificationBuilderAction(Bitmap pictureBitmap) {
		Builder mPrimaryBuilder;
		int icon = me.getStatusBarIcon().resolveIconResId();
		String text = me.getText();
		// getTicker already falls back to the main text, so tickerText is only null when the main
		// text is null too.
		String tickerText;
		if (me.getTicker() != null)
			tickerText = me.getTicker();
		else
			tickerText = text;

		mPrimaryBuilder = new Builder(context);

		doForExtenders((handler, notificationExtender) -> {
			if (handler.applyIfSupported(mPrimaryBuilder, notificationExtender).getSuccess())
				setStyleByExtender = true;
		});

		CharSequence textFormatted = html(text);
		String fontFile = getFontFile();
		// Holds the main text after HTML and font are applied; it becomes the content text unless
		// formatted text was set.
		CharSequence fontText = Util.applyFont(textFormatted, fontFile);
		if (me.getTitle() != null) {
			CharSequence fontTitle = Util.applyFont(html(me.getTitle()), fontFile);
			mPrimaryBuilder.setContentTitle(fontTitle);
		}

		if (tickerText != null)
			mPrimaryBuilder.setTicker(html(tickerText));

		// An icon item that resolves to 0 falls back to the launcher icon before setSmallIcon.
		if (icon == 0)
			icon = AppResources.ResourceDrawables.ic_launcher;
		if (getFormattedText()!=null)
			mPrimaryBuilder.setContentText(getFormattedText());
		else
			mPrimaryBuilder.setContentText(fontText);
		mPrimaryBuilder.setSmallIcon(icon).setAutoCancel(dismissOnTouch);

		// A bitmap status-bar icon replaces the resource icon when allowed: an explicit bitmap
		// wins, then statusBarIconSource, loaded as an image or drawn as text; if nothing loads
		// the resource icon stays.
		if (canUseIconsInStatusBar()) {
			Bitmap statusBarBitmap = getStatusBarIconBitmap();

			if (statusBarBitmap==null) {
				String statusBarIconSource = getStatusBarIconSource();
				if (statusBarIconSource != null) {
					if (isSourceIcon(statusBarIconSource)) {
						statusBarBitmap = ImageManager.getImage(context, statusBarIconSource);
					} else {
						statusBarBitmap = getTextIconBitmap(statusBarIconSource);
					}
				}
			}
			if (statusBarBitmap!=null)
				mPrimaryBuilder.setSmallIcon(Icon.createWithBitmap(statusBarBitmap));
		}

		if (AndroidVersion.isAtLeast(16))
			mPrimaryBuilder.setPriority(priority);
		if (isNotNull(contentInfo))
			mPrimaryBuilder.setContentInfo(contentInfo);
		if (isNotNull(subText))
			mPrimaryBuilder.setSubText(html(subText));
		// Numbers parse with fallbacks: progress "40" with an empty maximum shows 40 of 100, and
		// an unparsable progress shows 0.
		if (isNotNull(number))
			mPrimaryBuilder.setNumber(Util.parseInt(number,0));
		// A bar appears when progress is non-empty or indeterminate is set.
		if (isNotNull(progress) || indeterminateProgress)
			mPrimaryBuilder.setProgress(Util.parseInt(maxProgress,100), Util.parseInt(progress,0), indeterminateProgress);
		if (Util.areNotNull(sound)) {
			String soundUrl = sound.toString();
			// An http or https sound is downloaded into an app file named "notificationsound" plus
			// the id, and the field is replaced with the local path, so later builds no longer
			// start with http and skip the download. On failure the error is logged and the remote
			// URI is passed on unchanged.
			if (soundUrl.startsWith("http")) {
				String id = getId();
				String fileName = Util.isNotEmpty(id) ? "notificationsound" + id : "notificationsound";
				try {
					File soundFile = FileUriUtils.createAppFile(soundUrl, fileName);
					if (soundFile != null)
						sound = Uri.parse(soundFile.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
					ActivityLogTabs.insertLog(CommonApplication.getInstance(), "Couldn't download sound file: " + e.toString(), "Notification");
				}
			}
			mPrimaryBuilder.setSound(sound);
		}
		if (AndroidVersion.isAtLeast(11) && pictureBitmap != null)
			mPrimaryBuilder.setLargeIcon(pictureBitmap);

		// The lights blink with the ledOn and ledOff durations, 500 milliseconds each unless set.
		Integer ledColor = getLedColorInt();
		if (ledColor != null) {
			mPrimaryBuilder.setLights(ledColor, getLedOn(), getLedOff());
		}

		// A delete intent is set only when one was given; notifyBigPicture may set its own one
		// afterwards.
		if ((actionDelete != null || actionDeletePending != null))
			mPrimaryBuilder.setDeleteIntent(getActionPendingIntent(actionDelete, getDeleteIntentType(), getActionDeletePending(), getActionDeleteUnlockScreen()));

		if (AndroidVersion.isAtLeast(21))
			addReplyAction(mPrimaryBuilder, this, getReplyChoices());
		// With no click action the content intent opens touchUrl, or is null when touchUrl is also
		// unset.
		if (action == null && actionPending==null) {
			mPrimaryBuilder.setContentIntent(getOpenTouchUrlPendingIntent());
		} else
			mPrimaryBuilder.setContentIntent(getActionPendingIntent(action, getActionIntentType(), getActionPending(), getActionUnlockScreen()));

		NotificationButtonList notificationInfoButtons = getNotificationInfoButtons();
		// Buttons come from one of two sources: the five action slots plus Share when the button
		// list is empty, or only the button list when it has at least one entry, since
		// isThereButtonNumber(1) is true exactly when the list is non-empty.
		if (!isThereButtonNumber(1)) {
			if (action1 != null || action1Pending != null) {
				String action1LabelReal;
				if (action1==null)
					action1LabelReal = getAction1Label();
				else
					action1LabelReal = Util.firstNonNull(null, new String[]{getNullIfEmpty(action1.getStringExtra(ACTIONNAME)), action1.getStringExtra(ACTIONTITLE), getAction1Label()});
				addAction(mPrimaryBuilder,
					getAction1Icon().resolveIconResId(),
					action1LabelReal,
					action1,
					getAction1IntentType(),
					getAction1Pending(),
					getAction1IconSource(),
							getAction1UnlockScreen()
				);
			}

			if (action2 != null || action2Pending != null) {
				String action2LabelReal;
				if (action2==null)
					action2LabelReal = getAction2Label();
				else
					action2LabelReal = Util.firstNonNull(null, new String[]{getNullIfEmpty(action2.getStringExtra(ACTIONNAME)), action2.getStringExtra(ACTIONTITLE), getAction2Label()});
				addAction(mPrimaryBuilder,
					getAction2Icon().resolveIconResId(),
					action2LabelReal,
					action2,
					getAction2IntentType(),
					getAction2Pending(),
						getAction2IconSource(),
						getAction2UnlockScreen()
				);
			}

			if (action3 != null || action3Pending != null) {
				String action3LabelReal;
				if (action3==null)
					action3LabelReal = getAction3Label();
				else
					action3LabelReal = Util.firstNonNull(null, new String[]{getNullIfEmpty(action3.getStringExtra(ACTIONNAME)), action3.getStringExtra(ACTIONTITLE), getAction3Label()});
				addAction(mPrimaryBuilder,
					getAction3Icon().resolveIconResId(),
					action3LabelReal,
					action3,
					getAction3IntentType(),
					getAction3Pending(),
						getAction3IconSource(),
						getAction3UnlockScreen()
				);
			}

			if (action4 != null || action4Pending != null) {
				String action4LabelReal;
				if (action4==null)
					action4LabelReal = getAction4Label();
				else
					action4LabelReal = Util.firstNonNull(null, new String[]{getNullIfEmpty(action4.getStringExtra(ACTIONNAME)), action4.getStringExtra(ACTIONTITLE), getAction4Label()});
				addAction(mPrimaryBuilder,
					getAction4Icon().resolveIconResId(),
					action4LabelReal,
					action4,
					getAction4IntentType(),
					getAction4Pending(),
						getAction4IconSource(),
						getAction4UnlockScreen()
				);
			}

			if (action5 != null || action5Pending != null) {
				String action5LabelReal;
				if (action5==null)
					action5LabelReal = getAction5Label();
				else
					action5LabelReal = Util.firstNonNull(null, new String[]{getNullIfEmpty(action5.getStringExtra(ACTIONNAME)), action5.getStringExtra(ACTIONTITLE), getAction5Label()});
				addAction(mPrimaryBuilder,
					getAction5Icon().resolveIconResId(),
					action5LabelReal,
					action5,
					getAction5IntentType(),
					getAction5Pending(),
						getAction5IconSource(),
						getAction5UnlockScreen()
				);
			}

			// Share is added after the five slots, so it is always the last action of this branch.
			if (hasShare)
				addAction(mPrimaryBuilder, android.R.drawable.ic_menu_share, "Share", getSharePendingIntent(), null);
		} else {
			// List buttons without an icon resource use the launcher icon; their pending intents
			// are used as given, with no unlock wrapping.
			for (NotificationButton button : notificationInfoButtons) {
				Integer iconRes = button.getIconRes();
				int buttonIcon = iconRes == null ? AppResources.ResourceDrawables.ic_launcher : iconRes;
				String iconSource = button.getIconSource();
				addAction(mPrimaryBuilder,
						buttonIcon,
						button.getLabel(),
						button.getPendingIntent(),
				iconSource);
			}
		}

		// Ongoing needs a non-null id, so a notification posted under an auto id is never made
		// ongoing here.
		if (persistent && id != null)
			mPrimaryBuilder.setOngoing(true);

		// Vibration goes through the builder only for priority 0 or higher; negative priorities
		// vibrate directly in notifyAutomaticType.
		if (priority>=0 && vibrationPattern != null && vibrationPattern.length > 0)
			mPrimaryBuilder.setVibrate(vibrationPattern);

		Long when = getWhen();
		// The chronometer flags take effect only together with when; count-down needs API 24.
		if (AndroidVersion.isAtLeast(16) && when!=null) {
			mPrimaryBuilder.setWhen(when).setUsesChronometer(isUsesChronometer());
			if (AndroidVersion.isAtLeast(17)) {
				mPrimaryBuilder.setShowWhen(true);
			}
			if (AndroidVersion.isAtLeast(24)) {
				mPrimaryBuilder.setChronometerCountDown(isChronometerCountDown());
			}
		}

		// The group summary flag applies only with a non-empty group.
		if (AndroidVersion.isAtLeast(21)) {
			String group = getGroup();
			if (Util.isNotEmpty(group)) {
				mPrimaryBuilder.setGroup(group);
				if (isGroupSummary()) {
					mPrimaryBuilder.setGroupSummary(true);
				}
			}

			String category = getCategory();
			if (category!=null)
				mPrimaryBuilder.setCategory(category);
		}

		if (AndroidVersion.isAtLeast(19)) {
			Bundle extras = getExtras();
			if (extras!=null)
				mPrimaryBuilder.setExtras(extras);
		}

		// One WearableExtender carries the hint icon, the scroll position, the content icon, extra
		// pages and the background. Each display intent becomes a full-screen page inside its own
		// small notification; the intent's flags are overwritten with NEW_TASK and it gets a fresh
		// request code.
		if (AndroidVersion.isAtLeast(20)) {
			Notification.WearableExtender wearableExtender = new Notification.WearableExtender();
			wearableExtender.setContentIntentAvailableOffline(false);
			wearableExtender.setHintHideIcon(isHideHintIcon());
			wearableExtender.setStartScrollBottom(isStartScrollBottom());

			if (getWearableContentIcon()!=null) {
				wearableExtender.setContentAction(0);
				wearableExtender.setContentIcon(getWearableContentIcon().resolveIconResId());
			}

			if (displayIntents != null) {

				for (Intent intent : displayIntents) {
					Notification.WearableExtender extender = new Notification.WearableExtender();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent intentPending = PendingIntent.getActivity(context, getAutoId(), intent, 0);
					extender.setCustomSizePreset(Notification.WearableExtender.SIZE_FULL_SCREEN);
					extender.setDisplayIntent(intentPending);
					Notification.Builder second = new Notification.Builder(context);
					second.extend(extender);
					Notification page1 = second.build();
					wearableExtender.addPage(page1);
				}
			}

			if (pictureBitmap != null) {
				wearableExtender.setBackground(pictureBitmap);
			}
			mPrimaryBuilder.extend(wearableExtender);
		}

		if (AndroidVersion.isAtLeast(21)) {
			mPrimaryBuilder.setLocalOnly(isLocalOnly());
			// An unparsable color string is silently ignored; a colorResId set as well wins
			// because it is applied afterwards.
			if (getColor() != null) {
				try {
					mPrimaryBuilder.setColor(Color.parseColor(getColor()));
				} catch (Exception e) {
				}
			}

			Integer colorResId = getColorResId();
			if (colorResId!=null) {
				mPrimaryBuilder.setColor(ContextCompat.getColor(context, colorResId));
			}

			if (getVisibility()!=null) {
				mPrimaryBuilder.setVisibility(getVisibility());
			}

			// The public version goes through its own style choice and is built without posting,
			// so it needs its own context from init.
			if (getPublicVersion()!=null) {
				mPrimaryBuilder.setPublicVersion(getPublicVersion().notifyAutomaticType(true));
			}
		}

		if (AndroidVersion.isAtLeast(24)) {
			mPrimaryBuilder.setShowWhen(true);
		}

		// The channel is created or refreshed only when the app targets API 26 or later; older
		// targets get no channel id.
		if (AndroidVersion.isAtLeast(26)) {
			if (ServiceCompat.getCurrentTargetApi() >= 26) {
				mPrimaryBuilder.setChannelId(createNotificationChannel().getId());
			}

			Integer badgeType = getBadgeType();
			if (badgeType!=null) {
				mPrimaryBuilder.setBadgeIconType(badgeType);
			}

			Integer groupAlertBehaviour = getGroupAlertBehaviour();
			if (groupAlertBehaviour!=null) {
				mPrimaryBuilder.setGroupAlertBehavior(groupAlertBehaviour);
			}

			Long timeout = getTimeout();
			if (timeout!=null) {
				mPrimaryBuilder.setTimeoutAfter(timeout);
			}

			mPrimaryBuilder.setColorized(getColorize());

		}

		// Runs last on API 24 and later, after every other setting is on the builder.
		if (AndroidVersion.isAtLeast(24)) {
			MessagingStyleApplier messagingStyleApplier = new MessagingStyleApplier(this);
			messagingStyleApplier.applyMessagingStyle(mPrimaryBuilder);
		}

		return mPrimaryBuilder;
	}

	/**
	 * Extender args are not transient, so they go into JSON and come back through the shared Gson.
	 */
	private ExtenderList extenderArgs;
	public ExtenderList getExtenderArgs() {
		if (extenderArgs==null) {
			extenderArgs = new ExtenderList();
		}
		return extenderArgs;
	}

	/**
	 * Matches the exact class, not subclasses, and returns the first match or null.
	 */
	public <T>T getExtenderArgs(Class<T> clazz) {
		for (NotificationExtender notificationExtender : getExtenderArgs()) {
			if (notificationExtender.getClass().equals(clazz))
				return (T) notificationExtender;
		}
		return null;
	}

	public void addExtenderArgs(NotificationExtender extenderArgs) {
		getExtenderArgs().add(extenderArgs);
	}

	/**
	 * Null or empty gives null, which turns lights off for both builder and channel.
	 */
	private Integer getLedColorInt() {
		String ledColor = getLedColor();
		if (Util.isEmpty(ledColor))
			return null;
		else
			return Util.parseColor(ledColor);
	}

	/**
	 * Builds a channel object from id, name and importance. When the channel already exists and
	 * createChannelEvenIfExists is false, it returns that bare object without touching the system.
	 * Otherwise it sets description, lights, vibration, group, DND bypass, lock-screen visibility,
	 * badge and sound, then registers the channel.
	 */
	public NotificationChannel createNotificationChannel() {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		final String channelId = getChannelId();
		final int importance = getImportance();
		NotificationChannel notificationChannel = new NotificationChannel(
				channelId,
				getChannelName(),
				importance
		);

		boolean createChannelEvenIfExists = getCreateChannelEvenIfExists();
		if (!createChannelEvenIfExists && notificationManager.getNotificationChannel(channelId)!=null) {
			return notificationChannel;
		}
		notificationChannel.setDescription(getChannelDescription());
		Integer ledColor = getLedColorInt();
		boolean ledColorSet = ledColor != null;
		notificationChannel.enableLights(ledColorSet);
		if (ledColorSet) {
			notificationChannel.setLightColor(ledColor);
		}
		long[] vibrationPattern = getVibrationPattern();
		if (vibrationPattern != null && vibrationPattern.length > 0) {
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(getVibrationPattern());
		}

		String channelGroup = getChannelGroup();
		if (Util.isNotEmpty(channelGroup)) {
			// The group id doubles as its display name; creating it again with the same id is
			// repeated on every build that reaches this point.
			NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(channelGroup, channelGroup);
			notificationManager.createNotificationChannelGroup(notificationChannelGroup);
			notificationChannel.setGroup(channelGroup);
		}


		notificationChannel.setBypassDnd(getBypassDnd());

		Integer visibility = getVisibility();
		if (visibility != null) {
			notificationChannel.setLockscreenVisibility(visibility);
		}
		notificationChannel.setShowBadge(getShowBadge());

		// The sound is always set, so a null sound gives a silent channel.
		notificationChannel.setSound(getSound(), getDefaultAudioAttributes());

		notificationManager.createNotificationChannel(notificationChannel);
		return notificationChannel;
	}

	/**
	 * Adding any button switches building to the list, so the five action slots and Share are
	 * ignored from then on.
	 */
	public NotificationButtonList addButton(NotificationButton button) {
		NotificationButtonList notificationInfoButtons = getNotificationInfoButtons();
		notificationInfoButtons.add(button);
		return notificationInfoButtons;
	}

	/**
	 * True when the list has at least buttonNumber entries; with two buttons, numbers 1 and 2 are
	 * true and 3 is false.
	 */
	private boolean isThereButtonNumber(int buttonNumber) {
		return notificationInfoButtons == null ? false : notificationInfoButtons.size() >= buttonNumber;
	}

	private transient NotificationButtonList notificationInfoButtons;

	private NotificationButtonList getNotificationInfoButtons() {
		if (notificationInfoButtons == null) {
			notificationInfoButtons = new NotificationButtonList();
		}
		return notificationInfoButtons;
	}

	/**
	 * Turns the intent into a PendingIntent, with the unlock wrapper if requested, then adds it
	 * like any other action.
	 */
	@TargetApi(16)
	private Builder addAction(Builder builder, int iconResource, String label, Intent action, NotificationInfoActionType type, PendingIntent pendingIntent, String iconSource, boolean isUnlockScreen) {
		PendingIntent actionPendingIntent = getActionPendingIntent(action, type, pendingIntent, isUnlockScreen);
		return addAction(builder, iconResource, label, actionPendingIntent, iconSource);
	}

	/**
	 * On API 21 and later it uses a 32dp bitmap from iconSource when bitmap icons are allowed and
	 * the image loads, otherwise the resource icon; older versions use the legacy addAction.
	 * Unless localOnly, each action is also added with the resource icon to the wearable extender
	 * read back from the builder's extras, so its earlier settings stay. countActions counts every
	 * action added.
	 */
	@TargetApi(16)
	private Builder addAction(Builder builder, int iconResource, String label, PendingIntent pendingIntent, String iconSource) {
		CharSequence labelNonHtml = html(label);
		if (AndroidVersion.isAtLeast(21)) {
			Action.Builder actionBuilder = null;
			if (iconSource != null && canUseIconsInStatusBar()) {
				Integer iconSize = DimensionConverter.dipToPixels(context, 32);
				Bitmap icon = ImageManager.getImage(context, iconSource);
				icon = ImageManager.resize(icon, iconSize, iconSize);
				if (icon != null) {
					actionBuilder = new Action.Builder(Icon.createWithBitmap(icon), labelNonHtml, pendingIntent);
				}
			}
			if (actionBuilder == null) {
				actionBuilder = new Action.Builder(iconResource, labelNonHtml, pendingIntent);
			}
			builder.addAction(actionBuilder.build());
		} else
			builder.addAction(iconResource, html(label), pendingIntent);
		if (!isLocalOnly() && AndroidVersion.isAtLeast(21))
			builder.extend(new Notification.WearableExtender(new Builder(context).setExtras(builder.getExtras()).build()).addAction(new Action(iconResource, html(label), pendingIntent)));
		countActions++;
		return builder;
	}

	private PendingIntent getSharePendingIntent() {
		if (hasShare) {
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String msg = getText();
			if (touchUrl != null)
				msg += " " + touchUrl;
			sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
			sharingIntent.setType("text/plain");
			int id = getAutoId();
			return PendingIntent.getActivity(context, id, sharingIntent, 0);
		}
		return null;
	}

	/**
	 * Passes the cached picture's file name and URL to DeleteImageService; it serves as the delete
	 * intent for URL pictures that have no delete action.
	 */
	private PendingIntent getDeletePicturePendingIntent() {
		Intent deleteImageService = new Intent(context, DeleteImageService.class);
		deleteImageService.putExtra(DeleteImageService.EXTRA_DELETE_IMAGE, pictureFileName);
		deleteImageService.putExtra(DeleteImageService.EXTRA_DELETE_IMAGE_URL, pictureUrl);
		return PendingIntent.getService(context, getAutoId(), deleteImageService, 0);
	}

	/**
	 * Shares the cached picture file with title and text; returns null when sharing is off or the
	 * image has no cached copy.
	 */
	private PendingIntent getSharePicturePendingIntent() {
		if (hasShare) {
			Uri localFile = ImageManager.getCacheImageContent(context, pictureUrl, pictureFileName);
			if (localFile != null) {
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				sharingIntent.setType("image/*");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, localFile);
				sharingIntent.putExtra(Intent.EXTRA_TITLE, getTitle());
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getTitle());
				sharingIntent.putExtra(Intent.EXTRA_TEXT, getTitle() + ": " + getText());
				return PendingIntent.getActivity(context, getAutoId(), sharingIntent, 0);
			}
		}
		return null;
	}

	/**
	 * Opens touchUrl; a local file path becomes a URI through Util.getLocalFileUri and the intent
	 * grants read permission on it.
	 */
	private PendingIntent getOpenTouchUrlPendingIntent() {
		if (touchUrl != null) {
			int id = getAutoId();
			Intent openUrl = new Intent(Intent.ACTION_VIEW);
			openUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			openUrl.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri uri;
			if (FileUriUtils.isLocalFilePath(touchUrl)) {
				uri = Util.getLocalFileUri(touchUrl);
			} else
				uri = Uri.parse(touchUrl);
			openUrl.setData(uri);
			return PendingIntent.getActivity(context, id, openUrl, 0);
		}
		return null;
	}

	private int getAutoId() {
		return getAutoId(context);
	}

	/**
	 * A non-empty id maps to its hash, so posting again updates in place; without one each call
	 * yields a new id, so notifications pile up.
	 */
	private int getNewOrGivenId() {
		if (!Util.isEmpty(id))
			return getIdInt();
		VARIABLE_AUTO_ID = VARIABLE_AUTO_ID + 1;
		return VARIABLE_AUTO_ID;
	}

	public Integer getIdInt() {
		return NotificationInfo.getIdInt(id);
	}

	private int getNotificationIconSize() {
		if (notificationIconSize == null)
			notificationIconSize = Util.convertDpToPixels(context, 64);
		return notificationIconSize;
	}

	/**
	 * Builds without posting, for uses such as startForeground; no style is chosen, so the result
	 * is the shared builder output plus any extender style and custom views.
	 */
	public Notification getNotification() {

		Notification notification;
		if (AndroidVersion.isAtLeast(16)) {
			notification = getNotifificationBuilder().build();
		} else {
			notification = getNotifificationBuilder().getNotification();
		}

		setRemoteViewsIfNeeded(notification);
		return notification;

	}

	/**
	 * Large icon order: largeIconBitmap, then iconUrl loaded at 64dp square, then the custom icon
	 * drawable; if none is present the large icon is left empty.
	 */
	@TargetApi(16)
	private Builder getNotifificationBuilder() {
		String iconUrl = getIconUrl();
		Drawable iconDrawable = getIconDrawable();
		Bitmap pictureBitmap = getLargeIconBitmap();
		if (pictureBitmap == null) {
			if (iconUrl != null) {
				int iconSize = getNotificationIconSize();
				pictureBitmap = ImageManager.getImage(context, iconUrl, iconSize, iconSize);
			} else if (iconDrawable != null)
				pictureBitmap = ImageManager.drawableToBitmap(iconDrawable);
		}
		return getNotificationBuilderAction(pictureBitmap);
	}

	@TargetApi(16)
	private Notification notifyBasic()
	{
		return notifyBasic(false);
	}

	/**
	 * On API 16 and later it just builds and posts. The older path builds a minimal notification:
	 * the click target is action, else a view intent for touchUrl, else an empty intent, sent to a
	 * service when actionIntentType is Service and to an activity otherwise. Without an id it uses
	 * the persisted getAutoId counter for the notification id.
	 */
	@TargetApi(16)
	private Notification notifyBasic(boolean dontNotify)
	{
		if (AndroidVersion.isAtLeast(16)) {

			Builder notificationBuilder = getNotifificationBuilder();
			Notification build = notificationBuilder.build();
			return me.notify(build, dontNotify);

		} else {
			Intent basicAction = new Intent();
			boolean isServiceIntent = getActionIntentType()== NotificationInfoActionType.Service;

			if (action != null) {
				basicAction = action;
			} else {
				if (touchUrl != null) {
					try {
						// A touchUrl that fails to parse leaves the empty intent in place.
						basicAction = new Intent(Intent.ACTION_VIEW, Uri.parse((touchUrl)));

					} catch (Exception e) {
					}
				}
			}

			Builder mBuilder = new Builder(context);
			PendingIntent pendingIntent = isServiceIntent ? getActionPendingIntent(basicAction, NotificationInfoActionType.Service, null, false) : getActionPendingIntent(basicAction, NotificationInfoActionType.Activity, null, false);

			mBuilder.setContentText(getText()).setContentTitle(getTitle())
					.setSmallIcon(getStatusBarIcon().resolveIconResId())
					.setOngoing(persistent).setContentIntent(pendingIntent);
			Bitmap image = ImageManager.getImage(context, getIconUrl(), getNotificationIconSize(), getNotificationIconSize());
			mBuilder.setLargeIcon(image);
			if (id == null)
				return me.notify(getAutoId(), mBuilder.getNotification(), dontNotify);
			else
				return me.notify(getIdInt(), mBuilder.getNotification(), dontNotify);
		}
	}

	@TargetApi(16)
	private void notifyBigText()
	{
		notifyBigText(false);
	}

	/**
	 * Expanded text order: formattedTextExpanded, then textExpanded through html, then the main
	 * text; titleExpanded, when set, becomes the expanded title. Below API 16 it falls back to
	 * notifyBasic.
	 */
	@TargetApi(16)
	private Notification notifyBigText(boolean dontNotify)
	{
		if (AndroidVersion.isAtLeast(16)) {
			Builder mBuilder = getNotifificationBuilder();

			BigTextStyle bigText = new BigTextStyle(mBuilder);
			if (getTitleExpanded() != null) {
				bigText.setBigContentTitle(html(getTitleExpanded()));
			}
			CharSequence formattedTextExpanded = getFormattedTextExpanded();
			if (formattedTextExpanded!=null) {
				bigText.bigText(formattedTextExpanded);
			} else if (getTextExpanded() != null) {
				bigText.bigText(html(getTextExpanded()));
			} else
				bigText.bigText(html(getText()));
			return me.notify(bigText.build(),dontNotify);
		} else {
			return notifyBasic();
		}
	}

	@TargetApi(16)
	private Notification notifyMediaButtons()
	{
		return notifyMediaButtons(false);
	}

	/**
	 * Uses MediaStyle with the shared media session's token and shows up to the first three
	 * actions in compact view, unless an extender already set a style. Below API 21 it falls back
	 * to notifyBasic.
	 */
	@TargetApi(16)
	private Notification notifyMediaButtons(boolean dontNotify)
	{
		if (AndroidVersion.isAtLeast(21)) {
			Builder mPrimaryBuilder = getNotifificationBuilder();
			int[] actionIndices = getActionsToShowInMediaNotification();

			if (!setStyleByExtender) mPrimaryBuilder
					.setStyle(new android.app.Notification.MediaStyle()
					.setShowActionsInCompactView(actionIndices)
					.setMediaSession(
							MediaSessionProvider.getHolder().getMediaSession().getSessionToken()));
			Notification notification = mPrimaryBuilder.build();
			return me.notify(notification, dontNotify);
		} else {
			return notifyBasic();
		}
	}

	/**
	 * Returns the leading run of present actions among slots 1 to 3 as indices: actions 1 and 2
	 * give {0, 1}; actions 1 and 3 give {0}; no action 1 gives an empty array. The indices count
	 * builder actions in order, and a reply action is added before the buttons, so when it exists
	 * it takes index 0.
	 */
	public int[] getActionsToShowInMediaNotification() {
		List<Integer> actionsArray = new ArrayList<>();
		if (hasAction1()) {
			actionsArray.add(0);
			if (hasAction2()) {
				actionsArray.add(1);
				if (hasAction3()) {
					actionsArray.add(2);
				}
			}
		}

		int[] actionIndices = new int[actionsArray.size()];
		for (int i=0; i<actionsArray.size(); i++) {
			actionIndices[i] = actionsArray.get(i);
		}
		return actionIndices;
	}

	@TargetApi(16)
	private Notification notifyBigPicture()
	{
		return notifyBigPicture(false);
	}

	/**
	 * Uses this instance's useHtml flag.
	 */
	CharSequence html(String s) {
		return html(isUseHtml(), s);
	}

	/**
	 * Adds a "Share picture" action when possible, uses textExpanded or else subText as the
	 * summary, titleExpanded as the expanded title and iconUrlExpanded as the expanded large icon.
	 * A URL picture with no delete action also gets a delete intent that hands its cached image to
	 * DeleteImageService.
	 */
	@TargetApi(16)
	private Notification notifyBigPicture(Bitmap pictureBitmap, boolean dontNotify)
	{
		Builder mBuilder = getNotifificationBuilder();

		PendingIntent sharePendingIntent = getSharePicturePendingIntent();

		if (actionDelete == null && getPictureBitmap() == null)
			mBuilder.setDeleteIntent(getDeletePicturePendingIntent());

		BigPictureStyle bigPicture = new BigPictureStyle(mBuilder);

		if (sharePendingIntent != null)
			addAction(mBuilder, android.R.drawable.ic_menu_share, "Share picture", sharePendingIntent, null);

		if (getTextExpanded() != null) {
			bigPicture.setSummaryText(html(getTextExpanded()));
		} else
			if (getSubText() != null)
			bigPicture.setSummaryText(html(getSubText()));

		if (getTitleExpanded() != null) {
			bigPicture.setBigContentTitle(html(getTitleExpanded()));
		}

		Bitmap expandedLargeIcon = ImageManager.getImage(context, getIconUrlExpanded(), getNotificationIconSize(), getNotificationIconSize());
		if (expandedLargeIcon != null)
			bigPicture.bigLargeIcon(expandedLargeIcon);

		mBuilder.setStyle(bigPicture);

		Notification notification = bigPicture.bigPicture(pictureBitmap).build();
		return me.notify(notification, dontNotify);
	}

	/**
	 * A URL picture is loaded through the image cache under pictureFileName, honoring
	 * skipBigImageCache; otherwise the given bitmap is used. With neither it returns null and
	 * posts nothing.
	 */
	@TargetApi(16)
	private Notification notifyBigPicture(boolean dontNotify)
	{
		if (AndroidVersion.isAtLeast(16)) {
			if (getPictureUrl() != null) {
				Bitmap bitmap = ImageManager.getCacheImageBitmap(context, getPictureUrl(), pictureFileName, getSkipBigImageCache(), null, null);
				return notifyBigPicture(bitmap, dontNotify);
			}
			else if (getPictureBitmap()!=null)
				return notifyBigPicture(getPictureBitmap(), dontNotify);

			return null;
		} else {
			return notifyBasic();
		}
	}

	private String getUrlFileName() {
		return MediaSource.getFileNameFromUri(pictureUrl);
	}

	@TargetApi(16)
	private Notification notifyList()
	{
		return notifyList(false);
	}

	/**
	 * Shows up to seven lines in InboxStyle with a summary of the total count; ten texts show
	 * seven lines and "10 lines". titleExpanded, when set, becomes the expanded title, else the
	 * title stays. It passes null as the large icon, so iconUrl is not loaded here, and the result
	 * is forced to auto-cancel.
	 */
	@TargetApi(16)
	private Notification notifyList(boolean dontNotify)
	{
		if (getTexts() == null || getTexts().length <= 0)
			return null;

		if (AndroidVersion.isAtLeast(16)) {
			Builder builder = getNotificationBuilderAction(null);
			InboxStyle inboxStyle = new InboxStyle(builder);
			inboxStyle.setBigContentTitle(html(getTitleExpanded()));
			int count = 0;
			int maxLines = 7;
			while (count < maxLines && count < me.getTexts().length) {
				inboxStyle = inboxStyle.addLine(me.getTexts()[count]);
				count++;
			}
			inboxStyle = inboxStyle.setSummaryText(me.getTexts().length + " lines");
			final Notification build = inboxStyle
					.build();
			build.flags = build.flags | Notification.FLAG_AUTO_CANCEL;
			return me.notify(getNewOrGivenId(), build, dontNotify);
		} else {
			return notifyBasic();
		}

	}

	public String getTouchUrl() {
		return touchUrl;
	}

	public NotificationInfo setTouchUrl(String touchUrl) {
		this.touchUrl = touchUrl;
		return this;
	}

	public boolean isHasShare() {
		return hasShare;
	}

	public NotificationInfo setHasShare(boolean hasShare) {
		this.hasShare = hasShare;
		return this;
	}

	public String getLedColor() {
		return ledColor;
	}

	public NotificationInfo setLedColor(String ledColor) {
		this.ledColor = ledColor;
		return this;
	}

	/**
	 * -1 means unset; the getter then stores and returns 500 milliseconds.
	 */
	private int ledOn = -1;

	public int getLedOn() {
		if (ledOn == -1) {
			ledOn = 500;
		}
		return ledOn;
	}

	public NotificationInfo setLedOn(int ledOn) {
		this.ledOn = ledOn;
		return this;
	}

	/**
	 * Same convention as ledOn: -1 reads as 500 milliseconds.
	 */
	private int ledOff = -1;

	public int getLedOff() {
		if (ledOff == -1) {
			ledOff = 500;
		}
		return ledOff;
	}

	public NotificationInfo setLedOff(int ledOff) {
		this.ledOff = ledOff;
		return this;
	}

	public Intent getAction1() {
		return action1;
	}

	/**
	 * Wraps the generic action in a service intent and forces the Service type, so it must not be
	 * followed by a different type for the same slot.
	 */
	public NotificationInfo setAction1(GenericAction action1) {
		setAction1(ServiceGenericActions.createIntent(action1));
		setAction1IntentType(NotificationInfoActionType.Service);
		return this;
	}
	public NotificationInfo setAction1(Intent action1) {
		this.action1 = action1;
		return this;
	}

	public NotificationInfo setAction2(GenericAction action2) {
		setAction2(ServiceGenericActions.createIntent(action2));
		setAction2IntentType(NotificationInfoActionType.Service);
		return this;
	}
	public Intent getAction2() {
		return action2;
	}
	public NotificationInfo setAction2(Intent action2) {
		this.action2 = action2;
		return this;
	}

	public Intent getAction3() {
		return action3;
	}

	public NotificationInfo setAction3(Intent action3) {
		this.action3 = action3;
		return this;
	}

	public Intent getAction4() {
		return action4;
	}

	public NotificationInfo setAction4(Intent action4) {
		this.action4 = action4;
		return this;
	}

	public Intent getAction5() {
		return action5;
	}

	public NotificationInfo setAction5(Intent action5) {
		this.action5 = action5;
		return this;
	}

	public Intent getAction() {
		return action;
	}

	public NotificationInfo setAction(Intent action) {
		this.action = action;
		return this;
	}
	/**
	 * Shortcut for an activity target; it also sets the type to Activity.
	 */
	public NotificationInfo setAction(Class<? extends Activity> clazz) {
		setAction(new Intent(CommonApplication.getInstance(), clazz));
		setActionIntentType(NotificationInfoActionType.Activity);
		return this;
	}

	/**
	 * Wraps the generic action in a service intent and sets the Service type.
	 */
	public NotificationInfo setAction(GenericAction action) {
		setAction(ServiceGenericActions.createIntent(action));
		setActionIntentType(NotificationInfoActionType.Service);
		return this;
	}

	/**
	 * Does nothing without an id, because auto ids are not kept and cannot be cancelled here.
	 */
	public void cancel() {
		String id = getId();
		if (id==null)
			return;
		cancelNotification(context, id);
	}

	public static void cancelNotification(Context context, String id) {
		Util.cancelNotification(context, id);
	}

	/**
	 * An unset or empty ticker falls back to the main text.
	 */
	public String getTicker() {
		if (ticker == null || "".equals(ticker)) {
			String text = getText();
			if (text != null)
				return text;
			else
				return getTitle();
		}
		if (ticker == null || ticker.equals(""))
			return null;
		else
			return ticker;
	}

	public NotificationInfo setTicker(String ticker) {
		this.ticker = ticker;
		return this;
	}

	public Intent getActionDelete() {
		return actionDelete;
	}

	/**
	 * Sets a service intent for the generic action and forces the delete type to Service.
	 */
	public NotificationInfo setActionDelete(GenericAction action) {
		setActionDelete(ServiceGenericActions.createIntent(action));
		setDeleteIntentType(NotificationInfoActionType.Service);
		return this;
	}
	public NotificationInfo setActionDelete(Intent actionDelete) {
		this.actionDelete = actionDelete;
		return this;
	}

	/**
	 * Treats "" the same as null, so empty strings skip the matching builder call.
	 */
	private boolean isNotNull(String s) {
		return s != null && !s.equals("");
	}

	public String getPictureFileName() {
		return pictureFileName;
	}

	public NotificationInfo setPictureFileName(String pictureFileName) {
		this.pictureFileName = pictureFileName;
		return this;
	}

	public String getId() {
		return id;
	}

	public NotificationInfo setId(String id) {
		this.id = id;
		return this;
	}

	public String getContentInfo() {
		return contentInfo;
	}

	public NotificationInfo setContentInfo(String contentInfo) {
		this.contentInfo = contentInfo;
		return this;
	}

	public String getSubText() {
		return subText;
	}

	public NotificationInfo setSubText(String subText) {
		this.subText = subText;
		return this;
	}

	public String getNumber() {
		return number;
	}

	public NotificationInfo setNumber(String number) {
		this.number = number;
		return this;
	}

	public String getMaxProgress() {
		return maxProgress;
	}

	public NotificationInfo setMaxProgress(String maxProgress) {
		this.maxProgress = maxProgress;
		return this;
	}

	public String getProgress() {
		return progress;
	}

	public NotificationInfo setProgress(String progress) {
		this.progress = progress;
		return this;
	}

	private long[] vibrationPattern;

	public long[] getVibrationPattern() {
		return vibrationPattern;
	}

	public NotificationInfo setVibrationPattern(long[] vibrationPattern) {
		this.vibrationPattern = vibrationPattern;
		return this;
	}

	/**
	 * An invalid or empty pattern keeps the previous value instead of clearing it.
	 */
	public NotificationInfo setVibrationPattern(String vibration) {
		long[] patternTemp = parseVibrationPattern(vibration);
		if (patternTemp != null)
			vibrationPattern = patternTemp;
		return this;
	}

	public int getCountActions() {
		return countActions;
	}

	public NotificationInfo setCountActions(int countActions) {
		this.countActions = countActions;
		return this;
	}

	public int getPriority() {
		return priority;
	}

	public NotificationInfo setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public NotificationInfo setPersistent(boolean persistent) {
		this.persistent = persistent;
		return this;
	}

	public boolean isDismissOnTouch() {
		return dismissOnTouch;
	}

	public NotificationInfo setDismissOnTouch(boolean dismissOnTouch) {
		this.dismissOnTouch = dismissOnTouch;
		return this;
	}

	public boolean isIndeterminateProgress() {
		return indeterminateProgress;
	}

	public NotificationInfo setIndeterminateProgress(boolean indeterminateProgress) {
		this.indeterminateProgress = indeterminateProgress;
		return this;
	}

	public Context getContext() {
		return context;
	}

	public NotificationInfo setContext(Context context) {
		this.context = context;
		return this;
	}

	public NotificationInfo getMe() {
		return me;
	}

	public NotificationInfo setMe(NotificationInfo me) {
		this.me = me;
		return this;
	}

	/**
	 * Becomes setOngoing only when an id is also set.
	 */
	private boolean persistent;
	private boolean dismissOnTouch;
	private IconItem statusBarIcon;
	private IconItem action1Icon;
	private IconItem action2Icon;
	private IconItem action3Icon;
	private IconItem action4Icon;
	private IconItem action5Icon;
	private IconItem wearableContentIcon;
	private ArgsNotificationInfoMessaging argsMessaging;

	public Uri getSound() {
		return sound;
	}

	public NotificationInfo setSound(Uri sound) {
		this.sound = sound;
		return this;
	}

	/**
	 * A parse error is logged and leaves the current sound unchanged; null is ignored.
	 */
	public NotificationInfo setSound(String sound) {
		if (sound!=null) {
			try {
				setSound(Uri.parse(sound));
			} catch (Exception e) {
				Util.logException(e);
			}
		}
		return this;
	}

	public NotificationInfo setDefaultSound() {
		return setSound(getDefaultSound());
	}

	/**
	 * Creates and stores a launcher icon item on first use, so the builder always has a status
	 * icon.
	 */
	public IconItem getStatusBarIcon() {
		if (statusBarIcon == null)
			statusBarIcon = new IconItem(AppResources.ResourceDrawables.ic_launcher,"Launcher Icon");

		return statusBarIcon;
	}

	public NotificationInfo setStatusBarIcon(int statusBarIcon)
	{
		return setStatusBarIcon(new IconItem(statusBarIcon));
	}

	public NotificationInfo setStatusBarIcon(IconItem item) {
		this.statusBarIcon = item;
		return this;
	}

	public IconItem getAction1Icon() {
		return getIconOrDefault(action1Icon);
	}

	public NotificationInfo setAction1Icon(int action1Icon)
	{
		return setAction1Icon(new IconItem(action1Icon));
	}

	public NotificationInfo setAction1Icon(IconItem action1Icon) {
		this.action1Icon = action1Icon;
		return this;
	}

	/**
	 * Returns a new launcher icon item each time without storing it.
	 */
	private IconItem getIconOrDefault(IconItem icon) {
		return icon != null ? icon : new IconItem(AppResources.ResourceDrawables.ic_launcher, "default");
	}

	public IconItem getAction2Icon() {
		return getIconOrDefault(action2Icon);
	}

	public NotificationInfo setAction2Icon(int action2Icon)
	{
		return setAction2Icon(new IconItem(action2Icon));
	}
	public NotificationInfo setAction2Icon(IconItem action2Icon) {
		this.action2Icon = action2Icon;
		return this;
	}

	public IconItem getAction3Icon() {
		return getIconOrDefault(action3Icon);
	}

	public NotificationInfo setAction3Icon(int action3Icon)
	{
		return setAction3Icon(new IconItem(action3Icon));
	}

	public NotificationInfo setAction3Icon(IconItem action3Icon) {
		this.action3Icon = action3Icon;
		return this;
	}

	public IconItem getAction4Icon() {
		return getIconOrDefault(action4Icon);
	}

	public NotificationInfo setAction4Icon(int action4Icon)
	{
		return setAction4Icon(new IconItem(action4Icon));
	}

	public NotificationInfo setAction4Icon(IconItem action4Icon) {
		this.action4Icon = action4Icon;
		return this;
	}

	public IconItem getAction5Icon() {
		return getIconOrDefault(action5Icon);
	}

	public NotificationInfo setAction5Icon(int action5Icon)
	{
		return setAction5Icon(new IconItem(action5Icon));
	}

	public NotificationInfo setAction5Icon(IconItem action5Icon) {
		this.action5Icon = action5Icon;
		return this;
	}

	public Integer getVisibility() {
		return visibility;
	}

	public void setVisibility(Integer visibility) {
		this.visibility = visibility;
	}

	public NotificationInfo getPublicVersion() {
		return publicVersion;
	}

	public void setPublicVersion(NotificationInfo publicVersion) {
		this.publicVersion = publicVersion;
	}

	// Device models on Android 6.0 where bitmap status bar icons must not be used
	private static final String[] BROKEN_ANDROID_23_DEVICES = new String[]{
			"SGP612",
			"SGP611",
			"SGP621",
			"SGP641",
			"E6833",
			"E6883",
			"E6853",
			"D5803",
			"D6603",
			"E6653",
			"F3216",
			"SM-N910G",
			"SM-G900I",
			"SM-T800",
			"SM-N910C",
			"Le X522",
			"SM-T713",
			"SM-G900F",
			"SM-N915FY",
			"SM-G800F",
			"SM-N910T",
			"SM-G900W8"
	};

	/**
	 * Cached result of the version and model check in canUseIconsInStatusBar; the preference is
	 * not part of it.
	 */
	private static Boolean canUseIconsInStatusBar;
	private static transient Gson gson;

	/**
	 * Writes only non-transient fields, so intents, pending intents, bitmaps, views, the sound and
	 * the context are left out.
	 */
	public String toJson() {
		return getGson().toJson(this);
	}

	public boolean isHideHintIcon() {
		return hideHintIcon;
	}

	public NotificationInfo setHideHintIcon(boolean hideHintIcon) {
		this.hideHintIcon = hideHintIcon;
		return this;
	}

	public boolean isStartScrollBottom() {
		return startScrollBottom;
	}

	public NotificationInfo setStartScrollBottom(boolean startScrollBottom) {
		this.startScrollBottom = startScrollBottom;
		return this;
	}

	public Bitmap getLargeIconBitmap() {
		return largeIconBitmap;
	}

	public NotificationInfo setLargeIconBitmap(Bitmap largeIconBitmap) {
		this.largeIconBitmap = largeIconBitmap;
		return this;
	}

	private transient Bitmap pictureBitmap;

	public Bitmap getPictureBitmap() {
		return pictureBitmap;
	}

	public NotificationInfo setPictureBitmap(Bitmap pictureBitmap) {
		this.pictureBitmap = pictureBitmap;
		return this;
	}

	private transient ArrayList<Intent> displayIntents;

	public ArrayList<Intent> getDisplayIntent() {
		return displayIntents;
	}

	public void setDisplayIntents(ArrayList<Intent> displayIntents) {
		this.displayIntents = displayIntents;
	}

	public IconItem getWearableContentIcon() {
		return wearableContentIcon;
	}

	public NotificationInfo setWearableContentIcon(IconItem wearableContentIcon) {
		this.wearableContentIcon = wearableContentIcon;
		return this;
	}

	public String getGroup() {
		return group;
	}

	public NotificationInfo setGroup(String group) {
		this.group = group;
		return this;
	}

	public String getTag() {
		return tag;
	}

	public NotificationInfo setTag(String tag) {
		this.tag = tag;
		return this;
	}

	public String getPeople() {
		return people;
	}

	public void setPeople(String people) {
		this.people = people;
	}

	public boolean isGroupSummary() {
		return isGroupSummary;
	}

	public NotificationInfo setGroupSummary(boolean groupSummary) {
		isGroupSummary = groupSummary;
		return this;
	}

	/**
	 * Null reads as false; passed to the image cache when loading a URL picture.
	 */
	private Boolean skipBigImageCache;
	public Boolean getSkipBigImageCache() {
		return skipBigImageCache==null?false:skipBigImageCache;
	}

	public NotificationInfo setSkipBigImageCache(Boolean skipBigImageCache) {
		this.skipBigImageCache = skipBigImageCache;
		return this;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Bitmap getStatusBarIconBitmap() {
		return statusBarIconBitmap;
	}

	public NotificationInfo setStatusBarIconBitmap(Bitmap statusBarIconBitmap) {
		this.statusBarIconBitmap = statusBarIconBitmap;
		return this;
	}

	public NotificationInfo setStatusBarIconText(String text) {
		return setStatusBarIconBitmap(getTextIconBitmap(text));
	}

	/**
	 * Draws the text into a bitmap through ImageManager, for the status-bar icon.
	 */
	private Bitmap getTextIconBitmap(String text) {
		return ImageManager.getTextIconBitmap(context, text, "16", null, null);
	}

	public String[] getReplyChoices() {
		return replyChoices;
	}

	/**
	 * Resolves string resource ids with the context into labels; a null array leaves the choices
	 * unchanged.
	 */
	public void setReplyChoices(Integer... replyChoices) {
		if (replyChoices==null)
			return;

		String[] replyChoicesStrings = CollectionHelper.mapArray(context, replyChoices, new ThrowingFunction<Integer, String>() {
			@Override
			public String call(Integer param) throws Exception {
				return context.getString(param);
			}
		}).toArray(new String[0]);
		setReplyChoices(replyChoicesStrings);
	}

	/**
	 * Copies the collection into an array; null leaves the choices unchanged.
	 */
	public void setReplyChoices(Collection<String> replyChoices) {
		if (replyChoices==null)
			return;

		setReplyChoices(replyChoices.toArray(new String[replyChoices.size()]));
	}

	public void setReplyChoices(String... replyChoices) {
		this.replyChoices = replyChoices;
	}

	public boolean isUsesChronometer() {
		return usesChronometer;
	}

	public NotificationInfo setUsesChronometer(boolean usesChronometer) {
		this.usesChronometer = usesChronometer;
		return this;
	}

	public boolean isChronometerCountDown() {
		return chronometerCountDown;
	}

	public NotificationInfo setChronometerCountDown(boolean chronometerCountDown) {
		this.chronometerCountDown = chronometerCountDown;
		return this;
	}

	public Long getWhen() {
		return when;
	}

	public NotificationInfo setWhen(Long when) {
		this.when = when;
		return this;
	}

	public Long getTimeout() {
		return timeout;
	}

	public NotificationInfo setTimeout(Long timeout) {
		this.timeout = timeout;
		return this;
	}

	public String getChannelGroup() {
		return channelGroup;
	}

	public NotificationInfo setChannelGroup(String channelGroup) {
		this.channelGroup = channelGroup;
		return this;
	}

	/**
	 * Null reads as true.
	 */
	public boolean getCreateChannelEvenIfExists() {
		return createChannelEvenIfExists==null?true:createChannelEvenIfExists;
	}

	public void setCreateChannelEvenIfExists(boolean createChannelEvenIfExists) {
		this.createChannelEvenIfExists = createChannelEvenIfExists;
	}

	/**
	 * Maps the legacy priority constants to labels; any other value reads as "Normal".
	 */
	public static String getPriorityText(int priority) {
		switch (priority) {
			case Notification.PRIORITY_MIN:
				return "Min";
			case Notification.PRIORITY_LOW:
				return "Low";
			case Notification.PRIORITY_DEFAULT:
				return "Normal";
			case Notification.PRIORITY_HIGH:
				return "High";
			case Notification.PRIORITY_MAX:
				return "Max";
			default:
				return "Normal";
		}
	}
}
