/*
 * start stores the arguments, creates a fresh subject, launches the activity and returns the
 * subject. onActivityResult then settles it: an unmatched or missing request is ignored, a non-OK
 * result becomes a cancel error, and missing data goes to onNoData. Otherwise the result is
 * parsed, and a parse exception turns into an error.
 */
package com.fenvolia.reactive.rx.activityresult;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import io.reactivex.Single;

public abstract class ActivityResultFragment<TArgs extends RequestCode, TPublish> extends Fragment {
	io.reactivex.subjects.SingleSubject<TPublish> subject;
	private TArgs args;

	public Single<TPublish> start(TArgs args) {
		this.args = args;
		// A new subject on every start, so a reused fragment never replays an older outcome.
		this.subject = io.reactivex.subjects.SingleSubject.create();
		launch(args);
		return subject;
	}

	protected void launch(TArgs args) {
		startActivityForResult(createIntent(args), args.getRequestCode());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no stored args, start has not run on this instance and no result is expected.
		if (args == null)
			return;
		if (requestCode != args.getRequestCode())
			return;

		if (resultCode != Activity.RESULT_OK) {
			onCancelled(data);
			return;
		}

		if (data == null) {
			onNoData();
			return;
		}

		try {
			TPublish result = parseResult(data);
			onSuccess(result);
		} catch (Exception e) {
			onError(e);
		}
	}

	protected void onNoData() {
		onError(new Exception("No result data"));
	}

	protected void onCancelled(Intent data) {
		onError(new ResultDataException(getCancelMessage()));
	}

	protected void onError(Throwable e) {
		// Errors are emitted only when a subject exists and it has observers; otherwise they
		// are discarded.
		if (subject != null && subject.hasObservers())
			subject.onError(e);
	}

	protected void onSuccess(TPublish result) {
		subject.onSuccess(result);
	}

	protected abstract TPublish parseResult(Intent data) throws Exception;

	protected abstract String getCancelMessage();

	protected abstract Intent createIntent(TArgs args);

	public static class ResultDataException extends RuntimeException {
		public ResultDataException(String message) {
			super(message);
		}
	}

}
