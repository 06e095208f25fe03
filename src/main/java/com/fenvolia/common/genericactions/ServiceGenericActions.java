/*
 * Runs GenericAction objects on an IntentService worker thread and reports each outcome to the
 * caller through a CompletableSubject kept per action id. startAction registers the subject, packs
 * the action into intent extras (the Util.toBundle output plus class name and id) and starts the
 * service. onHandleIntent rebuilds the action by reflection and JSON, calls execute, then
 * completes or fails the matching subject. The static pending map is reached from the caller's
 * thread and the worker thread, so every access goes through synchronized static methods. An
 * intent with no registered subject, such as one forwarded by ActivityGenericActions, still runs;
 * only the signalling finds nothing.
 */
package com.fenvolia.common.genericactions;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.JsonSerializer;
import com.fenvolia.common.Util;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.common8.ServiceCompat;

public class ServiceGenericActions extends IntentService {
    /**
     * Created lazily in getPendingResults; an entry is removed as it is signalled, so each subject
     * fires at most once.
     */
    private static PendingResultMap pendingResults;

    private static synchronized PendingResultMap getPendingResults() {
        if (pendingResults == null)
            pendingResults = new PendingResultMap();
        return pendingResults;
    }

    /**
     * startAction calls this before starting the service, so the subject already exists when the
     * worker finishes. Registering a second action with the same id replaces the earlier subject.
     */
    private static synchronized io.reactivex.subjects.CompletableSubject createPendingResult(GenericAction action) {
        io.reactivex.subjects.CompletableSubject result = io.reactivex.subjects.CompletableSubject.create();
        getPendingResults().put(action.getId(), result);
        return result;
    }

    /**
     * Removes the subject before invoking the callback, so a second signal for the same id does
     * nothing. An unknown or null id is ignored. The callback runs while this class's lock is
     * held.
     */
    private static synchronized void runPendingResult(String id, ResultCallback<io.reactivex.subjects.CompletableSubject> callback) {
        io.reactivex.subjects.CompletableSubject pendingResult = getPendingResults().get(id);
        if (pendingResult == null)
            return;
        getPendingResults().remove(id);
        callback.run(pendingResult);
    }

    private static void completeAction(GenericAction action) {
        runPendingResult(action.getId(), io.reactivex.subjects.CompletableSubject::onComplete);

    }

    private static void failPendingResult(String id, Throwable throwable) {
        runPendingResult(id, pendingResult -> {
            signalError(throwable, pendingResult);
        });
    }

    private static void signalError(Throwable throwable, io.reactivex.subjects.CompletableSubject pendingResult) {
        pendingResult.onError(throwable);
    }

    public ServiceGenericActions() {
        // The name only labels the IntentService worker thread.
        super("ServiceNotificationActions");
    }

    /**
     * The returned Completable completes once execute returns normally. It errors with the
     * RuntimeException execute threw, or with a not-found error when the action cannot be rebuilt.
     * The service starts whether or not anyone subscribes.
     */
    public static io.reactivex.Completable startAction(GenericAction action) {
        io.reactivex.Completable result = createPendingResult(action);
        startServiceForIntent(createIntent(action));
        return result;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void startServiceForIntent(Intent intent) {
        if (intent == null)
            return;
        CommonApplication app = CommonApplication.getInstance();
        // Replaces any component the incoming intent named, so it always targets this service.
        intent.setComponent(new ComponentName(app, ServiceGenericActions.class));
        ServiceCompat.startServiceCompat(app, intent);
    }

    public static Intent createIntent(GenericAction action) {
        CommonApplication app = CommonApplication.getInstance();
        Bundle bundleAction = Util.toBundle(action);
        // The class name tells createAction which GenericAction subtype to deserialize; the id
        // ties the run back to its pending subject.
        bundleAction.putString("EXTRA_CLASS_NAME", action.getClass().getName());
        bundleAction.putString("EXTRA_ID", action.getId());
        Intent intentService = new Intent(app, ServiceGenericActions.class);
        intentService.putExtras(bundleAction);
        return intentService;
    }

    public static GenericAction getActionFromIntent(Intent intent) {
        if (intent == null)
            return null;
        // createIntent writes only the id and class name itself, so the JSON payload must already
        // be among the Util.toBundle extras; without it createAction returns null.
        return createAction(intent.getStringExtra("EXTRA_ID")
                , intent.getStringExtra("EXTRA_CLASS_NAME")
                , intent.getStringExtra("com.fenvolia.common.EXTRA_JSON_PAYLOAD")
                , intent.getExtras());
    }

    /**
     * Returns null if the id, class name or JSON is empty, if the class is not found, if it is not
     * a GenericAction subtype, or if the JSON yields null. The class is loaded without being
     * initialized, and a name that is not a GenericAction is rejected before any JSON is parsed.
     */
    public static GenericAction createAction(String id, String className, String actionJson, Bundle extras) {
        try {
            if (Util.isEmpty(id))
                return null;
            if (Util.isEmpty(className))
                return null;
            if (Util.isEmpty(actionJson))
                return null;
            Class<?> actionClass = Class.forName(className, false, ServiceGenericActions.class.getClassLoader());
            if (!GenericAction.class.isAssignableFrom(actionClass))
                return null;
            GenericAction action = (GenericAction) JsonSerializer.getInstance().fromJson(actionJson, actionClass);
            if (action == null)
                return null;
            // The intent's id replaces any id in the JSON, so completion finds the subject
            // registered under it.
            action.setId(id);
            action.setOriginalExtras(extras);
            return action;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        NotificationInfo.startForegroundServiceIfNeeded(this, "Tasker Action", null);
        // Read directly, so a failure can still reach the pending subject when the action cannot
        // be rebuilt.
        String id = intent.getStringExtra("EXTRA_ID");
        final GenericAction action = getActionFromIntent(intent);
        if (action == null) {
            failPendingResult(id, new RuntimeException("Generic Action Not Found: " + id));
            return;
        }
        try {
            action.execute(this);
        } catch (RuntimeException e) {
            failPendingResult(id, e);
            return;
        }
        // Uses the action's id, which createAction set to the intent's id.
        completeAction(action);
    }
}
