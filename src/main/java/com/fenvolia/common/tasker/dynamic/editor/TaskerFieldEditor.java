/*
 * Base for editors of inputs declared by a TaskerInput annotation on a getter: the title and
 * default value come from the annotation's resource ids, and text fields get the activity's picker
 * helpers.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.IntentTaskerActionPluginDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public abstract class TaskerFieldEditor<T, TPref extends Preference> extends TaskerFieldEditorBase<T, TPref, TaskerDynamicInput.TaskerDynamicInputMethod, TaskerInput> {

    public TaskerFieldEditor(Class<T> clss, ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
        super(clss, context, inputMethod, parentObject);
    }

    private String getStringIfSet(int resId) {
        if (TaskerDynamicInput.isNull(resId)) return null;
        return context.getString(resId);
    }

    @Override
    protected void addEditTextProperties(ActivityConfigDynamic context, EditTextPreference preference, TaskerInput taskerInput) {
        context.addEditTextProperties(preference, taskerInput);
    }

    // TaskerInput has no summary, hint, icon, hidden flag or change action: these hooks stay empty.
    @Override
    protected String getDescription(TaskerInput taskerInput) {
        return null;
    }

    @Override
    protected String getHint(TaskerInput taskerInput) {
        return null;
    }

    @Override
    protected void setIcon(TaskerInput taskerInput) {
    }

    @Override
    protected String doOnPrefChanged(TaskerInput taskerInput) {
        return null;
    }

    @Override
    protected void doOnPreferenceChanged(Preference preference, Object newValue, String onPrefChanged) {
    }

    @Override
    protected boolean isHidden(TaskerInput taskerInput) {
        return false;
    }

    @Override
    protected String getTitle(TaskerInput taskerInput) {
        return context.getString(taskerInput.Name());
    }

    @Override
    protected String getDefaultValue(TaskerInput taskerInput, String separator) {
        // Same precedence as the plugin's default values: the resource, then the computed one.
        String defaultValue = getStringIfSet(taskerInput.DefaultValue());
        if (defaultValue != null) return defaultValue;
        return IntentTaskerActionPluginDynamic.getDefaultValue(taskerInput, inputMethod, separator);
    }
}
