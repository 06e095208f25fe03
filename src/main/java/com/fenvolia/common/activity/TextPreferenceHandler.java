/*
 * Base for preferences whose text is filled by launching another activity and reading a string
 * extra from its result. A click asks for confirmation, may then ask whether to add to or replace
 * the current text, and starts getTargetActivity for a result. The host must forward results to
 * handleActivityResult. The returned string goes through a background task and is posted to the
 * main thread, where it is stored. replaceExisting, set by the add-or-replace dialog, decides
 * whether the new value is appended or replaces the old one. Subclasses supply the dialog texts,
 * the extra name and the target activity.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.JsonSerializer;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.Util;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.dialogs.ConfirmDialog;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.fenvolia.reactive.rx.util.UtilRx;

public abstract class TextPreferenceHandler
{
    /**
     * Set by the add-or-replace dialog before launching and read later in applyValue. It stays
     * false when no such dialog was shown, which means appending whenever isAddOrReplace is true.
     */
    private boolean replaceExisting;
    private boolean addOrReplace;
    protected Activity activity;
    protected int requestCode;

    public TextPreferenceHandler(PreferenceActivitySingle activitySingle,
                                 int requestCode, final EditTextPreference preference)
    {
        this(activitySingle, requestCode);
        this.preference = preference;
        if (preference != null)
        {
            // The activity must be non-null whenever a preference is passed, because the listener
            // is registered on it.
            activitySingle.addEditTextPrefListener(preference, this::onPreferenceClicked);
        }
    }

    private boolean onPreferenceClicked(Preference preference)
    {
        // Subclasses can return false from shouldShowDialog to make a click do nothing here. The
        // click is reported as handled either way.
        if (!shouldShowDialog()) {
            return true;
        }

        showConfirmDialog();
        return true;
    }

    public EditTextPreference getPreference()
    {
        return preference;
    }

    private TextPreferenceHandler(Activity activity, int requestCode)
    {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    private EditTextPreference preference;

    public Activity getActivity()
    {
        return activity;
    }

    public EditTextPreference getTextPreference()
    {
        return preference;
    }

    public boolean hasPreference()
    {
        return preference != null;
    }

    public boolean hasText()
    {
        String text = getTextPreference().getText();
        // Requires a preference. Both null and "" count as no text.
        return text != null && !text.equals("");
    }

    public void showConfirmDialog()
    {
        Runnable pickTextFromApplication = new Runnable()
        {

            @Override
            public void run()
            {
                proceedWithActivityLaunch();
            }

            private void proceedWithActivityLaunch()
            {
                // hasPreference is checked first because hasText dereferences the preference.
                if (TextPreferenceHandler.this.hasPreference())
                {
                    if (TextPreferenceHandler.this.hasText() && TextPreferenceHandler.this.isAddOrReplace())
                    {
                        ConfirmDialog.buildDialog(TextPreferenceHandler.this.activity,
                                "Add or Replace",
                                TextPreferenceHandler.this.getAddOrReplaceMessage(), "Add", "Replace", (Runnable) () ->
                                {
                                    // Choosing Add leaves replaceExisting false, so applyValue
                                    // appends to the existing text.
                                    TextPreferenceHandler.this.replaceExisting = false;
                                    TextPreferenceHandler.this.proceed();
                                }, (Runnable) () ->
                                {
                                    TextPreferenceHandler.this.replaceExisting = true;
                                    TextPreferenceHandler.this.proceed();
                                });
                    }
                    else
                    {
                        proceed();
                    }
                }
                else
                {
                    proceed();
                }
            }
        };
        String title = getDialogTitle();
        String text = getDialogText();
        String positiveLabel = getPositiveLabel();
        String negativeLabel = getNegativeLabel();

        ConfirmDialog.buildDialog(activity, title, text, positiveLabel, negativeLabel,
                pickTextFromApplication, null);
    }

    public void proceed()
    {
        launchActivity();
    }

    protected void launchActivity()
    {
        // Builds an explicit intent from the application context and the target class. The base
        // getTargetActivity returns null, so subclasses override it to choose the activity.
        Intent intent = new Intent(CommonApplication.getInstance(), getTargetActivity());
        getActivity().startActivityForResult(intent, getRequestCode());
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        handleResultWithCallback(requestCode, resultCode, data, null);
    }

    public void handleResultWithCallback(int requestCode, int resultCode, Intent data, final ResultCallback<String> callback)
    {
        // A result with no data is ignored even if its code is OK, which leaves the preference
        // untouched.
        if (data == null)
        {
            return;
        }
        if ((resultCode == Activity.RESULT_OK) && (requestCode == getRequestCode()))
        {
            setValueWithCallback(data.getStringExtra(getExtraName()), callback);
        }
    }

    public int getRequestCode()
    {
        return requestCode;
    }

    public boolean isAddOrReplace()
    {
        return addOrReplace;
    }

    public abstract String getDialogTitle();

    public abstract String getDialogText();

    protected abstract String getExtraName();

    protected boolean shouldShowDialog()
    {
        return true;
    }

    public abstract String getAddOrReplaceMessage();

    public String getPositiveLabel()
    {
        return "Yes";
    }

    public String getNegativeLabel()
    {
        return "No";
    }

    protected Class<? extends Activity> getTargetActivity()
    {
        return null;
    }

    /**
     * Serializes the object to JSON text and stores it like any other value.
     */
    protected void setValueFromObject(Object activityOutput)
    {
        setValue(JsonSerializer.getInstance().toJson(activityOutput));
    }

    protected void setValue(String value)
    {
        setValueWithCallback(value, null);
    }

    protected void setValueWithCallback(String value, ResultCallback<String> callback)
    {
        setValueInBackground(getPreference(), value, callback);
    }

    protected void setValueInBackground(EditTextPreference preference, String text, ResultCallback<String> callback)
    {
        // The value passes through a background task before scheduleSetValue posts it to the main
        // thread, where the preference is changed.
        UtilRx.runInBackground(() -> scheduleSetValue(text, preference, callback));
    }

    private void scheduleSetValue(String text, EditTextPreference preference, ResultCallback callback)
    {
        MainThreadRunner runner = new MainThreadRunner();
        if (hasPreference())
        {
            runner.post(() -> applyValue(text, preference, callback));
        }
    }

    private void applyValue(String text, EditTextPreference preference, ResultCallback callback)
    {
        // Empty text and the literal string "null" are dropped, leaving the current text as it is.
        if (Util.isEmpty(text) || "null".equals(text))
        {
            return;
        }
        // Example: current text "a", new value "b" and Add chosen gives "a,b". A null or empty
        // current text keeps just "b".
        if (hasPreference() && isAddOrReplace() && !replaceExisting)
        {
            String currentText = preference.getText();
            if (!Util.isEmpty(currentText))
            {
                text = currentText + "," + text;
            }
        }
        preference.setText(text);
        if (callback != null)
        {
            // The callback receives the final stored text, including any joined prior values.
            callback.run(text);
        }
        Util.dismissDialog(preference.getDialog());
    }
}
