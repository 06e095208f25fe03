/*
 * Answers condition queries from the automation host as a broadcast receiver. Each query becomes a
 * condition plugin object, which is evaluated on a worker thread, or inline when no async result
 * is held, and the outcome is reported as a result code. Static flags record whether a query is
 * expected and when the last one arrived, so other code can tell whether any conditions are
 * registered at all. Event-like conditions check a per-instance last message kept in a database
 * and mark it consumed once they fire. Static helpers build variable lists by reflection, and keep
 * the last message and target in shared preferences for target-aware matching.
 */
package com.fenvolia.common.tasker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.fenvolia.analytics.ActivityTracker;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common8.AndroidVersion;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public abstract class BroadcastReceiverQuery extends BroadcastReceiverTasker<IntentTaskerConditionPlugin> {
	IntentTaskerConditionPluginFactory factory;
	/**
	 * Set by setWaitingForQuery and cleared when a query arrives; while it stays set, the delayed
	 * check concludes that there are no conditions.
	 */
	private static boolean waitingForQuery;
	/**
	 * Becomes true when an expected query did not arrive before the delayed check ran; the next
	 * received query clears it.
	 */
	private static boolean noConditions;
	/**
	 * Epoch milliseconds of the last received query, written on the worker thread in onReceive.
	 */
	private static long lastQuery;
	public static boolean areThereConditions() {
		return !noConditions;
	}
	/**
	 * Marks that a query is expected. If none arrives before the delayed task runs, noConditions
	 * becomes true. When noConditions is already true nothing is scheduled, and the waiting flag
	 * simply stays set until a query arrives.
	 */
	public static void setWaitingForQuery() {
		waitingForQuery  = true;	
		if (noConditions) {
			return;
		}
		com.fenvolia.common.Util.runDelayed(2, new Runnable() {
			
			@Override
			public void run() {
				synchronized (BroadcastReceiverQuery.class) {
					if(waitingForQuery) {
						noConditions = true;
					}
				}
			}
		}, true);
	}
	/**
	 * True when no conditions are known and false while a query is pending; otherwise compares
	 * elapsed time. Example: lastQuery 1200 ms ago and miliseconds 1000 gives true.
	 */
	public static boolean isLastQueryMoreThanMilisecondsAgo(int miliseconds) {
		if (noConditions) {
			return true;
		}
		if (waitingForQuery) {
			return false;
		}
		
		long thisQuery = new Date().getTime();		
		return thisQuery - lastQuery > miliseconds;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onReceive(final Context context, final Intent intent) {
		super.onReceive(context,intent);
		// When the base holds an async result, the work runs on a new thread so the receiver can
		// return before evaluation ends; otherwise run() executes on the calling thread.
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				originalIntent = intent;
				// Any received query resets both flags, under the lock the delayed check takes, so a
				// pending check from setWaitingForQuery will not mark conditions as absent.
				lastQuery = new Date().getTime();
				synchronized (BroadcastReceiverQuery.class) {
					waitingForQuery = false;
					noConditions = false;
				}
				int messageId = TaskerPlugin.Event.retrievePassThroughMessageID(originalIntent);
				Log.v("LASTMESSAGEQUERY", "Request Id: " +messageId);
				// setResultIntent also reports the current default result code right away.
				IntentTaskerConditionPlugin taskerIntent = setResultIntent(context, intent,messageId);
				if (taskerIntent==null) {
					com.fenvolia.common.Util.logException(new TaskerIntentException("Type " + IntentTaskerPlugin.getTaskerIntentType(context, intent) + " not being created."));
					finishAsync();
					return;
				}
				BroadcastReceiverQuery.this.taskerIntent = taskerIntent;
				// A plugin that handles the raw intent itself returns true, and the result is
				// reported as unknown. Otherwise the query is routed by kind: a host event, an
				// event emulated through a condition, or a plain state condition.
				if (!onReceiveSpecific(context, taskerIntent, originalIntent)) {					
					if (taskerIntent.isTaskerEvent()) {
						handleTaskerEvent(context, intent, taskerIntent);
					}else if(isEventPlugin(taskerIntent)) {
						handleFakeEvent(context, taskerIntent);
					}
					else {
						handleNonEvent(context, taskerIntent);
					}
				} else {
					// condition unknown
					resultCode = 18;
				}
				// The result code must be set before finishAsync ends the broadcast.
				setResultCodeAsync(resultCode);
				finishAsync();
				
			}
		};
		if (asyncResult!=null)
			thread.start();
		else
			thread.run();
		
	}
	
	 
	/**
	 * For state conditions the result code follows isConditionSatisfied directly, and tracking
	 * happens only on success.
	 */
	public void handleNonEvent(Context context, IntentTaskerConditionPlugin taskerIntent) {
		if (setResultCodeFromConditionSatisfied(context, taskerIntent)) {
			ActivityTracker.track(context, this, taskerIntent, "non-event");
		}		
	}
	/**
	 * Emulates an event with a condition that is satisfied once per stored message. On success the
	 * message is marked consumed and a new query is requested, so the host sees the condition drop
	 * back. A missing or consumed message gives unsatisfied and is written as consumed again.
	 */
	public void handleFakeEvent(Context context, IntentTaskerConditionPlugin taskerIntent) {		
		if (isLastMessageValid(context, taskerIntent)) {
			if (setResultCodeFromConditionSatisfied(context, taskerIntent)) {
				setLastMessageInvalid(context, taskerIntent);
				requestQuery();
				ActivityTracker.track(context, this, taskerIntent, "fake-event");
			}
		} else {
			setLastMessageInvalid(context, taskerIntent);
			// condition unsatisfied
			resultCode = 17;
		}
	}
	/**
	 * Events carry a pass-through message id; -1 means none was found in the intent, so the result
	 * is unsatisfied without any evaluation.
	 */
	public void handleTaskerEvent(Context context, Intent intent, IntentTaskerConditionPlugin taskerIntent) {
		final int messageId = TaskerPlugin.Event.retrievePassThroughMessageID(intent);
		if (messageId != -1) {
			if (setResultCodeFromConditionSatisfied(context, taskerIntent)) {
				ActivityTracker.track(context, this, taskerIntent, "event");
			}
		}
		else
			// condition unsatisfied
			resultCode = 17;
	}
	
	
	private Intent originalIntent;
	
	public Intent getOriginalIntent() {
		return originalIntent;
	}

	// 16: condition satisfied
	protected int resultCode = 16;
	private static String eventStatusPref = "invalidMessagePref";
	private static final String invalidMessage = "$%&/%#/&#%#$%##";
	/**
	 * Sentinel stored as a last message to mark it consumed; isLastMessageValid compares against
	 * it.
	 */
	private static String invalid_message = "WTF@\u00a3@\u00a31\u00a71@\u20ac1\u20ac\u20ac@\u00a3}}]";
	/**
	 * By default evaluation is delegated to the plugin object; subclasses override this to add
	 * their own checks.
	 */
	protected boolean isConditionSatisfied(Context context,IntentTaskerConditionPlugin taskerIntent) {
		return taskerIntent.isConditionSatisfiedBase();
	}
	
	protected String getEventStatus(Context context) {
		return SharedPrefs.getString2(context, eventStatusPref);		 
	}
	/**
	 * Fills output variables only when satisfied, and returns the outcome so callers can decide
	 * whether to track.
	 */
	private boolean setResultCodeFromConditionSatisfied(Context context, IntentTaskerConditionPlugin taskerIntent) {
		boolean conditionSatisfied = isConditionSatisfied(context,taskerIntent);
		// 16: satisfied, 17: unsatisfied
		resultCode = conditionSatisfied ? 16 : 17;
		if (conditionSatisfied) {
			setVars(context, taskerIntent);
		}
		return conditionSatisfied;
	}
	
	/**
	 * Keyed by plugin instance ID and config activity, so each configured condition keeps its own
	 * last message.
	 */
	protected void setLastMessage(Context context, IntentTaskerConditionPlugin taskerIntent,String message) {
		TaskerConditionIDsDB taskerConditionIDsDB = TaskerConditionIDsDB.getHelper(context);
		taskerConditionIDsDB.setLastMessage(new TaskerConditionID(taskerIntent.getPluginInstanceID(), message, taskerIntent.getConfigActivity()));
	}
	protected void setLastMessageInvalid(Context context,IntentTaskerConditionPlugin taskerIntent) {
		setLastMessage(context, taskerIntent, invalid_message);
	}
	/**
	 * Uses the config activity of the current query's plugin, so it must run after taskerIntent
	 * has been assigned in onReceive.
	 */
	private void requestQuery() {
		IntentTaskerActionPlugin.RequestQuery(context, getConfigActivity());
	}
	/**
	 * Valid means a stored row exists and does not hold the consumed sentinel; an instance that
	 * never stored a message counts as invalid.
	 */
	protected boolean isLastMessageValid(Context context,IntentTaskerConditionPlugin taskerIntent) {
		TaskerConditionIDsDB taskerConditionIDsDB = TaskerConditionIDsDB.getHelper(context);
		TaskerConditionID lastMessage = taskerConditionIDsDB.getLastMessage(taskerIntent.getPluginInstanceID(), taskerIntent.getConfigActivity());
		return lastMessage != null && !invalid_message.equals(lastMessage.getLastMessage());
		
	}
	private boolean isEventPlugin(IntentTaskerConditionPlugin taskerIntent) {
		return taskerIntent.isEvent();
	}
	private Class<?> getConfigActivity() {
		return getTaskerIntent().getConfigActivity();
	}
	private boolean onReceiveSpecific(Context context, IntentTaskerConditionPlugin taskerIntent, Intent originalIntent) {
		if (taskerIntent == null)
			return false;
		return taskerIntent.onCalledByBroadcastReceiverQuery(originalIntent);
	}
	/**
	 * Gets the plugin object for the intent from the factory. When the factory yields none, null
	 * is returned before the message id or the early result code is set.
	 */
	protected IntentTaskerConditionPlugin setResultIntent(Context context, Intent intent, int messageId) {
		IntentTaskerConditionPlugin plugin = getIntentFactoryNotNull().get(intent);
		if (plugin==null)
			return plugin;
		plugin.setMessageId(messageId);
		setResultCodeAsync(resultCode);
		return plugin;
	}
	
	
	
	
	
	public static <T> ArrayList<TaskerVariableClass> getTaskerVariableClasses(Context context, String prefix, T selectedUpdateType, boolean allowCalendarVariable) {
		return getTaskerVariableClasses(context, prefix, selectedUpdateType, allowCalendarVariable, null);
	}
	/**
	 * Uses the runtime class of selectedUpdateType; a null value yields an empty list.
	 */
	public static <T> ArrayList<TaskerVariableClass> getTaskerVariableClasses(Context context, String prefix, T selectedUpdateType, boolean allowCalendarVariable, Object others) {
		ArrayList<TaskerVariableClass> taskerVariableClasses = new ArrayList<TaskerVariableClass>();
		if (selectedUpdateType!=null) {
			ArrayList<TaskerVariableClass> taskerVariableClassesFromClass = BroadcastReceiverQuery.getTaskerVariableClassesFromClass(context, prefix, selectedUpdateType.getClass(), allowCalendarVariable, others);
			taskerVariableClasses.addAll(taskerVariableClassesFromClass);
		}
		return taskerVariableClasses;
	}
	
	public static ArrayList<TaskerVariableClass> getTaskerVariableClassesFromClass(Context context, String prefix, Class<?> clazz, boolean allowCalendarVariable) {
		return getTaskerVariableClassesFromClass(context, prefix, clazz,allowCalendarVariable,null);
	}
	/**
	 * Sorted by label for display.
	 */
	public static ArrayList<TaskerVariableClass> getTaskerVariableClassesFromClass(Context context, String prefix, Class<?> clazz, boolean allowCalendarVariable, Object others) {
		ArrayList<TaskerVariableClass> result = BroadcastReceiverQuery.getVars(context, prefix, clazz,null,allowCalendarVariable,others);
		Collections.sort(result, new Comparator<TaskerVariableClass>() {
		    public int compare(TaskerVariableClass v1, TaskerVariableClass v2) {
		       return v1.getLabel().compareTo(v2.getLabel());
		    }
		});
		return result;
	}
	
	public static <T> ArrayList<String> getVarNames(Context context, String prefix, Class<T> clazz) {
		return getVarNames(context, prefix, clazz, null);
	}
	
	public static <T> ArrayList<String> getVarNames(Context context, String prefix,Class<T> clazz, ArrayList<String> addExtraVars) {
		return getVarNames(context, prefix,clazz, addExtraVars, false);
	}
	
	/**
	 * isArray marks each variable as multiple before it is turned into its string form; calendar
	 * variables are always allowed here.
	 */
	public static <T> ArrayList<String> getVarNames(Context context, String prefix,Class<T> clazz, ArrayList<String> addExtraVars, boolean isArray) {
		ArrayList<String> result = new ArrayList<String>();
		for (TaskerVariableClass var : BroadcastReceiverQuery.getVars(context, prefix, clazz,addExtraVars,true,null)) {
			if (isArray)
				var.setMultiple(true);
			result.add(var.toString());
		}
		return result;
	}
	public static <T> ArrayList<TaskerVariableClass> getVars(Context context, String prefix,Class<T> clazz) {
		return getVars(context, prefix,clazz, null);
	}	
	public static <T> ArrayList<TaskerVariableClass> getVars(Context context, String prefix,Class<T> clazz,ArrayList<String> addExtraVars) {
		return getVars(context, prefix, clazz, addExtraVars, true, null);
	}
	/**
	 * Builds one variable per public method annotated TaskerVariable and skips any whose min/max
	 * API excludes the running version. Allowed calendar variables are expanded before the name
	 * filter, so the filter never drops them. A non-null addExtraVars keeps only the names it
	 * lists; null keeps them all.
	 */
	public static <T> ArrayList<TaskerVariableClass> getVars(Context context, String prefix,Class<T> clazz,ArrayList<String> addExtraVars, boolean allowCalendarVariable, Object others) {
		ArrayList<Method> methods = getMethodsFromLastUpdateType(clazz);
		ArrayList<TaskerVariableClass> taskerVars = new ArrayList<TaskerVariableClass>();

		for (Method method : methods) {
			TaskerVariable variable = method.getAnnotation(TaskerVariable.class);
			TaskerVariableClass taskerVariable = new TaskerVariableClass(context,variable,prefix,method, others);
			if (!AndroidVersion.isAtLeast(taskerVariable.getMinApi())|| !AndroidVersion.isAtMost(taskerVariable.getMaxApi()))
				continue;
			if (taskerVariable.isCalendar() && allowCalendarVariable) {
				IntentTaskerPlugin.addCalendarVariablesToActivityResult(taskerVars, taskerVariable,addExtraVars);
				continue;
			}
			if (addExtraVars!=null && !addExtraVars.contains(taskerVariable.getName())) {
				continue;
			}
			taskerVars.add(taskerVariable);
		}
		return taskerVars;
	}
	
	/**
	 * getMethods returns public methods, inherited ones included; a null class yields an empty
	 * list.
	 */
	private static <T> ArrayList<Method> getMethodsFromLastUpdateType(Class<T> lastUpdateType) {
		ArrayList<Method> methods = new ArrayList<Method>();
		if (lastUpdateType == null)
			return methods;
		for (Method method : lastUpdateType.getMethods()) {
			if (method.isAnnotationPresent(TaskerVariable.class)) {
				methods.add(method);
			}
		}
		return methods;
	}

	public HashMap<String, String> fillLocalVarsAndValues(HashMap<String, String> vars, String localMessageVarName,String localCommandVarName,String localParamsPrefix) {
		return fillLocalVarsAndValues(context,vars,localMessageVarName,localCommandVarName,localParamsPrefix);
	}
	/**
	 * Parses the last stored message and writes its parts into vars, which is changed in place and
	 * returned. Params are numbered from 1, so prefix p with params x,y gives p1=x and p2=y. One
	 * command goes under localCommandVarName itself; several are numbered, so commands a,b with
	 * name cmd give cmd1=a and cmd2=b.
	 */
	public static HashMap<String, String> fillLocalVarsAndValues(Context context,HashMap<String, String> vars, String localMessageVarName,String localCommandVarName,String localParamsPrefix) {
		String lastMessage = getLastMessage(context);
		MessageAndCommand messageAndCommand = Util.getMessageAndCommand(lastMessage);
		if (messageAndCommand!=null) {
			vars.put(localMessageVarName, messageAndCommand.getMessage());
			int i=1;
			for (String param : messageAndCommand.getCommandParams()) {
				vars.put(localParamsPrefix + i++, param);
			}
			if (messageAndCommand.getCommand().size()==1) {
				vars.put(localCommandVarName, messageAndCommand.getCommand().get(0));
			} else if (messageAndCommand.getCommand().size()>1) {
				for (int j=0;j<messageAndCommand.getCommand().size();j++) {
					String command = messageAndCommand.getCommand().get(j);
					vars.put(localCommandVarName+ (j+1), command);
				}
			}
		}
		return vars;
	}
	private static final String LAST_MESSAGE = "lastmessa";
	public static String getLastMessage(Context context) {
		return SharedPrefs.getString2(context, LAST_MESSAGE);
	}
	/**
	 * Besides preferences, the message is also recorded through Util.setLastPluginMessage for the
	 * given config activity.
	 */
	public static void setLastMessage(Context context, String message,Class<?> configActivityClass) {
		SharedPrefs.putString(context, LAST_MESSAGE, message);
		Util.setLastPluginMessage(context, message, configActivityClass);
	}

	private IntentTaskerConditionPlugin taskerIntent;

	public IntentTaskerConditionPlugin getTaskerIntent() {
		return taskerIntent;
	}
	public static final String LAST_TARGET = "lasttarget";
	public  String getLastTarget() {
		return SharedPrefs.getString2(context, LAST_TARGET);
	}
	public  void setLastTarget(String target) {
		setLastTarget(context, target);
	}
	public static void setLastTarget(Context context,String target) {
		SharedPrefs.putString(context, LAST_TARGET, target);
	}
	/**
	 * The targets database is updated with the message before the message and target are stored,
	 * so later target matching sees them as a pair.
	 */
	public static void setLastMessageWithTarget(Context context,String message,String target,Class<?> configActivityClass) {
		TargetsDB targetsDB = TargetsDB.getHelper(context);
		targetsDB.updateLastMessages(message);
		setLastMessage(context, message, configActivityClass);
		setLastTarget(context, target);
	}
	/**
	 * With a matchTarget: if the last message came from it, the filter result is saved as status 1
	 * or 0 and returned; for any other target its saved status is returned, or false if none.
	 * Example: matchTarget A, last target B, saved status 1 gives true. Without one: false if
	 * generate is set and a last target exists, else the filter result.
	 */
	protected boolean isConditionSatisfiedWithTarget(Context context,TaskerIntent taskerIntent,boolean generate, String matchTarget, String filter, boolean fromStart, boolean socketMessage, boolean checkDuration)  {
		TargetsDB targetsDB = TargetsDB.getHelper(context);
		String lastMessage = getLastMessage(context);
		String lastTarget = getLastTarget();
		boolean isMatch = com.fenvolia.common.Util.isMatch(context, lastMessage, filter, invalidMessage, fromStart, socketMessage, checkDuration);
		if (matchTarget != null && !matchTarget.equals("")) {
			if (matchTarget.equals(lastTarget)) {
				Target target = new Target();
				target.setId(matchTarget);
				target.setLastStatus(isMatch ? 1 : 0);
				targetsDB.setCurrentStatus(target);
				return isMatch;
			} else {
				Target lastStatus = targetsDB.getLastStatus(matchTarget);
				if (lastStatus != null) {
					return lastStatus.getLastStatus() == 1;
				}  else {
					return false;
				}
			}
		}else {
			if (generate && lastTarget != null && !lastTarget.equals("")) {
				return false;
			} else {
				return isMatch;
			}
		}
	}
}
