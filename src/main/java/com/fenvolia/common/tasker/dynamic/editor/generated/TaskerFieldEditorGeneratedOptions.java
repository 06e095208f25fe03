/*
 * Builds a list preference for a string Tasker field whose choices come from the input's option
 * strings. The preference is returned at once but disabled. A background thread parses the
 * options, then posts back to the main thread to fill the list and enable it, so the list is only
 * filled on the main thread.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.preference.ListPreference;

import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.mapping.MappingUtil;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public class TaskerFieldEditorGeneratedOptions extends TaskerFieldEditorGeneratedOptionsBase<ListPreference> {
    public TaskerFieldEditorGeneratedOptions(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicGeneratedInput inputMethod, Object parentObject) {
        super(context, inputMethod, parentObject);
    }

    @Override
    protected void setPreferenceValue(String value) {
        preference.setValue(value);
    }

    @Override
    protected String getPreferenceValueSpecific() {
        return preference.getValue();
    }

    @Override
    protected ListPreference getPreferenceSpecific(TaskerInputGenerated taskerInput, TaskerDynamicInput.TaskerDynamicGeneratedInput inputMethod) {
        final ListPreference listPreference = new ListPreference(context);
        // Stays disabled until the options are loaded, so the user can't pick from an empty list.
        listPreference.setEnabled(false);
        new Thread() {

            @Override
            public void run() {
                final Options options = getOptions(taskerInput, inputMethod);
                // Preference changes are made on the main thread, so control hops back after the
                // background parse.
                new MainThreadRunner().post(new Runnable() {
                    @Override
                    public void run() {
                        listPreference.setEnabled(true);
                        // Each option supplies its value part through the first mapper and its key
                        // part through the second; for "1:One" these are "One" and "1".
                        ActivityConfigDynamic.setListPreferenceValues(listPreference, options, new MappingUtil.ValueMapper<Option, String>() {
                            @Override
                            public String run(Option option) {
                                return option.value;
                            }
                        }, new MappingUtil.ValueMapper<Option, String>() {
                            @Override
                            public String run(Option option) {
                                return option.key;
                            }
                        });
                    }
                });
            }
        }.start();

        return listPreference;
    }
}
