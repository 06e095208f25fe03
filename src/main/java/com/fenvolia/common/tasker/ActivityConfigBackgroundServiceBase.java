/*
 * Base settings screen for a background service: a start checkbox, persistent-notification options
 * (title, text and icon), and LED colour and on/off times. onCreate looks up the preferences by
 * key and wires listeners only if the start checkbox exists. Toggling that checkbox enables or
 * disables the dependent options, and unchecking it also resets each option's value in the intent
 * from getTaskerIntent. Clicking the icon option opens an image picker; the chosen image is copied
 * into app storage under a name the subclass supplies, and its path goes into the icon field.
 */
package com.fenvolia.common.tasker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.fenvolia.common.FileUriUtils;
import com.fenvolia.common.R;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.dialogs.MessageDialog;

import java.io.IOException;
import java.util.ArrayList;

public abstract class ActivityConfigBackgroundServiceBase<TIntent extends IntentBackgroundServiceBase> extends PreferenceActivitySingleInAppFullVersion<TIntent> {

    protected abstract String getServiceName();

    @Override
    protected int getLayoutId() {
        return R.layout.config_background_service;
    }

    /**
     * Each field stays null when the screen has no preference with that key.
     */
    CheckBoxPreference startPref = null;
    CheckBoxPreference persistentnotificationPref;
    EditTextPreference notificationtitlePref;
    EditTextPreference notificationtextPref;
    EditTextPreference notificationiconPref;
    ListPreference ledcolorPref;
    EditTextPreference ledonPref;
    EditTextPreference ledoffPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startPref = (CheckBoxPreference) findPreference(getString(R.string.config_continuous));
        persistentnotificationPref = (CheckBoxPreference) findPreference(getString(R.string.config_PersistentNotification));
        notificationtitlePref = (EditTextPreference) findPreference(getString(R.string.config_NotificationTitle));
        notificationtextPref = (EditTextPreference) findPreference(getString(R.string.config_NotificationText));
        notificationiconPref = (EditTextPreference) findPreference(getString(R.string.config_NotificationIcon));
        ledcolorPref = (ListPreference) findPreference(getString(R.string.config_LedColor));
        ledonPref = (EditTextPreference) findPreference(getString(R.string.config_LedOn));
        ledoffPref = (EditTextPreference) findPreference(getString(R.string.config_LedOff));

        // All wiring depends on startPref alone; the other preferences are then used without null
        // checks, so a layout with the start key must also define the notification keys.
        if (startPref != null) {

            startPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean checked = (boolean) newValue;
                    enableStartOptions(checked);
                    return true;
                }
            });
            startPref.setTitle(getServiceName() + " Service");
            // The change listeners below accept every value as given; returning true lets the
            // preference store it.
            persistentnotificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean checked = (boolean) newValue;
                    return true;
                }
            });
            notificationtitlePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String valueString = (String) newValue;
                    return true;
                }
            });
            notificationtextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String valueString = (String) newValue;
                    return true;
                }
            });
            notificationiconPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String valueString = (String) newValue;
                    return true;
                }
            });
            // Returning true marks the click as handled; the edit dialogs still open, because the
            // preference's own click handling runs before the listener.
            persistentnotificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return true;
                }
            });
            notificationtitlePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return true;
                }
            });
            notificationtextPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return true;
                }
            });
            notificationiconPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // The picker's result comes back in onActivityResult under
                    // PICK_FILE_REQ_PICTURE, while the icon's edit dialog stays open behind it.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_FILE_REQ_PICTURE);

                    return true;
                }
            });
            enableStartOptions(startPref.isChecked());
        }

    }

    /**
     * Request code shared by the picker launch and onActivityResult; results with other codes are
     * ignored.
     */
    private static final int PICK_FILE_REQ_PICTURE = 14111;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, as when the picker returns nothing, skips all handling.
        if (data != null) {
            Uri uri = data.getData();
            switch (requestCode) {
                case PICK_FILE_REQ_PICTURE:
                    // Copies the picked content into the app's files directory under
                    // getIconTempFileName, so later use does not depend on the picker's URI. A
                    // copy error is logged through insertLogSystem, and a null return leads to the
                    // error message below.
                    String localFile = FileUriUtils.saveUriToFilesDir(context, uri, getIconTempFileName(), new ResultCallback<IOException>() {
                        @Override
                        public void run(IOException ioException) {
                            insertLogSystem(ioException.getMessage());
                        }
                    });
                    if (localFile != null) {
                        // The path is written only after the user closes the success message. The
                        // icon's edit dialog is then dismissed, because its text was set directly.
                        MessageDialog.showMessage(context, "Success", "Copied image to local directory to easily reuse it", new Runnable() {
                            @Override
                            public void run() {
                                if (notificationiconPref != null) {
                                    notificationiconPref.setText(localFile);
                                    com.fenvolia.common.Util.dismissDialog(notificationiconPref.getDialog());
                                }
                            }
                        });
                    } else {
                        MessageDialog.showMessage(context, "Error", "Couldn't open file.");
                    }
                    break;
            }
        }
    }

    protected abstract String getIconTempFileName();

    /**
     * Each dependent preference follows the checkbox. Unchecking also resets its value by key in
     * the intent through doForPref with the reset action, so old notification settings are not
     * kept. Checking only enables them again.
     */
    protected void enableStartOptions(boolean checked) {
        ArrayList<Preference> startPrefs = getStartPrefs();
        for (Preference preference : startPrefs) {
            if (!checked) {
                doForPref(getDoDependingOnPrefTypeForReset(), getTaskerIntent(), preference.getKey());
            }
            preference.setEnabled(checked);
        }
    }

    /**
     * Builds a new list on every call from the current fields; subclasses can override it to add
     * their own dependent options.
     */
    protected ArrayList<Preference> getStartPrefs() {
        ArrayList<Preference> prefs = new ArrayList<>();
        prefs.add(persistentnotificationPref);
        prefs.add(notificationtitlePref);
        prefs.add(notificationtextPref);
        prefs.add(notificationiconPref);
        prefs.add(ledcolorPref);
        prefs.add(ledonPref);
        prefs.add(ledoffPref);
        return prefs;
    }

    protected abstract void insertLogSystem(String log);

    /**
     * This screen stays open after ads, and every intent is accepted as a valid result.
     */
    @Override
    protected boolean shouldFinishWithTaskerIntentAfterAds() {
        return false;
    }

    @Override
    protected boolean shouldCloseAfterAds() {
        return false;
    }

    @Override
    protected boolean isResultValid(TIntent taskerIntent) {
        return true;
    }
}
