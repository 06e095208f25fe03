/*
 * Editor for inputs that take no value: it supplies a plain Preference, and the base class turns a
 * click on it into a call of the input. Storing and applying values do nothing, and the value read
 * back is always null.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.Preference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public class TaskerFieldEditorNoInput extends   TaskerFieldEditor<Void,Preference> {

    public TaskerFieldEditorNoInput(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod,Object parentObject) {
        super(Void.class, context, inputMethod,parentObject);
    }

    @Override
    protected Preference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        return new Preference(context);
    }

    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        Class type = inputMethod.getType();
        // Compares with the primitive void type, the same test the base class uses to decide that
        // a preference acts as a button.
        return type == Void.TYPE;
    }

    @Override
    protected void setScreenPreference(Void value) {

    }

    @Override
    protected void setPreferenceValue(Void value) {

    }

    @Override
    protected Void getPreferenceValueSpecific() {
        return null;
    }
}
