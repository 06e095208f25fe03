/*
 * Describes a plugin action's configurable inputs by reflecting over public methods annotated with
 * TaskerInput. Each such getter is wrapped in a TaskerDynamicInputMethod that reads, writes or
 * invokes it on the owning instance. Key-based TaskerDynamicGeneratedInput entries keep their
 * values in the generatedValues map instead. Inputs marked as category or screen return nested
 * TaskerDynamicInput objects, and getFlatInputMethods recurses into them to give one list of leaf
 * inputs. Every node points at a root, itself when none is given, and separator lookup,
 * option-method calls and nested wiring go through that root. Listing inputs and reporting errors
 * use the intent's context, so the intent must be set before inputs are read.
 */
package com.fenvolia.common.tasker.dynamic;

import android.content.Context;

import com.fenvolia.common.CollectionHelper;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.callback.ThrowingFunction;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin.SettingAction;
import com.fenvolia.common.tasker.TaskerVariableClass;
import com.fenvolia.common.tasker.dynamic.editor.generated.TaskerInputGenerated;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public abstract class TaskerDynamicInput {
	/**
	 * Cache of annotated methods for each concrete class, filled the first time getInputMethods
	 * runs for that class. It is static, so every instance shares it, and nothing here ever clears
	 * it.
	 */
	private static HashMap<Class<?>, ArrayList<MethodAndTaskerInput>>	classMethods				= new HashMap<Class<?>, ArrayList<MethodAndTaskerInput>>();

	public static final String										DEFAULT_SEPARATOR			= ",";

	/**
	 * Choice strings for a tri-state setting, each a number, a colon and a label.
	 */
	public static final String										DON_T_CHANGE				= "0:Don't Change";
	public static final String										TOGGLE						= "3:Toggle";
	public static final String										DISABLE						= "2:Disable";
	public static final String										ENABLE						= "1:Enable";
	/**
	 * Marked transient so serializers skip it; the constructor or setTaskerIntent supplies it
	 * again.
	 */
	private transient IntentTaskerActionPluginDynamic				taskerIntent;

	private transient TaskerDynamicInput							root;

	private transient ArrayList<TaskerDynamicGeneratedInput>		taskerDynamicGeneratedInputs;

	/**
	 * Cached separator, filled lazily by getSeparatorFromInput and cleared by resetSeparator.
	 */
	private transient String										separatorFromInput;
	/**
	 * Values of generated inputs keyed by prefixed key; it is the only non-transient field
	 * declared here, so it is kept when the input is serialized.
	 */
	private HashMap<String, Object>									generatedValues;

	public static class MethodAndTaskerInput {
		public Method	method;
		public TaskerInput	taskerInput;

		public MethodAndTaskerInput(Method method, TaskerInput taskerInput) {
			this.method = method;
			this.taskerInput = taskerInput;
		}

	}

	/**
	 * Input with no backing method: its value is read from and written to the outer instance's
	 * generatedValues under key, and its type is String when none is set.
	 */
	public class TaskerDynamicGeneratedInput implements TaskerDynamicInputBase<TaskerInputGenerated> {

		private String				key;
		private TaskerInputGenerated	taskerInput;
		private Class<?>			type;
		private ActivityConfigDynamic.PreferencePaths		path;

		@Override
		public TaskerInputGenerated getTaskerInput() {
			return taskerInput;
		}

		public TaskerDynamicGeneratedInput() {

		}

		public TaskerDynamicGeneratedInput(String key) {
			this.key = key;
		}

		@Override
		public Object getValue() {
			return getGeneratedValue(key);
		}

		@Override
		public void call(ActivityConfigDynamic activity) {
			return;
		}

		public TaskerDynamicInputBase setKey(String key) {
			this.key = key;
			return this;
		}

		@Override
		public TaskerDynamicGeneratedInput getOriginatingInputMethod() {
			return null;
		}

		@Override
		public void setValue(Object value) {
			setGeneratedValue(key, value);
		}

		@Override
		public String getKey() {
			return key;
		}

		public TaskerDynamicGeneratedInput setTaskerInput(TaskerInputGenerated taskerInput) {
			this.taskerInput = taskerInput;
			return this;
		}

		@Override
		public String getSeparator() {
			return null;
		}

		@Override
		public Class<?> getType() {
			if (type == null) {
				return String.class;
			} else {
				return type;
			}
		}

		public TaskerDynamicGeneratedInput setType(Class<?> type) {
			this.type = type;
			return this;
		}

		@Override
		public boolean hasInput() {
			return classIsNotVoid(getType());
		}

		public ActivityConfigDynamic.PreferencePaths getPath() {
			return path;
		}

		/**
		 * Wraps a single string as a one-element path list, using it as both path and key.
		 */
		public TaskerDynamicGeneratedInput setPath(String pathAndKey) {
			ActivityConfigDynamic.PreferencePaths paths = new ActivityConfigDynamic.PreferencePaths();
			paths.add(new ActivityConfigDynamic.PreferencePath(pathAndKey, pathAndKey));
			setPath(paths);
			return this;

		}

		public TaskerDynamicGeneratedInput setPath(ActivityConfigDynamic.PreferencePaths path) {
			this.path = path;
			return this;
		}
	}

	/**
	 * Wraps one annotated getter of the outer instance: values are read and written by reflection
	 * on that instance, while option lookups invoke methods on root. originatingInputMethod links
	 * to the group input it was found under, forming a chain up to the top.
	 */
	public class TaskerDynamicInputMethod implements TaskerDynamicInputBase<TaskerInput> {

		private Method						getMethod;
		private Method						setMethod;
		private Context						context;
		private TaskerInput				taskerInput;
		private Object						optionsDynamic;
		private TaskerDynamicInputMethod	originatingInputMethod;

		public TaskerDynamicInputMethod(Context context, Method getMethod, TaskerInput taskerInput, TaskerDynamicInputMethod originatingInputMethod) {
			super();
			this.context = context;
			this.getMethod = getMethod;
			this.taskerInput = taskerInput;
			this.originatingInputMethod = originatingInputMethod;
		}

		@Override
		public boolean hasInput() {
			return classIsNotVoid(getType());
		}

		private Method getGetMethod() {
			return getMethod;
		}

		@Override
		public Object getValue() {

			// A getter returning void has no value, so reading it yields null; such methods are
			// run through call instead.
			if (!hasInput()) return null;

			try {
				return getGetMethod().invoke(TaskerDynamicInput.this);
			} catch (Exception e) {
				Util.handleException(taskerIntent.getContext(), e);
			}

			return null;
		}

		@Override
		public void call(ActivityConfigDynamic activity) {
			try {
				// Used for void methods that take the configuration activity as their single
				// argument.
				getGetMethod().invoke(TaskerDynamicInput.this, activity);
			} catch (Exception e) {
				Util.handleException(taskerIntent.getContext(), e);
			}
		}

		private Method getSetMethod() {
			if (setMethod == null) {
				// Finds the setter lazily by turning the getter's name into a setter name whose
				// parameter type equals the getter's return type, e.g. getTitle returning String
				// maps to setTitle(String). The result is cached, and a missing setter is reported
				// and leaves null.
				Method getMethodCopy = getMethod;
				try {
					Class<? extends TaskerDynamicInput> clazz = TaskerDynamicInput.this.getClass();
					String name = getMethodCopy.getName().replaceFirst("^get", "set");
					Class<?>[] argumentTypes = new Class<?>[] { getMethodCopy.getReturnType() };
					setMethod = clazz.getMethod(name, argumentTypes);
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
					Util.handleException(taskerIntent.getContext(), e1);
				}
			}
			return setMethod;
		}

		@Override
		public void setValue(Object value) {
			if (!hasInput()) return;

			try {
				getSetMethod().invoke(TaskerDynamicInput.this, value);
			} catch (Exception e) {
				Util.handleException(taskerIntent.getContext(), e);
			}
		}

		@Override
		public TaskerInput getTaskerInput() {
			return taskerInput;
		}

		@Override
		public String getKey() {
			// Key is the getter name with get removed, e.g. getTitle gives Title.
			return getGetMethod().getName().replaceFirst("^get", "");
		}

		@Override
		public Class<?> getType() {
			return getGetMethod().getReturnType();
		}

		@Override
		public String getSeparator() {
			// All method inputs share the separator resolved on the root.
			return root.getSeparatorFromInput();
		}

		public TaskerDynamicInput getRoot() {
			return root;
		}

		public Method getRootMethod(String methodName) {
			return root.getRootMethod(methodName);
		}

		private String getMethodPath() {
			// Joins method names with dots from this input up through its originating inputs,
			// innermost first, e.g. getColor found under group getStyle gives getColor.getStyle.
			StringBuilder pathBuilder = new StringBuilder();
			TaskerDynamicInputMethod theInputMethod = this;
			int count = 0;
			while (theInputMethod != null) {
				if (count > 0) {
					pathBuilder.append(".");
				}
				pathBuilder.append(theInputMethod.getMethod.getName());
				theInputMethod = theInputMethod.originatingInputMethod;
				count++;
			}
			return pathBuilder.toString();
		}

		public synchronized Object getOptionsDynamic() {
			// Calls the method named by OptionsDynamic on root with no arguments and caches the
			// first non-null result. When no method is named, the field is returned as it is.
			String optionsDynamicMethod = getTaskerInput().OptionsDynamic();
			if (isNull(optionsDynamicMethod)) {
				return optionsDynamic;
			}
			if (optionsDynamic != null) {
				return optionsDynamic;
			}
			optionsDynamic = callMethod(optionsDynamicMethod);
			return optionsDynamic;
		}

		public <T> T callMethod(String methodName, Object... params) {
			return callMethod(getRootMethod(methodName), params);
		}

		public Class<?> getRootMethodReturnType(String methodName) {
			Method method = getRootMethod(methodName);
			if (method == null) return null;
			return method.getReturnType();
		}

		/**
		 * Invokes on root, not on the outer instance; reflection failures are printed and yield
		 * null, and a null method also yields null.
		 */
		public <T> T callMethod(Method method, Object... params) {
			if (method == null) return null;

			T returnValue = null;
			try {
				returnValue = (T) method.invoke(root, params);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();

			}
			return returnValue;
		}

		@Override
		public TaskerDynamicInputMethod getOriginatingInputMethod() {
			return originatingInputMethod;
		}

	}

	/**
	 * Only a void return type counts as having no input; every other type, primitives included,
	 * has one.
	 */
	public static boolean classIsNotVoid(Class<?> type) {
		return type != void.class;
	}

	public static interface TaskerDynamicInputBase<TTaskerInput extends TaskerInput> {
		public boolean hasInput();

		public Object getValue();

		public void call(ActivityConfigDynamic activity);

		public void setValue(Object value);

		public TTaskerInput getTaskerInput();

		public String getKey();

		public Class<?> getType();

		public String getSeparator();

		public TaskerDynamicInputBase getOriginatingInputMethod();
	}

	/**
	 * Category and screen inputs return a nested TaskerDynamicInput instead of a leaf value.
	 */
	public static boolean isGroup(TaskerInput taskerInput) {
		return taskerInput.IsCategory() || taskerInput.IsScreen();
	}

	/**
	 * A null root makes this instance its own root.
	 */
	public TaskerDynamicInput(IntentTaskerActionPluginDynamic intentTaskerActionPluginDynamic, TaskerDynamicInput root) {
		this.taskerIntent = intentTaskerActionPluginDynamic;
		setRoot(root);
	}

	// Sentinel value meaning "no value set"
	public static boolean isNull(int value) {
		return 141412421 == value;
	}

	public static boolean isNull(String[] val) {
		// A null or empty array counts as unset, as does one whose first element is the sentinel
		// string.
		if (val == null || val.length == 0) return true;
		return "!)!$)=!\"/$)=/)!=".equals(val[0]);
	}

	// Null or the sentinel string meaning "no value set"
	public static boolean isNull(String val) {
		return val == null || "!)!$)=!\"/$)=/)!=".equals(val);
	}

	public static boolean isNotNull(String[] val) {
		return !isNull(val);
	}

	public static boolean isNotNull(String val) {
		return !isNull(val);

	}

	public static boolean isNotNull(int val) {
		return !isNull(val);

	}

	protected static Integer getColor(String val) {
		return Util.parseColor(val);
	}

	private static void setTaskerIntentNested(IntentTaskerActionPluginDynamic intentTaskerActionPluginDynamic, TaskerDynamicInput root, TaskerDynamicInput newRoot) {
		// Walks only the direct group inputs of root, casts each value to TaskerDynamicInput and
		// calls setTaskerIntent on it, which recurses into its own groups. Every group getter
		// therefore has to return a non-null TaskerDynamicInput.
		List<TaskerDynamicInputMethod> nestedInputTasks = CollectionHelper.filterList(intentTaskerActionPluginDynamic.getContext(), root.getInputMethods(intentTaskerActionPluginDynamic.getContext()),
				new ThrowingFunction<TaskerDynamicInputMethod, Boolean>() {
					@Override
					public Boolean call(TaskerDynamicInputMethod input) throws Exception {
						return isGroup(input.getTaskerInput());
					}
				});
		for (TaskerDynamicInputMethod nestedInputTask : nestedInputTasks) {
			TaskerDynamicInput value = (TaskerDynamicInput) nestedInputTask.getValue();
			value.setTaskerIntent(intentTaskerActionPluginDynamic, newRoot);
		}
	}

	public static SettingAction getSettingAction(String action) {
		return Util.getEnumValue(action, SettingAction.class);
	}

	public boolean getSettingsTogglePreferenceStateToPutIn(String putInPreferenceToggle, int currentSettingId, boolean defaultValue) {
		SettingAction settingEnum = getSettingsToggleEnum(putInPreferenceToggle);
		if (settingEnum == SettingAction.Enable) return true;
		if (settingEnum == SettingAction.Disable) return false;
		// Reached only for states other than Enable and Disable; reads the stored flag for
		// currentSettingId, falling back to defaultValue.
		Context c = CommonApplication.getInstance();
		boolean currentSettingState = SharedPrefs.getBooleanById(c, currentSettingId, defaultValue);
		if (settingEnum == null) {
			return currentSettingState;
		}
		return !currentSettingState;
	}

	/**
	 * Turns DontChange into null so callers treat it as no action.
	 */
	public SettingAction getSettingsToggleEnum(String putInPreferenceToggle) {
		SettingAction settingAction = getSettingAction(putInPreferenceToggle);
		if (settingAction == SettingAction.DontChange) return null;
		return settingAction;
	}

	/**
	 * Null for Don't Change, otherwise the enum name, e.g. Toggle.
	 */
	public String getSettingActionBlurb(String putInPreferenceToggle) {
		SettingAction settingAction = getSettingsToggleEnum(putInPreferenceToggle);
		if (settingAction == null) return null;
		return settingAction.name();
	}
	public void resetSeparator() {
		separatorFromInput=null;
	}
	/**
	 * Resolves once and caches the result. It uses the value of the first flat input under root
	 * flagged IsSeparator. If that value is null, it uses the input's DefaultValue string resource
	 * when that is set, and otherwise DEFAULT_SEPARATOR. Call resetSeparator after the separator
	 * input changes.
	 */
	public String getSeparatorFromInput() {
		if (separatorFromInput != null) return separatorFromInput;
		try {
			Context c = getTaskerIntent().getContext();
			TaskerDynamicInputMethod separatorInputMethod = CollectionHelper.findFirst(c, root.getFlatInputMethods(), new ThrowingFunction<TaskerDynamicInputMethod, Boolean>() {

				@Override
				public Boolean call(TaskerDynamicInputMethod inputBase) throws Exception {
					return inputBase.getTaskerInput().IsSeparator();
				}
			});
			if (separatorInputMethod != null) {
				separatorFromInput = (String) separatorInputMethod.getValue();
				if (separatorFromInput == null) {
					int defaultValue = separatorInputMethod.getTaskerInput().DefaultValue();
					if (isNotNull(defaultValue)) {
						// DefaultValue is a string resource id here, resolved through the context.
						separatorFromInput = c.getString(defaultValue);
					}
				}
			}
			if (separatorFromInput == null) {
				separatorFromInput = DEFAULT_SEPARATOR;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Util.handleException(taskerIntent.getContext(), e);
		}

		return separatorFromInput;
	}

	public TaskerDynamicInput getRoot() {
		return root;
	}

	public void setRoot(TaskerDynamicInput root) {
		this.root = root == null ? this : root;
	}

	public void setTaskerIntent(IntentTaskerActionPluginDynamic intentTaskerActionPluginDynamic, TaskerDynamicInput newRoot) {
		this.taskerIntent = intentTaskerActionPluginDynamic;
		setRoot(newRoot);
		setTaskerIntentNested(intentTaskerActionPluginDynamic, this, root);
	}

	public IntentTaskerActionPluginDynamic getTaskerIntent() {
		return taskerIntent;
	}

	public ArrayList<TaskerDynamicInputMethod> getInputMethods(Context context) {
		return getInputMethods(context, null);
	}

	public Object getGeneratedInputValue(String key) {
		return getGeneratedValue(getGeneratedKey(key));
	}

	public String getGeneratedInputValueString(String key) {
		// Looks the key up on root so nested inputs read the values stored at the top; empty
		// values become null.
		TaskerDynamicInput root = getRoot();
		if (root == null) {
			root = this;
		}
		Object value = root.getGeneratedInputValue(key);
		if (Util.isEmpty(value)) return null;

		return value.toString();
	}

	public String getItemSeparator() {
		// Falls back to a comma when no generated itemSeparator value exists.
		String separator = (String) getGeneratedInputValue("itemSeparator");
		if (separator == null) {
			separator = ",";
		}
		return separator;
	}

	private String getGeneratedKey(String key) {
		return getGeneratedKey(getGeneratedInputPrefix(), key);
	}
	/**
	 * Subclasses override this to namespace their generated keys; the base adds no prefix.
	 */
	protected String getGeneratedInputPrefix() {
		return "";
	}

	public static String getGeneratedKey(String prefix, String key) {
		return prefix + key;
	}

	public TaskerDynamicInput setGeneratedValueForSimpleKey(String key, String value) {
		setGeneratedValue(getGeneratedKey(getGeneratedInputPrefix(), key), value);
		return this;
	}

	/**
	 * With reset, asks getGeneratedInputsSpecific for a fresh list, prefixes each key and rebuilds
	 * generatedValues to hold only those keys. Without reset it returns the cached list, or an
	 * empty one if none was built.
	 */
	protected ArrayList<TaskerDynamicGeneratedInput> getGeneratedInputs(ActivityConfigDynamic activity, boolean reset) {
		if (reset) {
			taskerDynamicGeneratedInputs = getGeneratedInputsSpecific(activity);
			if (taskerDynamicGeneratedInputs != null) {
				HashMap<String, Object> valuesNew = new HashMap<String, Object>();
				for (TaskerDynamicGeneratedInput taskerDynamicGeneratedInput : taskerDynamicGeneratedInputs) {
					taskerDynamicGeneratedInput.setKey(getGeneratedKey(taskerDynamicGeneratedInput.getKey()));
					valuesNew.put(taskerDynamicGeneratedInput.getKey(), getGeneratedValue(taskerDynamicGeneratedInput.getKey()));
				}
				// Replacing the map drops values whose keys are no longer generated; kept keys
				// carry their old value, or null when unset.
				generatedValues = valuesNew;
			}
		}
		if (taskerDynamicGeneratedInputs == null) {
			taskerDynamicGeneratedInputs = new ArrayList<TaskerDynamicGeneratedInput>();
		}
		return taskerDynamicGeneratedInputs;
	}

	protected void resetGeneratedInputs() {
		taskerDynamicGeneratedInputs = null;
	}

	protected ArrayList<TaskerDynamicGeneratedInput> getGeneratedInputsSpecific(ActivityConfigDynamic activity) {
		return new ArrayList<TaskerDynamicInput.TaskerDynamicGeneratedInput>();
	}

	/**
	 * On a cache miss it scans every public method, inherited ones included, for TaskerInput; on a
	 * hit it rebuilds wrappers from the cached pairs. Either way it sorts ascending by Order, and
	 * ties keep their found order because Collections.sort is stable.
	 */
	public ArrayList<TaskerDynamicInputMethod> getInputMethods(Context context, TaskerDynamicInputMethod originatingInputMethod) {
		ArrayList<TaskerDynamicInputMethod> taskerDynamicInputMethods = new ArrayList<TaskerDynamicInput.TaskerDynamicInputMethod>();
		Class<?> clazz = getClass();
		// Annotated methods are cached per class
		ArrayList<MethodAndTaskerInput> methods = classMethods.get(clazz);
		if (methods != null) {
			for (MethodAndTaskerInput methodAndTaskerInput : methods) {
				// New wrappers are made on each call because each one is tied to this instance as
				// its outer object.
				taskerDynamicInputMethods.add(new TaskerDynamicInputMethod(getTaskerIntent().getContext(), methodAndTaskerInput.method, methodAndTaskerInput.taskerInput, originatingInputMethod));
			}
		} else {
			ArrayList<MethodAndTaskerInput> methodsAndTaskerInput = new ArrayList<MethodAndTaskerInput>();
			for (Method method : clazz.getMethods()) {
				TaskerInput taskerInput = method.getAnnotation(TaskerInput.class);
				if (taskerInput != null) {
					taskerDynamicInputMethods.add(new TaskerDynamicInputMethod(getTaskerIntent().getContext(), method, taskerInput, originatingInputMethod));
					methodsAndTaskerInput.add(new MethodAndTaskerInput(method, taskerInput));
				}
			}
			classMethods.put(clazz, methodsAndTaskerInput);
		}
		Collections.sort(taskerDynamicInputMethods, new Comparator<TaskerDynamicInputMethod>() {
			@Override
			public int compare(TaskerDynamicInputMethod lhs, TaskerDynamicInputMethod rhs) {
				return Integer.valueOf(lhs.getTaskerInput().Order()).compareTo(rhs.getTaskerInput().Order());
			}
		});
		return taskerDynamicInputMethods;

	}

	public Method getRootMethod(final String methodName) {
		// Matches by name only, so with overloads the first method getMethods lists wins.
		return CollectionHelper.findFirst(CommonApplication.getInstance(), Arrays.asList(getClass().getMethods()), new ThrowingFunction<Method, Boolean>() {

			@Override
			public Boolean call(Method method) throws Exception {
				return method.getName().equals(methodName);
			}
		});

	}

	public ArrayList<TaskerDynamicInputMethod> getFlatInputMethods() {
		return getFlatInputMethods(this);
	}

	public static ArrayList<TaskerDynamicInputMethod> getFlatInputMethods(TaskerDynamicInput input) {
		return getFlatInputMethods(input, null);
	}

	public static ArrayList<TaskerDynamicInputMethod> getFlatInputMethods(TaskerDynamicInput input, TaskerDynamicInputMethod parentInput) {
		// Depth first: a group input is replaced by the flattened inputs of its nested value, and
		// the group is passed as parentInput so leaves keep their originating chain.
		ArrayList<TaskerDynamicInputMethod> flatInputMethods = new ArrayList<TaskerDynamicInputMethod>();
		for (TaskerDynamicInputMethod inputMethod : input.getInputMethods(input.getTaskerIntent().getContext(), parentInput)) {
			if (isGroup(inputMethod.getTaskerInput())) {
				flatInputMethods.addAll(getFlatInputMethods((TaskerDynamicInput) inputMethod.getValue(), inputMethod));
			} else {
				flatInputMethods.add(inputMethod);
			}
		}
		return flatInputMethods;
	}

	public void convertEligibleFieldsToArrays() {
		// Only String[] inputs holding exactly one element are split, using Util.split and the
		// root separator, and the result is stored back. Null, empty or multi-element arrays stay
		// as they are.
		ArrayList<TaskerDynamicInputMethod> flatInputMethods = getFlatInputMethods();
		for (TaskerDynamicInputMethod taskerDynamicInputMethod : flatInputMethods) {
			if (taskerDynamicInputMethod.getType().equals(String[].class)) {
				String[] value = (String[]) taskerDynamicInputMethod.getValue();
				if (value == null || value.length != 1) continue;
				value = Util.split(value[0], taskerDynamicInputMethod.getSeparator());
				taskerDynamicInputMethod.setValue(value);
			}
		}
	}

	public synchronized HashMap<String, Object> getGeneratedValues() {
		// Creates the map lazily; synchronized so two callers cannot each create a separate map.
		if (generatedValues == null) {
			generatedValues = new HashMap<String, Object>();
		}
		return generatedValues;
	}

	private Object getGeneratedValue(String key) {
		return getGeneratedValues().get(key);
	}

	private void setGeneratedValue(String key, Object value) {
		getGeneratedValues().put(key, value);
	}

	public void setInitialValues() {

	}

	public void addTaskerVariablesForActivity(ArrayList<TaskerVariableClass> taskerVariables) {
	}

	protected ArrayList<String> getGeneratedInputPossiblePaths() {
		return null;
	}

}
