/*
 * Shared base for option-based string editors. It parses "key:value" option strings into Option
 * objects and accepts only generated inputs that declare static options.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.Preference;

import com.fenvolia.common.CollectionHelper;
import com.fenvolia.common.callback.ThrowingFunction;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

import java.util.ArrayList;

public abstract class TaskerFieldEditorGeneratedOptionsBase<TPreference extends Preference> extends TaskerFieldEditorGeneratedString<TPreference> {
    public TaskerFieldEditorGeneratedOptionsBase(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicGeneratedInput inputMethod, Object parentObject) {
        super(context, inputMethod, parentObject);
    }

    /**
     * Maps each raw option through Option's constructor. If the mapping yields null, the result is
     * an empty list, so callers never receive null.
     */
    protected Options getOptions(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicGeneratedInput inputMethod) {
        String[] options = taskerInput.Options();
        Options optionsList = new Options();
        ArrayList<Option> optionsConverted = CollectionHelper.mapArray(this.context, options, new ThrowingFunction<String, Option>() {
            @Override
            public Option call(String option) throws Exception {
                return new Option(option);
            }
        });
        if (optionsConverted != null)
            optionsList.addAll(optionsConverted);
        return optionsList;
    }


    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicGeneratedInput taskerDynamicInput) {
        if (!super.isRightType(taskerDynamicInput))
            return false;
        // The field qualifies only when the base type check passes and Options is non-null (a
        // generated input has no method to resolve OptionsDynamic).
        return TaskerDynamicInput.isNotNull(taskerDynamicInput.getTaskerInput().Options());
    }


    protected static class Options extends java.util.ArrayList<Option> {
    }
    protected static class Option {
        public Option(String option) {
            // Each string must contain a colon. The text before the first colon is the key and the
            // next segment is the value, so "a:b:c" gives key "a" and value "b".
            String[] split = option.split(":");
            key = split[0];
            value = split[1];
        }

        public String key;
        public String value;
    }
}
