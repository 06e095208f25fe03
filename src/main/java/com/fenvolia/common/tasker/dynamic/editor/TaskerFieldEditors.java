/*
 * The editors shown on a dynamic configuration screen, plus the choice of editor for an input
 * (the first whose isRightType accepts it) and the conversions between input values and the
 * strings used for defaults and the blurb.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicGeneratedInput;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicInputBase;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicInputMethod;
import com.fenvolia.common.tasker.dynamic.TaskerInput;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerFieldEditorGenerated;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerFieldEditorGeneratedBoolean;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerFieldEditorGeneratedOptions;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerFieldEditorGeneratedString;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerInputGenerated;

import java.util.ArrayList;

/**
 * The static factories below do not read or add to this list; each call builds fresh editor
 * instances for the one input it is given.
 */
public class TaskerFieldEditors extends ArrayList<TaskerFieldEditorBase> {

    /**
     * Null when no editor takes the input, which then gets no preference.
     */
    public static TaskerFieldEditorBase getFieldEditor(ActivityConfigDynamic context, TaskerDynamicInputMethod input, TaskerDynamicInput parentObject) {
        // Option editors come before the plain text one, which takes every String input.
        TaskerFieldEditor[] editors = new TaskerFieldEditor[]{
                new TaskerFieldEditorNoInput(context, input, parentObject),
                new TaskerFieldEditorMultiOptions(context, input, parentObject),
                new TaskerFieldEditorOptions(context, input, parentObject),
                new TaskerFieldEditorBoolean<CheckBoxPreference>(context, input, parentObject) {
                    // Only the preference differs from the base boolean editor: a plain checkbox.
                    @Override
                    protected CheckBoxPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInputMethod inputMethod) {
                        return new CheckBoxPreference(context);
                    }
                },
                new TaskerFieldEditorString<EditTextPreference>(context, input, parentObject) {
                    // The text editor reads and writes the preference's text directly, so the
                    // stored value is the exact string typed in the dialog.
                    @Override
                    protected void setPreferenceValue(String value) {
                        preference.setText(value);
                    }

                    @Override
                    protected String getPreferenceValueSpecific() {
                        return preference.getText();
                    }

                    @Override
                    protected EditTextPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInputMethod inputMethod) {
                        return new EditTextPreference(context);
                    }
                },
                new TaskerFieldEditorTexts(context, input, parentObject)
        };
        // Array order is the priority: editors are tried in turn and the first whose isRightType
        // accepts the input is returned, so an input accepted by several editors always goes to
        // the earliest one in the array.
        for (TaskerFieldEditor editor : editors) {
            if (editor.isRightType(input)) return editor;
        }
        // The caller must handle null, since no fallback editor is tried.
        return null;
    }

    /**
     * Generated inputs have a shorter chain of options, checkbox, then text, with no no-input,
     * multi-option or texts editor, so other generated inputs get no preference.
     */
    public static TaskerFieldEditorBase getFieldEditor(ActivityConfigDynamic context, TaskerDynamicGeneratedInput input, TaskerDynamicInput parentObject) {
        TaskerFieldEditorGenerated[] editors = new TaskerFieldEditorGenerated[]{
                new TaskerFieldEditorGeneratedOptions(context, input, parentObject),
                new TaskerFieldEditorGeneratedBoolean<CheckBoxPreference>(context, input, parentObject) {
                    @Override
                    protected CheckBoxPreference getPreferenceSpecific(TaskerInputGenerated taskerInput, TaskerDynamicGeneratedInput inputMethod) {
                        return new CheckBoxPreference(context);
                    }
                },
                new TaskerFieldEditorGeneratedString<EditTextPreference>(context, input, parentObject) {
                    @Override
                    protected void setPreferenceValue(String value) {
                        preference.setText(value);
                    }

                    @Override
                    protected String getPreferenceValueSpecific() {
                        return preference.getText();
                    }

                    @Override
                    protected EditTextPreference getPreferenceSpecific(TaskerInputGenerated taskerInput, TaskerDynamicGeneratedInput inputMethod) {
                        return new EditTextPreference(context);
                    }
                }
        };
        // As above, the first editor in array order that accepts the input wins.
        for (TaskerFieldEditorGenerated editor : editors) {
            if (editor.isRightType(input)) return editor;
        }
        return null;
    }

    /**
     * The input's value as text: arrays joined with the input's separator, anything else through
     * toString; null when there is no value.
     */
    public static String convert(TaskerDynamicInputBase input) {
        Object value = input.getValue();
        if (value == null) return null;
        // Arrays need a separator so the text can later be split back; for example {"a", "b"} with
        // separator "," becomes "a,b".
        if (value instanceof String[]) {
            String separator = input.getSeparator();
            // An input that declares no separator falls back to the shared default, so
            // convert(Class, String, String) must be given the same default to get the items back.
            if (separator == null) separator = TaskerDynamicInput.DEFAULT_SEPARATOR;
            return new StringConverterStringArray().convert((String[]) value, separator);
        }
        // Any other value, such as a Boolean, becomes its toString form, for example "true" or
        // "false".
        return value.toString();
    }

    /**
     * Parses text into a value of the given type (String, String[] split on the separator, or
     * Boolean); null for no text or any other type.
     */
    public static <T> T convert(Class<T> clss, String value, String separator) {
        // Null text stays null for every type, so a missing stored value never turns into an empty
        // string or false.
        if (value == null) return null;
        // The casts are unchecked: the result is right only when T matches clss, which callers
        // keep by passing their own field type.
        if (clss == String.class) return (T) value;
        // Empty text gives null rather than an empty array, through StringConverterStringArray.
        if (clss == String[].class) return (T) new StringConverterStringArray().convert(value, separator);
        // Boxed and primitive booleans both parse here; Boolean.valueOf is true only for "true" in
        // any letter case, so "yes" or "1" become false.
        if (clss == Boolean.class || clss == boolean.class) return (T) Boolean.valueOf(value);
        // Types other than String, String[] and Boolean, such as Integer, give null, which reads
        // the same as no value.
        return null;
    }
}
