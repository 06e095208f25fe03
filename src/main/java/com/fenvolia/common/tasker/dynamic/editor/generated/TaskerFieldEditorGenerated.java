/*
 * Base for editors of inputs made at run time: the title is the TaskerInputGenerated's own text,
 * and text fields get the activity's picker helpers. A value change runs nothing, as a generated
 * input has no root method.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.editor.TaskerFieldEditorBase;

public abstract class TaskerFieldEditorGenerated<T, TPref extends Preference> extends TaskerFieldEditorBase<T, TPref, TaskerDynamicInput.TaskerDynamicGeneratedInput, TaskerInputGenerated> {

    public TaskerFieldEditorGenerated(Class<T> clss, ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicGeneratedInput inputMethod, Object parentObject) {
        super(clss, context, inputMethod, parentObject);
    }

    private String getStringIfSet(int resId) {
        if (TaskerDynamicInput.isNull(resId)) return null;
        return context.getString(resId);
    }

    @Override
    protected void addEditTextProperties(ActivityConfigDynamic context, EditTextPreference preference, TaskerInputGenerated taskerInput) {
        context.addEditTextProperties(preference, taskerInput);
    }

    // TaskerInput has no summary, hint, icon, hidden flag or change action: these hooks stay empty.
    @Override
    protected String getDescription(TaskerInputGenerated taskerInput) {
        return null;
    }

    @Override
    protected String getHint(TaskerInputGenerated taskerInput) {
        return null;
    }

    @Override
    protected void setIcon(TaskerInputGenerated taskerInput) {
    }

    @Override
    protected String doOnPrefChanged(TaskerInputGenerated taskerInput) {
        return null;
    }

    @Override
    protected void doOnPreferenceChanged(Preference preference, Object newValue, String onPrefChanged) {
    }

    @Override
    protected boolean isHidden(TaskerInputGenerated taskerInput) {
        return false;
    }

    @Override
    protected String getTitle(TaskerInputGenerated taskerInput) {
        return taskerInput.getTitle();
    }

    @Override
    protected String getDefaultValue(TaskerInputGenerated taskerInput, String separator) {
        return getStringIfSet(taskerInput.DefaultValue());
    }
}
