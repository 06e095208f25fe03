/*
 * Drives ActivityResultFragment instances for a host activity, one per request code. start chains
 * startFragment onto UtilRx.mainSingle(). startFragment reuses or adds the fragment and calls
 * its start. The tag from getFragmentTag is shared with findFragment, which ActivityBlankRx uses
 * to route incoming results, so both sides must build it the same way.
 */
package com.fenvolia.reactive.rx.activityresult;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import com.fenvolia.reactive.rx.util.UtilRx;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public abstract class ActivityResultHelper<TArgs extends RequestCode, TPublish, TFragment extends ActivityResultFragment<TArgs, TPublish>> {

	private android.support.v4.app.FragmentActivity fragmentActivity;

	public ActivityResultHelper(android.support.v4.app.FragmentActivity fragmentActivity) {
		this.fragmentActivity = fragmentActivity;
	}

	protected abstract TFragment createFragment();
	
	public static Fragment findFragment(Activity fragmentActivity, int requestCode) {
		FragmentManager fragmentManager = fragmentActivity.getFragmentManager();

		Fragment fragment = fragmentManager.findFragmentByTag(getFragmentTag(requestCode));
		return fragment;
	}

	private static String getFragmentTag(int requestCode) {
		// Example: request code 114 gives "RxStartActivityForResultFragment:114".
		return "RxStartActivityForResultFragment:" + requestCode;
	}

	@SuppressWarnings("unused")
	private SingleSource startFragment(final TArgs args, Object o) throws Exception {
		return getOrAddFragment(args).start(args);
	}

	@SuppressWarnings("unchecked")
	protected Single<TPublish> start(final TArgs args) {
		return UtilRx.mainSingle().flatMap(o -> startFragment(args, o));
	}

	@SuppressWarnings("unchecked")
	protected TFragment getOrAddFragment(TArgs args) {
		// Reusing the fragment for a code means a second start with the same code replaces its
		// args and subject.
		TFragment fragment = findExistingFragment(fragmentActivity, args.getRequestCode());
		boolean firstTimeCallingWithThisRequestCode = fragment == null;
		if (firstTimeCallingWithThisRequestCode) {
			fragment = createFragment();

			FragmentManager fragmentManager = fragmentActivity.getFragmentManager();
			// The fragment is added with no container view. commitAllowingStateLoss lets the
			// commit proceed even after the host saved its state.
			fragmentManager.beginTransaction().add(fragment, getFragmentTag(args.getRequestCode()))
					.commitAllowingStateLoss();
			// force the FragmentManager to execute pending transactions
			// synchronously
			fragmentManager.executePendingTransactions();
		}
		return fragment;
	}

	@SuppressWarnings("unchecked")
	private TFragment findExistingFragment(Activity fragmentActivity, int requestCode) {
		TFragment fragment;
		fragment = (TFragment) findFragment(fragmentActivity, requestCode);
		return fragment;
	}
}
