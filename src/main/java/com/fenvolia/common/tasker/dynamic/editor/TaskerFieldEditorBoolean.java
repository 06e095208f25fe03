/*
 * Base for editors whose value is a boolean shown by a two-state preference such as a checkbox or
 * switch, reading and writing its checked state.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.TwoStatePreference;

import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public abstract class  TaskerFieldEditorBoolean<TPreference extends TwoStatePreference> extends   TaskerFieldEditor<Boolean,TPreference> {

    public TaskerFieldEditorBoolean(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod,Object parentObject) {
        super(Boolean.class,context, inputMethod,parentObject);
    }

    @Override
    protected void setScreenPreference(Boolean value) {
        // Null is stored as false in shared preferences, while setPreferenceValue leaves the
        // widget's checked state unchanged for null.
        if (value == null)
            value = false;
        SharedPrefs.putBoolean(context,getKey(),value);
    }

    @Override
    protected void setPreferenceValue(Boolean value) {
        if (value == null)
            return;
        preference.setChecked(value);
    }

    @Override
    protected Boolean getPreferenceValueSpecific() {
        return preference.isChecked();
    }

}
