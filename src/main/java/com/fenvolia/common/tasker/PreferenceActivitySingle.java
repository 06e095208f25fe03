/*
 * Serves as the base preference screen for configuring a plugin intent of type TIntent. On
 * creation it inflates the subclass's preference layout and loads the values carried by the
 * launching intent into the widgets and into SharedPrefs. It also fills the list of variables that
 * the tag button offers. While the user edits, the widgets store their values in SharedPrefs under
 * each preference key; on back press, finishWithTaskerIntent builds a fresh TIntent from
 * SharedPrefs through doForAllPrefs, adds the supported variable list and the timeout, validates
 * it and returns it as the activity result. One cached TIntent, made by the first getTaskerIntent
 * call, is shared by loading, id copying and variable lookups, so it must exist before
 * setFieldsToGetPref runs.
 */
package com.fenvolia.common.tasker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvolia.analytics.ActivityTracker;
import com.fenvolia.notification.AppUpdater;
import com.fenvolia.common.AdController;
import com.fenvolia.common.AppResources;
import com.fenvolia.common.CollectionHelper;
import com.fenvolia.common.ItemList;
import com.fenvolia.common.ListItem;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.PreferenceClickChain;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.mapping.MappingUtil;
import com.fenvolia.common.mapping.MappingUtil.ValueMapper;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.callback.ThrowingFunction;
import com.fenvolia.common.adapters.BaseItemView;
import com.fenvolia.common.dialogs.AdsDialog;
import com.fenvolia.common.dialogs.AlertHelper;
import com.fenvolia.common.dialogs.ConfirmDialog2;
import com.fenvolia.common.dialogs.InstructionsDialog;
import com.fenvolia.common.dialogs.ListChoiceDialog;
import com.fenvolia.common.dialogs.MessageDialog;
import com.fenvolia.common.model.BaseItem;
import com.fenvolia.common8.AndroidVersion;
import com.fenvolia.text.IconPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public abstract class PreferenceActivitySingle<TIntent extends IntentTaskerPlugin> extends PreferenceActivity {
    private static final String MULTI_SELECT_SEPARATOR = "|";
    /**
     * Value isSynchronous returns when there is no synchronous timeout. setTimeout requests a
     * timeout only when the value is greater than this, so with the default the timeout becomes 0.
     */
    protected static final int NOT_SYNCHRONOUS_TIMEOUT = -1000;
    /**
     * Marks an absent check box resource in manageEnabledPrefs; an id equal to it is neither read
     * from storage nor looked up.
     */
    protected static final int EMPTY_RES = -1;
    /**
     * Set to this at the very start of onCreate, and used as the Context by the helpers and
     * callbacks below, so it is null before onCreate.
     */
    protected PreferenceActivitySingle<TIntent> context;
    /**
     * Holds one click chain per EditTextPreference key, so several click listeners on the same
     * preference run together and can be rebound when the preference object changes.
     */
    private HashMap<String, PreferenceClickChain> editTextPrefsListeners = new HashMap<String, PreferenceClickChain>();
    /**
     * Key passed to InstructionsDialog for the dialog that points users from the state condition
     * to the event condition.
     */
    public static final String REDIRECTTOEVENT = "redirecttoevent";
    /**
     * Description attached to the err and errmsg variables that getSupportedVariables adds for
     * action plugins.
     */
    public static final String HTML_LABEL_ERROR = "Only available if you select <b>Continue Task After Error</b> and the action ends in error";

    /**
     * Local variable names must consist only of lowercase ASCII letters. Because validateLocalVar
     * uses matches(), "abc" passes but "ab1" and "Abc" fail.
     */
    private static Pattern patternVar = Pattern.compile("[a-z]+");
    /**
     * Variable names offered by the tag button, copied in onCreate from the launching intent's
     * relevant-variable list. createTagIcon shows no button when it is empty.
     */
    private ArrayList<String> taskerVars;

    /**
     * Takes a trailing parenthesised variable out of a tag label. Group 1 is a % followed by non-)
     * characters and an optional trailing (), and the match must end the string. So "Title
     * (%title)" yields "%title" and "Items (%items())" yields "%items()".
     */
    private static final Pattern patternTagWithInfo = Pattern.compile("\\((%[^\\)]+(\\(\\))?)\\)$");
    /**
     * The fields-to-get multi-select, looked up in onCreate only on API 11 and up.
     * getOnlyAddTheseTaskerVariables returns null while it is absent.
     */
    MultiSelectListPreference fieldstogetPref;

    /**
     * Fills the app list with a fixed summary about intercepting notifications, applying no filter
     * and no icon bytes.
     */
    public static void setMultiListAppsNotifications(
            Context context,
            MultiSelectListPreference appsPref) {
        setMultiListApps(
                context,
                appsPref,
                "Choose which apps' notifications you want to intercept.");
    }

    public static void setMultiListApps(
            Context context,
            MultiSelectListPreference pref,
            String summary) {
        setMultiListApps(context, pref, summary, null);
    }

    public static void setMultiListApps(
            Context context,
            MultiSelectListPreference pref,
            String summary,
            ThrowingFunction<ListItem, Boolean> filter) {
        setMultiListApps(context, pref, summary, filter, false);
    }

    /**
     * A null preference is ignored. Otherwise the preference is disabled until the installed-app
     * list arrives in the callback, and it is enabled again only when that list is non-null and
     * non-empty; any other result leaves it disabled with its old summary. After the optional
     * filter, each app's summary becomes the visible entry and its name the stored value.
     */
    public static void setMultiListApps(
            Context context,
            MultiSelectListPreference pref,
            String summary,
            ThrowingFunction<ListItem, Boolean> filter,
            boolean returnIconInBytes) {
        if (pref == null)
            return;
        // Disabled before the asynchronous lookup starts, so it cannot be opened before its
        // entries are set.
        pref.setEnabled(false);
        com.fenvolia.common.Util.getInstalledApps(context, new ResultCallback<ItemList>() {

            @Override
            public void run(ItemList result) {
                if (result != null && result.size() > 0) {
                    if (filter != null)
                        result = new ItemList(CollectionHelper.filterList(result, filter));
                    pref.setEnabled(true);
                    pref.setSummary(summary);
                    setListPreferenceValues(pref, result, new MappingUtil.ValueMapper<ListItem, String>() {

                        @Override
                        public String run(ListItem item) {
                            return item.getSummary();
                        }
                    }, new MappingUtil.ValueMapper<ListItem, String>() {

                        @Override
                        public String run(ListItem item) {
                            return item.getName();
                        }
                    });
                }
            }
        }, true, returnIconInBytes);
    }

    /**
     * Turns each raw key into a variable-compatible name and appends it to arrayToFill in the
     * original order. When multipleLastValue is true, only the final entry is marked multiple:
     * names ["A","B"] give two variables and only the second gets setMultiple(true). An empty list
     * adds nothing.
     */
    public static void fillVarNamesFromNamesAndValues(ArrayList<TaskerVariableClass> arrayToFill, ArrayList<String> names, Boolean multipleLastValue) {
        int index = 0;
        int lastIndex = names.size() - 1;
        for (String key : names) {
            TaskerVariableClass taskerVariable = new TaskerVariableClass(Util.getVariableCompatibleName(key));
            if (multipleLastValue && index == lastIndex)
                taskerVariable.setMultiple(true);
            arrayToFill.add(taskerVariable);
            index++;
        }
    }

    public static <T, TList extends ArrayList<T>> void setListPreferenceValues(ListPreference pref, TList list, ValueMapper<T, String> keyMapper, ValueMapper<T, String> valueMapper) {
        setListPreferenceValues(pref, list, keyMapper, valueMapper, null);
    }

    /**
     * Wraps the array with Arrays.asList and forwards it with no leading entry.
     */
    public static <T> void setListPreferenceValues(ListPreference pref, T[] list, ValueMapper<T, String> keyMapper, ValueMapper<T, String> valueMapper) {
        setListPreferenceValues(pref, Arrays.asList(list), keyMapper, valueMapper, null);
    }

    /**
     * keyMapper supplies the visible entries and valueMapper the stored entry values, aligned by
     * index. A non-null firstValue is inserted at index 0 as an extra entry whose value is the
     * empty string. For example, items x and y with firstValue "None" give entries [None,
     * label(x), label(y)] and values ["", value(x), value(y)]. A null preference makes this a
     * no-op.
     */
    public static <T, TList extends List<T>> void setListPreferenceValues(ListPreference pref, TList list, ValueMapper<T, String> keyMapper, ValueMapper<T, String> valueMapper, String firstValue) {
        if (pref != null) {
            List<String> entries = MappingUtil.map(list, keyMapper);
            List<String> values = MappingUtil.map(list, valueMapper);
            if (firstValue != null) {
                entries.add(0, firstValue);
                values.add(0, "");
            }
            String entryArray[] = entries.toArray(new String[entries.size()]);

            pref.setEntryValues(values.toArray(new String[values.size()]));
            pref.setEntries(entryArray);
        }
    }

    /**
     * Applies the same mapping to a multi-select: keyMapper gives the labels and valueMapper the
     * stored values. There is no optional first entry, and a null preference is ignored.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <T, TList extends List<T>> void setListPreferenceValues(MultiSelectListPreference pref, TList list, ValueMapper<T, String> keyMapper, ValueMapper<T, String> valueMapper) {
        if (pref != null) {
            List<String> keys = MappingUtil.map(list, keyMapper);
            List<String> values = MappingUtil.map(list, valueMapper);
            String keysList[] = keys.toArray(new String[keys.size()]);

            pref.setEntryValues(values.toArray(new String[values.size()]));
            pref.setEntries(keysList);
        }
    }

    /**
     * Returns the variable inside a trailing parenthesised tag. The input comes back unchanged
     * when it is empty or has no such suffix; see patternTagWithInfo for worked examples.
     */
    public static String extractTag(String tag) {
        if (com.fenvolia.common.Util.isEmpty(tag))
            return tag;
        Matcher matcher = patternTagWithInfo.matcher(tag);
        if (matcher.find())
            return matcher.group(1);
        else return tag;
    }

    protected String getVariableCompatibleName(String name) {
        return Util.getVariableCompatibleName(name);
    }

    protected ArrayList<String> getVariableCompatibleNames(String json) {
        return Util.getVariableCompatibleNames(json);
    }

    // Appends the tag when there is no cursor, inserts it at the cursor or replaces the selected text
    public static String appendTag(String tagCleaned, String preffText, int start, int end) {
        if (preffText == null)
            preffText = "";
        // start is -1 when the EditText has no cursor. With text "abc" and tag "%x": start -1
        // gives "abc%x", start=end=1 gives "a%xbc", and start 1 with end 3 gives "a%x". A null
        // text is treated as empty.
        boolean exists = start > -1;
        boolean isSelection = start != end;
        StringBuilder sb = new StringBuilder(preffText);
        if (!exists)
            sb.append(tagCleaned);
        else {
            if (!isSelection) {
                sb.insert(start, tagCleaned);
            } else
                sb.replace(start, end, tagCleaned);
        }
        return sb.toString();
    }


    /**
     * Runs as a Runnable posted through MainThreadRunner, and the current text is read when it
     * runs. With append true and current text "a", text "b" gives "a,b". With append false, or
     * with no current text, the new text replaces the old.
     */
    protected void setText(final EditTextPreference preference, final String text, final Boolean append) {
        new MainThreadRunner().post(new Runnable() {
            public void run() {
                String currentText = preference.getText();
                if (append && com.fenvolia.common.Util.isNotEmpty(currentText)) {
                    currentText = currentText + "," + text;
                    preference.setText(currentText);
                } else
                    preference.setText(text);
            }
        });
    }

    protected abstract void notifyException(Throwable e);

    /**
     * Builds a blank plugin intent; doForAllPrefs uses it for the fresh result intent, and
     * getTaskerIntent() uses it when no cached one exists.
     */
    protected abstract TIntent instantiateTaskerIntent();

    /**
     * Builds the plugin intent from the launching intent. Only the first getTaskerIntent call of
     * either overload reaches a factory.
     */
    protected abstract TIntent instantiateTaskerIntent(Intent activityIntent);

    /**
     * Preference XML that onCreate inflates. Only keys present both here and in the plugin
     * intent's key list are loaded and saved; doForPref skips keys it cannot find.
     */
    protected abstract int getLayoutId();

    /**
     * Read once, when onCreate builds the AdController; by default it follows shouldShowAds.
     */
    protected boolean shouldShowAdsAdmob() {
        return shouldShowAds();
    }

    protected boolean shouldShowAds() {
        return false;
    }

    /**
     * Rejecting every name stops PreferenceActivity from loading any fragment named in the
     * launching intent.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return false;
    }

    /**
     * After the ads dialog closes, doAfterClosingAds runs. If shouldCloseAfterAds is true, the
     * screen then ends either through finishWithTaskerIntent, which validates and may keep the
     * screen open, or through a plain finish with whatever result is already set. The else belongs
     * to the inner if.
     */
    protected void showAds() {
        dialogAds = AdsDialog.showAds(this, shouldShowAds(), new Runnable() {
            @Override
            public void run() {
                doAfterClosingAds();
                if (shouldCloseAfterAds())
                    if (shouldFinishWithTaskerIntentAfterAds())
                        finishWithTaskerIntent();
                    else
                        finish();
            }
        });
    }

    protected boolean shouldCloseAfterAds() {
        return false;
    }

    protected boolean shouldFinishWithTaskerIntentAfterAds() {
        return true;
    }

    protected void doAfterClosingAds() {
    }

    public void setAppsMultiListPreference(MultiSelectListPreference appsPref) {
        setAppsMultiListPreference(
                appsPref,
                "Choose which apps' notifications you want to intercept.");
    }

    /**
     * Unlike the static variant, this one has no null check and no filter. It uses the context
     * field, so it only works after onCreate has set it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setAppsMultiListPreference(final MultiSelectListPreference appsPref, final String summary) {
        appsPref.setEnabled(false);
        com.fenvolia.common.Util.getInstalledApps(context,
                new ResultCallback<ItemList>() {

                    @Override
                    public void run(ItemList result) {
                        if (result != null && result.size() > 0) {
                            appsPref.setEnabled(true);
                            appsPref.setSummary(summary);
                            setListPreferenceValues(appsPref, result, new MappingUtil.ValueMapper<ListItem, String>() {

                                @Override
                                public String run(ListItem item) {
                                    return item.getSummary();
                                }
                            }, new MappingUtil.ValueMapper<ListItem, String>() {

                                @Override
                                public String run(ListItem item) {
                                    return item.getName();
                                }
                            });

                        }
                    }
                }, true);
    }

    /**
     * For BaseItem lists, the item name is the visible entry and the item id is the stored value.
     */
    protected <TArrayList extends ArrayList<TItem>, TItem extends BaseItem<TArrayList, TItem, TControl>, TControl extends BaseItemView<TItem, TArrayList, TControl>> void setListPreferenceValues(ListPreference pref, TArrayList result) {
        setListPreferenceValues(pref, result, new MappingUtil.ValueMapper<TItem, String>() {

            @Override
            public String run(TItem item) {
                return item.getName();
            }
        }, new MappingUtil.ValueMapper<TItem, String>() {

            @Override
            public String run(TItem item) {
                return item.getId();
            }
        });
    }

    /**
     * Shows each variable's label and stores its name, so the selected set holds variable names.
     */
    protected void setListPreferenceValuesFromTaskerVariables(MultiSelectListPreference pref, ArrayList<TaskerVariableClass> result) {
        setListPreferenceValues(pref, result, new MappingUtil.ValueMapper<TaskerVariableClass, String>() {

            @Override
            public String run(TaskerVariableClass item) {
                return item.getLabel();
            }
        }, new MappingUtil.ValueMapper<TaskerVariableClass, String>() {

            @Override
            public String run(TaskerVariableClass item) {
                return item.getName();
            }
        });
    }

    /**
     * Created in onCreate. onResume and onPause call into it, which relies on onCreate having
     * already run.
     */
    private AdController ads;
    /**
     * Dialog handle returned by AdsDialog.showAds, held so subclasses can reach it.
     */
    protected AdsDialog dialogAds;

    protected AdController getAds() {
        return ads;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because the helpers below, and the callbacks they register, use context.
        context = this;
        // The preferences must be inflated before any findPreference call below, including the
        // ones inside fillPrefsFromIntent.
        addPreferencesFromResource(getLayoutId());
        showAds();
        AppUpdater.checkForUpdates(context);
        taskerVars = new ArrayList<String>();

        // The variables offered by the tag button come from the launching intent's extras, and
        // they are copied before fillPrefsFromIntent attaches tag buttons.
        String[] taskerVarsA = getRelevantVariableListToShowInTag();

        for (String taskervar : taskerVarsA)
            taskerVars.add(taskervar);
        // Creates and caches the plugin intent from the launching intent. setFieldsToGetPref below
        // reads that cached field directly, so an override must keep this call.
        doBeforeSettingPrefValues();
        // MultiSelectListPreference only exists from API 11, so the fields-to-get list is looked
        // up only there.
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            fieldstogetPref = (MultiSelectListPreference) findPreference(getString(AppResources.ResourceStrings.config_FieldsToGet));
            if (fieldstogetPref != null)
                setFieldsToGetPref(fieldstogetPref, getVarNamePrefix(), getLastUpdateClass());
        }
        // Loads the saved configuration into the widgets and SharedPrefs; getTaskerIntent returns
        // the instance cached above.
        fillPrefsFromIntent(getTaskerIntent(getIntent()));

        // Built after fillPrefsFromIntent, and from shouldShowAdsAdmob rather than shouldShowAds,
        // so subclasses can control the two ad kinds separately.
        ads = new AdController(this, shouldShowAdsAdmob(), false);

        // A non-null minimum API that the device is below triggers a warning dialog. A null name
        // falls back to "API " plus the number, so 21 becomes "API 21".
        Integer minimumApi = getMinimumApi();
        if (minimumApi != null && AndroidVersion.isBelow(minimumApi)) {
            String minimumApiName = getMinimumApiName();
            if (minimumApiName == null)
                minimumApiName = "API " + Integer.toString(minimumApi);
            new InstructionsDialog(context, "minapisettings", "Not available", "These settings can only run on Android " + minimumApiName + " or above.\n\nYou can still configure it but it won't be able to run").showDialog();
        }

        doAfterOnCreated();

        if (shouldShowRedirectToEvent()) {
            new InstructionsDialog(context, REDIRECTTOEVENT, "Use Event", "You should avoid using this State condition, and instead use the Event condition.\n\nThis state condition mainly exists for backwards compatibility purposes.\n\nTo use the Event condition create a new profile and select Event -> Plugins").showDialog();
        }

        // Subclasses return a higher version here to trigger the warning dialog on older devices.
        int minAndroidVersion = getMinAndroidVersion();
        if (AndroidVersion.isBelow(minAndroidVersion)) {
            String androidVersion = com.fenvolia.common.Util.getAndroidVersionName(minAndroidVersion);
            MessageDialog.showMessage(context, "Warning", "This feature is only available on Android " + androidVersion + " or above.\n\nYou can still look around, but you cannot then use it.");
        }
    }

    /**
     * Resolves the version name from getMinimumApi; onCreate only calls it when that value is
     * non-null.
     */
    protected String getMinimumApiName() {
        return com.fenvolia.common.Util.getAndroidVersionName(getMinimumApi());
    }

    protected int getMinAndroidVersion() {
        return 0;
    }

    protected boolean shouldShowRedirectToEvent() {
        return false;
    }

    /**
     * Resource-id overload: it resolves the key string, looks up the preference and casts it
     * before delegating.
     */
    protected void setFieldsToGetPref(int prefRes, String prefix, Class<?> clazz) {
        setFieldsToGetPref((MultiSelectListPreference) findPreference(getString(prefRes)), prefix, clazz);
    }


    /**
     * Builds the variable list from the class fields under the prefix and appends the subclass's
     * manual variables for the cached plugin intent. It then shows them as label/name entries. It
     * depends on the taskerIntent field having been set, which onCreate does in
     * doBeforeSettingPrefValues.
     */
    protected void setFieldsToGetPref(MultiSelectListPreference pref, String prefix, Class<?> clazz) {
        ArrayList<TaskerVariableClass> fieldsToGetNames = BroadcastReceiverQuery.getTaskerVariableClassesFromClass(this, prefix, clazz, true);
        fillManualVarNames(taskerIntent, fieldsToGetNames);
        setListPreferenceValuesFromTaskerVariables(pref, fieldsToGetNames);
    }

    /**
     * Reads the launching intent's extras on every call; onCreate copies the result into
     * taskerVars.
     */
    public String[] getRelevantVariableListToShowInTag() {
        return TaskerPlugin.getRelevantVariableList(getIntent().getExtras());
    }

    /**
     * For each key of the cached plugin intent, reads the value from intent and writes it to the
     * cached plugin intent, the preference widget and SharedPrefs. The SharedPrefs write matters
     * because getTaskerIntentFromValues later reads only SharedPrefs, so values left over from an
     * earlier configuration are overwritten here. Ringtone and icon preferences get only the
     * stored value and no widget update.
     */
    public void fillPrefsFromIntent(final Intent intent) {
        doForAllPrefs(false, new DoDependendingOnPrefType<TIntent>() {

            @Override
            public void doForListPreference(TIntent taskerIntent, String key,
                                            ListPreference pref) {
                String value = IntentTaskerActionPlugin.getTaskerValue(context, intent, key);
                taskerIntent.setTaskerValue(key, value);
                pref.setValue(value);
                SharedPrefs.putString(context, key, value);
            }

            @SuppressLint("NewApi")
            @Override
            public void doForEditTextPreference(TIntent taskerIntent, String key,
                                                EditTextPreference pref) {
                String value = IntentTaskerActionPlugin.getTaskerValue(context, intent, key);
                taskerIntent.setTaskerValue(key, value);
                SharedPrefs.putString(context, key, value);
                pref.setText(value);
                // Each edit-text preference gets a click listener that adds the tag button beside
                // its field.
                addTagIconToPreferenceDialog(pref);
            }

            @Override
            public void doForCheckBoxPreference(TIntent taskerIntent, String key,
                                                CheckBoxPreference pref) {
                // A check box value missing from the intent defaults to false.
                Boolean value = taskerIntent.getTaskerValue(intent, key, false);
                taskerIntent.setTaskerValue(key, value);
                pref.setChecked(value);
                SharedPrefs.putBoolean(context, key, value);
            }

            @Override
            public void doForRingtonePreference(TIntent taskerIntent, String key,
                                                RingtonePreference pref) {
                String value = IntentTaskerActionPlugin.getTaskerValue(context, intent, key);
                taskerIntent.setTaskerValue(key, value);
                SharedPrefs.putString(context, key, value);
            }

            @Override
            public void doForSystemIconPreference(TIntent taskerIntent, String key,
                                                  Preference pref) {
                String value = IntentTaskerActionPlugin.getTaskerValue(context, intent, key);
                taskerIntent.setTaskerValue(key, value);
                SharedPrefs.putString(context, key, value);
            }

            @SuppressLint("NewApi")
            @Override
            public void doForMultiSelectListPreference(TIntent taskerIntent, String key, MultiSelectListPreference pref) {
                // The list from the intent becomes a set, so duplicates collapse and order is lost
                // before it reaches the widget, the plugin intent and storage.
                ArrayList<String> values = IntentTaskerActionPlugin.getTaskerValueArrayList(context, intent, key);
                HashSet<String> set = new HashSet<>();
                for (String value : values)
                    set.add(value);
                pref.setValues(set);
                taskerIntent.setTaskerValue(key, set);
                SharedPrefs.putStringSet(context, key, set);
            }
        });
    }


    /**
     * Prefix passed to every variable lookup; it is empty by default.
     */
    protected String getVarNamePrefix() {
        return "";
    }


    /**
     * A null result means there is no API restriction, and onCreate skips the warning.
     */
    protected Integer getMinimumApi() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.track(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ads.resumeBanner();
    }

    @Override
    protected void onPause() {
        ads.pauseBanner();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, so holding the key does not repeat it. Because
        // finishWithTaskerIntent always returns true, the key is consumed, and the activity closes
        // only through that method's own finish calls or dialogs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            return finishWithTaskerIntent();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the result intent from stored values, lets subclasses adjust it and set its blurb,
     * then validates it. A valid result with no warning is returned with RESULT_OK. A warning asks
     * for confirmation: accepting returns the result, while declining opens the warning's resolve
     * intent if there is one. Invalid settings prompt to discard them and cancel. Always returns
     * true.
     */
    public boolean finishWithTaskerIntent() {
        final TIntent taskerIntentFromValues = getTaskerIntentFromValues();
        IntentTaskerPlugin plugin = getTaskerIntent();
        // Ensures the cached plugin intent has an instance id.
        plugin.createPluginInstanceIDIfDoesntExist();
        doBeforeExit(taskerIntentFromValues);
        setExtraStringBlurb(taskerIntentFromValues);
        if (isResultValid(taskerIntentFromValues)) {
            final ActionFireResult actionFireResult = shouldShowWarning(taskerIntentFromValues);
            if (actionFireResult.success) {
                setResult(Activity.RESULT_OK, taskerIntentFromValues);
                finish();
            } else {
                ConfirmDialog2.show(context, "Warning", actionFireResult.errorMessage + "\n\nAre you sure you want to accept these settings?", new Runnable() {

                    @Override
                    public void run() {
                        setResult(Activity.RESULT_OK, taskerIntentFromValues);
                        finish();
                    }
                }, new Runnable() {

                    @Override
                    public void run() {
                        if (actionFireResult.resolveIntent != null)
                            startActivity(actionFireResult.resolveIntent);
                    }
                });

            }
        } else {
            AlertHelper.showAlert(context, "Warning", "These settings are not valid. If you exit now settings will be lost.\n\nAre you sure you want to exit?", new Runnable() {
                @Override
                public void run() {
                    cancelAndFinish();
                }
            });
        }
        return true;
    }

    protected void setExtraStringBlurb(TIntent taskerIntentFromValues) {
        taskerIntentFromValues.setExtraStringBlurb();

    }

    protected void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Decides whether the result is returned or the user is offered to discard the settings.
     */
    protected abstract boolean isResultValid(TIntent taskerIntentFromValues);

    protected void doBeforeExit(TIntent taskerIntentFromValues) {

    }

    /**
     * The returned result's success flag decides whether finishWithTaskerIntent asks for
     * confirmation.
     */
    protected ActionFireResult shouldShowWarning(TIntent plugin) {
        return new ActionFireResult();
    }

    /**
     * Starts from a fresh plugin intent that carries the cached instance and type ids. Every
     * preference value is copied out of SharedPrefs rather than from the widgets; check boxes
     * default to false and multi-selects to an empty set. The method then optionally derives
     * replaceable variables from the keys, attaches the supported-variable list and sets the
     * timeout.
     */
    protected TIntent getTaskerIntentFromValues() {
        TIntent intentFromValues = doForAllPrefs(true, new DoDependendingOnPrefType<TIntent>() {

            @Override
            public void doForListPreference(TIntent taskerIntent, String key,
                                            ListPreference pref) {
                taskerIntent.setTaskerValue(key, SharedPrefs.getString2(context, key));
            }

            @Override
            public void doForEditTextPreference(TIntent taskerIntent, String key,
                                                EditTextPreference pref) {
                taskerIntent.setTaskerValue(key, SharedPrefs.getString2(context, key));
            }

            @Override
            public void doForCheckBoxPreference(TIntent taskerIntent, String key,
                                                CheckBoxPreference pref) {
                taskerIntent.setTaskerValue(key, SharedPrefs.getBooleanOrFalse(context, key));
            }

            @Override
            public void doForRingtonePreference(TIntent taskerIntent, String key,
                                                RingtonePreference pref) {
                taskerIntent.setTaskerValue(key, SharedPrefs.getString2(context, key));
            }

            @Override
            public void doForSystemIconPreference(TIntent taskerIntent, String key, Preference pref) {
                taskerIntent.setTaskerValue(key, SharedPrefs.getString2(context, key));
            }

            @Override
            public void doForMultiSelectListPreference(TIntent taskerIntent, String key, MultiSelectListPreference pref) {
                taskerIntent.setTaskerValue(key, SharedPrefs.getStringSet2(context, key, new HashSet<String>()));
            }
        });
        if (getAutoVariablesToReplaceFromKeys())
            intentFromValues.setVariablesToReplaceFromKeys();
        // An empty list adds no relevant-variable extra at all.
        ArrayList<String> fieldsToGetNames = getSupportedVariables(intentFromValues);
        if (fieldsToGetNames.size() > 0) {
            String[] fieldsToGetNamesArray = fieldsToGetNames.toArray(new String[fieldsToGetNames.size()]);
            TaskerPlugin.addRelevantVariableList(intentFromValues, fieldsToGetNamesArray);
        }
        setTimeout(intentFromValues);
        return intentFromValues;
    }

    /**
     * Merges the manual variables with those found on getLastUpdateClass, filtered by the
     * fields-to-get selection. The HashSet removes duplicates and the sort orders the strings. err
     * and errmsg are appended after sorting, so for action plugins they always end the list. For
     * example, manual [b, a] and class [a, c] become [a, b, c] followed by the two error
     * variables.
     */
    private ArrayList<String> getSupportedVariables(TIntent intentFromValues) {
        ArrayList<String> fieldsToGetNames = getManualVarNames(intentFromValues);
        Class<?> lastUpdateClass = getLastUpdateClass();
        boolean isMultiple = isVariablesMultiple();
        if (lastUpdateClass != null) {
            @SuppressWarnings("rawtypes") ArrayList lastUpdateClassNames = BroadcastReceiverQuery.getVarNames(this, getVarNamePrefix(), lastUpdateClass, getOnlyAddTheseTaskerVariables(intentFromValues), isMultiple);
            fieldsToGetNames.addAll(lastUpdateClassNames);
        }
        ArrayList<String> fieldsToGetNamesFinal = new ArrayList<String>(new HashSet<String>(fieldsToGetNames));
        Collections.sort(fieldsToGetNamesFinal);
        // isAssignableFrom checks the runtime class, so every subclass of IntentTaskerActionPlugin
        // also gets the error variables.
        if (IntentTaskerActionPlugin.class.isAssignableFrom(intentFromValues.getClass())) {
            fieldsToGetNamesFinal.add(new TaskerVariableClass("err", "Error Code", HTML_LABEL_ERROR).toString());
            fieldsToGetNamesFinal.add(new TaskerVariableClass("errmsg", "Error Message", HTML_LABEL_ERROR).toString());
        }
        return fieldsToGetNamesFinal;
    }

    /**
     * Collects the subclass's manual variables and converts each one to its string form for the
     * relevant-variable list.
     */
    protected ArrayList<String> getManualVarNames(TIntent taskerIntent) {
        ArrayList<TaskerVariableClass> fieldsToGetNames = new ArrayList<TaskerVariableClass>();
        fillManualVarNames(taskerIntent, fieldsToGetNames);
        ArrayList<String> manualVarNames = new ArrayList<String>();
        for (TaskerVariableClass taskerVariable : fieldsToGetNames)
            manualVarNames.add(taskerVariable.toString());
        return manualVarNames;
    }

    /**
     * Hook for subclasses to append variables to names; the base class adds none.
     */
    protected void fillManualVarNames(TIntent taskerIntent, ArrayList<TaskerVariableClass> names) {

    }

    /**
     * When shouldHaveRegex is true, each named group in regex becomes a variable that uses the
     * group name for all three fields, followed by a multiple variable named regexgroups.
     * Otherwise names is left untouched.
     */
    protected void fillRegexGroupNames(boolean shouldHaveRegex, String regex, ArrayList<TaskerVariableClass> names) {
        if (shouldHaveRegex) {
            String[] regexGroups = com.fenvolia.common.Util.getRegexGroupNames(regex);
            for (String groupName : regexGroups) {
                names.add(new TaskerVariableClass(groupName, groupName, groupName));
            }
            names.add(new TaskerVariableClass("regexgroups", "Regex Groups").setMultiple(true));
        }

    }

    protected boolean getAutoVariablesToReplaceFromKeys() {
        return true;
    }

    protected boolean isVariablesMultiple() {
        return false;
    }

    /**
     * Returns the plugin intent's selected fields, optionally extended with every variable name of
     * getLastUpdateClass; the names are added to the list getFieldsToGet returned. Returns null
     * when there is no fields-to-get preference.
     */
    protected ArrayList<String> getOnlyAddTheseTaskerVariables(TIntent intent) {
        if (fieldstogetPref != null) {
            ArrayList<String> fieldsToGet = intent.getFieldsToGet();
            if (alwaysAddLastUpdateClassFields()) {
                ArrayList<TaskerVariableClass> vars = BroadcastReceiverQuery.getVars(this, getVarNamePrefix(), getLastUpdateClass());
                for (TaskerVariableClass var : vars) {
                    fieldsToGet.add(var.getName());
                }
            }
            return fieldsToGet;
        }
        return null;
    }

    protected boolean alwaysAddLastUpdateClassFields() {
        return false;
    }

    /**
     * A null result turns off class-based variables in getSupportedVariables.
     */
    protected Class<?> getLastUpdateClass() {
        return null;
    }

    /**
     * Both overloads share one cached field, so whichever runs first decides how it is built, and
     * later arguments are ignored.
     */
    protected TIntent getTaskerIntent() {
        if (taskerIntent == null)
            taskerIntent = instantiateTaskerIntent();
        return taskerIntent;
    }

    protected TIntent getTaskerIntent(Intent intent) {
        if (taskerIntent == null)
            taskerIntent = instantiateTaskerIntent(intent);
        return taskerIntent;
    }

    /**
     * Cached plugin intent, set by the first getTaskerIntent call. The result intent is built
     * separately and never replaces it.
     */
    private TIntent taskerIntent;

    /**
     * Fills pref with the string resource defaultValue only when nothing, or an empty string, is
     * stored under prefKey; an existing value is kept.
     */
    protected void setDefaultPref(Context context, int prefKey, int defaultValue, EditTextPreference pref) {
        if (SharedPrefs.getStringById(context, prefKey) == null
                || SharedPrefs.getStringById(context, prefKey).equals("")) {
            pref.setText(context.getString(defaultValue));
        }

    }

    protected void setDefaultPref(Context context, int prefKey, String defaultValue, EditTextPreference pref) {
        if (SharedPrefs.getStringById(context, prefKey) == null
                || SharedPrefs.getStringById(context, prefKey).equals("")) {
            pref.setText(defaultValue);
        }

    }

    /**
     * Null or empty names are accepted. Any other name must be all lowercase letters, and a
     * rejection shows a toast.
     */
    private boolean validateLocalVar(String varName) {
        if (varName == null || "".equals(varName))
            return true;
        Matcher m = patternVar.matcher(varName);
        boolean valid = m.matches();
        if (!valid)
            Toast.makeText(getBaseContext(), "Variable Name must be only lowercase letters", Toast.LENGTH_LONG).show();
        return valid;
    }

    /**
     * Returning false from onPreferenceChange makes the preference discard the new value, so an
     * invalid name is never stored.
     */
    protected Preference.OnPreferenceChangeListener getValidateLocalVarChangeListener() {
        return new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                return validateLocalVar((String) newValue);
            }
        };
    }

    /**
     * Unchecked cast: preferenceClass only fixes T and is never checked, so a type mismatch fails
     * where the result is used.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Preference> T findPreference(Class<T> preferenceClass, int keyId) {
        return (T) findPreference(getStringSpecific(keyId));
    }

    @SuppressWarnings("unchecked")
    protected <T extends Preference> T findPreference(Class<T> preferenceClass, String key) {
        return (T) findPreference(key);
    }


    /**
     * Typed lookup by string resource. It returns null when the key is not in the hierarchy and
     * casts the result directly.
     */
    public EditTextPreference textPreference(int keyId) {
        return (EditTextPreference) findPreference(getStringSpecific(keyId));
    }

    protected CheckBoxPreference checkPreference(int keyId) {
        return (CheckBoxPreference) findPreference(getStringSpecific(keyId));
    }

    protected ListPreference listPreference(int keyId) {
        return (ListPreference) findPreference(getStringSpecific(keyId));
    }

    protected Preference preference(int keyId) {
        return findPreference(getStringSpecific(keyId));
    }

    /**
     * With newIntent false, the callbacks work on the cached plugin intent. With true, they fill a
     * fresh one that copies the cached intent's instance and type ids. Keys come from the chosen
     * intent's getKeyCodeList, and the timeout is applied before the intent is returned.
     */
    private TIntent doForAllPrefs(boolean newIntent, DoDependendingOnPrefType<TIntent> prefType) {
        TIntent intent = getTaskerIntent(getIntent());
        if (newIntent) {
            intent = instantiateTaskerIntent();
            IntentTaskerPlugin sourceIntent = getTaskerIntent(getIntent());
            intent.setPluginInstanceId(sourceIntent.getPluginInstanceID());
            intent.setPluginTypeId(sourceIntent.getPluginTypeID());
        }

        for (String key : intent.getKeyCodeList()) {
            doForPref(prefType, intent, key);
        }
        setTimeout(intent);
        return intent;
    }

    /**
     * Requests the isSynchronous timeout only when alwaysSetRequestTimeout is true, or when the
     * value is above NOT_SYNCHRONOUS_TIMEOUT and the launching intent is new; otherwise it
     * requests 0. A subclass returning 5000 gets 5000 on first configuration but 0 when editing.
     * The default of -1000 always gives 0 unless forced.
     */
    private void setTimeout(TIntent intent) {
        int timeout = isSynchronous(intent);
        boolean alwaysSetTimeout = alwaysSetRequestTimeout(intent);
        if (alwaysSetTimeout || (timeout > NOT_SYNCHRONOUS_TIMEOUT && IntentTaskerPlugin.isNew(getIntent())))
            TaskerPlugin.Setting.requestTimeoutMS(intent, timeout);
        else
            TaskerPlugin.Setting.requestTimeoutMS(intent, 0);
    }

    protected boolean alwaysSetRequestTimeout(TIntent intent) {
        return false;
    }

    /**
     * Timeout the subclass wants, or NOT_SYNCHRONOUS_TIMEOUT when it wants none.
     */
    protected int isSynchronous(TIntent intent) {
        return NOT_SYNCHRONOUS_TIMEOUT;
    }

    @SuppressLint("NewApi")
    protected Preference doForPref(DoDependendingOnPrefType<TIntent> prefType, TIntent intent, String key) {
        Preference pref = findPreference(key);
        if (pref != null) {
            Class<? extends Preference> prefClass = pref.getClass();
            if (prefClass.equals(ListPreference.class))
                prefType.doForListPreference(intent, key, (ListPreference) pref);
            else if (prefClass.equals(EditTextPreference.class))
                prefType.doForEditTextPreference(intent, key, (EditTextPreference) pref);
            else if (prefClass.equals(CheckBoxPreference.class))
                prefType.doForCheckBoxPreference(intent, key, (CheckBoxPreference) pref);
            else if (prefClass.equals(RingtonePreference.class))
                prefType.doForRingtonePreference(intent, key, (RingtonePreference) pref);
            else if (prefClass.equals(IconPreference.class))
                prefType.doForSystemIconPreference(intent, key, pref);
            else if (AndroidVersion.isAtLeast(Build.VERSION_CODES.HONEYCOMB) && prefClass.equals(MultiSelectListPreference.class))
                prefType.doForMultiSelectListPreference(intent, key, (MultiSelectListPreference) pref);
        }
        return pref;
    }

    /**
     * Resolves through the context field, so it only works once onCreate has run.
     */
    protected String getStringSpecific(int keyId) {
        return context.getString(keyId);
    }

    protected Preference doForPref(DoDependendingOnPrefType<TIntent> prefType, TIntent intent, Integer keyId) {
        return doForPref(prefType, intent, getStringSpecific(keyId));
    }

    /**
     * The default hook caches the plugin intent, and onCreate relies on that before calling
     * setFieldsToGetPref.
     */
    protected void doBeforeSettingPrefValues() {
        getTaskerIntent(getIntent());
    }

    protected void manageEnabledPrefs(String value, int kwPref, int ctPref) {
        manageEnabledPrefs(value, kwPref, ctPref, EMPTY_RES);
    }

    protected void manageEnabledPrefs(String value, int kwPref, int ctPref,
                                      int blPref) {
        manageEnabledPrefs(value, kwPref, ctPref, blPref, EMPTY_RES);
    }

    // Without a value all given check boxes are cleared and disabled; otherwise each one
    // is only enabled while the options it conflicts with are unchecked
    public void manageEnabledPrefs(String value, int kwPref, int ctPref,
                                   int blPref, int csPref) {
        CheckBoxPreference kw = null;
        CheckBoxPreference ct = null;
        CheckBoxPreference bl = null;
        CheckBoxPreference cs = null;
        boolean kwChecked = false;
        boolean ctChecked = false;
        boolean blChecked = false;
        boolean csChecked = false;
        // A resource equal to EMPTY_RES is skipped, so that box stays null and counts as unchecked
        // in the logic below.
        if (kwPref != EMPTY_RES) {
            kwChecked = SharedPrefs.getBooleanById(this, kwPref);
            kw = checkPreference(kwPref);
        }

        if (ctPref != EMPTY_RES) {
            ctChecked = SharedPrefs.getBooleanById(this, ctPref);
            ct = checkPreference(ctPref);
        }

        if (blPref != EMPTY_RES) {
            blChecked = SharedPrefs.getBooleanById(this, blPref);
            bl = checkPreference(blPref);
        }

        if (csPref != EMPTY_RES) {
            csChecked = SharedPrefs.getBooleanById(this, csPref);
            cs = checkPreference(csPref);
        }

        // Null and the empty string both count as no value.
        boolean noValue = (value == null || value.equals(""));

        if (noValue) {
            if (ct != null) {
                ct.setChecked(false);
                ct.setEnabled(false);
            }
            if (bl != null) {
                bl.setChecked(false);
                bl.setEnabled(false);
            }
            if (kw != null) {
                kw.setChecked(false);
                kw.setEnabled(false);
            }
            if (cs != null) {
                cs.setChecked(false);
                cs.setEnabled(false);
            }
        } else {
            // Enabling uses the stored SharedPrefs values, not the widgets' current check state.
            // With a value and only kw stored as checked, ct, bl and cs are disabled while kw
            // stays enabled. With only ct checked, kw and cs are disabled while bl and ct stay
            // enabled.
            if (ct != null) {
                ct.setEnabled(!(kwChecked | csChecked));
            }
            if (bl != null) {
                bl.setEnabled(!kwChecked);
            }
            if (kw != null) {
                kw.setEnabled(!(ctChecked | blChecked | csChecked));
            }
            if (cs != null) {
                cs.setEnabled(!(ctChecked | kwChecked));
            }
        }
    }

    /**
     * Acts only when preff is the same object as the separator preference. It then makes sure the
     * tag ends with "()" and appends the left value preference's text, so "%items" with left text
     * "1" becomes "%items()1". Any other preference leaves tagBuffer unchanged.
     */
    protected String getArraySeparatorTag(EditTextPreference preff, int separatorPrefKey, int leftValuePreffKey, String tagBuffer) {
        if (preff == textPreference(separatorPrefKey)) {
            if (!tagBuffer.endsWith("()"))
                tagBuffer += "()";
            tagBuffer += textPreference(leftValuePreffKey).getText();
        }
        return tagBuffer;
    }

    /**
     * Callback set for doForPref, with one method per supported preference type; its
     * implementations load, save or reset values.
     */
    protected interface DoDependendingOnPrefType<TIntent extends IntentTaskerPlugin> {
        public void doForListPreference(TIntent intent, String key, ListPreference prefTyped);

        public void doForEditTextPreference(TIntent intent, String key, EditTextPreference prefTyped);

        public void doForCheckBoxPreference(TIntent intent, String key, CheckBoxPreference prefTyped);

        public void doForMultiSelectListPreference(TIntent intent, String key, MultiSelectListPreference prefTyped);

        public void doForRingtonePreference(TIntent intent, String key, RingtonePreference prefTyped);

        public void doForSystemIconPreference(TIntent intent, String key, Preference prefTyped);
    }

    protected void doAfterOnCreated() {
    }

    /**
     * Clears the widget for key. The null intent is fine because the reset callbacks never use it.
     */
    protected Preference resetPrefValues(final String key) {
        return doForPref(getDoDependingOnPrefTypeForReset(), null, key);
    }

    protected Preference resetPrefValues(Integer key) {
        return doForPref(getDoDependingOnPrefTypeForReset(), null, key);
    }

    /**
     * List and edit-text values become null, check boxes become false and multi-selects become
     * empty. Ringtone and icon preferences are left unchanged.
     */
    public DoDependendingOnPrefType<TIntent> getDoDependingOnPrefTypeForReset() {
        return new DoDependendingOnPrefType<TIntent>() {
            @Override
            public void doForListPreference(TIntent intent, String key, ListPreference prefTyped) {
                prefTyped.setValue(null);

            }

            @Override
            public void doForEditTextPreference(TIntent intent, String key, EditTextPreference prefTyped) {
                prefTyped.setText(null);

            }

            @Override
            public void doForCheckBoxPreference(TIntent intent, String key, CheckBoxPreference prefTyped) {
                prefTyped.setChecked(false);

            }

            @SuppressLint("NewApi")
            @Override
            public void doForMultiSelectListPreference(TIntent intent, String key, MultiSelectListPreference prefTyped) {
                prefTyped.setValues(new HashSet<String>());
            }

            @Override
            public void doForRingtonePreference(TIntent intent, String key, RingtonePreference prefTyped) {

            }

            @Override
            public void doForSystemIconPreference(TIntent intent, String key, Preference prefTyped) {
            }
        };
    }

    /**
     * Once a chain is removed, the next addEditTextPrefListener for that key starts a new one.
     */
    protected void resetOnClickListeners(String key) {
        editTextPrefsListeners.remove(key);
    }

    protected void resetOnClickListeners() {
        editTextPrefsListeners.clear();
    }

    /**
     * Keeps the chain for the key but rebinds it to preference and empties its listener list. Does
     * nothing when no chain exists for the key.
     */
    public void resetEditTextPrefListeners(EditTextPreference preference) {
        PreferenceClickChain chain = editTextPrefsListeners.get(preference.getKey());
        if (chain == null)
            return;
        chain.setPreference(preference);
        chain.setListeners(new ArrayList<Preference.OnPreferenceClickListener>());
    }

    /**
     * The first call for a key creates and stores a chain. Later calls rebind that chain to the
     * given preference object and add the listener to it.
     */
    public PreferenceClickChain addEditTextPrefListener(EditTextPreference preference, final Preference.OnPreferenceClickListener listener) {
        PreferenceClickChain chain = editTextPrefsListeners.get(preference.getKey());
        if (chain == null) {
            chain = PreferenceClickChain.create(preference, listener);
            editTextPrefsListeners.put(preference.getKey(), chain);
        } else {
            chain.setPreference(preference);
            chain.addListener(listener);
        }
        return chain;
    }

    /**
     * Builds the tag button every time the preference is clicked. Returning true marks the click
     * as handled.
     */
    public void addTagIconToPreferenceDialog(EditTextPreference preference) {
        final EditTextPreference pref = preference;
        addEditTextPrefListener(preference, new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                createTagIcon(pref);
                return true;
            }
        });
    }

    /**
     * Does nothing when there are no variables. Otherwise it builds a square 35dp button,
     * converting dp to pixels with the display metrics, and gives the EditText weight 1 beside it.
     * Clicking the button lets the user pick a variable, whose tag is written at the cursor or
     * over the selection.
     */
    public void createTagIcon(final EditTextPreference pref) {
        if (taskerVars == null || taskerVars.size() <= 0)
            return;
        ImageButton button = new ImageButton(context);
        final int heightDp = 35;
        LinearLayout.LayoutParams layoutButton = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutButton.gravity = Gravity.RIGHT;
        layoutButton.height = (int) android.util.TypedValue
                .applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP,
                        heightDp, getResources().getDisplayMetrics());
        layoutButton.width = layoutButton.height;
        button.setLayoutParams(layoutButton);
        EditText preff = pref.getEditText();
        LinearLayout.LayoutParams layoutEdit = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutEdit.weight = 1;
        preff.setLayoutParams(layoutEdit);
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutHor = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(layoutHor);

        // Fixed id taken from a string's hash, so the button gets the same id every time.
        button.setId("buttonVariables".hashCode());
        button.setBackgroundResource(AppResources.ResourceDrawables.tag_multiple);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ListChoiceDialog.showChoiceDialog(context,
                        "Select Tag",
                        taskerVars,
                        new ResultCallback<String>() {

                            @Override
                            public void run(String selectedTag) {
                                // modifyTagText reduces a labelled entry to the variable itself
                                // before it is inserted.
                                selectedTag = modifyTagText(pref, selectedTag);
                                EditText preff = pref.getEditText();
                                String textFinal = appendTag(selectedTag, preff.getText().toString(), preff.getSelectionStart(), preff.getSelectionEnd());
                                preff.setText(textFinal);
                                // Moves the caret to the end of the last occurrence of the
                                // inserted tag in the new text.
                                preff.setSelection(textFinal.lastIndexOf(selectedTag) + selectedTag.length());
                            }
                        });
            }
        });
        // Put the tag button next to the edit text inside the preference dialog
        if (pref.getDialog() != null) {
            // The EditText is removed from its parent before it goes into the row, because a view
            // can have only one parent. The row is then added at the end of that parent. When
            // there is no dialog, nothing is attached.
            ViewGroup parent = (ViewGroup) preff.getParent();
            parent.removeView(preff);
            linearLayout.addView(preff);
            linearLayout.addView(button);
            parent.addView(linearLayout);
        }
    }

    /**
     * Hook for subclasses; by default it strips a label down to the variable in its trailing
     * parentheses.
     */
    protected String modifyTagText(EditTextPreference pref, String selectedTag) {
        return extractTag(selectedTag);
    }

    public <T> void addVars(Class<T> taskerVariableClass, ArrayList<TaskerVariableClass> allVars) {
        addVars(taskerVariableClass, allVars, false);
    }

    public <T> void addVars(Class<T> taskerVariableClass, ArrayList<TaskerVariableClass> allVars, boolean addAsMultiple) {
        addVars(taskerVariableClass, allVars, addAsMultiple, null);
    }

    /**
     * Appends the variables from getVars to allVars without clearing what is already there.
     */
    public <T> void addVars(Class<T> taskerVariableClass, ArrayList<TaskerVariableClass> allVars, boolean addAsMultiple, ArrayList<String> onlyAddThese) {
        ArrayList<TaskerVariableClass> currentVars = getVars(taskerVariableClass, addAsMultiple, onlyAddThese);
        allVars.addAll(currentVars);
    }

    public <T> void addVars(String prefix, Class<T> taskerVariableClass, ArrayList<TaskerVariableClass> allVars, boolean addAsMultiple, ArrayList<String> onlyAddThese, Object instance) {
        ArrayList<TaskerVariableClass> currentVars = getVars(prefix, taskerVariableClass, addAsMultiple, onlyAddThese, instance);
        allVars.addAll(currentVars);
    }

    public <T> void addVars(String prefix, Class<T> taskerVariableClass, ArrayList<TaskerVariableClass> allVars, boolean addAsMultiple, ArrayList<String> onlyAddThese) {
        ArrayList<TaskerVariableClass> currentVars = getVars(prefix, taskerVariableClass, addAsMultiple, onlyAddThese);
        allVars.addAll(currentVars);
    }

    public <T> ArrayList<TaskerVariableClass> getVars(Class<T> taskerVariableClass) {
        return getVars(taskerVariableClass, false);
    }

    public <T> ArrayList<TaskerVariableClass> getVars(Class<T> taskerVariableClass, boolean addAsMultiple) {
        return getVars(taskerVariableClass, addAsMultiple, null);
    }

    /**
     * Uses getVarNamePrefix as the prefix.
     */
    public <T> ArrayList<TaskerVariableClass> getVars(Class<T> taskerVariableClass, boolean addAsMultiple, ArrayList<String> onlyAddThese) {
        return getVars(getVarNamePrefix(), taskerVariableClass, addAsMultiple, onlyAddThese);
    }

    /**
     * Looks up the variables of the class through BroadcastReceiverQuery, passing onlyAddThese and
     * instance along. With addAsMultiple, each returned variable is then marked multiple.
     */
    public <T> ArrayList<TaskerVariableClass> getVars(String prefix, Class<T> taskerVariableClass, boolean addAsMultiple, ArrayList<String> onlyAddThese, Object instance) {
        ArrayList<TaskerVariableClass> currentVars = BroadcastReceiverQuery.getVars(this, prefix, taskerVariableClass, onlyAddThese, true, instance);
        if (addAsMultiple) {
            for (TaskerVariableClass var : currentVars) {
                var.setMultiple(true);
            }
        }
        return currentVars;
    }

    public <T> ArrayList<TaskerVariableClass> getVars(String prefix, Class<T> taskerVariableClass, boolean addAsMultiple, ArrayList<String> onlyAddThese) {
        return getVars(prefix, taskerVariableClass, addAsMultiple, onlyAddThese, null);
    }
}
