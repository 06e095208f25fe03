/*
 * Describes one Tasker variable: its name, labels, API range and, optionally, the getter whose
 * return value is read by reflection as the variable's value. Instances come either from a
 * TaskerVariable annotation on a method or are built by hand from names, as for regex groups.
 * Equality and hashing use getName, which adds "()" for multiple variables.
 */
package com.fenvolia.common.tasker;

import android.content.Context;

import com.fenvolia.common.tasker.dynamic.TaskerInput;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class TaskerVariableClass {
	private int minApi;
	private int maxApi;
	private String originalName;

	public static void addTaskerVariablesFromRegex(ArrayList<TaskerVariableClass> list, String regex, boolean isCondition) {
		addTaskerVariablesFromRegex(list, regex, isCondition, com.fenvolia.common.Util.getRegexGroupNames(regex));
	}

	/**
	 * For conditions, each group becomes an array name such as "city()" labelled All; for actions
	 * it becomes "city" labelled First. regexgroups, marked multiple, and regexmatch with the same
	 * suffix are always appended, even when groups is empty.
	 */
	public static void addTaskerVariablesFromRegex(ArrayList<TaskerVariableClass> list, String regex, boolean isCondition, String[] groups) {
		String valueSuffix = isCondition?"()":"";
		for (String group : groups) {
			String name = isCondition ? group+valueSuffix : group;
			String firstLabel = "First \""+group+"\"";
			String allLabel = "All \""+group+"\"";
			if (isCondition) {
				list.add(new TaskerVariableClass(name, allLabel, "All matches for group \""+group+"\""));
			} else {
				list.add(new TaskerVariableClass(name, firstLabel, "First match for group \""+group+"\""));
			}
		}
		list.add(new TaskerVariableClass("regexgroups", "Regex Groups").setMultiple(true));
		list.add(new TaskerVariableClass("regexmatch"+valueSuffix, "Regex Match"));
	}

	public String getName() {
		// Example: "regexgroups" set as multiple is reported as "regexgroups()"; setName stores
		// the name without the brackets.
		if (isMultiple()) {
			return name + "()";
		}
		return name;
	}
	public String getOriginalName() {
		return originalName;
	}
	public void setName(String name) {
		this.name = name;
	}

	private String name;
	private String label;
	private String htmlLabel;
	private Method method;
	private TaskerVariable taskerVariable;
	private boolean multiple;

	/**
	 * The name is resolved in this order: the dynamic name read from obj, then prefix plus Name,
	 * then prefix plus a name derived from the getter. originalName keeps that first result even
	 * after a later setName.
	 */
	public TaskerVariableClass(Context context, TaskerVariable taskerVariable, String prefix, Method method, Object obj) {
		this.taskerVariable = taskerVariable;
		this.method = method;
		minApi = taskerVariable.MinApi();
		maxApi = taskerVariable.MaxApi();
		setMultiple(taskerVariable.Multiple());
		String varNameDynamic = getDynamicVarName(context, obj, taskerVariable.Dynamic());
		if (varNameDynamic == null) {
			String name = taskerVariable.Name();
			this.name = name.equals("") ? getVarNameFromMethod(prefix, method) : prefix + taskerVariable.Name();
		} else {
			name = varNameDynamic;
		}
		originalName = name;
		label = taskerVariable.Label() == null ? name : taskerVariable.Label();
		htmlLabel = taskerVariable.HtmlLabel();
	}

	/**
	 * Calls the public no-argument method named dynamicFieldName on obj. An empty result on a
	 * method carrying TaskerInput is replaced by its default string resource. Any failure,
	 * including a non-String return, gives null, so the constructor falls back to the annotation
	 * name.
	 */
	private String getDynamicVarName(Context context, Object obj, String dynamicFieldName) {
		if (com.fenvolia.common.Util.isEmpty(dynamicFieldName) || obj == null) return null;
		try {
			Method method = obj.getClass().getMethod(dynamicFieldName);
			String result = (String) method.invoke(obj);
			if (com.fenvolia.common.Util.isEmpty(result)) {
				TaskerInput taskerInput = method.getAnnotation(TaskerInput.class);
				if (taskerInput != null) {
					return context.getString(taskerInput.DefaultValue());
				}
			}
			if (com.fenvolia.common.Util.isNotEmpty(result)) {
				return result;
			}
			// An empty result without TaskerInput is returned as it is; because it is not null,
			// the constructor uses it as the name.
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public TaskerVariableClass(String name, String label, String htmlLabel) {
		this.name = name;
		this.label = label;
		this.htmlLabel = htmlLabel;
	}

	public TaskerVariableClass(String name, String label) {
		this(name, label, label);
	}

	public TaskerVariableClass(String name) {
		this(name, name, name);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getHtmlLabel() {
		return htmlLabel;
	}

	public void setHtmlLabel(String htmlLabel) {
		this.htmlLabel = htmlLabel;
	}

	private static String getVarNameFromMethod(String prefix, Method method) {
		// Every "get" is removed and the rest is lowercased; for example prefix "wifi" and
		// "getSsid" give "wifissid".
		return prefix + method.getName().replaceFirst("^get", "").toLowerCase();
	}

	@Override
	public String toString() {
		// Example output: "%name", then the label, then the HTML label, each on its own line.
		return "%"+getName()+"\n"+getLabel()+"\n"+getHtmlLabel();
	}

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	/**
	 * Only String, String[] and Integer results become text, with arrays formatted like "[a, b]".
	 * Any other type, a null result or a reflection failure gives null.
	 */
	public String getValue(Object taskerObject) {
		if (method != null) {
			try {
				Object result = method.invoke(taskerObject);
				if (result != null) {
					if (String.class.isAssignableFrom(result.getClass())) {
						return result.toString();
					} else if (String[].class.isAssignableFrom(result.getClass())) {
						return Arrays.toString((String[]) result);
					} else if (Integer.class.isAssignableFrom(result.getClass())) {
						return result.toString();
					}
				}
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			}
		}
		return null;
	}

	/**
	 * The getter is expected to return String[]; reflection failures give null.
	 */
	public String[] getValueArray(Object taskerObject) {
		if (method != null) {
			try {
				return (String[]) method.invoke(taskerObject);
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			}
		}
		return null;
	}
	public boolean isCalendar(){
		if(method!=null){
			// Checks the declared return type, so callers can choose getValueCalendar before
			// invoking the method.
			return Calendar.class.isAssignableFrom(method.getReturnType());
		}
		return false;
	}
	public Calendar getValueCalendar(Object taskerObject) {
		if (method != null) {
			try {
				return (Calendar) method.invoke(taskerObject);
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			}
		}
		return null;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public TaskerVariableClass setMultiple(boolean multiple) {
		this.multiple = multiple;
		return this;
	}

	public int getMinApi() {
		return minApi;
	}

	public void setMinApi(int minApi) {
		this.minApi = minApi;
	}

	public int getMaxApi() {
		return maxApi;
	}

	public void setMaxApi(int maxApi) {
		this.maxApi = maxApi;
	}

	@Override
	public boolean equals(Object o) {
		// Since comparison uses getName, a multiple variable and a single variable with the same
		// base name are not equal.
		TaskerVariableClass other = (TaskerVariableClass) o;
		return other.getName().equals(this.getName());
	}

	@Override
	public int hashCode() {
		return this.getName().hashCode();
	}

	public TaskerVariable getTaskerVariable() {
		return taskerVariable;
	}

	public void setTaskerVariable(TaskerVariable taskerVariable) {
		this.taskerVariable = taskerVariable;
	}


}
