/*
 * Runs one Tasker plugin action as a long-lived Android service. Each non-stop start command turns
 * the incoming intent into the shared action intent and lets it react. The first starting command
 * shows a foreground notification, creates a partial wake lock and fires the action; later ones
 * refresh the notification and call fireWhenAlreadyRunningBase. A STOP intent, which the
 * notification's action sends, or a non-starting intent stops the service. onDestroy runs the
 * destroy action, removes the notification, releases the wake lock and publishes the stopped
 * status.
 */
package com.fenvolia.common.tasker;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvolia.common.FileUriUtils;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common8.NotificationInfo;

public abstract class BackgroundServiceBase extends ServiceLongRunningTaskerAction {

    /**
     * Same object as taskerIntent, cast to the background-service type; set only by
     * setTaskerIntents and read by almost every other method.
     */
    IntentBackgroundServiceBase taskerIntentBackground = null;
    /**
     * Created on the first starting command even when useWakeLock declines to acquire it, so a
     * non-null value marks that the action has already fired; cleared again in onDestroy.
     */
    PowerManager.WakeLock wl;

    private IntentTaskerActionPlugin taskerIntent;

    private boolean hasForegroundNotification = false;

    private NotificationInfo notificationInfo;
    public static final String STOP = "com.fenvolia.common.tasker.STOP";

    private static void setServiceStatusPref(Context context, Class<?> cls, boolean status) {
        SharedPrefs.putBoolean(context, getServiceStatusPref(cls), status);
    }

    /**
     * Returns the stored flag as the string "true" or "false", giving "false" when the preference
     * was never written.
     */
    public static String getServiceStatusPref(Context context, Class<?> cls) {
        return SharedPrefs.getBooleanOrFalse(context, getServiceStatusPref(cls)) ? "true" : "false";
    }


    private static String getServiceStatusPref(Class<?> cls) {
        // Key is "servicestatus" followed by the fully qualified class name, so each service
        // subclass keeps its own status.
        return "servicestatus" + cls.getName();
    }

    /**
     * Only overwritten by a non-null destroy action, so a later intent without one keeps the
     * earlier action for onDestroy.
     */
    private ResultCallback<ResultCallback<ActionFireResult>> taskerIntentDestroyAction = null;
    @Override
    public int onStartCommand(final Intent intent, final int flags, int startId) {
        context = this;
        startForegroundIfNeeded();
        // A null intent, which Android sends when it restarts a sticky service, skips all work and
        // only returns START_STICKY.
        if (intent != null) {
            if (intent == null || intent.getAction() == null || !intent.getAction().equals(STOP)) {
                setTaskerIntents(intent);
                // Runs for every non-stop intent, before the starting check decides whether to
                // fire or stop.
                taskerIntentBackground.doAlwaysOnIntentReceived();
                if (taskerIntentBackground.isStarting()) {
                    // A non-null wake lock means the action already fired, so a repeat start only
                    // refreshes the notification and hands the result callback to
                    // fireWhenAlreadyRunningBase.
                    if (intent == null || wl != null) {
                        if (intent != null && taskerIntentBackground != null) {
                            createNotificationIfNeeded(flags);
                            taskerIntentBackground.fireWhenAlreadyRunningBase(getResultCallback(taskerIntent));
                        }

                    } else {

                        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        if (wl == null || !wl.isHeld()) {
                            // The wake lock tag is the default notification title plus "Wakelock".
                            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, taskerIntentBackground.getDefaultNotificationTitle() + "Wakelock");
                            if (useWakeLock(taskerIntentBackground))
                                wl.acquire();
                        }
                        createNotificationIfNeeded(flags);

                        taskerIntentBackground.insertLogBackgroundService("Service started");
                        // Running status is published before the action fires, so listeners see it
                        // even if firing takes long.
                        notifyBackgroundServiceChanged(true);
                        fireTaskerIntent(taskerIntent);
                    }

                } else {
                    stopSelf();
                }
            } else {
                stopSelf();

            }

        }
        return START_STICKY;
    }

    protected boolean useWakeLock(IntentBackgroundServiceBase taskerIntentBackground) {
        return taskerIntentBackground.getUseWakelock();
    }

    public void createNotificationIfNeeded(int flags) {
        String title = null;
        String text = null;
        // A fresh NotificationInfo is built on every call, so titles set by
        // updateForegroundNotification are replaced on the next start.
        notificationInfo = NotificationInfo.getBackgroundServiceNotification(Util.getAppName());
        boolean isPersistent = true;
        // Without an action intent the notification stays persistent and uses only the default
        // title, text and icon.
        if (taskerIntent != null) {
            if (!taskerIntentBackground.getPersistentNotification())
                isPersistent = false;
            if (isPersistent) {
                title = taskerIntentBackground.getNotificationTitle();
                text = taskerIntentBackground.getNotificationText();
                String iconPath = taskerIntentBackground.getNotificationIcon();
                Bitmap iconBitmap;
                // A null or empty icon path falls back to the default icon drawable.
                if (iconPath != null && !iconPath.equals(""))
                    iconBitmap = FileUriUtils.loadBitmapFromPath(iconPath);
                else {
                    iconBitmap = FileUriUtils.getDrawableBitmap(this, taskerIntentBackground.getDefaultNotificationIcon());
                    notificationInfo.setLargeIconBitmap(iconBitmap);
                }
                notificationInfo.setLargeIconBitmap(iconBitmap);
                // LED settings are applied only when a colour is set; on and off times come from
                // the same intent.
                if (taskerIntentBackground.getLedColor() != null)
                    notificationInfo.
                            setLedColor(taskerIntentBackground.getLedColor()).
                            setLedOn(taskerIntentBackground.getLedOnInt()).
                            setLedOff(taskerIntentBackground.getLedOffInt());
            }
        }
        // A non-persistent notification skips startForeground, so hasForegroundNotification is
        // left as it was.
        if (isPersistent) {
            // The notification action restarts this same service class with STOP, which
            // onStartCommand answers with stopSelf.
            Intent intent = new Intent(context, getClass());
            intent.setAction(STOP);
            notificationInfo.setAction(intent).setActionIntentType(NotificationInfo.NotificationInfoActionType.Service);

            if (title == null) {
                title = taskerIntentBackground.getDefaultNotificationTitle();
            }

            if (text == null) {
                text = taskerIntentBackground.getDefaultNotificationText();
            }
            notificationInfo.setStatusBarIcon(taskerIntentBackground.getDefaultStatusBarNotificationIcon()).setTitle(title).setText(text);
            notificationInfo.setPriority(Notification.PRIORITY_MIN);
            Notification notification = notificationInfo.getNotification();
            // Using the same id each time makes startForeground replace the earlier notification
            // instead of adding another.
            startForeground(getForegroundId(), notification);
            hasForegroundNotification = true;
        }
    }

    public void updateForegroundNotification(String title, String text) {
        // Does nothing before a foreground notification exists; a null title or text keeps the
        // current value.
        if (hasForegroundNotification) {
            if (title != null) notificationInfo.setTitle(title);
            if (text != null) notificationInfo.setText(text);
            Notification notification = notificationInfo.getNotification();
            startForeground(getForegroundId(), notification);
        }
    }

    public void setTaskerIntents(Intent intent) {
        // An intent of the same plugin type reuses the existing object and only refreshes its
        // extras; any other type gets a new object from the factory.
        if (taskerIntent == null || !IntentTaskerPlugin.isOfType(context, intent, taskerIntent.getClass())) {
            taskerIntent = getIntentFactoryNotNull().get(intent);
        } else {
            taskerIntent.setExtraBundle(intent);
            // Copies the completion-intent extra from the new intent, so the reused object carries
            // this request's value instead of the first one's.
            taskerIntent.originalIntent.putExtra("net.dinglisch.android.tasker.extras.COMPLETION_INTENT", TaskerPlugin.Setting.getExtraCompletionIntent(intent));

        }
        taskerIntentBackground = (IntentBackgroundServiceBase) taskerIntent;
        taskerIntentBackground.setBackgroundServiceBase(this);
        if (taskerIntentBackground.getDestroyAction() != null)
            taskerIntentDestroyAction = taskerIntentBackground.getDestroyAction();
    }


    private void notifyBackgroundServiceChanged(boolean status) {
        if (taskerIntentBackground != null) {
            // The broadcast has no extras; the status itself is written to the preference just
            // after it.
            Intent notifyIntent = new Intent(taskerIntentBackground.getNotifierAction());
            LocalBroadcastManager.getInstance(context).sendBroadcast(notifyIntent);
        }
        setServiceStatusPref(context, getClass(), status);
    }


    private int getForegroundId() {
        // The foreground id is the hash of the default title plus "Foreground", so it stays stable
        // for one action type.
        return (taskerIntentBackground.getDefaultNotificationTitle() + "Foreground").hashCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The destroy action runs before the notification is removed and the wake lock released.
        if (taskerIntentDestroyAction != null)
            taskerIntentDestroyAction.run(getResultCallback(taskerIntent));
        stopForeground(true);
        if (wl != null) {
            if (wl.isHeld()) {
                wl.release();
                taskerIntentBackground.insertLogBackgroundService("Wakelock Released");
            }
            wl = null;
        }
        notifyBackgroundServiceChanged(false);


    }

    @Override
    protected boolean shouldStopOnSignalFinish() {
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers must use start commands.
        return null;
    }


}
