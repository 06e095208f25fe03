/*
 * Edits an input that accepts several choices from a list, using a multi-select list preference.
 * The value is a comma-joined string of option keys. It is split into a set for the widget and for
 * shared preferences, and joined back when it is read. Options are fetched in the background, so
 * the preference is created disabled and becomes usable once they arrive.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.annotation.TargetApi;
import android.os.Build;
import android.preference.MultiSelectListPreference;

import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;
import com.fenvolia.reactive.rx.util.DialogRx;
import com.fenvolia.reactive.rx.util.UtilRx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TaskerFieldEditorMultiOptions extends TaskerFieldEditorOptionsBase<MultiSelectListPreference> {
    public TaskerFieldEditorMultiOptions(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod,Object parentObject) {
        super(context, inputMethod,parentObject);
    }

    @Override
    protected void setPreferenceValue(String value) {
        ArrayList<String> valueAsList = Util.stringToList(value);
        Set<String> valueSet = new HashSet<String>(valueAsList);
        preference.setValues(valueSet);
    }

    @Override
    protected String getPreferenceValueSpecific() {
        // The values come from a set, so the joined keys may come out in a different order than
        // they were given.
        ArrayList<String> valueList = new ArrayList<>(preference.getValues());
        return Util.join(valueList,",");
    }

    @Override
    protected MultiSelectListPreference getPreferenceSpecific(TaskerInput taskerInput,TaskerDynamicInput.TaskerDynamicInputMethod method) {
        MultiSelectListPreference listPreference = new MultiSelectListPreference(context);
        // Disabled so the user cannot open an empty list before the options are loaded.
        listPreference.setEnabled(false);
        // Options are loaded off the main thread and the preference is enabled once they arrive
        UtilRx.backgroundObservable()
                .map(i1 -> getOptions(taskerInput,method))
                .observeOn(UtilRx.mainScheduler())
                .subscribe(options -> {
                    listPreference.setEnabled(true);
                    ActivityConfigDynamic.setListPreferenceValues(listPreference, options, o -> o.value, o -> o.key);
                }, DialogRx.errorConsumer());
        return listPreference;
    }

    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        // Besides the string and options checks of the parent, the input must be flagged as taking
        // multiple options.
        return super.isRightType(inputMethod) && inputMethod.getTaskerInput().IsOptionsMultiple();
    }

    @Override
    protected void setScreenPreference(String value) {
        ArrayList<String> valueAsList = Util.stringToList(value);
        Set<String> valueSet = new HashSet<String>(valueAsList);
        SharedPrefs.putStringSet(context,getKey(),valueSet);
    }

}
