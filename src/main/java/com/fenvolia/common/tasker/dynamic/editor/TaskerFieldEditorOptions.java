/*
 * Edits an input that takes one choice from a list, using a list preference whose value is the
 * chosen option key. Options are fetched in the background, so the preference is created disabled
 * and becomes usable once they arrive.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.ListPreference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;
import com.fenvolia.reactive.rx.util.DialogRx;
import com.fenvolia.reactive.rx.util.UtilRx;

public class TaskerFieldEditorOptions extends TaskerFieldEditorOptionsBase<ListPreference> {
    public TaskerFieldEditorOptions(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
        super(context, inputMethod, parentObject);
    }

    @Override
    protected void setPreferenceValue(String value) {
        preference.setValue(value);
    }

    @Override
    protected String getPreferenceValueSpecific() {
        return preference.getValue();
    }

    @Override
    protected ListPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod method) {
        ListPreference listPreference = new ListPreference(context);
        listPreference.setEnabled(false);
        UtilRx.backgroundObservable()
                .map(i1 -> getOptions(taskerInput, method))
                .observeOn(UtilRx.mainScheduler())
                .subscribe(options -> {
                    listPreference.setEnabled(true);
                    ActivityConfigDynamic.setListPreferenceValues(listPreference, options, o -> o.value, o -> o.key);
                }, DialogRx.errorConsumer());
        return listPreference;
    }
}
