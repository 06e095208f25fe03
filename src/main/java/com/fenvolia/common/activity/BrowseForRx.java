/*
 * Base for text preference helpers that fill the preference from values produced by
 * createObservable. proceed passes each produced value through toDisplayString into
 * setValueWithCallback and reports errors through DialogRx.errorConsumer. The string that
 * setValueWithCallback hands back is forwarded to resultCallback when one is set.
 */
package com.fenvolia.common.activity;

import android.preference.EditTextPreference;

import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.fenvolia.reactive.rx.util.DialogRx;

import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import kotlin.Unit;

public abstract class BrowseForRx<T> extends TextPreferenceHandler {
	private kotlin.jvm.functions.Function1<? super String, Unit> resultCallback;

	public BrowseForRx(PreferenceActivitySingle<?> context, int requestCode, EditTextPreference preference) {
		super(context, requestCode, preference);
	}

	public abstract Single<T> createObservable();

	public final kotlin.jvm.functions.Function1<String, Unit> getResultCallback() {
		// Unchecked cast from the stored callback's wildcard type to one taking a String.
		return (kotlin.jvm.functions.Function1<String, Unit>) resultCallback;
	}

	@Override
	protected String getExtraName() {
		return null;
	}

	@Override
	public String getAddOrReplaceMessage() {
		return null;
	}

	@Override
	public void proceed() {
		createObservable().subscribe(new Consumer() {
			@Override
			public final void accept(Object value) {
				setValueWithCallback(toDisplayString((T) value), new ResultCallback<String>() {
					public void run(String value) {
						kotlin.jvm.functions.Function1<String, Unit> resultCallback = getResultCallback();
						if (resultCallback != null) {
							// The callback's return value is not used.
							resultCallback.invoke(value);
						}
					}
				});
			}
		}, DialogRx.errorConsumer());
	}

	public abstract String toDisplayString(T value);
}
