/*
 * Base for editors whose value is a single string: whenever the screen value is set, the string is
 * stored in shared preferences under the editor's key. Subclasses supply the widget and how to
 * read and write it.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.Preference;

import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public abstract class TaskerFieldEditorString<TPreference extends Preference> extends   TaskerFieldEditor<String,TPreference> {

    public TaskerFieldEditorString(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod,Object parentObject) {
        super(String.class,context, inputMethod,parentObject);
    }

    @Override
    protected void setScreenPreference(String value) {
        SharedPrefs.putString(context,getKey(),value);
    }
}
