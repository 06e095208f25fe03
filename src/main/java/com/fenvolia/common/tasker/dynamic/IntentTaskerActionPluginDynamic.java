/*
 * Stores a Tasker action's typed settings as one JSON string under a single parameters key and
 * runs the action through pluggable output providers. Subclasses supply the input class and the
 * providers. getInput rebuilds the settings object from that JSON: it restores variable references
 * wrapped by setInput and relocates fields listed in a TaskerInputClassMoved annotation before
 * deserializing. fire executes each cached provider and records its result next to the object that
 * names its variables. fillLocalVarsAndValues later reads both lists by the same index to publish
 * output variables, so it relies on fire having run first.
 */
package com.fenvolia.common.tasker.dynamic;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvolia.common.CollectionHelper;
import com.fenvolia.common.JsonSerializer;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.callback.ThrowingFunction;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common.tasker.TaskerPlugin;
import com.fenvolia.common.tasker.dynamic.editor.TaskerFieldEditors;
import com.fenvolia.common8.AndroidVersion;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"ConstantConditions"})
public abstract class IntentTaskerActionPluginDynamic<TInput extends TaskerDynamicInput> extends IntentTaskerActionPlugin {
    // Bundle key holding the whole serialized input; it is registered as a string key and marked
    // for JSON encoding.
    public static final String PARAMETERSKEY = "parameters";
    // Delimiter that setInput places on both sides of each variable reference and that
    // patternVariables searches for in getInput.
    private static final String VARIABLE_SURROUNDER = "#§£§£§@VARIABLE#§£§£§@";

    // Built lazily on first use by getGson and then shared by every instance.
    private static Gson gson;

    private static boolean isJsonObject(Object object) {
        if (object == null) return false;
        return JSONObject.class.isAssignableFrom(object.getClass());
    }

    private static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().disableHtmlEscaping().create();
        }
        return gson;
    }

    public IntentTaskerActionPluginDynamic(Context context) {
        super(context);
    }


    public IntentTaskerActionPluginDynamic(Context context, Intent intent) {
        super(context, intent);
    }

    public IntentTaskerActionPluginDynamic(Context context, String storageKey) {
        super(context, storageKey);
    }

    public IntentTaskerActionPluginDynamic(Context context, boolean setDefaultValues) {
        super(context, setDefaultValues);
    }

    public IntentTaskerActionPluginDynamic(Context context, Intent intent, boolean isRegularIntent, boolean initFromIntent, boolean setDefaultValues) {
        super(context, intent, isRegularIntent, initFromIntent, setDefaultValues);
    }

    // Maps a dynamic input to the label shown in the blurb, so one loop can serve both declared
    // and generated inputs.
    private abstract class StringBlurbGetter<T extends TaskerDynamicInput.TaskerDynamicInputBase> {
        public abstract String getName(T input);
    }

    @Override
    protected void appendToStringBlurb(StringBuilder builder) {
        // false skips the array conversion that fire requests.
        final TInput input = getInput(false);
        if (input != null) {
            appendFromDynamicInputs(builder, input, input.getFlatInputMethods(), new StringBlurbGetter<TaskerDynamicInput.TaskerDynamicInputMethod>() {
                @Override
                public String getName(TaskerDynamicInput.TaskerDynamicInputMethod input) {
                    return getString(input.getTaskerInput().Name());
                }
            });
            appendFromDynamicInputs(builder, input, generatedInputs, new StringBlurbGetter<TaskerDynamicInput.TaskerDynamicGeneratedInput>() {
                @Override
                public String getName(TaskerDynamicInput.TaskerDynamicGeneratedInput input) {
                    return input.getTaskerInput().getTitle();
                }
            });
        }
        super.appendToStringBlurb(builder);
    }

    // Appends one "name value" pair per input with a usable value. false booleans and values that
    // convert to an empty string are omitted. The value is replaced by a display form when the
    // input defines options.
    private <T extends TaskerDynamicInput.TaskerDynamicInputBase> void appendFromDynamicInputs(StringBuilder builder, TInput input, ArrayList<T> dynamicInputs, StringBlurbGetter<T> stringBlurbGetter) {
        if (dynamicInputs == null) return;

        for (T dynamicInput : dynamicInputs) {
            String strVal;
            Object value = dynamicInput.getValue();
            if (value instanceof Boolean) {
                if (!(Boolean) value) continue;
            }
            strVal = TaskerFieldEditors.convert(dynamicInput);
            if (Util.isEmpty(strVal)) continue;
            TaskerInput taskerInput = dynamicInput.getTaskerInput();
            String blurb = taskerInput.OptionsBlurb();
            // The blurb is used as a method name on the input. The method is invoked with each raw
            // value and returns its display text. For multiple options, every list item is mapped
            // on its own and the list is joined again.
            if (TaskerDynamicInput.isNotNull(blurb)) {
                try {

                    Method rootMethod = input.getRootMethod(blurb);
                    if (rootMethod != null && taskerInput.IsOptionsMultiple()) {
                        ArrayList<String> items = Util.stringToList(strVal);
                        ArrayList<String> mappedItems = new ArrayList<>();
                        for (String item : items) {
                            mappedItems.add((String) rootMethod.invoke(input, item));
                        }
                        strVal = Util.listToString(mappedItems);
                    } else {
                        if (rootMethod != null) {
                            strVal = (String) rootMethod.invoke(input, strVal);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.handleException(context, e);
                }
            } else {
                if (Util.isNotEmpty(strVal)) {
                    // Options are "value:label" pairs. With option "1:High" and value "1", the
                    // text becomes "High". Entries without exactly one colon are ignored. This
                    // needs at least one option, and mapping is skipped when the first option
                    // equals the literal compared below.
                    String[] options = taskerInput.Options();
                    if (!options[0].equals("!)!$)=!\"/$)=/)!=")) {
                        for (String option : options) {
                            if (option != null) {
                                String[] split = option.split(":");
                                if (split.length == 2) {
                                    if (split[0].equals(strVal)) {
                                        strVal = split[1];
                                    }
                                }
                            }
                        }
                    }
                }
            }
            String objectName = stringBlurbGetter.getName(dynamicInput);
            TaskerDynamicInput.TaskerDynamicInputBase originatingInputMethod = dynamicInput.getOriginatingInputMethod();
            // When the input came from a method with an ObjectKey, that method's name is put in
            // front of the label, giving a label such as "<parent name> <child name>".
            if (originatingInputMethod != null) {
                if (TaskerDynamicInput.isNotNull(originatingInputMethod.getTaskerInput().ObjectKey())) {
                    objectName = getString(originatingInputMethod.getTaskerInput().Name()) + " " + objectName;
                }
            }
            appendIfNotNull(builder, objectName, strVal);
        }
    }

    @Override
    protected void addKeysToList() {
        super.addKeysToList();
        addStringKey(PARAMETERSKEY);
    }

    @Override
    public void setVariablesToReplaceFromKeys() {
        super.setVariablesToReplaceFromKeys();
        // Tells the host that this key holds JSON, so values it substitutes into the key are
        // encoded for JSON.
        TaskerPlugin.setKeyEncoding(getExtraBundle(), new String[]{PARAMETERSKEY}, TaskerPlugin.Encoding.JSON);
    }

    public void setInput(TInput input, boolean surroundVariables) {
        if (input == null) return;
        setInput(getGson().toJson(input), surroundVariables);
    }

    public void setInput(String json, boolean surroundVariables) {
        if (json == null) return;
        // The regex matches a % followed by word characters, plus an optional bracketed suffix.
        // For example, "%par1" becomes marker + "%par1" + marker. The text stays inside its JSON
        // string, and getInput can find it again after the host replaces it.
        setTaskerValue(PARAMETERSKEY, surroundVariables ? json.replaceAll("(%[a-zA-Z0-9_]+(\\([#:0-9<>/\\?a-zA-Z%]*\\))?)", VARIABLE_SURROUNDER + "$1" + VARIABLE_SURROUNDER) : json);
    }


    // Depth-first search for the first entry named key. Nested objects are searched before the
    // current entry's own name is compared, so a deeper match wins. The found entry is removed by
    // putting null, which deletes the key in org.json, so the value is moved rather than copied.
    // Returns null when nothing is found.
    private Object getValueForKey(JSONObject json, String key) throws JSONException {
        Object ret = null;
        Iterator<String> keysIterator = json.keys();
        while (keysIterator.hasNext()) {
            String jsonKey = keysIterator.next();
            Object value = json.opt(jsonKey);
            if (value == null) continue;
            if (isJsonObject(value)) {
                Object retFromSub = getValueForKey((JSONObject) value, key);
                if (retFromSub != null) return retFromSub;
            }
            if (jsonKey.equals(key)) {
                ret = value;
                json.put(jsonKey, null);
                break;
            }
        }
        return ret;
    }

    // Each moved key is a dotted path. For "settings.color", the first "color" anywhere in the
    // tree is taken out and placed under "settings". With {"color":"red"}, the result is
    // {"settings":{"color":"red"}}. A key without a dot makes substring throw.
    private void fixMovedFields(JSONObject json, List<String> keys, Class<? extends TInput> type) throws JSONException, NoSuchFieldException {
        for (String key : keys) {
            int lastDot = key.lastIndexOf(".");
            String keyPathToSet = key.substring(0, lastDot);
            String keyToSet = key.substring(lastDot + 1);
            Object value = getValueForKey(json, keyToSet);
            if (value == null) continue;

            setValueInKey(json, Util.splitToList(keyPathToSet, "."), keyToSet, value);
        }
    }

    // Walks keyPath and consumes it, creating an empty object wherever a step is missing or is not
    // an object. Any non-object value already stored at that step is overwritten.
    private void setValueInKey(JSONObject json, ArrayList<String> keyPath, String key, Object value) throws JSONException {
        if (keyPath.size() > 0) {
            String currentKey = keyPath.remove(0);
            Object newJson = json.opt(currentKey);
            if (!isJsonObject(newJson)) {
                newJson = new JSONObject();
                json.put(currentKey, newJson);
            }
            setValueInKey((JSONObject)newJson, keyPath, key, value);
        } else {
            json.put(key, value);
        }
    }

    private String fixMovedFields(String json, Class<? extends TInput> type) {
        TaskerInputClassMoved classMoved = type.getAnnotation(TaskerInputClassMoved.class);
        // Types without the annotation are returned unchanged. On any failure, the caught
        // exception leaves json as the original string.
        if (classMoved == null) return json;
        try {
            JSONObject obj = new JSONObject(json);
            fixMovedFields(obj, Arrays.asList(classMoved.MovedKeys()), type);
            json = obj.toString();
        } catch (Exception e) {
            Util.handleException(context, e);
        }
        return json;
    }

    public TInput getInput(boolean shouldRefresh) {
        try {
            String json = getTaskerValue(PARAMETERSKEY);
            Class<? extends TInput> type = getInputClass();
            if (type == null) return null;

            if (json == null) {
                // With no stored JSON, a blank input is created through the first declared
                // constructor, which must accept this plugin and one null argument.
                return (TInput) type.getDeclaredConstructors()[0].newInstance(this, null);
            }
            // Everything between a pair of markers (lazy, newlines allowed) replaces the whole
            // marked span. Unless the host already JSON-encoded what it substituted (the key is
            // marked for it), backslashes and quotes are escaped first, so a substituted value
            // containing them still parses as a JSON string.
            if (json.contains(VARIABLE_SURROUNDER)) {
                boolean hostEncoded = originalIntent != null && TaskerPlugin.hostSupportsKeyEncoding(originalIntent.getExtras(), TaskerPlugin.Encoding.JSON)
                        && originalIntent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE").containsKey("net.dinglisch.android.tasker.JSON_ENCODED_KEYS");
                Matcher m = patternVariables.matcher(json);
                while (m.find()) {
                    json = json.replace(m.group(), hostEncoded ? m.group(1) : m.group(1).replace("\\", "\\\\").replace("\"", "\\\""));
                }
            }
            json = fixMovedFields(json, type);
            TInput newInput = JsonSerializer.getInstance().fromJson(json, type);
            // Links the deserialized object back to this plugin before it is used.
            newInput.setTaskerIntent(this, newInput);
            if (shouldRefresh && shouldConvertEligibleFieldsToArrays()) {
                newInput.convertEligibleFieldsToArrays();
            }
            return newInput;
        } catch (Exception e) {
            e.printStackTrace();
            Util.handleException(context, e);
            return null;
        }
    }

    private TaskerDynamicOutputProviders outputProviders;

    // Built once per instance. The subclass adds all providers, only those whose shouldExecute
    // accepts this plugin are kept, and the filtered list is cached for later calls.
    public TaskerDynamicOutputProviders getOutputProviders() {
        if (outputProviders == null) {
            TaskerDynamicOutputProviders outputProviders = new TaskerDynamicOutputProviders();
            addOutputProviders(outputProviders);
            ArrayList providersToExecute = CollectionHelper.filterList(context, outputProviders, new ThrowingFunction<TaskerDynamicOutputProvider, Boolean>() {
                @Override
                public Boolean call(TaskerDynamicOutputProvider taskerDynamicOutputProvider) throws Exception {
                    return taskerDynamicOutputProvider.shouldExecute(IntentTaskerActionPluginDynamic.this);
                }
            });
            this.outputProviders = new TaskerDynamicOutputProviders();
            this.outputProviders.addAll(providersToExecute);
        }
        return this.outputProviders;
    }

    protected abstract void addOutputProviders(TaskerDynamicOutputProviders outputProviders);

    protected abstract Class<? extends TInput> getInputClass();

    // Filled by fire in step with objectsWithVariableNames. Index i of each list belongs to the
    // same provider.
    ArrayList<ITaskerDynamicOutput<TInput>> results = new ArrayList<>();
    ArrayList<Object> objectsWithVariableNames = new ArrayList<>();

    // Input parsed by the last fire, reused when variables are filled.
    TInput inputFromFire = null;

    protected boolean shouldConvertEligibleFieldsToArrays() {
        return true;
    }

    @Override
    public ActionFireResult fire() {
        inputFromFire = getInput(true);
        if (inputFromFire == null) {
            return new ActionFireResult("No input");
        }
        try {
            // Providers run in list order. One that needs a newer Android version throws a
            // TaskerDynamicExecutionException. The catch below turns it into the failure result,
            // so later providers do not run.
            for (TaskerDynamicOutputProvider outputProvider : getOutputProviders()) {
                Integer minimumVersion = outputProvider.getMinimumApi();
                if (minimumVersion != null) {
                    if (AndroidVersion.isBelow(minimumVersion)) {
                        String minimumApiName = outputProvider.getMinimumApiName();
                        if (minimumApiName == null) {
                            // Without a readable name, the version number is shown, e.g. "API 26".
                            minimumApiName = "API " + Integer.toString(minimumVersion);
                        }
                        throw new TaskerDynamicExecutionException(MessageFormat.format(context.getString(R.string.can_only_run_on_android_version_value), minimumApiName));
                    }
                }
                results.add(outputProvider.execute(inputFromFire));
                objectsWithVariableNames.add(outputProvider.getInputWithVariableName(inputFromFire));
            }
            return new ActionFireResult();
        } catch (TaskerDynamicExecutionException e) {
            return e.getActionFireResult();
        } catch (Exception e) {
            // Only a TimeoutException cause is turned into a result. Every other exception is
            // rethrown to the caller.
            Throwable cause = e.getCause();
            if (cause != null) {
                if (cause instanceof TimeoutException) {
                    return new ActionFireResult("Action has timed out.");
                }
            }
            throw e;
        }
    }

    @Override
    protected void fillDefaultValues(final ArrayList<IntentTaskerPlugin.DefaultValue> defaultValues) {
        super.fillDefaultValues(defaultValues);
        TInput input = getInput(false);
        if (input == null) return;
        input.setInitialValues();
        for (TaskerDynamicInput.TaskerDynamicInputMethod inputMethod : input.getFlatInputMethods()) {
            TaskerInput taskerInput = inputMethod.getTaskerInput();
            int defaultValueResId = taskerInput.DefaultValue();
            String separator = inputMethod.getSeparator();
            String defaultValue;
            // a resource id takes precedence over the computed default
            if (TaskerDynamicInput.isNotNull(defaultValueResId)) {
                defaultValue = getString(defaultValueResId);
            } else {
                defaultValue = getDefaultValue(taskerInput, inputMethod, separator);
            }
            if (defaultValue != null) {
                defaultValues.add(new IntentTaskerPlugin.DefaultValue(inputMethod.getKey(), TaskerFieldEditors.convert(inputMethod.getType(), defaultValue, separator)));
            }
        }
    }

    @Override
    protected boolean fillDefaultValuesInBackground() {
        return false;
    }

    public static String getDefaultValue(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, String separator) {
        return null;
    }

    @Override
    public void fillLocalVarsAndValues(HashMap<String, String> map) {
        super.fillLocalVarsAndValues(map);
        TInput inputFromFire = this.inputFromFire;
        int counter = 0;
        // Each result may add its own variables first. Then getLocalVarAndValues derives more from
        // the result and the same-index variable-name object. A null result still reaches that
        // call.
        for (ITaskerDynamicOutput<TInput> result : results) {
            if (result != null) {
                result.fillLocalVarsAndValues(inputFromFire, map);
            }
            map.putAll(getLocalVarAndValues(context, getVarNamePrefix(), result, null, objectsWithVariableNames.get(counter)));
            counter++;
        }
    }

    @Override
    protected String getVarNamePrefix() {
        return getString(R.string.config_Var_Prefix);
    }

    private ArrayList<TaskerDynamicInput.TaskerDynamicGeneratedInput> generatedInputs;

    public ArrayList<TaskerDynamicInput.TaskerDynamicGeneratedInput> getGeneratedInputs() {
        return generatedInputs;
    }

    public void setGeneratedInputs(ArrayList<TaskerDynamicInput.TaskerDynamicGeneratedInput> generatedInputs) {
        this.generatedInputs = generatedInputs;
    }


    // Group 1 captures the text between two markers. The lazy match pairs each opening marker with
    // the nearest closing one.
    final Pattern patternVariables = Pattern.compile(VARIABLE_SURROUNDER + "((.|\\n)+?)" + VARIABLE_SURROUNDER);
}
