/*
 * The app's Application: keeps the running instance and the one job queue of the app.
 */
package com.fenvolia.common;

import android.app.Application;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;

public class CommonApplication extends Application {
	public static CommonApplication instance;
	private static JobManager jobManager;

	public static CommonApplication getInstance() {
		return instance;
	}

	public static JobManager getJobManager() {
		return jobManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		jobManager = new JobManager(new Configuration.Builder(this).build());
	}
}
