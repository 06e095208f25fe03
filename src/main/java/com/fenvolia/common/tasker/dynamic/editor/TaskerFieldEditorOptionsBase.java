/*
 * Shared base for string editors whose input offers a fixed or dynamic list of options. It turns
 * either form of option list into a list of key and value pairs for the widget.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.Preference;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.CollectionHelper;
import com.fenvolia.common.callback.ThrowingFunction;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;
import com.fenvolia.common.tasker.dynamic.TaskerInputOption;

import java.util.ArrayList;

public abstract class TaskerFieldEditorOptionsBase<TPreference extends Preference> extends TaskerFieldEditorString<TPreference> {


    public TaskerFieldEditorOptionsBase(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod,Object parentObject) {
        super(context, inputMethod,parentObject);
    }

    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        // Requires a String-typed input that also declares either static Options or
        // OptionsDynamic.
        return super.isRightType(inputMethod) && (TaskerDynamicInput.isNotNull(inputMethod.getTaskerInput().Options()) || TaskerDynamicInput.isNotNull(inputMethod.getTaskerInput().OptionsDynamic()));
    }

    protected static class Option {
        public Option(String key, String value) {
            this.key = key;
            this.value = value;
        }
        // Parses a "key:value" definition
        public Option(String def) {
            // Only the first two parts are kept; for example, "a:b:c" gives key "a" and value "b",
            // and text without a colon makes split[1] throw ArrayIndexOutOfBoundsException.
            String[] split = def.split(":");
            key = split[0];
            value = split[1];
        }
        public String key;
        public String value;
    }
    protected static class Options extends ArrayList<Option> {}
    public static Options getOptions(TaskerInput input,TaskerDynamicInput.TaskerDynamicInputMethod method) {
        // When OptionsDynamic is unset the static array is used; otherwise the input method
        // supplies the options at run time.
        Object options = TaskerDynamicInput.isNull(input.OptionsDynamic()) ? input.Options() : method.getOptionsDynamic();
        Options optionList = new Options();
        ArrayList<Option> addAll = null;
        if (options instanceof String[]) {
            addAll = CollectionHelper.mapArray(CommonApplication.getInstance(), (String[]) options, new ThrowingFunction<String, Option>() {
                @Override
                public Option call(String option) throws Exception {
                    return new Option(option);
                }
            });
        } else if (options instanceof TaskerInputOption[]) {
            // For option objects the id becomes the key and the name becomes the value.
            addAll = CollectionHelper.mapArray(CommonApplication.getInstance(), (TaskerInputOption[]) options, option -> new Option(option.getId(), option.getName()));
        }
        // Any other type, including null, yields an empty list.
        if (addAll != null)
            optionList.addAll(addAll);
        return optionList;
    }
}
