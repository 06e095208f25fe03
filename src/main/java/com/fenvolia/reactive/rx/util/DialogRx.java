/*
 * The app's dialogs as RxJava Singles: each one shows on the main thread when subscribed and
 * emits the user's answer; cancelling or dismissing it without an answer ends the Single with a
 * CancelledException. The pickers reuse ListDialog and GridDialog, the questions ConfirmDialog,
 * the text input TextInputDialog and the instructions InstructionsDialog. handleError and its
 * consumer forms report errors to the user and stay silent for cancellations.
 */
package com.fenvolia.reactive.rx.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.ItemList;
import com.fenvolia.common.ListItem;
import com.fenvolia.common.TextSpeaker;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.ConfirmDialog;
import com.fenvolia.common.dialogs.InstructionsDialog;
import com.fenvolia.common.dialogs.MessageDialog;
import com.fenvolia.common.dialogs.TextInputDialog;
import com.fenvolia.common.dialogs.picker.AppIconRequestHandler;
import com.fenvolia.common.dialogs.picker.DialogItem;
import com.fenvolia.common.dialogs.picker.DialogItemList;
import com.fenvolia.common.dialogs.picker.GridDialog;
import com.fenvolia.common.dialogs.picker.ListDialog;
import com.fenvolia.common.iconpack.IconPack;
import com.fenvolia.common.iconpack.IconPackManager;
import com.fenvolia.reactive.rx.activityresult.ActivityResultFragment.ResultDataException;
import com.fenvolia.reactive.rx.errors.CancelledException;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class DialogRx {
    private static final String INSTRUCTIONS_TITLE = "Instructions";

    private DialogRx() {
    }

    public enum ThreeChoices {
        one, two, three
    }

    /**
     * Which apps the app picker lists and how: with allApps false only the apps that have a
     * launcher entry, otherwise every installed package; filterable adds a filter box that
     * narrows the list by app name.
     */
    public static class AppArgs {
        final boolean allApps;
        final boolean filterable;

        public AppArgs(boolean allApps, boolean filterable) {
            this.allApps = allApps;
            this.filterable = filterable;
        }
    }

    /**
     * The same flags as AppArgs, as loadInstalledApps takes them.
     */
    public static class AppFilterConfig extends AppArgs {
        public AppFilterConfig(boolean allApps, boolean filterable) {
            super(allApps, filterable);
        }
    }

    /**
     * An instructions text shown until the user ticks "don't show again"; key is the preference
     * that remembers the tick.
     */
    public static class InstructionsArgs {
        final Context context;
        final String key;
        final String text;

        public InstructionsArgs(Context context, String key, String text) {
            this.context = context;
            this.key = key;
            this.text = text;
        }
    }

    // ---------------------------------------------------------------- errors

    public static CancelledException getCancelledException() {
        return new CancelledException();
    }

    /**
     * Logs the error and tells the user about it. A cancellation is the user's choice and is
     * ignored, also when blockingGet has wrapped it in a RuntimeException, and so is an activity
     * started for a result that was left with Back (ResultDataException).
     */
    public static void handleError(Throwable error) {
        if (error instanceof CancelledException || error.getCause() instanceof CancelledException || error instanceof ResultDataException) {
            return;
        }
        Util.handleException(error);
    }

    public static Consumer<Throwable> errorConsumer() {
        return DialogRx::handleError;
    }

    /**
     * For subscribe(BiConsumer): the value is ignored and an error goes to handleError.
     */
    public static BiConsumer<Object, Throwable> biErrorHandler() {
        return (value, error) -> {
            if (error != null) {
                handleError(error);
            }
        };
    }

    // ---------------------------------------------------------------- messages and questions

    /**
     * Shows the message right away, without waiting for it to be read.
     */
    public static void showMessage(Context context, String title, String message) {
        MessageDialog.showMessage(context, title, message);
    }

    /**
     * Emits true once the user has confirmed the instructions, or false at once when the user has
     * asked not to see them again and nothing is shown.
     */
    public static Single<Boolean> instructions(InstructionsArgs args) {
        return onMainThread(emitter -> {
            if (!InstructionsDialog.shouldShow(args.context, args.key)) {
                emitter.onSuccess(false);
                return;
            }
            new InstructionsDialog(args.context, args.key, INSTRUCTIONS_TITLE, args.text, false, null,
                    () -> emitter.onSuccess(true),
                    () -> emitter.tryOnError(getCancelledException())).showDialog();
        });
    }

    /**
     * Yes/No question: true for Yes, false for No.
     */
    public static Single<Boolean> askQuestion(Context context, String title, String message) {
        return twoChoices(context, title, message, context.getString(AppResources.ResourceStrings.yes), context.getString(AppResources.ResourceStrings.no));
    }

    /**
     * True for the first choice, false for the second. ConfirmDialog waits for the answer, so it
     * waits on a background thread while the dialog shows on the main thread.
     */
    public static Single<Boolean> twoChoices(Context context, String title, String message, String firstChoice, String secondChoice) {
        return Single.fromCallable(() -> {
            Boolean first = ConfirmDialog.askConfirm(context, title, message, firstChoice, secondChoice);
            if (first == null) {
                throw getCancelledException();
            }
            return first;
        }).subscribeOn(RxThreads.BACKGROUND);
    }

    public static Single<ThreeChoices> askThreeChoices(Activity activity, String title, String message, String one, String two, String three) {
        return onMainThread(emitter -> new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(one, (dialog, which) -> emitter.onSuccess(ThreeChoices.one))
                .setNegativeButton(two, (dialog, which) -> emitter.onSuccess(ThreeChoices.two))
                .setNeutralButton(three, (dialog, which) -> emitter.onSuccess(ThreeChoices.three))
                // Also runs after a button, when the Single has already ended.
                .setOnDismissListener(dialog -> emitter.tryOnError(getCancelledException()))
                .show());
    }

    /**
     * The text typed; initialValue (may be null) fills the field at first.
     */
    public static Single<String> input(Context context, String title, String description, String initialValue) {
        return onMainThread(emitter -> TextInputDialog.showTextInput(context, title, description, initialValue,
                emitter::onSuccess,
                () -> emitter.tryOnError(getCancelledException())));
    }

    // ---------------------------------------------------------------- pickers

    /**
     * When html is set the labels are shown as HTML.
     */
    public static Single<DialogItem> pickListItem(Activity activity, String title, boolean html, DialogItemList items) {
        return onMainThread(emitter -> ListDialog.show(activity, title, items, item -> emitItem(emitter, item), html));
    }

    private static Single<DialogItem> pickGridItem(Activity activity, String title, DialogItemList items) {
        return onMainThread(emitter -> GridDialog.show(activity, title, items, null, item -> emitItem(emitter, item)));
    }

    /**
     * The pickers report a cancel as a null item.
     */
    private static void emitItem(SingleEmitter<DialogItem> emitter, DialogItem item) {
        if (item == null) {
            emitter.tryOnError(getCancelledException());
        } else {
            emitter.onSuccess(item);
        }
    }

    public static Single<ListItem> app(Activity activity, AppArgs args) {
        return Single.fromCallable(() -> args.allApps ? getAllApps(activity) : Util.getAppList(activity))
                .subscribeOn(RxThreads.BACKGROUND)
                .flatMap(apps -> {
                    DialogItemList items = new DialogItemList().setFilterable(args.filterable);
                    Map<String, ListItem> appsByPackage = new HashMap<>();
                    for (ListItem app : apps) {
                        items.add(new DialogItem(app.getName(), app.getDisplayName(), AppIconRequestHandler.buildUri(app.getName()).toString()));
                        appsByPackage.put(app.getName(), app);
                    }
                    return pickListItem(activity, activity.getString(AppResources.ResourceStrings.app), false, items)
                            .map(item -> appsByPackage.get(item.getKey()));
                });
    }

    public static Single<ListItem> loadInstalledApps(Activity activity, AppFilterConfig config) {
        return app(activity, config);
    }

    /**
     * Every installed package, launchable or not, sorted by label like Util.getAppList.
     */
    private static ItemList getAllApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ItemList apps = new ItemList();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            CharSequence label = info.loadLabel(packageManager);
            apps.add(new ListItem(info.packageName, label == null ? info.packageName : label.toString()));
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
     * One of the installed icon packs; the error is a NoIconPacksException when there is none.
     */
    public static Single<IconPack> getIconPacks(Activity activity) {
        return IconPackManager.getInstance().getIconPacks(false).toList().flatMap(packs -> {
            List<IconPack> sorted = new ArrayList<>(packs);
            Collections.sort(sorted, new Comparator<IconPack>() {
                @Override
                public int compare(IconPack one, IconPack two) {
                    return getPackLabel(one).compareToIgnoreCase(getPackLabel(two));
                }
            });
            DialogItemList items = new DialogItemList();
            Map<String, IconPack> packsByPackage = new HashMap<>();
            for (IconPack pack : sorted) {
                items.add(new DialogItem(pack.packageName, getPackLabel(pack), AppIconRequestHandler.buildUri(pack.packageName).toString()));
                packsByPackage.put(pack.packageName, pack);
            }
            return pickListItem(activity, activity.getString(AppResources.ResourceStrings.icon_pack), false, items)
                    .map(item -> packsByPackage.get(item.getKey()));
        });
    }

    private static String getPackLabel(IconPack pack) {
        return pack.label != null ? pack.label : pack.packageName;
    }

    /**
     * An icon of an icon pack: first the pack, then the icon from a grid. Several components of
     * a pack often share one drawable, so each drawable is offered once.
     */
    public static Single<IconPack.IconPackEntry> iconPackIcon(Activity activity) {
        return getIconPacks(activity).flatMap(pack -> pack.getEntries()
                .filter(entry -> entry.getDrawableName() != null)
                .distinct(IconPack.IconPackEntry::getDrawableName)
                .toList()
                .flatMap(entries -> {
                    DialogItemList items = new DialogItemList();
                    Map<String, IconPack.IconPackEntry> entriesByDrawable = new HashMap<>();
                    for (IconPack.IconPackEntry entry : entries) {
                        items.add(new DialogItem(entry.getDrawableName(), entry.getDrawableName(), entry.getIconName()));
                        entriesByDrawable.put(entry.getDrawableName(), entry);
                    }
                    return pickGridItem(activity, getPackLabel(pack), items)
                            .map(item -> entriesByDrawable.get(item.getKey()));
                }));
    }

    /**
     * One of the languages the text-to-speech engine offers, by display name.
     */
    public static Single<Locale> getTtsLocales(Activity activity) {
        return TextSpeaker.createTts(activity).subscribeOn(UtilRx.mainScheduler()).map(tts -> {
            try {
                Set<Locale> available = tts.getAvailableLanguages();
                List<Locale> locales = available == null ? new ArrayList<Locale>() : new ArrayList<>(available);
                Collections.sort(locales, new Comparator<Locale>() {
                    @Override
                    public int compare(Locale one, Locale two) {
                        return one.getDisplayName().compareToIgnoreCase(two.getDisplayName());
                    }
                });
                return locales;
            } finally {
                tts.shutdown();
            }
        }).flatMap(locales -> {
            DialogItemList items = new DialogItemList();
            Map<String, Locale> localesByKey = new HashMap<>();
            for (Locale locale : locales) {
                items.add(new DialogItem(locale.toString(), locale.getDisplayName(), null));
                localesByKey.put(locale.toString(), locale);
            }
            return pickListItem(activity, activity.getString(AppResources.ResourceStrings.language), false, items)
                    .map(item -> localesByKey.get(item.getKey()));
        });
    }

    /**
     * One of this app's notification channels. Channels exist from Android 8 on; below that the
     * Single fails.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static Single<NotificationChannel> chooseNotificationChannel(Activity activity) {
        return Single.defer(() -> {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return Single.error(new UnsupportedOperationException("Notification channels need Android 8 or later"));
            }
            List<NotificationChannel> channels = activity.getSystemService(NotificationManager.class).getNotificationChannels();
            DialogItemList items = new DialogItemList();
            Map<String, NotificationChannel> channelsById = new HashMap<>();
            for (NotificationChannel channel : channels) {
                items.add(new DialogItem(channel.getId(), String.valueOf(channel.getName()), null));
                channelsById.put(channel.getId(), channel);
            }
            return pickListItem(activity, activity.getString(AppResources.ResourceStrings.notification_channel), false, items)
                    .map(item -> channelsById.get(item.getKey()));
        });
    }

    private static <T> Single<T> onMainThread(SingleOnSubscribe<T> dialog) {
        return Single.create(dialog).subscribeOn(UtilRx.mainScheduler());
    }
}
