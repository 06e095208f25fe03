/*
 * Plays Tasker under Robolectric: fire and query broadcasts are sent ordered, and the test reads
 * the result code and variables a final receiver sees. Robolectric only records started services,
 * so the test starts by hand each service the plug-ins ask for. The nested plug-ins are steered
 * and watched through static fields. result, later and thrown choose what an action returns,
 * longRunning picks its service, and fired, repeats and destroyed count calls. playTasker resets
 * them before every test, because statics outlive a single test. Factory turns an incoming bundle
 * into one of the nested plug-in types, and each receiver and service subclass only supplies it.
 */
package com.fenvolia.common.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.EditTextPreference;
import com.fenvolia.automeo.activity.ActivityConfigIssueCommand;
import com.fenvolia.common.R;
import com.fenvolia.common.callback.ResultCallback;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Tasker's part is played with its broadcasts; the library caller's part by the minimal plug-ins at the end. */
@RunWith(RobolectricTestRunner.class)
public class TaskerPluginTest {
    /**
     * Extra and action names as Tasker and the Locale plug-in API spell them. The library reads
     * and writes these keys, so they must match exactly.
     */
    static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    static final String VARIABLES = "net.dinglisch.android.tasker.extras.VARIABLES";
    static final String PASS_THROUGH = "net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA";
    static final String REQUEST_QUERY = "com.twofortyfouram.locale.intent.action.REQUEST_QUERY";
    static final String RESULT_CODE = "net.dinglisch.android.tasker.extras.RESULT_CODE";
    /**
     * The test's own action, used as the completion intent so the receiver registered in
     * playTasker collects what the plug-ins send back.
     */
    static final String COMPLETE = "test.TASKER_COMPLETE";
    static final String FIRE = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
    static final String QUERY = "com.twofortyfouram.locale.intent.action.QUERY_CONDITION";
    static final String HUB = "com.fenvolia.autoappshub";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> completions = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void playTasker() {
        result = new ActionFireResult();
        later = null;
        thrown = null;
        longRunning = false;
        fired.set(0);
        repeats.set(0);
        destroyed.set(0);
        // Registered at runtime so the FIRE and QUERY broadcasts the tests send reach the nested
        // receivers.
        app.registerReceiver(new FireReceiver(), new IntentFilter(FIRE), Context.RECEIVER_EXPORTED);
        app.registerReceiver(new QueryReceiver(), new IntentFilter(QUERY), Context.RECEIVER_EXPORTED);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completions.add(intent);
            }
        }, new IntentFilter(COMPLETE), Context.RECEIVER_EXPORTED);
    }

    /** The result code and variables Tasker reads when its ordered broadcast ends. */
    private static final class Answer {
        final int code;
        final Bundle vars;

        /**
         * vars stays null when the broadcast ended with no result extras. Otherwise it holds just
         * the Tasker variables bundle.
         */
        Answer(int code, Bundle extras) { this.code = code; vars = extras == null ? null : extras.getBundle(VARIABLES); }
    }

    private Intent fire(IntentTaskerPlugin settings) {
        // The completion intent travels as an intent URI string. A long-running action broadcasts
        // it back when it ends, and it lands in completions.
        return new Intent(FIRE).putExtra(BUNDLE, settings.getExtraBundle())
                .putExtra("net.dinglisch.android.tasker.extras.COMPLETION_INTENT", new Intent(COMPLETE).toUri(Intent.URI_INTENT_SCHEME));
    }

    private Intent query(IntentTaskerPlugin settings) {
        return new Intent(QUERY).putExtra(BUNDLE, settings.getExtraBundle());
    }

    /** Sends the broadcast ordered, as Tasker does when it waits; null if it never ends. */
    private Answer ordered(Intent intent) {
        final Answer[] answer = {null};
        // The final receiver runs after all other receivers. Its result code starts at the initial
        // 0, and getResultExtras(false) gives null rather than an empty bundle when no extras were
        // set.
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent result) {
                answer[0] = new Answer(getResultCode(), getResultExtras(false));
            }
        }, null, 0, null, null);
        // Returns null if the final receiver has not run within await's ten seconds.
        await(() -> answer[0] != null);
        return answer[0];
    }

    private static void await(BooleanSupplier done) {
        // Each round checks done, then runs due main-looper work and parks 10 ms, until done holds
        // or 10 s have passed.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
        // One more idle after the loop, so work posted by whatever made done true still runs
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastBroadcast(String action) {
        Intent last = null;
        // Broadcasts are walked in the order sent, so the latest match wins. Returns null if none
        // matches.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) if (action.equals(intent.getAction())) last = intent;
        return last;
    }

    @Test
    public void anActionKeepsItsSettingsInTheLocaleBundleWithDefaultsABlurbAndOutputVariables() {
        String command = app.getString(R.string.config_Command);
        // a new configuration (no bundle yet) starts from the stored defaults
        Action edited = new Action(app, new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING"));
        assertEquals("38", edited.getTaskerValue(R.string.config_Command));
        edited.setTaskerValue(R.string.config_Command, "%code");
        edited.setTaskerValue(R.string.config_CommandExact, true);
        // setExtraStringBlurb builds the BLURB extra through appendToStringBlurb. That gives one
        // line per setting, plus the fields to get by their labels.
        edited.setExtraStringBlurb();
        Bundle bundle = edited.getBundleExtra(BUNDLE);
        assertEquals("%code", bundle.getString(command));
        // The command key is among the space-separated replace keys, which lets Tasker put a
        // variable's value into it.
        assertTrue("Tasker replaces variables in the text", Arrays.asList(bundle.getString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS").split(" ")).contains(command));
        List<String> blurb = Arrays.asList(edited.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB").split("\n"));
        assertTrue(blurb.toString(), blurb.containsAll(Arrays.asList("Command: %code (exact) (invert)", "Fields To Get: Name")));

        // Tasker fires a copy of the bundle with the variable replaced
        Bundle replaced = new Bundle(bundle);
        replaced.putString(command, "12");
        Action fromTasker = new Action(app, new Intent().putExtra(BUNDLE, replaced));
        assertEquals("12", fromTasker.getTaskerValue(R.string.config_Command));
        assertTrue(fromTasker.getTaskerValue(R.string.config_CommandExact, false));
        assertEquals(edited.getPluginInstanceID(), fromTasker.getPluginInstanceID());
        HashMap<String, String> vars = new HashMap<>();
        fromTasker.fillLocalVarsAndValues(vars);
        // Values come from getLastReceivedUpdate's Update, filtered to the default field to get,
        // "name". So target is left out.
        assertEquals("only the fields to get, under their bare names", Collections.singletonMap("name", "box"), vars);
        // the output variables as the edit screen lists them for Tasker
        List<String> described = new ArrayList<>();
        for (TaskerVariableClass variable : fromTasker.getTaskerVariables()) described.add(variable.toString());
        // Each variable prints as %name, label and HTML label on separate lines. Target's
        // annotation has no Name, and it is expected under its getter's name.
        assertEquals(Arrays.asList("%name\nName\n", "%target\nTarget\nThe box's target"), described);
    }

    @Test
    public void anOrderedFireAnswersAtOnceWithTheResultCodeAndTheVariables() {
        // With result set to OK, the broadcast is answered synchronously, and %name from Update is
        // among the variables.
        Answer answer = ordered(fire(new Action(app)));
        assertEquals(Activity.RESULT_OK, answer.code);
        assertEquals("box", answer.vars.getString("%name"));
        assertEquals(1, fired.get());
        // no result at once: the answer comes when the action calls back
        result = null;
        later = new ActionFireResult(false, "11", "late");
        assertEquals(11, ordered(fire(new Action(app))).code);
    }

    /**
     * Setting longRunning makes the Action name LongService. The ordered fire then answers 3,
     * pending, and asks for LongService, which is started by hand.
     */
    private Intent fireLongRunning() {
        longRunning = true;
        assertEquals("pending", 3, ordered(fire(new Action(app))).code);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LongService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LongService.class, started).create().startCommand(0, 1);
        await(() -> !completions.isEmpty());
        // Removing the completion makes the next call wait for a fresh one.
        return completions.remove(0);
    }

    @Test
    public void aLongRunningActionThatFailsSignalsItsErrorToTheCompletionIntent() {
        result = new ActionFireResult(false, "12", "box off");
        // ActionFireResult(false, "12", "box off") becomes result code 12, with the code in %err
        // and the text in %errmsg.
        Intent completion = fireLongRunning();
        assertEquals(12, completion.getIntExtra(RESULT_CODE, 0));
        assertEquals("12", completion.getBundleExtra(VARIABLES).getString("%err"));
        assertEquals("box off", completion.getBundleExtra(VARIABLES).getString("%errmsg"));
        // an exception while firing fails the action with its message
        thrown = new IllegalStateException("no route");
        completion = fireLongRunning();
        assertEquals(2, completion.getIntExtra(RESULT_CODE, 0));
        assertEquals("no route", completion.getBundleExtra(VARIABLES).getString("%errmsg"));
        assertFalse(completion.getBundleExtra(VARIABLES).containsKey("%err"));
    }

    @Test
    public void aContinuousBackgroundActionRunsItsServiceUntilTheStopAction() {
        Background start = new Background(app);
        // setStarting(true) asks for BackgroundService to start; false asks it to stop.
        start.setStarting(true);
        start.setNotificationTitle("Box watcher on");
        // As with a long-running action, the start answers 3, pending, and the service is started
        // by hand.
        assertEquals(3, ordered(fire(start)).code);
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The title comes from setNotificationTitle rather than getDefaultNotificationTitle.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Box watcher on", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(1, fired.get());
        await(() -> !completions.isEmpty());
        assertEquals(Activity.RESULT_OK, completions.get(0).getIntExtra(RESULT_CODE, 0));

        // fired again while running: the repeat hook, not a second start
        ordered(fire(start));
        // withIntent hands the new start request to the same running instance as start id 2, so it
        // reaches a service that is already running.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // fireWhenAlreadyRunning ran instead of fire(), which is why fired stays at 1.
        assertEquals(1, repeats.get());
        assertEquals(1, fired.get());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        Background stop = new Background(app);
        stop.setStarting(false);
        ordered(fire(stop));
        // After the stop request the service stops itself. destroy then runs getDestroyAction's
        // callback once and leaves the status preference at "false".
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals(1, destroyed.get());
        assertEquals("false", BackgroundServiceBase.getServiceStatusPref(app, BackgroundService.class));
    }

    private Condition condition(String value) {
        Condition condition = new Condition(app);
        condition.setTaskerValue(R.string.config_Command, value);
        return condition;
    }

    @Test
    public void aConditionQueryAnswersSatisfiedWithVariablesUnsatisfiedOrUnknown() {
        // 16, 17 and 18 are the Locale API's satisfied, unsatisfied and unknown condition codes.
        Answer satisfied = ordered(query(condition("on")));
        assertEquals(16, satisfied.code);
        assertEquals("box", satisfied.vars.getString("%name"));
        assertEquals("tv", satisfied.vars.getString("%target"));
        assertEquals(17, ordered(query(condition("off"))).code);
        // For "raw", onCalledByBroadcastReceiverQuery returns true, and the expected answer is 18.
        assertEquals(18, ordered(query(condition("raw"))).code);
        // only the fields to get that the user selected
        Condition nameOnly = condition("on");
        nameOnly.setFieldsToGet(new ArrayList<>(Collections.singletonList("name")));
        assertEquals(Collections.singleton("%name"), new HashSet<>(ordered(query(nameOnly)).vars.keySet()));
        // a bundle of no known type: the broadcast still ends, its result untouched
        Answer unknown = ordered(new Intent(QUERY).putExtra(BUNDLE, new Bundle()));
        assertNotNull("the query is finished", unknown);
        assertEquals(0, unknown.code);
    }

    @Test
    public void aServiceQueryAnswersThroughTheHostsResultReceiver() {
        final Object[] answer = {null, null};
        // With a null handler, onReceiveResult runs on whichever thread sends the result, so no
        // looper is needed.
        ResultReceiver host = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // The data is stored before the code because await watches answer[0]. The other
                // order could let the asserts read a null bundle.
                answer[1] = resultData;
                answer[0] = resultCode;
            }
        };
        Intent query = query(condition("on")).putExtra("net.dinglisch.android.tasker.EXTRA_RESULT_RECEIVER", host);
        // The query carries the host's ResultReceiver, and QueryService answers through it rather
        // than through a broadcast result.
        Robolectric.buildService(QueryService.class, query).create().startCommand(0, 1);
        await(() -> answer[0] != null);
        assertEquals(16, answer[0]);
        assertEquals("box", ((Bundle) answer[1]).getBundle(VARIABLES).getString("%name"));
    }

    /**
     * Builds an IntentCommand query. "first, second" names the variables for the command's parts
     * after the separator. passThrough, when given, ties the query to a request this plug-in sent.
     */
    private Answer queryCommand(String filter, boolean exact, boolean caseInsensitive, boolean regex, Bundle passThrough) {
        IntentCommand command = new IntentCommand(app);
        command.setCommand(filter);
        command.setCommandExact(exact);
        command.setCommandCaseInsensitive(caseInsensitive);
        command.setCommandRegex(regex);
        command.setVariableNames("first, second");
        Intent query = query(command);
        return ordered(passThrough == null ? query : query.putExtra(PASS_THROUGH, passThrough));
    }

    @Test
    public void aReceivedCommandAsksTaskerToQueryAndTheCommandEventMatchesIt() {
        // The parameters are "tv" and "now", before the first "=:="; the parts after it are "PLAY
        // movie" and "loud". Setting the command broadcasts REQUEST_QUERY.
        LastReceivedCommand.setLastReceivedCommand(app, new Command("tv now=:=PLAY movie=:=loud"));
        Intent request = lastBroadcast(REQUEST_QUERY);
        assertEquals(ActivityConfigCommand.class.getName(), request.getStringExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY"));
        Bundle passThrough = request.getBundleExtra(PASS_THROUGH);
        // The pass-through data carries a message id, which queryCommand sends back with each
        // query.
        assertTrue(passThrough.getInt("net.dinglisch.android.tasker.MESSAGE_ID", -1) >= 0);

        // Not exact, case-insensitive, regex: the pattern matches inside "PLAY movie". Its named
        // group gives %what, the parts give %first and %second, and %cmdparams2 is the second
        // parameter, "now".
        Answer matched = queryCommand("play (?<what>\\w+)", false, true, true, passThrough);
        assertEquals(16, matched.code);
        assertEquals("movie", matched.vars.getString("%what"));
        assertEquals("PLAY movie", matched.vars.getString("%first"));
        assertEquals("loud", matched.vars.getString("%second"));
        assertEquals("now", matched.vars.getString("%cmdparams2"));
        // Exact and case-insensitive: the filter has to equal the whole message apart from case.
        assertEquals(16, queryCommand("TV NOW=:=play movie=:=LOUD", true, true, false, passThrough).code);
        // Case-sensitive "play" does not match "PLAY", so the answer is unsatisfied.
        assertEquals(17, queryCommand("play movie", false, false, false, passThrough).code);
        // Exact "tv now" fails because the message goes on past the parameters.
        assertEquals(17, queryCommand("tv now", true, false, false, passThrough).code);
        // an event query that no request of this plug-in started is not a command
        assertEquals(17, queryCommand("play (?<what>\\w+)", false, true, true, null).code);
    }

    @Test
    public void whenNoQueryServiceStartsTheRequestIsBroadcastToReceiversNotToTheService() {
        // Another app's service that handles REQUEST_QUERY, so a service target exists.
        ComponentName otherPlugin = new ComponentName("com.example.plugin", "com.example.plugin.QueryService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(otherPlugin);
        shadowOf(app.getPackageManager()).addIntentFilterForService(otherPlugin, new IntentFilter(REQUEST_QUERY));
        // The wrapper's startService throws, as starting an unexported service would. The request
        // is then expected as a broadcast with no component set.
        LastReceivedCommand.setLastReceivedCommand(new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new SecurityException("not exported");
            }
        }, new Command("hello"));
        assertNull(lastBroadcast(REQUEST_QUERY).getComponent());
    }

    @Test
    public void listVariablesTakeTheFirstGroupOfTheRegexOrElseTheWholeValue() {
        HashMap<String, String> vars = new HashMap<>();
        // Variables are numbered from 1 after the name. "x id=42" gives its group "42", while "y"
        // does not match and is kept whole.
        IntentTaskerPlugin.addArrayVariable(vars, "id", Arrays.asList("x id=42", "y"), "id=(\\d+)");
        // A pattern with no group keeps the whole value, "key=7".
        IntentTaskerPlugin.addArrayVariable(vars, "key", Collections.singletonList("key=7"), "key=\\d+");
        assertEquals(Map.of("id1", "42", "id2", "y", "key1", "key=7"), vars);
    }

    @Test
    public void anEditScreenFieldShowsItsDefaultTextWhileNothingIsStored() {
        ActivityConfigIssueCommand screen = Robolectric.buildActivity(ActivityConfigIssueCommand.class, new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")).setup().get();
        EditTextPreference interval = (EditTextPreference) screen.findPreference(app.getString(R.string.config_FreeFormCommandInterval));
        // With nothing stored for the interval, the field shows the text of R.string.yes, "Yes".
        screen.setDefaultPref(screen, R.string.config_FreeFormCommandInterval, R.string.yes, interval);
        assertEquals("Yes", interval.getText());
    }

    @Test
    public void variableNamesMustBeAllLowerOrAllUpperCaseLetters() {
        assertTrue(Util.validateLocalVar(app, "box"));
        // A digit breaks the lowercase-only rule, and the failure shows a toast.
        assertFalse(Util.validateLocalVar(app, "box1"));
        assertEquals("Variable Name must be only lowercase letters", ShadowToast.getTextOfLatestToast());
        assertTrue(Util.validateGlobalVar(app, "BOX"));
        // Mixed case breaks the uppercase-only rule for global variables.
        assertFalse(Util.validateGlobalVar(app, "Box"));
    }

    private static void assertParsed(String message, List<String> params, List<String> commands) {
        MessageAndCommand parsed = Util.getMessageAndCommand(message);
        // The three parts are compared as one list, so a failure shows the message, parameters and
        // command parts together.
        assertEquals(message, Arrays.asList(message, params, commands), Arrays.asList(parsed.getMessage(), parsed.getCommandParams(), parsed.getCommand()));
    }

    @Test
    public void commandsSplitIntoParametersBeforeAndPartsAfterTheSeparator() {
        // Parameters are split on spaces before the first "=:=", and what follows is split on each
        // further "=:=".
        assertParsed("a b=:=play", Arrays.asList("a", "b"), Collections.singletonList("play"));
        assertParsed("x=:=c1=:=c2", Collections.singletonList("x"), Arrays.asList("c1", "c2"));
        // Nothing after the separator gives no command parts, not one empty part.
        assertParsed("x=:=", Collections.singletonList("x"), Collections.emptyList());
        assertParsed("=:=", Collections.emptyList(), Collections.emptyList());
    }

    @Test
    public void globalVariablesAreSetThroughATaskerTaskWhenTaskerIsInstalled() {
        String task = "net.dinglisch.android.tasker.ACTION_TASK";
        HashMap<String, String> vars = new HashMap<>(Collections.singletonMap("BOXIP", "10.0.0.2"));
        Util.updateGlobalVars(app, vars);
        // With no receiver for ACTION_TASK, updateGlobalVars sends nothing.
        assertNull("no Tasker, no task", lastBroadcast(task));
        ComponentName tasker = new ComponentName("net.dinglisch.android.taskerm", "net.dinglisch.android.tasker.ActionReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(tasker);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(tasker, new IntentFilter(task));
        Util.updateGlobalVars(app, vars);
        // The task's first action holds the variable name with a % prefix in arg:1 and its value
        // in arg:2. The test expects action code 547.
        Bundle variableSet = lastBroadcast(task).getBundleExtra("action1");
        assertEquals(547, variableSet.getInt("action"));
        assertEquals("%BOXIP", variableSet.getString("arg:1"));
        assertEquals("10.0.0.2", variableSet.getString("arg:2"));
    }

    @Test
    public void aCommandGoesToTheAutoAppsServiceOrElseAsABroadcastToTheHub() {
        // Returns false while the hub package is not installed.
        assertFalse("no hub", Command.sendCommandToAutoApps(app, "hello"));
        PackageInfo hub = new PackageInfo();
        hub.packageName = HUB;
        hub.applicationInfo = new ApplicationInfo();
        hub.applicationInfo.packageName = HUB;
        shadowOf(app.getPackageManager()).installPackage(hub);
        assertTrue(Command.sendCommandToAutoApps(app, "hello"));
        Intent broadcast = lastBroadcast("com.fenvolia.autoapps.ACTION_SEND_COMMAND");
        // Sent explicitly to the hub's receiver class, with the text in EXTRA_COMMAND.
        assertEquals(new ComponentName(HUB, HUB + ".broadcastreceiver.BroadcastReceiverAutoApps"), broadcast.getComponent());
        assertEquals("hello", broadcast.getStringExtra("com.fenvolia.autoapps.EXTRA_COMMAND"));

        // with the hub's command service, through the app's own command service (a notification button)
        ComponentName hubService = new ComponentName(HUB, HUB + ".service.ServiceAutoAppsCommands");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(hubService);
        // The notification button's pending intent targets this app's ServiceAutoAppsCommand,
        // which is then started by hand with that intent.
        Intent button = shadowOf(ServiceAutoAppsCommand.getPendingIntent(app, "play")).getSavedIntent();
        assertNotNull("declared in the manifest", app.getPackageManager().resolveService(button, 0));
        Robolectric.buildService(ServiceAutoAppsCommand.class, button).create().startCommand(0, 1);
        final Intent[] started = {null};
        await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        // Once the hub's command service exists, the command goes to it, with the text in
        // EXTRA_COMMAND_TEXT.
        assertEquals(hubService, started[0].getComponent());
        assertEquals("play", started[0].getStringExtra(Command.EXTRA_COMMAND_TEXT));
    }

    // ---------------------------------------------------------------- the library caller's part

    static volatile ActionFireResult result, later;
    /**
     * Volatile because plug-in code reads these fields off the test thread, as
     * Action.fire(callback) does on a new thread.
     */
    static volatile RuntimeException thrown;
    static volatile boolean longRunning;
    /**
     * Incremented from plug-in code and read by the tests after receivers or services have run.
     * playTasker sets them back to 0.
     */
    static final AtomicInteger fired = new AtomicInteger(), repeats = new AtomicInteger(), destroyed = new AtomicInteger();

    /** What the test plug-ins give Tasker as output variables. */
    public static class Update {
        /**
         * Name gives the variable "name", used as %name. The label is what the blurb and edit
         * screen show, as in "Fields To Get: Name".
         */
        @TaskerVariable(Name = "name", Label = "Name")
        public String getName() { return "box"; }

        @TaskerVariable(Label = "Target", HtmlLabel = "The box's target")
        public String getTarget() { return "tv"; }
    }

    /** A text and a flag setting, a default, a blurb line (always inverted), output variables. */
    public static class Action extends IntentTaskerActionPlugin {
        /**
         * The one-argument constructor starts a fresh configuration. The (Context, Intent) one
         * reads the Locale bundle from the intent, and Factory relies on it.
         */
        public Action(Context context) { super(context); }

        public Action(Context context, Intent intent) { super(context, intent); }

        @Override protected Class<?> getConfigActivity() { return null; }
        /**
         * Firing goes through LongService only while longRunning is set.
         */
        @Override public Class<?> getLongRunningServiceClass() { return longRunning ? LongService.class : null; }
        @Override public void getDefaultFieldsToGet(DefaultFieldsToGet fieldsToGet) { fieldsToGet.add("name"); }
        @Override protected Object getLastReceivedUpdate() { return new Update(); }
        /**
         * Answers later from a new thread. It is used in the test where fire() returns null.
         */
        @Override public void fire(ResultCallback<ActionFireResult> callback) { new Thread(() -> callback.run(later)).start(); }

        /**
         * Registers config_Command as a text setting and config_CommandExact as a flag, so both
         * are stored in the Locale bundle.
         */
        @Override protected void addKeysToList() { super.addKeysToList(); addStringKey(R.string.config_Command); addBooleanKey(R.string.config_CommandExact); }
        @Override protected void fillDefaultValues(ArrayList<DefaultValue> values) { super.fillDefaultValues(values); values.add(new DefaultValue(R.string.config_Command, "38")); }

        @Override
        protected void appendToStringBlurb(StringBuilder blurb) {
            super.appendToStringBlurb(blurb);
            // The final true passed to attachModifiers gives "(invert)" whatever is stored, as in
            // "Command: %code (exact) (invert)".
            appendIfNotNull(blurb, "Command", attachModifiers(getTaskerValue(R.string.config_Command), getTaskerValue(R.string.config_CommandExact, false), false, false, true));
        }

        @Override
        public ActionFireResult fire() {
            fired.incrementAndGet();
            // A set exception is thrown after fired is counted, so failing fires are counted too.
            if (thrown != null) throw thrown;
            return result;
        }
    }

    /** A background-service action: config_continuous starts or stops BackgroundService. */
    public static class Background extends IntentBackgroundServiceBase {
        public Background(Context context) { super(context); }

        public Background(Context context, Intent intent) { super(context, intent); }

        @Override protected Class<?> getConfigActivity() { return null; }
        /**
         * Always BackgroundService, so both start and stop go through that one service.
         */
        @Override public Class<?> getLongRunningServiceClass() { return BackgroundService.class; }
        @Override public String getServiceName() { return "Box watcher"; }
        @Override protected int getDefaultNotificationIcon() { return R.drawable.ic_launcher; }
        @Override protected String getDefaultNotificationText() { return "Watching"; }
        @Override protected String getDefaultNotificationTitle() { return "Box watcher"; }
        @Override protected String getNotifierAction() { return "test.BOX_WATCHER"; }
        @Override protected void insertLogBackgroundService(String message) { }
        /**
         * Only counts calls; the callback it receives is never run.
         */
        @Override public ResultCallback<ResultCallback<ActionFireResult>> getDestroyAction() { return callback -> destroyed.incrementAndGet(); }

        @Override public ActionFireResult fire() { fired.incrementAndGet(); return new ActionFireResult(); }
        /**
         * Counts the repeat and answers OK through the callback, leaving fired unchanged.
         */
        @Override public void fireWhenAlreadyRunning(ResultCallback<ActionFireResult> callback) { repeats.incrementAndGet(); callback.run(new ActionFireResult()); }
    }

    /** Satisfied when its config_Command setting is "on"; "raw" answers the query itself. */
    public static class Condition extends IntentTaskerConditionPlugin {
        public Condition(Context context) { super(context); }

        public Condition(Context context, Intent intent) { super(context, intent); }

        @Override protected Class<?> getConfigActivity() { return Condition.class; }
        @Override protected boolean isEvent() { return false; }
        @Override public boolean isConditionSatisfied() { return "on".equals(getTaskerValue(R.string.config_Command)); }
        @Override public boolean onCalledByBroadcastReceiverQuery(Intent intent) { return "raw".equals(getTaskerValue(R.string.config_Command)); }
        /**
         * Update supplies the variables of a satisfied query, %name and %target.
         */
        @Override protected Object getUpdateSpecific() { return new Update(); }

        @Override protected void addKeysToList() { super.addKeysToList(); addStringKey(R.string.config_Command); }
    }

    static final class Factory<T extends IntentTaskerPlugin> extends IntentTaskerPluginFactory<T> {
        Factory(Context context) { super(context); }

        @SuppressWarnings("unchecked")
        @Override
        public T get(Intent intent) {
            // Types are tried in this order, and the first one isOfType accepts is built. Each
            // needs a public (Context, Intent) constructor, or the reflective call fails with
            // IllegalStateException.
            for (Class<?> type : new Class<?>[]{Action.class, Background.class, Condition.class, IntentCommand.class}) {
                if (!IntentTaskerPlugin.isOfType(context, intent, type)) continue;
                try {
                    return (T) type.getConstructor(Context.class, Intent.class).newInstance(context, intent);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            // null for a bundle of none of these types, as with the empty bundle in the query
            // test.
            return null;
        }
    }

    public static class FireReceiver extends BroadcastReceiverFire {
        /**
         * Each receiver and service subclass here only supplies Factory to its library base class.
         */
        @Override protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context) { return new Factory<>(context); }
    }

    public static class QueryReceiver extends BroadcastReceiverQuery {
        @Override protected IntentTaskerPluginFactory<IntentTaskerConditionPlugin> getIntentFactory(Context context) { return new Factory<>(context); }
    }

    public static class QueryService extends IntentServiceQuery {
        @Override protected IntentTaskerPluginFactory<IntentTaskerConditionPlugin> getIntentFactory(Context context) { return new Factory<>(context); }
    }

    public static class LongService extends ServiceLongRunningTaskerAction {
        @Override protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context) { return new Factory<>(context); }
        /**
         * No exception is reported here. Failures are checked through the completion intent's
         * result code and variables.
         */
        @Override protected void notifyException(Exception e) { }
    }

    public static class BackgroundService extends BackgroundServiceBase {
        @Override protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context) { return new Factory<>(context); }
        @Override protected void notifyException(Exception e) { }
    }
}
