/*
 * Defines a complete dynamic Tasker action in nested classes and drives it the way a host would,
 * under Robolectric. The classes are an input class with annotated getters, an output, a provider,
 * an edit activity, a factory, a fire receiver and a long-running service. configure opens the
 * edit activity with an EDIT_SETTING intent, waits for the option lists and generated inputs that
 * are filled in from background threads, lets a lambda change preferences and presses Back; bundle
 * then reads the stored settings. fire sends FIRE_SETTING as an ordered broadcast, starts the
 * service by hand and waits for the completion broadcast. The tests check its result code and
 * variables.
 */
package com.fenvolia.common.tasker.dynamic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.KeyEvent;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.BroadcastReceiverFire;
import com.fenvolia.common.tasker.IntentTaskerActionPluginFactory;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common.tasker.IntentTaskerPluginFactory;
import com.fenvolia.common.tasker.ServiceLongRunningTaskerAction;
import com.fenvolia.common.tasker.TaskerVariable;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerInputGenerated;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.function.Consumer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A dynamic action as a library caller writes it, driven the way Tasker drives it. */
@RunWith(RobolectricTestRunner.class)
public class DynamicActionTest {
    /**
     * Extra key of the settings bundle, read from the edit result and put into every fire intent.
     */
    private static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    /**
     * Action of the completion intent; fire passes it as a URI in COMPLETION_INTENT so the
     * plugin's completion broadcast reaches the local receiver.
     */
    private static final String COMPLETE = "com.fenvolia.common.test.TASKER_COMPLETE";
    /**
     * Robolectric application used to register receivers and to look up the service the action
     * starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Inputs of the action; the colour moved from the top level into "style". */
    @TaskerInputClassMoved(MovedKeys = "style.color")
    public static class Input extends TaskerDynamicInput {
        /**
         * The stored JSON uses the lowercase field names as keys ("target", "mode", "days",
         * "items"), as the first test asserts.
         */
        private String target, mode, days, file;
        private Boolean loud;
        private String[] items;
        /**
         * Created eagerly so that getColor and setColor can reach style.color without a null
         * check; the colour is stored as parameters.style.color.
         */
        private Style style = new Style();
        /** The thread that last asked for the possible paths of the generated inputs. */
        static volatile Thread pathsThread;

        public static class Style {
            String color;
        }

        /**
         * The root is passed to the base class; Outer passes itself here for its nested group.
         */
        public Input(IntentTaskerActionPluginDynamic plugin, TaskerDynamicInput root) {
            super(plugin, root);
        }

        /**
         * The preference key is the getter name without "get" ("Target"), and its title comes from
         * Name ("App" in the first test).
         */
        @TaskerInput(Name = R.string.app, Order = 1)
        public String getTarget() { return target; }
        /**
         * Order places the editors: Target through Items take slots one to seven, and the
         * generated "note" comes eighth.
         */
        public void setTarget(String value) { target = value; }

        @TaskerInput(Name = R.string.sound, Order = 2)
        public Boolean getLoud() { return loud; }
        public void setLoud(Boolean value) { loud = value; }

        /**
         * Each option is "value:label", so the list shows One and Two, stores "1" and "2", and the
         * blurb shows the label ("Language: Two").
         */
        @TaskerInput(Name = R.string.language, Order = 3, Options = {"1:One", "2:Two"})
        public String getMode() { return mode; }
        public void setMode(String value) { mode = value; }

        /**
         * IsOptionsMultiple turns this into a MultiSelectListPreference; selecting only "3" stores
         * the string "3".
         */
        @TaskerInput(Name = R.string.add, Order = 4, Options = {"1:Mon", "2:Tue", "3:Wed"}, IsOptionsMultiple = true)
        public String getDays() { return days; }
        public void setDays(String value) { days = value; }

        /**
         * IsFile makes a click on the editor open a dialog that asks "Need help selecting a
         * file?".
         */
        @TaskerInput(Name = R.string.direct_url, Order = 5, IsFile = true)
        public String getFile() { return file; }
        public void setFile(String value) { file = value; }

        /**
         * IsColor makes a click open a "Pick color?" dialog; the value is read from and written to
         * the nested style, which matches the moved key.
         */
        @TaskerInput(Name = R.string.icon_pack, Order = 6, IsColor = true)
        public String getColor() { return style.color; }
        public void setColor(String value) { style.color = value; }

        /**
         * An array input is edited as text: "x,y" is stored as the JSON array ["x","y"] and shown
         * as "x,y" in the blurb.
         */
        @TaskerInput(Name = R.string.variablenames, Order = 7)
        public String[] getItems() { return items; }
        public void setItems(String[] value) { items = value; }

        @Override
        protected ArrayList<TaskerDynamicGeneratedInput> getGeneratedInputsSpecific(ActivityConfigDynamic activity) {
            // Adds one generated input keyed "note"; its value is stored under
            // parameters.generatedValues.note.
            return new ArrayList<>(Collections.singletonList(new TaskerDynamicGeneratedInput("note").setTaskerInput(new TaskerInputGenerated("Note"))));
        }

        @Override
        protected ArrayList<String> getGeneratedInputPossiblePaths() {
            // Records the calling thread so the third test can wait until the worker that asked
            // for these paths has ended.
            pathsThread = Thread.currentThread();
            // The editor for the path "extra" appears only once the main looper has run, as the
            // third test shows.
            return new ArrayList<>(Collections.singletonList("extra"));
        }
    }

    /** Inputs with a group, whose list items are split on the separator input of the top. */
    public static class Outer extends TaskerDynamicInput {
        /**
         * The group gets no plugin and names this Outer as its root, which is how it can find the
         * separator declared below.
         */
        private final Input group = new Input(null, this);

        public Outer(IntentTaskerActionPluginDynamic plugin, TaskerDynamicInput root) {
            super(plugin, root);
        }

        /**
         * IsSeparator marks ";" as the separator used to split array items of the whole tree:
         * "a;b" becomes a and b.
         */
        @TaskerInput(Name = R.string.add, IsSeparator = true)
        public String getSeparator() { return ";"; }

        @TaskerInput(Name = R.string.app, IsCategory = true)
        public Input getGroup() { return group; }
    }

    public static class Output implements ITaskerDynamicOutput<Input> {
        private final String text;

        Output(String text) {
            this.text = text;
        }

        /**
         * Reaches the host as the variable %cmdtext, as the firing tests read it.
         */
        @TaskerVariable(Label = "Text")
        public String getText() { return text; }

        @Override
        public void fillLocalVarsAndValues(Input input, HashMap<String, String> map) {
            // Adds %items with the array length: "a,b,c" gives "3", and a null array gives "0".
            map.put("items", Integer.toString(input.getItems() == null ? 0 : input.getItems().length));
        }
    }

    public static class Action extends IntentTaskerActionPluginDynamic<Input> {
        public Action(Context context) { super(context); }
        public Action(Context context, Intent intent) { super(context, intent); }

        @Override
        protected Class<?> getConfigActivity() { return ConfigScreen.class; }

        @Override
        protected Class<? extends Input> getInputClass() { return Input.class; }

        @Override
        public Class<?> getLongRunningServiceClass() { return Runner.class; }

        @Override
        protected void addOutputProviders(TaskerDynamicOutputProviders providers) {
            providers.add(new TaskerDynamicOutputProvider<Input, Action>() {
                @Override
                public ITaskerDynamicOutput<Input> execute(Input in) {
                    // The thrown message reaches the host as %errmsg ("Target refused"), together
                    // with result code 2.
                    if ("fail".equals(in.getTarget())) throw new TaskerDynamicExecutionException("Target refused");
                    // Joins five inputs with "|"; unset values are concatenated as "null", e.g.
                    // "old|null|null|null|#00ff00". Items and the file are left out.
                    return new Output(in.getTarget() + "|" + in.getLoud() + "|" + in.getMode() + "|" + in.getDays() + "|" + in.getColor());
                }

                @Override
                public Class<?> getOuputClass(Input in) { return Output.class; }
            });
        }
    }

    public static class ConfigScreen extends ActivityConfigDynamic<Action, Input> {
        @Override
        protected Action instantiateTaskerIntent() { return new Action(this); }

        @Override
        protected Action instantiateTaskerIntent(Intent intent) { return new Action(this, intent); }
    }

    static class Factory extends IntentTaskerActionPluginFactory<Action> {
        Factory(Context context) { super(context); }

        @Override
        public Action get(Intent intent) {
            // Returns null for intents of any other plugin type, so Fire and Runner build this
            // Action only for its own settings.
            return IntentTaskerPlugin.isOfType(context, intent, Action.class) ? new Action(context, intent) : null;
        }
    }

    public static class Fire extends BroadcastReceiverFire {
        @Override
        protected IntentTaskerPluginFactory getIntentFactory(Context context) { return new Factory(context); }
    }

    public static class Runner extends ServiceLongRunningTaskerAction {
        @Override
        protected IntentTaskerPluginFactory getIntentFactory(Context context) { return new Factory(context); }

        @Override
        protected void notifyException(Exception e) {
        }
    }

    /** Opens the edit screen (as a host with or without JSON key encoding), lets edit change it and presses Back. */
    private ConfigScreen configure(Bundle settings, boolean jsonHost, Consumer<ConfigScreen> edit) throws InterruptedException {
        // 256 in HOST_CAPABILITIES stands for a host that encodes what it puts into JSON keys; 0
        // stands for one that does not.
        Intent intent = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")
                .putExtra("net.dinglisch.android.tasker.extras.HOST_CAPABILITIES", jsonHost ? 256 : 0);
        // Without settings the screen starts with an empty action.
        if (settings != null) intent.putExtra(BUNDLE, settings);
        // setup drives the activity through create, start and resume.
        ConfigScreen screen = Robolectric.buildActivity(ConfigScreen.class, intent).setup().get();
        // options and generated inputs arrive from background threads
        PreferenceGroup inputs = screen.getPreferenceCategoryInputFields();
        // Polls for up to 250 × 20 ms, about 5 s, until all eight editors exist and both option
        // lists have entries. On a timeout it falls through, and the edit lambda's assertions then
        // fail.
        for (int i = 0; i < 250 && (inputs.getPreferenceCount() < 8 || ((ListPreference) inputs.findPreference("Mode")).getEntries() == null
                || ((MultiSelectListPreference) inputs.findPreference("Days")).getEntries() == null); i++) {
            Thread.sleep(20);
            idle();
        }
        edit.accept(screen);
        // Back makes the screen store its result; idle runs the posted main-thread work before the
        // result is read.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        return screen;
    }

    private static <T extends Preference> T pref(ConfigScreen screen, String key) {
        // Unchecked cast to the type the caller's assignment or cast asks for.
        return (T) screen.getPreferenceCategoryInputFields().findPreference(key);
    }

    private static Bundle bundle(Activity screen) {
        // Fails unless Back ended the screen with RESULT_OK, before the result bundle is read.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getBundleExtra(BUNDLE);
    }

    /** FIRE_SETTING as an ordered broadcast; the action answers "pending" and its service sends the completion. */
    private Intent fire(Bundle settings, int hostCapabilities) throws InterruptedException {
        // One-element arrays let the anonymous receivers hand values back, since locals they
        // capture must be effectively final.
        final Intent[] completion = new Intent[1];
        final int[] answer = {0};
        BroadcastReceiver fire = new Fire(), done = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { completion[0] = intent; }
        };
        app.registerReceiver(fire, new IntentFilter("com.twofortyfouram.locale.intent.action.FIRE_SETTING"), Context.RECEIVER_EXPORTED);
        app.registerReceiver(done, new IntentFilter(COMPLETE), Context.RECEIVER_EXPORTED);
        // The last receiver gets the final result code of the ordered broadcast, which starts out
        // as RESULT_CANCELED.
        app.sendOrderedBroadcast(new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").putExtra(BUNDLE, settings)
                .putExtra("net.dinglisch.android.tasker.extras.HOST_CAPABILITIES", hostCapabilities)
                .putExtra("net.dinglisch.android.tasker.extras.COMPLETION_INTENT", new Intent(COMPLETE).toUri(Intent.URI_INTENT_SCHEME)), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { answer[0] = getResultCode(); }
        }, null, Activity.RESULT_CANCELED, null, null);
        idle();
        // The action must have set result code 3 before its service is looked for.
        assertEquals(3, answer[0]);
        // Robolectric only records the started service, so it is built and given one start command
        // (flags 0, start id 1) by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Runner.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(Runner.class, started).create().startCommand(0, 1);
        // Waits about 5 s for the service to send the completion broadcast.
        for (int i = 0; i < 250 && completion[0] == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // Both receivers are removed before the null check, so a missing completion does not leave
        // them registered.
        app.unregisterReceiver(fire);
        app.unregisterReceiver(done);
        assertNotNull("Tasker got no completion", completion[0]);
        return completion[0];
    }

    private static Bundle vars(Intent completion) {
        return completion.getBundleExtra("net.dinglisch.android.tasker.extras.VARIABLES");
    }

    private static int resultCode(Intent completion) {
        // 0 when the completion carries no result code.
        return completion.getIntExtra("net.dinglisch.android.tasker.extras.RESULT_CODE", 0);
    }

    private static void idle() {
        // Runs every task queued on the main looper, including tasks posted by background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theEditScreenShowsAnEditorPerInputAndReturnsTheValuesAsJsonWithTheirBlurb() throws Exception {
        ConfigScreen screen = configure(null, true, s -> {
            // Seven annotated getters plus the one generated input.
            assertEquals(8, s.getPreferenceCategoryInputFields().getPreferenceCount());
            Class<?>[] kinds = {EditTextPreference.class, CheckBoxPreference.class, ListPreference.class, MultiSelectListPreference.class,
                    EditTextPreference.class, EditTextPreference.class, EditTextPreference.class, EditTextPreference.class};
            String[] keys = {"Target", "Loud", "Mode", "Days", "File", "Color", "Items", "note"};
            // The key is the assertion message, so a failure names the editor.
            for (int i = 0; i < keys.length; i++) assertEquals(keys[i], kinds[i], pref(s, keys[i]).getClass());
            assertEquals("App", pref(s, "Target").getTitle());
            assertArrayEquals(new CharSequence[]{"One", "Two"}, ((ListPreference) pref(s, "Mode")).getEntries());
            assertArrayEquals(new CharSequence[]{"1", "2"}, ((ListPreference) pref(s, "Mode")).getEntryValues());
            assertArrayEquals(new CharSequence[]{"Mon", "Tue", "Wed"}, ((MultiSelectListPreference) pref(s, "Days")).getEntries());
            for (String[] picker : new String[][]{{"Color", "Pick color?"}, {"File", "Need help selecting a file?"}}) {
                Preference field = pref(s, picker[0]);
                // Each picker field has a click listener that opens an alert dialog; idle lets it
                // show before its message is read.
                field.getOnPreferenceClickListener().onPreferenceClick(field);
                idle();
                assertEquals(picker[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            }
            ((EditTextPreference) pref(s, "Target")).setText("<b>a=b</b> 'c'");
            ((CheckBoxPreference) pref(s, "Loud")).setChecked(true);
            ((ListPreference) pref(s, "Mode")).setValue("2");
            ((MultiSelectListPreference) pref(s, "Days")).setValues(new HashSet<>(Arrays.asList("3")));
            ((EditTextPreference) pref(s, "Color")).setText("#ff0000");
            ((EditTextPreference) pref(s, "Items")).setText("x,y");
            ((EditTextPreference) pref(s, "note")).setText("hello");
        });
        Bundle bundle = bundle(screen);
        String json = bundle.getString("parameters");
        // Checks the raw JSON: the markup and quotes are kept as typed inside the JSON string,
        // with no HTML escaping.
        assertTrue(json, json.contains("\"<b>a=b</b> 'c'\""));
        JSONObject parameters = new JSONObject(json);
        assertEquals(true, parameters.getBoolean("loud"));
        assertEquals("2", parameters.getString("mode"));
        assertEquals("3", parameters.getString("days"));
        assertEquals("#ff0000", parameters.getJSONObject("style").getString("color"));
        assertEquals("[\"x\",\"y\"]", parameters.getJSONArray("items").toString());
        assertEquals("hello", parameters.getJSONObject("generatedValues").getString("note"));
        // Because the host declared capability 256, the result lists "parameters" as a
        // JSON-encoded key.
        assertEquals("parameters", bundle.getString("net.dinglisch.android.tasker.JSON_ENCODED_KEYS"));
        String blurb = shadowOf(screen).getResultIntent().getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB");
        // The blurb pairs each title with the shown value, using option labels ("Two", "Wed")
        // rather than the stored values.
        for (String line : new String[]{"App: <b>a=b</b> 'c'", "Sound: true", "Language: Two", "Add: Wed", "Variable names: x,y", "Note: hello"})
            assertTrue(blurb, blurb.contains(line));

        // editing it again shows the stored values
        configure(bundle, true, s -> {
            // Reopening the editor with the stored bundle fills every editor back from the JSON.
            assertEquals("<b>a=b</b> 'c'", ((EditTextPreference) pref(s, "Target")).getText());
            assertTrue(((CheckBoxPreference) pref(s, "Loud")).isChecked());
            assertEquals("2", ((ListPreference) pref(s, "Mode")).getValue());
            assertEquals(Collections.singleton("3"), ((MultiSelectListPreference) pref(s, "Days")).getValues());
            assertEquals("x,y", ((EditTextPreference) pref(s, "Items")).getText());
        });
    }

    @Test
    public void firingRunsTheProvidersOnTheInputsWithTaskersVariablesAndReportsTheirFailure() throws Exception {
        // a host without JSON key encoding: the plugin marks the variables itself
        Bundle bundle = bundle(configure(null, false, s -> {
            ((EditTextPreference) pref(s, "Target")).setText("%par1");
            ((ListPreference) pref(s, "Mode")).setValue("1");
            ((EditTextPreference) pref(s, "Color")).setText("#ff0000");
            ((EditTextPreference) pref(s, "Items")).setText("%list");
        }));
        // Stored JSON still holds the %par1 and %list placeholders.
        String stored = bundle.getString("parameters");
        // Tasker replaces the variables in the bundle before it fires
        bundle.putString("parameters", stored.replace("%par1", "say \"hi\"\\").replace("%list", "a,b,c"));
        Intent done = fire(bundle, 0);
        assertEquals(Activity.RESULT_OK, resultCode(done));
        // The unset checkbox gives false and the empty multi-select gives an empty Days field.
        assertEquals("say \"hi\"\\|false|1||#ff0000", vars(done).getString("%cmdtext"));
        // "a,b,c" is split into three items.
        assertEquals("3", vars(done).getString("%items"));

        bundle.putString("parameters", stored.replace("%par1", "fail"));
        Intent failed = fire(bundle, 0);
        // A provider exception gives result code 2 instead of RESULT_OK.
        assertEquals(2, resultCode(failed));
        assertEquals("Target refused", vars(failed).getString("%errmsg"));

        // a host that encodes what it puts into the JSON key (the settings were made with an older one)
        bundle.putString("parameters", stored.replace("%par1", "say \\\"hi\\\"\\\\"));
        assertEquals("say \"hi\"\\|false|1||#ff0000", vars(fire(bundle, 256)).getString("%cmdtext"));
    }

    @Test
    public void generatedInputsAreLaidOutOnTheMainThreadAndGroupsShareTheTopsSeparator() throws Exception {
        configure(null, true, s -> {
            // Cleared so that the wait below sees only the thread started by this reload.
            Input.pathsThread = null;
            s.reloadGeneratedInputs(s.input);
            // Runs only one main-thread task, enough to start the background reload but not the
            // layout work it posts back.
            shadowOf(Looper.getMainLooper()).runOneTask();
            // until the main thread runs again, the worker leaves the screen as it is
            for (int i = 0; i < 250 && (Input.pathsThread == null || Input.pathsThread.isAlive()); i++) Util.sleep(20);
            // The worker is done, yet "extra" is still missing, because it is laid out only on the
            // main thread.
            assertNull(s.findPreference("extra"));
            idle();
            assertNotNull(s.findPreference("extra"));
        });

        // a caller linking the top input to its plugin without naming a root
        Outer outer = new Outer(null, null);
        outer.getGroup().setItems(new String[]{"a;b"});
        outer.setTaskerIntent(new Action(app), null);
        // Splits the group's single item "a;b" on the top input's ";" separator.
        outer.convertEligibleFieldsToArrays();
        assertArrayEquals(new String[]{"a", "b"}, outer.getGroup().getItems());
    }

    @Test
    public void settingsStoredBeforeTheInputsMovedAreStillRead() throws Exception {
        Bundle old = new Bundle();
        // The type id names the Action class, so the factory accepts these hand-made settings.
        old.putString(app.getString(R.string.config_tasker_plugin_type_id), Action.class.getName());
        // Old layout with the colour at top level; the MovedKeys annotation on Input lets it be
        // read into style.color.
        old.putString("parameters", "{\"target\":\"old\",\"color\":\"#00ff00\"}");
        Intent done = fire(old, 0);
        assertEquals(Activity.RESULT_OK, resultCode(done));
        // Only target and colour were stored, so the other three fields print as null.
        assertEquals("old|null|null|null|#00ff00", vars(done).getString("%cmdtext"));
    }
}
