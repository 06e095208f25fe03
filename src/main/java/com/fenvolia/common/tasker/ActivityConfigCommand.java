/*
 * Base settings screen for a command action: the command text, match options (case-insensitive,
 * regex, exact), and names for output variables. After the superclass builds the screen, onCreate
 * wires the command field and the three match checkboxes so that any change reruns
 * manageEnabledPrefs. That call gets the command and the keys of the regex, exact and
 * case-insensitive options. The overrides fix the billing behaviour: no trial, never lite, and no
 * separate full-version package. When the variable list is built, it adds regex groups from the
 * command, Command's variables and the manually named ones.
 */
package com.fenvolia.common.tasker;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.R;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;
import com.fenvolia.common.callback.ResultCallback;

import java.util.ArrayList;

public abstract class ActivityConfigCommand<TIntent extends IntentCommand> extends PreferenceActivitySingleInAppFullVersion<TIntent> {
    protected EditTextPreference commandPref;
    protected CheckBoxPreference commandcaseinsensitivePref;
    protected CheckBoxPreference commandregexPref;
    protected CheckBoxPreference commandexactPref;
    protected EditTextPreference variablenamesPref;
    protected CheckBoxPreference variablearrayPref;

    @Override
    protected boolean shouldCloseAfterAds() {
        return false;
    }

    @Override
    protected boolean shouldPurchaseThroughAutoApps() {
        return true;
    }

    @Override
    protected boolean offerTrial() {
        return false;
    }

    @Override
    protected boolean shouldFinishWithTaskerIntentAfterAds() {
        return false;
    }

    @Override
    protected boolean isLite() {
        return false;
    }

    @Override
    protected String getSeparateFullVersionPackageName() {
        return null;
    }

    @Override
    protected boolean isResultValid(TIntent taskerIntent) {
        return true;
    }

    @Override
    protected int isSynchronous(TIntent taskerIntent) {
        return 20000;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commandPref = (EditTextPreference) findPreference(getString(R.string.config_Command));
        commandcaseinsensitivePref = (CheckBoxPreference) findPreference(getString(R.string.config_CommandCaseInsensitive));
        commandexactPref = (CheckBoxPreference) findPreference(getString(R.string.config_CommandExact));
        commandregexPref = (CheckBoxPreference) findPreference(getString(R.string.config_CommandRegex));
        variablenamesPref = (EditTextPreference) findPreference(getString(R.string.config_VariableNames));
        variablearrayPref = (CheckBoxPreference) findPreference(getString(R.string.config_VariableArray));

        // The new value is passed in explicitly because the preference's stored text changes only
        // after this listener returns true.
        commandPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                manageEnabledPrefsCommand((String) newValue);
                return true;
            }
        });
        // Click listeners run after the checkbox has stored its new state, so the recomputed
        // enabled states see the current option values.
        commandcaseinsensitivePref.setOnPreferenceClickListener(getChangeListenerSubject());
        commandexactPref.setOnPreferenceClickListener(getChangeListenerSubject());
        commandregexPref.setOnPreferenceClickListener(getChangeListenerSubject());

        // Sets the first enabled states from the saved command before the user changes anything.
        manageEnabledPrefsCommand();
    }

    /**
     * Returns a new listener on each call; each one just recomputes enabled states and marks the
     * click handled.
     */
    private Preference.OnPreferenceClickListener getChangeListenerSubject() {
        return new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                manageEnabledPrefsCommand();
                return true;
            }
        };
    }

    protected void manageEnabledPrefsCommand() {
        manageEnabledPrefsCommand(commandPref.getText());
    }

    protected void manageEnabledPrefsCommand(String command) {
        manageEnabledPrefs(command, R.string.config_CommandRegex, R.string.config_CommandExact, R.string.config_CommandCaseInsensitive);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.config_command;
    }

    @Override
    protected void notifyException(Throwable ex) {
        com.fenvolia.common.Util.notifyException(context, ex);
    }

    @Override
    public void isLiteWithCheck(final ResultCallback<Boolean> isLite) {
        isLite.run(false);
    }

    @Override
    protected String getVarNamePrefix() {
        return getString(R.string.config_Var_Prefix);
    }

    /**
     * Subclasses return false to leave out the regex-group and Command variables; the manually
     * named variables are still added.
     */
    protected boolean addCommandVariables(TIntent taskerIntent) {
        return true;
    }

    @Override
    protected void fillManualVarNames(TIntent taskerIntent, ArrayList<TaskerVariableClass> listForVars) {
        super.fillManualVarNames(taskerIntent, listForVars);
        if (addCommandVariables(taskerIntent)) {
            fillRegexGroupNames(taskerIntent.getCommandRegex(), taskerIntent.getCommand(), listForVars);
            addVars(Command.class, listForVars);
        }
        fillVarNamesFromNamesAndValues(listForVars, taskerIntent.getVariableNameList(), taskerIntent.getVariableArray());
    }
}
