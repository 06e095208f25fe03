/*
 * Builds the configuration screen for a Tasker plugin action whose fields come from a
 * TaskerDynamicInput at runtime, and turns the edited values back into the output intent. onCreate
 * finds the input-fields category and fills it: field editors are requested for each input method
 * and their preferences are added, recursing into group inputs. Generated inputs are then computed
 * on a worker thread and posted back to the main thread, where they are placed under nested
 * preference screens built from their paths. prefTags records every added preference by key and
 * whether it was generated, so generated ones can be removed before the next reload. On save,
 * fillManualVarNames writes editor values into the input, stores it on the intent and collects
 * Tasker variables from the output providers.
 */
package com.fenvolia.common.tasker.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.CollectionHelper;
import com.fenvolia.common.MainThreadRunner;
import com.fenvolia.common.Util;
import com.fenvolia.common.activity.BrowseForAppName;
import com.fenvolia.common.activity.BrowseForAppPackage;
import com.fenvolia.common.activity.BrowseForFiles;
import com.fenvolia.common.activity.BrowseForSound;
import com.fenvolia.common.activity.ColorPrefHelper;
import com.fenvolia.common.activity.VibrationPatternHelper;
import com.fenvolia.common.billing.BillingLicense;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;
import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.tasker.TaskerPlugin;
import com.fenvolia.common.tasker.TaskerVariableClass;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicGeneratedInput;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicInputBase;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicInputMethod;
import com.fenvolia.common.tasker.dynamic.editor.TaskerFieldEditorBase;
import com.fenvolia.common.tasker.dynamic.editor.TaskerFieldEditors;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * TInput is the dynamic input being edited and TIntent the plugin intent that supplies it and
 * receives it back.
 */
public abstract class ActivityConfigDynamic<TIntent extends IntentTaskerActionPluginDynamic<TInput>, TInput extends TaskerDynamicInput> extends PreferenceActivitySingleInAppFullVersion<TIntent> {
    /**
     * Current input being edited. fillPreferences replaces it, and fillInputFromPreferences and
     * fillManualVarNames read it; it stays null until a non-null input is filled.
     */
    TInput input;
    /**
     * Each browse helper takes the next value, so every helper gets a distinct code. It is never
     * reset, even by clearBrowsers, so codes keep growing across refills.
     */
    private int requestCode = 0;
    /**
     * Looked up in onCreate by a key from a string resource; non-generated fields and generated
     * fields without a path go here.
     */
    PreferenceGroup preferenceCategoryInputFields;
    /**
     * One list per kind of picker helper. onActivityResult forwards every result to all of them,
     * and fillPreferences(TInput) empties them through clearBrowsers.
     */
    private ArrayList<BrowseForFiles> browseForFiles = new ArrayList<>();
    private ArrayList<ColorPrefHelper> browseForColors = new ArrayList<>();
    private ArrayList<BrowseForSound> browseForSounds = new ArrayList<>();
    private ArrayList<VibrationPatternHelper> browseForVibrations = new ArrayList<>();
    private ArrayList<BrowseForAppPackage> browseForAppPackages = new ArrayList<>();
    private ArrayList<BrowseForAppName> browseForAppNames = new ArrayList<>();
    /**
     * Holds only non-group editors; their setInputValue calls copy preference values into the
     * input on save.
     */
    private TaskerFieldEditors fieldEditors = new TaskerFieldEditors();
    /**
     * Last set of generated inputs from the worker thread in reloadGeneratedInputs. It is null
     * until the first reload finishes, and setExtraStringBlurb hands it to the intent.
     */
    ArrayList<TaskerDynamicGeneratedInput> generatedInputs;

    @Override
    protected int getMinAndroidVersion() {
        IntentTaskerActionPluginDynamic intent = getTaskerIntent();
        if (intent == null) return super.getMinAndroidVersion();
        // Takes the smallest minimum API across all output providers, so the activity allows the
        // lowest level any provider supports.
        Integer min = CollectionHelper.minValue(intent.getOutputProviders(), TaskerDynamicOutputProvider::getMinimumApi);
        // Falls back to the parent's value when no minimum is found, as it also does when there is
        // no intent.
        return min == null ? super.getMinAndroidVersion() : min;
    }

    /**
     * Strategy used by addFromDynamicInputs. get produces an editor for one input and
     * addPreference places its preference, which by default means adding it straight to the given
     * group. populate adjusts the tag stored in prefTags and by default leaves it as is.
     */
    private abstract class FieldEditorGetter<TDynamicInput extends TaskerDynamicInputBase> {
        protected abstract TaskerFieldEditorBase get(TDynamicInput input, TaskerDynamicInput inputMain);

        protected void addPreference(TDynamicInput inputMethod, PreferenceGroup category, Preference pref) {
            category.addPreference(pref);
        }

        protected DynamicPreferenceTag populate(DynamicPreferenceTag tag) {
            return tag;
        }
    }

    /**
     * Keyed by preference key; a later preference with the same key replaces the earlier tag.
     * Nothing in this class clears it.
     */
    private HashMap<String, DynamicPreferenceTag> prefTags = new HashMap<>();

    /**
     * Pairs a preference with a flag telling whether it came from generated inputs, which decides
     * removal on reload and exclusion in doForNotGeneratedPreferences.
     */
    private static class DynamicPreferenceTag {
        Preference preference;
        boolean isGenerated;

        public DynamicPreferenceTag(Preference preference) {
            this.preference = preference;
        }

        public Preference getPreference() {
            return preference;
        }

        public boolean isGenerated() {
            return isGenerated;
        }

        public DynamicPreferenceTag setGenerated(boolean generated) {
            isGenerated = generated;
            return this;
        }
    }
    public PreferenceGroup getPreferenceCategoryInputFields() {
        return preferenceCategoryInputFields;
    }

    protected void removePreferenceFromRoot(Preference pref){
        if (pref == null) return;
        getPreferenceScreen().removePreference(pref);
    }

    /**
     * With addSettings true, "Settings" is appended before lookup, and the first letter is
     * capitalised, so key "volume" looks for "VolumeSettings".
     */
    protected void removePreferenceFromRoot(boolean addSettings, String... keys) {
        removePreferenceFromPreferenceGroup(addSettings, getPreferenceScreen(), keys);
    }

    protected void removePreferenceFromDyamicInput(boolean addSettings, String... keys) {
        removePreferenceFromPreferenceGroup(addSettings, preferenceCategoryInputFields, keys);
    }

    /**
     * Keys with no matching preference in the group are skipped silently.
     */
    protected void removePreferenceFromPreferenceGroup(boolean addSettings, PreferenceGroup preferenceGroup, String... keys) {
        for (String key : keys) {
            if (addSettings) key += "Settings";
            Preference pref = getInputPreference(preferenceGroup, key, Preference.class);
            if (pref == null) continue;
            preferenceGroup.removePreference(pref);
        }
    }

    protected void addPreferenceToRoot(Preference pref) {
        getPreferenceScreen().addPreference(pref);
    }

    /**
     * Uppercases only the first character, e.g. "volume" becomes "Volume". The name must be
     * non-empty, because substring(0, 1) throws on an empty string.
     */
    public static String fixInputFieldName(String name) {
        return name.substring(0, 1).toUpperCase() + name.substring(1, name.length());
    }

    /**
     * The cast is unchecked, so clazz only fixes T; a preference of another type fails with
     * ClassCastException where the caller uses it.
     */
    public <T extends Preference> T getInputPreference(String name, Class<T> clazz) {
        if (name == null) return null;
        return (T) findPreference(fixInputFieldName(name));
    }

    public <T extends Preference> T getInputPreference(PreferenceGroup preferenceGroup, String name, Class<T> clazz) {
        if (name == null) return null;
        return (T) preferenceGroup.findPreference(fixInputFieldName(name));
    }

    public EditTextPreference getDynamicEditTextPreference(String name) {
        return getInputPreference(name, EditTextPreference.class);
    }

    /**
     * Listeners are reset first, then at most one picker helper is attached, chosen by the input's
     * kind. File inputs are checked first, and non-file inputs of none of the listed kinds get no
     * helper.
     */
    public void addEditTextProperties(final EditTextPreference editText, TaskerInput taskerInput) {
        resetEditTextPrefListeners(editText);
        context.addTagIconToPreferenceDialog(editText);
        if (!taskerInput.IsFile()) {
            if (taskerInput.IsColor()) {
                browseForColors.add(new ColorPrefHelper(context, requestCode++, editText, taskerInput.HasColorTransparency()));
            } else if (taskerInput.IsSound()) {
                browseForSounds.add(new BrowseForSound(context, requestCode++, editText));
            } else if (taskerInput.IsVibration()) {
                browseForVibrations.add(new VibrationPatternHelper(context, requestCode++, editText));
            } else if (taskerInput.IsAppPackage()) {
                browseForAppPackages.add(new BrowseForAppPackage(context, requestCode++, editText));
            } else if (taskerInput.IsAppName()) {
                browseForAppNames.add(new BrowseForAppName(context, requestCode++, editText));
            }
            return;
        }
        // The file helper takes its multiple-selection, file-type, icon-pack, URL and local-only
        // options from the TaskerInput.
        browseForFiles.add(new BrowseForFiles(context, requestCode++, editText, taskerInput.IsFileMultiple(), taskerInput.FileType(), taskerInput.IsFileIpack(), null, taskerInput.IsFileIpack(), false, taskerInput.IsFileURL(), taskerInput.IsFileLocal()));
    }

    @Override
    public void onRequestPermissionsResult(int permissionRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permissionRequestCode, permissions, grantResults);

        // Permission results go only to the file helpers; the other helpers never see them.
        for (final BrowseForFiles browseForFile : browseForFiles) {
            browseForFile.handlePermissionResult(permissionRequestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every helper receives every result whatever the request code, so matching the code to a
        // helper is left to each helper.
        for (final BrowseForFiles browseForFile : browseForFiles) {
            browseForFile.handleActivityResult(requestCode, resultCode, data);
        }

        for (final ColorPrefHelper browseForColor : browseForColors) {
            browseForColor.handleActivityResult(requestCode, resultCode, data);
        }
        for (final BrowseForSound browseForSound : browseForSounds) {
            browseForSound.handleActivityResult(requestCode, resultCode, data);
        }
        for (final VibrationPatternHelper browser : browseForVibrations) {
            browser.handleActivityResult(requestCode, resultCode, data);
        }
        for (final BrowseForAppPackage appPackageBrowser : browseForAppPackages) {
            appPackageBrowser.handleActivityResult(requestCode, resultCode, data);
        }
        for (final BrowseForAppName appNameBrowser : browseForAppNames) {
            appNameBrowser.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate, and before filling, because every later fill writes into
        // this category.
        preferenceCategoryInputFields = ((PreferenceGroup) findPreference(getString(AppResources.ResourceStrings.config_InputFields)));
        // Subclasses that return false from fillPreferenceByDefault must call fillPreferences
        // themselves.
        if (fillPreferenceByDefault())
            fillPreferences();
    }

    /**
     * List of path segments from the screen root down to a nested group; add drops a segment with
     * an empty key and returns false.
     */
    public static class PreferencePaths extends ArrayList<PreferencePath> {
        public PreferencePaths() {
        }

        @Override
        public boolean add(PreferencePath path) {
            if (Util.isNotEmpty(path.getKey())) return super.add(path);
            return false;
        }
    }

    public static class PreferencePath {
        private String key;
        private String title;

        public PreferencePath(String key, String title) {
            this.key = key;
            this.title = title;
        }

        /**
         * The key doubles as the title shown for the group.
         */
        public PreferencePath(String key) {
            this(key, key);
        }

        public String getKey() {
            return key;
        }

        public PreferencePath setKey(String key) {
            this.key = key;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public PreferencePath setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    private boolean isGroup(Preference pref) {
        return PreferenceGroup.class.isAssignableFrom(pref.getClass());
    }

    /**
     * Walks the segments from parent downward, so for keys ["A", "B"] it finds or creates A under
     * parent, then B under A, and returns B. Missing groups are created as preference screens and
     * tagged as generated, so the next reload removes them. An empty list returns parent itself. An
     * existing preference with a segment's key must be a group, or the cast fails.
     */
    private PreferenceGroup findForPath(PreferenceGroup parent, PreferencePaths paths) {
        for (PreferencePath path : paths) {
            PreferenceGroup group = (PreferenceGroup) parent.findPreference(path.getKey());
            if (group == null) {
                group = getPreferenceManager().createPreferenceScreen(context);
                group.setKey(path.getKey());
                prefTags.put(path.getKey(), new DynamicPreferenceTag(group).setGenerated(true));
                group.setTitle(path.getTitle());
                parent.addPreference(group);
                parent = group;
            } else
                parent = group;
        }
        return parent;
    }

    private void reloadGeneratedInputs(TaskerDynamicInput input, PreferenceGroup preferenceGroup, String objectKey) {
        // Generated preferences are cleared from the whole screen before the rebuild, which keeps
        // repeated reloads from adding duplicates.
        removeGeneratedPrefs(getPreferenceScreen());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Stored in the field so setExtraStringBlurb can pass the latest set to the
                // intent.
                generatedInputs = input.getGeneratedInputs(ActivityConfigDynamic.this, true);
                ArrayList<String> generatedInputPossiblePaths = input.getGeneratedInputPossiblePaths();
                // The paths' groups change the preference hierarchy, so they are made on the main
                // thread too, before the preferences that go into them.
                new MainThreadRunner().setImmediate(true).post(() -> notifyHieararchyChangedForPaths(generatedInputPossiblePaths));
                addFromDynamicInputs(input, preferenceGroup, objectKey, generatedInputs, new FieldEditorGetter<TaskerDynamicGeneratedInput>() {
                    @Override
                    protected TaskerFieldEditorBase get(TaskerDynamicGeneratedInput input, TaskerDynamicInput inputMain) {
                        // Tags from this getter are marked generated through populate, unlike
                        // those added by fillPreferences.
                        return TaskerFieldEditors.getFieldEditor(ActivityConfigDynamic.this, input, inputMain);
                    }

                    @Override
                    protected DynamicPreferenceTag populate(DynamicPreferenceTag tag) {
                        return super.populate(tag).setGenerated(true);
                    }

                    @Override
                    protected void addPreference(TaskerDynamicGeneratedInput inputMethod, PreferenceGroup category, Preference pref) {
                        // Inputs without a path go into the given category; those with a path go
                        // into the nested group reached from the screen root.
                        PreferencePaths path = inputMethod.getPath();
                        if (Util.isEmpty(path))
                            super.addPreference(inputMethod, category, pref);
                        else {
                            PreferenceGroup group = findForPath(getPreferenceScreen(), path);
                            super.addPreference(inputMethod, group, pref);
                            // After adding, the group's first child is notified that the hierarchy
                            // changed.
                            if (group != null && group.getPreferenceCount() > 0) {
                                notifyHierarchyChanged(group.getPreference(0));
                            }
                        }
                    }
                });
            }
        };
        // On the main thread the work moves to a new thread; elsewhere it runs in place. Either
        // way addFromDynamicInputs posts the preference changes back through MainThreadRunner.
        if (Util.isMainThread())
            new Thread() {
                @Override
                public void run() {
                    runnable.run();
                }
            }.start();
        else
            runnable.run();
    }

    /**
     * Each possible path is treated as a single-segment path from the root. findForPath creates
     * the group if it is missing, so each path gets a screen even when no input lands in it. An
     * empty path is dropped by PreferencePaths.add, so the root's first preference is notified
     * instead.
     */
    private void notifyHieararchyChangedForPaths(ArrayList<String> generatedInputPossiblePaths) {
        if (generatedInputPossiblePaths == null) return;
        for (String path : generatedInputPossiblePaths) {
            PreferencePaths paths = new PreferencePaths();
            paths.add(new PreferencePath(path));
            PreferenceGroup group = findForPath(getPreferenceScreen(), paths);
            if (group != null && group.getPreferenceCount() > 0) {
                notifyHierarchyChanged(group.getPreference(0));
            }
        }
    }

    // Preference.notifyHierarchyChanged is not public, so it is called through reflection.
    private void notifyHierarchyChanged(Preference preference) {
        if (preference == null) return;
        try {
            // Looked up on Preference itself with getDeclaredMethod, so it must be declared there.
            // Failures are only printed and the refresh is skipped.
            Method m = Preference.class.getDeclaredMethod("notifyHierarchyChanged");
            m.setAccessible(true);
            m.invoke(preference);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setExtraStringBlurb(TIntent intent) {
        // Set before the parent builds the blurb. It can still be null if the worker thread has
        // not finished.
        intent.setGeneratedInputs(generatedInputs);
        super.setExtraStringBlurb(intent);
    }

    /**
     * Removes generated preferences at any depth; a generated group goes with all its children,
     * and a non-generated group is searched recursively.
     */
    private void removeGeneratedPrefs(PreferenceGroup preferenceGroup) {
        ArrayList<String> generatedPrefKeys = getGeneratedPrefKeys();
        int count = preferenceGroup.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference preference = preferenceGroup.getPreference(i);
            if (generatedPrefKeys.contains(preference.getKey())) {
                preferenceGroup.removePreference(preference);
                // After a removal the following items shift down one place, so both the index and
                // the count step back. With count 3 and a removal at i 0, the next pass checks the
                // new item at 0 and stops at 2.
                count--;
                i--;
            } else if (isGroup(preference)) {
                removeGeneratedPrefs((PreferenceGroup) preference);
            }
        }
    }

    /**
     * Collects the keys whose tag is marked generated; entries with a null tag are skipped.
     */
    private ArrayList<String> getGeneratedPrefKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (String key : prefTags.keySet()) {
            DynamicPreferenceTag value = prefTags.get(key);
            if (value == null || !value.isGenerated()) continue;
            keys.add(key);
        }
        return keys;
    }

    public void reloadGeneratedInputs(final TaskerDynamicInput input) {
        // Posted to the main thread first, so the private overload always starts from there and
        // then moves its work to a new thread.
        new MainThreadRunner().post(new Runnable() {
            @Override
            public void run() {
                reloadGeneratedInputs(input, preferenceCategoryInputFields, null);
            }
        });
    }

    /**
     * For each input: get an editor or skip it, register non-group editors for saving, and build
     * the preference under objectKey or skip it if null. The tag is recorded, and for groups the
     * children are filled before the group is placed. Everything runs inside the MainThreadRunner
     * post, because it changes the preference hierarchy.
     */
    private <TDynamicInput extends TaskerDynamicInputBase> void addFromDynamicInputs(final TaskerDynamicInput input, final PreferenceGroup preferenceGroup, final String objectKey, final ArrayList<TDynamicInput> inputMethods, FieldEditorGetter<TDynamicInput> fieldEditorGetter) {
        new MainThreadRunner().setImmediate(true).post(new Runnable() {
            @Override
            public void run() {
                for (TDynamicInput inputMethod : inputMethods) {
                    TaskerFieldEditorBase fieldEditor = fieldEditorGetter.get(inputMethod, input);

                    if (fieldEditor == null) continue;
                    TaskerInput taskerInput = inputMethod.getTaskerInput();

                    if (!TaskerDynamicInput.isGroup(taskerInput))
                        fieldEditors.add(fieldEditor);
                    Preference pref = fieldEditor.getPreference(objectKey);
                    if (pref == null) continue;
                    prefTags.put(pref.getKey(), fieldEditorGetter.populate(new DynamicPreferenceTag(pref)));
                    if (isGroup(pref)) {
                        TaskerDynamicInput groupInput = (TaskerDynamicInput) inputMethod.getValue();
                        inputMethod.setValue(groupInput);
                        // Children of a group are filled into the group's own preference under the
                        // group input's ObjectKey, so nested values are written under that key.
                        fillPreferences(groupInput, (PreferenceGroup) pref, taskerInput.ObjectKey());
                    }
                    fieldEditorGetter.addPreference(inputMethod, preferenceGroup, pref);
                }
            }
        });
    }

    private void fillPreferences(TaskerDynamicInput input, PreferenceGroup preferenceGroup, String objectKey) {
        // A null input adds nothing.
        if (input == null) return;
        // Only declared input methods are handled here; generated inputs come through
        // reloadGeneratedInputs.
        ArrayList<TaskerDynamicInputMethod> inputMethods = input.getInputMethods(this);

        addFromDynamicInputs(input, preferenceGroup, objectKey, inputMethods, new FieldEditorGetter<TaskerDynamicInputMethod>() {
            @Override
            protected TaskerFieldEditorBase get(TaskerDynamicInputMethod input, TaskerDynamicInput inputMain) {
                return TaskerFieldEditors.getFieldEditor(ActivityConfigDynamic.this, input, inputMain);
            }
        });
    }

    protected void fillPreferences() {
        // Asks the current intent for its input with false and then refills the whole screen from
        // it.
        input = getTaskerIntent().getInput(false);
        fillPreferences(input);
    }

    private void clearBrowsers() {
        browseForColors.clear();
        browseForFiles.clear();
        browseForVibrations.clear();
        browseForSounds.clear();
        browseForAppPackages.clear();
        browseForAppNames.clear();
    }

    public void fillPreferences(TInput inputNew) {
        // Everything is cleared before the null check. A null inputNew therefore leaves an empty
        // screen but keeps the previous value in input.
        preferenceCategoryInputFields.removeAll();
        fieldEditors.clear();
        clearBrowsers();
        resetOnClickListeners();

        if (inputNew == null) return;
        input = inputNew;

        fillPreferencesForDefautGroup(input);
    }

    /**
     * Declared fields are added first, then the generated ones are reloaded against the same input
     * and category.
     */
    private void fillPreferencesForDefautGroup(TaskerDynamicInput input) {
        fillPreferences(input, preferenceCategoryInputFields, null);
        reloadGeneratedInputs(input, preferenceCategoryInputFields, null);
    }

    @Override
    protected void doBeforeExit(TIntent taskerPluginConfig) {
        super.doBeforeExit(taskerPluginConfig);
    }

    private void fillInputFromPreferences(TIntent output) {
        if (input == null) return;
        // The separator is reset before any editor writes its value into the input.
        input.resetSeparator();
        for (TaskerFieldEditorBase field : fieldEditors) {
            field.setInputValue();
        }
        // Keys are simple unless the host reports support for JSON key encoding in the extras of
        // the launching intent.
        boolean simpleKeys = !TaskerPlugin.hostSupportsKeyEncoding(getIntent().getExtras(), TaskerPlugin.Encoding.JSON);
        output.setInput(input, simpleKeys);
        // Runs after setInput, so it works from the keys of the input just stored.
        output.setVariablesToReplaceFromKeys();
    }

    protected void doForFieldEditors(ResultCallback<TaskerFieldEditorBase> callbackForFieldEditor) {
        for (TaskerFieldEditorBase fieldEditor : fieldEditors) {
            callbackForFieldEditor.run(fieldEditor);
        }
    }

    /**
     * Visits every preference not tagged as generated. Since prefTags is never cleared, this
     * includes preferences from earlier fills.
     */
    protected void doForNotGeneratedPreferences(ResultCallback<Preference> callback) {
        for (String key : prefTags.keySet()) {
            DynamicPreferenceTag preferenceTag = prefTags.get(key);
            if (preferenceTag.isGenerated()) continue;
            callback.run(preferenceTag.getPreference());
        }
    }

    @Override
    protected int getLayoutId() {
        return AppResources.ResourceLayouts.config_dynamic;
    }

    @Override
    protected void fillManualVarNames(TIntent output, ArrayList<TaskerVariableClass> vars) {
        super.fillManualVarNames(output, vars);
        // The input is updated from the preferences before the providers are asked for their
        // output classes, so the variables reflect the edited values.
        fillInputFromPreferences(output);
        for (TaskerDynamicOutputProvider provider : output.getOutputProviders()) {
            // For each provider, variables come both from its output class and from the input
            // named for it; then addVars adds those of the same output class again.
            vars.addAll(getVars(getVarNamePrefix(), provider.getOuputClass(input), provider.getOutputClassMultiple(input), null, provider.getInputWithVariableName(input)));
            this.addVars(provider.getOuputClass(input), vars, provider.getOutputClassMultiple(input));
        }
        // The input can add its own variables, but only if one was ever filled.
        if (input != null)
            input.addTaskerVariablesForActivity(vars);
    }

    @Override
    protected void notifyException(Throwable e) {
        Util.notifyException(context, e);
    }

    @Override
    protected boolean isLite() {
        return BillingLicense.isLite(this);
    }

    @Override
    public void isLiteWithCheck(final ResultCallback<Boolean> callback) {
        // A full version answers false at once; only a lite version is checked asynchronously with
        // the public key.
        if (!isLite()) {
            callback.run(false);
            return;
        }
        BillingLicense.checkLiteAsync(this, getPublicKey(), callback);
    }

    @Override
    protected String getVarNamePrefix() {
        return getString(AppResources.ResourceStrings.config_Var_Prefix);
    }

    @Override
    protected boolean getAutoVariablesToReplaceFromKeys() {
        return false;
    }

    @Override
    protected boolean shouldPurchaseThroughAutoApps() {
        return true;
    }

    /**
     * Hook read in onCreate; returning false skips the automatic fill.
     */
    protected boolean fillPreferenceByDefault() {
        return true;
    }

    @Override
    protected boolean shouldFinishWithTaskerIntentAfterAds() {
        return false;
    }

    @Override
    protected boolean isResultValid(TIntent taskerPluginConfig) {
        return true;
    }

    @Override
    protected int isSynchronous(TIntent intent) {
        return 60000;
    }

    @Override
    protected boolean offerTrial() {
        return false;
    }

    @Override
    protected boolean shouldCloseAfterAds() {
        return false;
    }

}
