/*
 * Edits a Boolean Tasker field through a two-state preference and copies its checked state into
 * shared preferences under the editor's key.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.TwoStatePreference;

import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public abstract class TaskerFieldEditorGeneratedBoolean<TPreference extends TwoStatePreference> extends TaskerFieldEditorGenerated<Boolean, TPreference> {
    public TaskerFieldEditorGeneratedBoolean(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicGeneratedInput inputMethod, Object parentObject) {
        super(Boolean.class, context, inputMethod, parentObject);
    }

    @Override
    protected void setScreenPreference(Boolean value) {
        // A missing value is stored as false, so the saved preference always holds a concrete
        // boolean.
        if (value == null)
            value = false;
        SharedPrefs.putBoolean(context, getKey(), value);
    }

    @Override
    protected void setPreferenceValue(Boolean value) {
        // Null leaves the checked state as it is instead of unchecking it.
        if (value == null)
            return;
        preference.setChecked(value);
    }

    @Override
    protected Boolean getPreferenceValueSpecific() {
        return preference.isChecked();
    }
}
