/*
 * Base for editors whose Tasker field is a String; it stores the preference's value in shared
 * preferences under the editor's key.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.Preference;

import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public abstract class TaskerFieldEditorGeneratedString<TPreference extends Preference> extends TaskerFieldEditorGenerated<String, TPreference> {
    public TaskerFieldEditorGeneratedString(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicGeneratedInput inputMethod, Object parentObject) {
        super(String.class, context, inputMethod, parentObject);
    }

    @Override
    protected void setScreenPreference(String value) {
        // No null substitution is made here, unlike the Boolean editor; the value is passed
        // through as given.
        SharedPrefs.putString(context, getKey(), value);
    }

}
