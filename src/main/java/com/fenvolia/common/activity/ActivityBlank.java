/*
 * Starts an empty activity and hands the caller its live instance, blocking until the activity
 * exists. launch wraps a StartActivityTask in an ActivityLauncher future. The task registers for
 * the "gottenactivity" broadcast, then starts the activity. The activity's onCreate stores itself
 * in the static instance and sends that broadcast, and the handler completes the future with
 * instance. Results of activities started from it reach resultListener, and onDestroy clears
 * instance and broadcasts ACTION_ACTIVITY_DESTROYED.
 */
package com.fenvolia.common.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.ExecutableFuture;
import com.fenvolia.common.TaskArgs;
import com.fenvolia.common.Util;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.callback.TripleCallback;
import com.fenvolia.log.ActivityLogTabs;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class ActivityBlank extends Activity {
	/**
	 * Shared by onCreate, the broadcast handler that completes a launch, and onDestroy; holds only
	 * the most recently created activity, and is null after it is destroyed.
	 */
	public static ActivityBlank instance = null;
	/**
	 * Set by callers to get onActivityResult values; it is read and invoked on a new thread.
	 */
	public TripleCallback<Integer, Integer, Intent> resultListener;

	/**
	 * launch blocks until the activity is created, so it runs on a fresh thread; the callback gets
	 * null if the launch failed or timed out.
	 */
	public static void launchAsync(final Context context, Integer theme, final ResultCallback<Activity> callback) {
		new Thread() {
			@Override
			public void run() {
				ActivityBlank activity = ActivityBlank.launch(context, theme);
				callback.run(activity);
			}
		}.start();
	}

	public static ActivityBlank launch(Context context, Integer theme) {
		return launch(context, null, theme);
	}

	public static ActivityBlank launch(Context context, Boolean turnScreenOn, Integer theme) {
		return launch(context, turnScreenOn, theme, null);
	}

	public static ActivityBlank launch(Context context, Boolean turnScreenOn, Integer theme, Integer extraFlags) {
		ActivityLauncher.LaunchArgs args = new ActivityLauncher.LaunchArgs(context, turnScreenOn, extraFlags);
		// The theme travels in the intent, so onCreate sets it before the window is built.
		args.theme = theme;
		ActivityLauncher task = new ActivityLauncher(new ActivityLauncher.StartActivityTask(args));
		try {
			// Blocks until the broadcast handler sets the result or the future gives up with a
			// timeout.
			return task.getWithExceptions();
		} catch (ExecutionException e) {
			e.printStackTrace();
			ActivityLogTabs.logUncategorized(context, e.toString());
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		// Reached after an execution failure, which is also logged, or after a timeout.
		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();

		setVisible(true);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.O)
	protected void onCreate(Bundle savedInstanceState) {
		int theme = getIntent().getIntExtra(ActivityLauncher.EXTRA_THEME, 0);
		if (theme != 0)
			setTheme(theme);
		super.onCreate(savedInstanceState);
		// Must be set before the broadcast, because the receiver reads instance to complete the
		// launch.
		instance = this;

		Util.sendBroadcast(this, "gottenactivity");

		// Defaults to true when the extra is absent, so the keyguard and screen flags apply unless
		// a caller passed false.
		Boolean turnScreenOn = getIntent().getBooleanExtra(ActivityLauncher.EXTRA_TURN_SCREEN_ON, true);
		if (turnScreenOn) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			// Extra window flags from EXTRA_FLAGS; 0 when the extra is absent, in which case
			// nothing more is added.
			int flags = getIntent().getIntExtra(ActivityLauncher.EXTRA_FLAGS, 0);
			if (flags != 0)
				window.addFlags(flags);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		Util.sendBroadcast(this, "com.fenvolia.activity.ACTION_ACTIVITY_DESTROYED");
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultListener is read when the thread runs, so a listener set or cleared after the
		// result arrives is the one used.
		new Thread() {
			@Override
			public void run() {
				if (resultListener != null)
					resultListener.onResult(requestCode, resultCode, data);
			}
		}.start();
	}

	public static class ActivityLauncher extends ExecutableFuture<ActivityBlank.ActivityLauncher.LaunchArgs, Void, ActivityBlank, ActivityBlank.ActivityLauncher.StartActivityTask> {
		public static final String EXTRA_TURN_SCREEN_ON = "com.fenvolia.common.EXTRA_TURN_SCREEN_ON";
		public static final String EXTRA_FLAGS = "com.fenvolia.common.EXTRA_FLAGS";
		public static final String EXTRA_THEME = "com.fenvolia.common.EXTRA_THEME";

		public ActivityLauncher(StartActivityTask task) {
			super(task);
		}

		public static class StartActivityTask extends CallbackTask {
			public StartActivityTask(LaunchArgs params) {
				super(params);
			}

			@Override
			protected boolean doOnStart(TaskArgs params) throws Exception {
				return startBlankActivity((LaunchArgs) params);
			}

			protected boolean startBlankActivity(final LaunchArgs params) {
				// The started activity announces itself with this broadcast once created
				Util.runWhenBroadcastReceived(params.context, "gottenactivity", new Runnable() {

					@Override
					public void run() {
						setResult(instance);
					}
				});

				Intent intent = new Intent(params.context, ActivityBlank.class);
				// Left out when null, so onCreate falls back to its default of turning the screen
				// on.
				if (params.turnScreenOn != null)
					intent.putExtra(EXTRA_TURN_SCREEN_ON, params.turnScreenOn);
				// Window flags, which onCreate reads from EXTRA_FLAGS.
				if (params.flags != null)
					intent.putExtra(EXTRA_FLAGS, params.flags.intValue());
				if (params.theme != null)
					intent.putExtra(EXTRA_THEME, params.theme.intValue());
				// Needed because the context may not be an activity; starting an activity from
				// another context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				params.context.startActivity(intent);
				return true;
			}

		}

		public static class LaunchArgs extends TaskArgs {
			public Context context;
			private Boolean turnScreenOn;
			private Integer flags;
			private Integer theme;

			public LaunchArgs(Context context, Boolean turnScreenOn) {
				this.context = context;
				this.turnScreenOn = turnScreenOn;
			}

			public LaunchArgs(Context context, Boolean turnScreenOn, Integer flags) {
				this(context, turnScreenOn);
				this.flags = flags;
			}
		}
	}
}
