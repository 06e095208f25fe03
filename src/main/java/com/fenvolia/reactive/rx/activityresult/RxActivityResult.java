/*
 * Adapts ActivityResultHelper to subclasses that only supply createIntent and parseResult.
 * createFragment builds an RxResultFragment pointing back at this helper, and the fragment
 * delegates intent creation and parsing to it. getCancelResult lets a subclass turn an OK result
 * without data into a value.
 */
package com.fenvolia.reactive.rx.activityresult;

import android.content.Intent;

public abstract class RxActivityResult<TPublish>
		extends
		ActivityResultHelper<RequestCode, TPublish, ActivityResultFragment<RequestCode, TPublish>> {

	/**
	 * Only consulted by RxResultFragment.onNoData; a non-OK result still becomes a "Cancelled"
	 * error whatever this returns.
	 */
	protected TPublish getCancelResult() {
		return null;
	}

	@Override
	protected ActivityResultFragment<RequestCode, TPublish> createFragment() {
		return createResultFragment();
	}

	public RxActivityResult(android.support.v4.app.FragmentActivity fragmentActivity) {
		super(fragmentActivity);
	}

	protected abstract Intent createIntent(RequestCode args);

	protected abstract TPublish parseResult(Intent data) throws Exception;

	protected RxResultFragment<TPublish> createResultFragment() {
		RxResultFragment<TPublish> resultFragment = newResultFragment();
		resultFragment.setResultHandler(this);
		return resultFragment;
	}

	/**
	 * Overridable hook so subclasses can supply their own RxResultFragment subtype, which
	 * createResultFragment then wires to this helper.
	 */
	protected RxResultFragment<TPublish> newResultFragment() {
		return new RxResultFragment<TPublish>();
	}

	public static class RxResultFragment<TPublish> extends ActivityResultFragment<RequestCode, TPublish> {

		private RxActivityResult<TPublish> resultHandler;

		@Override
		protected Intent createIntent(RequestCode args) {
			return resultHandler.createIntent(args);
		}

		@Override
		protected TPublish parseResult(Intent data) throws Exception {
			return resultHandler.parseResult(data);
		}

		public void setResultHandler(RxActivityResult<TPublish> resultHandler) {
			this.resultHandler = resultHandler;
		}

		@Override
		protected String getCancelMessage() {
			return "Cancelled";
		}

		@Override
		protected void onNoData() {
			// A non-null cancel result is published as a success; null falls back to the "No
			// result data" error.
			TPublish cancelResult = resultHandler.getCancelResult();
			if (cancelResult == null)
				super.onNoData();
			else
				onSuccess(cancelResult);
		}
	}

}
