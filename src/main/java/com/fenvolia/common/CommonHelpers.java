/*
 * Static helpers that wrap Util and the CommonApplication singleton context for callers compiled from Kotlin.
 * Receiver-style functions take the extended value as their first parameter. The $default variants
 * fill in omitted arguments from a bit mask and then call the full method. Kotlin function values
 * are adapted to the Runnable and ThrowingFunction shapes that Util expects, through
 * InvokeRunnable and FunctionCallAdapter. Resource, intent and preference helpers all resolve
 * through CommonApplication.getInstance() rather than a passed-in context; findUrlHandler is the exception and
 * uses the context it is given.
 */
package com.fenvolia.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.fenvolia.common8.AndroidVersion;
import com.fenvolia.reactive.rx.activityresult.ActivityStartRxKt;
import com.fenvolia.reactive.rx.activityresult.IntentTarget;
import com.fenvolia.reactive.rx.activityresult.StartActivityArgs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class CommonHelpers {
    /**
     * Read once when the class initializes, and getApp returns this snapshot, so a later change to
     * CommonApplication.instance is not seen here.
     */
    private static final CommonApplication appInstance = CommonApplication.instance;

    public static final long currentTimeMillis() {
        return new Date().getTime();
    }

    public static final <T> io.reactivex.Single<T> intentObservable(Intent receiver, int requestId, Function1<? super Intent, ? extends T> transformer) {
        // 8 and null select the remaining default arguments of StartActivityArgs
        return ActivityStartRxKt.startActivityRx(new StartActivityArgs<>(requestId, new IntentTarget(receiver), transformer, null, 8, null));
    }

    // Default-argument bridge: bit 1 of mask picks a random request id
    public static io.reactivex.Single intentObservable$default(Intent intent, int requestId, Function1 transformer, int mask, Object marker) {
        if ((mask & 1) != 0) {
            // nextInt(255) yields 0 to 254, so an omitted id is a small non-negative value picked
            // afresh on every call.
            requestId = new Random().nextInt(255);
        }
        return intentObservable(intent, requestId, transformer);
    }

    public static final void runWithPref(String controlPref, Function0<Unit> func) {
        // InvokeRunnable adapts the Kotlin function to the Runnable that Util accepts; whether and
        // when it runs is decided by Util for controlPref.
        Util.runWithPref(CommonApplication.getInstance(), controlPref, new InvokeRunnable(func));
    }

    public static final <T> T applyBlock(T receiver, Function1<? super T, Unit> block) {
        // Block runs only for its side effects and the same object is returned, so calls can be
        // chained on the receiver.
        block.invoke(receiver);
        return receiver;
    }

    public static final ArrayList<String> csvToList(String receiver, String separator, boolean keepEmptyEntries) {
        return Util.getArrayListFromCsv(receiver, separator, keepEmptyEntries);
    }

    // Default-argument bridge: bit 1 defaults the separator, bit 2 the empty-entries flag
    public static ArrayList csvToList$default(String receiver, String separator, boolean keepEmptyEntries, int mask, Object marker) {
        if ((mask & 1) != 0) {
            separator = ",";
        }
        if ((mask & 2) != 0) {
            keepEmptyEntries = false;
        }
        return csvToList(receiver, separator, keepEmptyEntries);
    }

    public static final boolean isNotEmpty(String receiver) {
        return Util.isNotEmpty(receiver);
    }

    public static final String substringAfter(String receiver, String delimiter) {
        // A null receiver yields an empty string instead of throwing.
        if (receiver == null) {
            return "";
        }
        String result;
        CharSequence charSequence = receiver;
        if (kotlin.text.StringsKt.contains(charSequence, delimiter, false)) {
            // The cut starts at the index from indexOf plus the length of delimiter; e.g. with
            // receiver "key=value", delimiter "=" and index 3, the result is substring(4), which
            // is "value".
            result = receiver.substring(kotlin.text.StringsKt.indexOf(charSequence, delimiter, 0, false) + delimiter.length());
        } else {
            // When the check fails the receiver is returned whole, not an empty string.
            result = receiver;
        }
        return result;
    }

    public static final CommonApplication getApp() {
        return appInstance;
    }

    public static final <T> String listToCsv(List<? extends T> receiver, String separator, Function1<? super T, String> toStringFunc) {
        // FunctionCallAdapter lets the Kotlin conversion function be passed where Util expects a
        // ThrowingFunction.
        return Util.getCsvFromArrayList(receiver, separator, new FunctionCallAdapter(toStringFunc));
    }

    // Default-argument bridge: bit 1 defaults the separator, bit 2 the string conversion
    public static String listToCsv$default(List list, String separator, Function1 toStringFunc, int mask, Object marker) {
        if ((mask & 1) != 0) {
            separator = ",";
        }
        if ((mask & 2) != 0) {
            toStringFunc = ToStringFunction.INSTANCE;
        }
        return listToCsv(list, separator, toStringFunc);
    }

    public static final <T> Intent intentFor(T receiver, Class<?> clzz) {
        Intent intent = Util.getIntent(receiver);
        // Without a class, the intent from Util is returned as is; with one, it becomes explicit
        // and targets that class in the app's package.
        if (clzz != null) {
            intent.setComponent(new ComponentName(CommonApplication.getInstance(), clzz));
        }
        return intent;
    }

    public static final io.reactivex.disposables.CompositeDisposable addDisposable(io.reactivex.disposables.CompositeDisposable receiver, io.reactivex.disposables.Disposable disposable) {
        // A null disposable is skipped, and the receiver is returned either way so calls can be
        // chained.
        if (disposable != null) {
            receiver.add(disposable);
        }
        return receiver;
    }

    public static final Drawable getDrawableRes(int receiver, Resources.Theme theme) {
        Drawable drawable;
        Resources resources = CommonApplication.getInstance().getResources();
        // The themed overload exists only from API 21, so on older devices the theme argument is
        // ignored.
        if (AndroidVersion.isAtLeast(21)) {
            drawable = resources.getDrawable(receiver, theme);
        } else {
            drawable = resources.getDrawable(receiver);
        }
        return drawable;
    }

    // Default-argument bridge: bit 1 of mask drops the theme
    public static Drawable getDrawableRes$default(int receiver, Resources.Theme theme, int mask, Object marker) {
        if ((mask & 1) != 0) {
            theme = null;
        }
        return getDrawableRes(receiver, theme);
    }

    public static final String getStringRes(int receiver) {
        return CommonApplication.getInstance().getString(receiver);
    }

    public static final long diffMillis(Date receiver, Date other) {
        // The result is positive when receiver is later; e.g. 5000 ms minus 2000 ms gives 3000.
        return receiver.getTime() - other.getTime();
    }

    public static final ComponentName findUrlHandler(Context receiver) {
        // Asks the given context's package manager which activities would view a fixed https
        // address.
        List results = receiver.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example")), PackageManager.MATCH_DEFAULT_ONLY);
        if (results.size() == 0) {
            return null;
        }
        // With several candidates, only the first in the returned order is used; an empty result
        // gives null.
        ResolveInfo info = (ResolveInfo) results.get(0);
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }
}
