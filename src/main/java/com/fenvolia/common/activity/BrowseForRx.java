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

import io.reactivex.d.f;
import io.reactivex.l;

import kotlin.p;

public abstract class BrowseForRx<T> extends TextPreferenceHandler {
	private kotlin.a.a.b<? super String, p> resultCallback;

	public BrowseForRx(PreferenceActivitySingle<?> context, int resultCode, EditTextPreference preference) {
		super(context, resultCode, preference);
	}

	public abstract l<T> createObservable();

	public final kotlin.a.a.b<String, p> getResultCallback() {
		// Unchecked cast from the stored callback's wildcard type to one taking a String.
		return (kotlin.a.a.b<String, p>) resultCallback;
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
		createObservable().a(new f() {
			@Override
			public final void accept(Object value) {
				setValueWithCallback(toDisplayString((T) value), new ResultCallback<String>() {
					public void run(String error) {
						final String setError = (String) error;
						kotlin.a.a.b<String, p> resultCallback = getResultCallback();
						if (resultCallback != null) {
							// The callback's return value is not used.
							p run = (p) resultCallback.invoke(setError);
						}
					}
				});
			}
		}, DialogRx.errorConsumer());
	}

	public abstract String toDisplayString(T str);
}
