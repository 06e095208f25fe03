/*
 * Edit screen of the "send keys to the MEO box" Tasker action: a predefined command, a code list
 * or free text with its interval, plus the app settings the action reads (box address, toasts,
 * system logs). "Find the box" scans the Wi-Fi network for the box and fills the address.
 */
package com.fenvolia.automeo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.automeo.R;
import com.fenvolia.automeo.intent.IntentIssueCommand;
import com.fenvolia.automeo.util.AutoMeoConnector;
import com.fenvolia.automeo.util.CommandLog;
import com.fenvolia.common.PortScanner;
import com.fenvolia.common.callback.PairCallback;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

import java.util.ArrayList;

public class ActivityConfigIssueCommand extends PreferenceActivitySingle<IntentIssueCommand> {
	// Tasker waits this long for the action, which always answers "pending" and reports later.
	private static final int TIMEOUT_MILLIS = 60000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Preference findBox = findPreference(getString(R.string.config_FindBox));
		findBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				findBox(findBox);
				return true;
			}
		});
	}

	private void findBox(final Preference findBox) {
		new AutoMeoConnector(this).connectDefault(new PairCallback<Integer, Integer>() {
			@Override
			public void run(Integer done, Integer total) {
				findBox.setSummary(String.format("%d / %d", done, total));
			}
		}, new ResultCallback<ArrayList<PortScanner.HostPort>>() {
			@Override
			public void run(ArrayList<PortScanner.HostPort> hosts) {
				if (hosts.isEmpty()) {
					findBox.setSummary("No box found");
					return;
				}
				String host = hosts.get(0).getHost();
				((EditTextPreference) findPreference(getString(R.string.config_Ip))).setText(host);
				findBox.setSummary("Found " + host);
			}
		});
	}

	@Override
	protected void notifyException(Throwable e) {
		CommandLog.logException(this, e);
	}

	@Override
	protected IntentIssueCommand instantiateTaskerIntent() {
		return new IntentIssueCommand(this);
	}

	@Override
	protected IntentIssueCommand instantiateTaskerIntent(Intent activityIntent) {
		return new IntentIssueCommand(this, activityIntent);
	}

	@Override
	protected int getLayoutId() {
		return R.xml.config_issue_command;
	}

	@Override
	protected boolean isResultValid(IntentIssueCommand taskerIntent) {
		return taskerIntent.getCommand() != null || taskerIntent.hasCommandCode() || taskerIntent.hasFreeFormCommand();
	}

	@Override
	protected int isSynchronous(IntentIssueCommand intent) {
		return TIMEOUT_MILLIS;
	}
}
