/*
 * Edits a string array as one line of text in an EditTextPreference. The items are joined with the
 * input's separator for display and storage, and the text is split by that separator when it is
 * read back.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.EditTextPreference;

import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public class TaskerFieldEditorTexts extends   TaskerFieldEditor<String[],EditTextPreference> {

    public TaskerFieldEditorTexts(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod,Object parentObject) {
        super(String[].class,context, inputMethod,parentObject);
    }

    @Override
    protected void setScreenPreference(String[] value) {
        SharedPrefs.putString(context,getKey(),convert(value));
    }

    @Override
    protected void setPreferenceValue(String[] value) {
        // Null leaves the text field unchanged, while setScreenPreference still stores whatever
        // the conversion of null produces.
        if (value == null)
            return;
        preference.setText(convert(value));
    }

    private String convert(String[] value) {
        // Both this and getPreferenceValueSpecific use StringConverterStringArray with the input's
        // separator, so writing and reading agree on how items are delimited.
        return new StringConverterStringArray().convert(value, inputMethod.getSeparator());
    }

    @Override
    protected String[] getPreferenceValueSpecific() {
        return new StringConverterStringArray().convert(preference.getText(),inputMethod.getSeparator());
    }

    @Override
    protected EditTextPreference getPreferenceSpecific(TaskerInput taskerInput,TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        return new EditTextPreference(context);
    }
}
