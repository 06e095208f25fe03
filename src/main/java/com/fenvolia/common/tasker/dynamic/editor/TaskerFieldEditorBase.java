/*
 * Builds one Android Preference for a single dynamic Tasker input and moves its value between the
 * input object and that preference. getPreference must run first. It stores the object key and
 * asks the subclass for the concrete widget. It then wires the change and click listeners, applies
 * the key, title, summary, hint and icon, and loads the current or default value into both the
 * widget and shared preferences. setInputValue later reads the widget back through
 * getPreferenceValueSpecific and writes it into the input.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public abstract class TaskerFieldEditorBase<T,TPreference extends Preference,TInput extends TaskerDynamicInput.TaskerDynamicInputBase<TTaskerInput>,TTaskerInput extends TaskerInput>
{
    /**
     * Suffix appended to the input's key by getKey; it is only set inside getPreference, so a key
     * read before that call lacks it.
     */
    private String objectKey;
    private Class<T> clss;

    public TaskerFieldEditorBase(Class<T> clss, ActivityConfigDynamic context,TInput inputMethod,Object parentObject) {
        this.clss = clss;
        this.context = context;
        this.inputMethod = inputMethod;
        this.parentObject = parentObject;
    }

    /**
     * Adds the suffix only when TaskerDynamicInput.isNotNull accepts it; for example, input key
     * "name" with object key "1" gives "name1".
     */
    public String getKey() {
        String key = inputMethod.getKey();
        if (TaskerDynamicInput.isNotNull(objectKey))
            key += objectKey;
        return key;
    }

    /**
     * Matches when the input's declared type can be assigned to this editor's class; subclasses
     * add further conditions on top of this check.
     */
    public boolean isRightType(TInput inputMethod) {
        Class type = inputMethod.getType();
        return getClss().isAssignableFrom(type);
    }

    public Preference getPreference(String objectKey) {
        this.objectKey = objectKey;
        TTaskerInput taskerInput = inputMethod.getTaskerInput();
        // A missing or hidden input produces no preference, and the preference field keeps
        // whatever it held before.
        if (taskerInput == null || isHidden(taskerInput)) {
            return null;
        }
        preference = getPreferenceSpecific(taskerInput,inputMethod);
        final String onPrefChanged = doOnPrefChanged(taskerInput);
        // The change listener is installed only when the subclass returns a non-null action; it
        // writes the new value into the input before running that action and always accepts the
        // change.
        if (TaskerDynamicInput.isNotNull(onPrefChanged)) {
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    inputMethod.setValue(newValue);
                    doOnPreferenceChanged(preference,newValue,onPrefChanged);
                    return true;
                }
            });
        }
        // Inputs of primitive void type carry no value and behave as buttons: a click calls the
        // input with the activity, and the value loading at the end is skipped.
        final boolean hasInput = inputMethod.getType() != Void.TYPE;
        if (!hasInput) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    inputMethod.call(context);
                    return true;
                }
            });
        }
        // The key includes the object key stored at the top of this method, so it must be read
        // after that assignment.
        String key = getKey();
        preference.setKey(key);
        setIcon(taskerInput);
        if (EditTextPreference.class.isAssignableFrom(preference.getClass())) {
            EditTextPreference editTextPreference = (EditTextPreference)preference;
            addEditTextProperties(context,editTextPreference, taskerInput);
            String hint = getHint(taskerInput);
            if (Util.isNotEmpty(hint)) {
                editTextPreference.getEditText().setHint(hint);
            }
        }
        String taskerInputTitle = getTitle(taskerInput);
        preference.setTitle(taskerInputTitle);
        String description = getDescription(taskerInput);
        if (Util.isNotEmpty(description))
            preference.setSummary(description);
        if (DialogPreference.class.isAssignableFrom(preference.getClass())) {
            ((DialogPreference) preference).setDialogTitle(taskerInputTitle);
        }
        if (hasInput) {
            Object value = inputMethod.getValue();
            String separator = inputMethod.getSeparator();
            String defaultValueString = getDefaultValue(taskerInput,separator);
            // The default string is used only when the input has no value yet, and it is parsed
            // into the editor type with the input's separator; an empty default leaves the value
            // null.
            if (value == null && Util.isNotEmpty(defaultValueString)) {
                value = getValueFromString(defaultValueString,separator);
            }
            // The same value goes to the widget and to shared preferences under getKey; each
            // subclass decides how to treat null.
            setPreferenceValue((T)value);
            setScreenPreference((T)value);
        }
        return preference;
    }

    protected T getValueFromString(String defaultValueString, String separator) {
        return TaskerFieldEditors.convert(getClss(), defaultValueString,separator);
    }

    /**
     * Returns null without touching the input when no preference was built or the input takes no
     * value; if the input's setter throws, the error is printed and passed to Util.handleError,
     * and the value is still returned.
     */
    public T setInputValue() {
        if (preference == null)
            return null;
        if (!inputMethod.hasInput())
            return null;
        T value = getPreferenceValueSpecific();
        try {
            inputMethod.setValue(value);
        } catch (Exception e) {
            e.printStackTrace();
            Util.handleError(context, e);
        }
        return value;
    }

    public TPreference getStoredPreference() {
        return preference;
    }
    abstract protected void addEditTextProperties(ActivityConfigDynamic context, EditTextPreference preference, TTaskerInput taskerInput);
    abstract protected String getDescription(TTaskerInput taskerInput);
    abstract protected String getHint(TTaskerInput taskerInput);
    abstract protected void setIcon(TTaskerInput taskerInput);
    abstract protected void setScreenPreference(T value);
    abstract protected void setPreferenceValue(T value);
    abstract protected T getPreferenceValueSpecific();
    abstract protected TPreference getPreferenceSpecific(TTaskerInput taskerInput, TInput inputMethod);
    abstract protected void doOnPreferenceChanged(Preference preference, Object newValue, String onPrefChanged);
    abstract protected String doOnPrefChanged(TTaskerInput taskerInput);
    abstract protected boolean isHidden(TTaskerInput taskerInput);
    abstract protected String getTitle(TTaskerInput taskerInput);
    abstract protected String getDefaultValue(TTaskerInput taskerInput, String separator);

    public Class<T> getClss() {
        return clss;
    }

    /**
     * Assigned by getPreference and null until then; setInputValue relies on this to detect that
     * no widget exists.
     */
    protected TPreference preference;
    protected Object parentObject;
    protected ActivityConfigDynamic context;
    protected TInput inputMethod;
}
