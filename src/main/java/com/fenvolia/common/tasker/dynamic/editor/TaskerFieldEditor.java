/*
 * Base for editors of inputs declared by a TaskerInput annotation on a getter: title, summary,
 * hint, icon, visibility and default value come from the annotation's resource ids, text fields
 * get the activity's picker helpers, and a value change runs the root method named by
 * OnPrefChanged.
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

    @Override
    protected String getDescription(TaskerInput taskerInput) {
        return getStringIfSet(taskerInput.Description());
    }

    @Override
    protected String getHint(TaskerInput taskerInput) {
        return getStringIfSet(taskerInput.Hint());
    }

    @Override
    protected void setIcon(TaskerInput taskerInput) {
        if (TaskerDynamicInput.isNotNull(taskerInput.Icon()))
            preference.setIcon(taskerInput.Icon());
    }

    @Override
    protected String doOnPrefChanged(TaskerInput taskerInput) {
        return taskerInput.OnPrefChanged();
    }

    @Override
    protected void doOnPreferenceChanged(Preference preference, Object newValue, String onPrefChanged) {
        // The new value is already in the input; the root method gets the activity so it can
        // update the screen (e.g. reloadGeneratedInputs).
        inputMethod.callMethod(onPrefChanged, context);
    }

    @Override
    protected boolean isHidden(TaskerInput taskerInput) {
        return taskerInput.IsHidden();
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
