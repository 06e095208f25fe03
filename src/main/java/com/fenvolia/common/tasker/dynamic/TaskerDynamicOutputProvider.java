/*
 * Base for the step that runs a dynamic action: subclasses implement execute to turn a populated
 * input into an output and name the output class. They may override the hooks for multiple
 * outputs, whether to run, and minimum API. The protected helpers align a split string of
 * secondary values with a primary array and reject missing required values.
 */
package com.fenvolia.common.tasker.dynamic;

import com.fenvolia.common.Util;

import java.util.ArrayList;

public abstract class TaskerDynamicOutputProvider<TInput extends TaskerDynamicInput, TIntent extends IntentTaskerActionPluginDynamic> {

	public abstract ITaskerDynamicOutput<TInput> execute(TInput input);

	public abstract Class<? extends Object> getOuputClass(TInput dynamicInput);

	public boolean getOutputClassMultiple(TInput input) {
		return false;
	}

	public boolean shouldExecute(TIntent plugin) {
		return true;
	}

	protected Integer getMinimumApi() {
		return null;
	}

	protected String getMinimumApiName() {
		return Util.getApiName(getMinimumApi());
	}

	protected String[] getArrayDependingOnOtherFillWithLast(String[] main, String depending) {
		return getArrayDependingOnOther(new GetArrayDependingArgs(main, depending).setFillWithLast(true));
	}

	protected String[] getArrayDependingOnOtherFillWithThis(String[] main, String depending, String fillWithThisIfDependingEmpty) {
		return getArrayDependingOnOther(new GetArrayDependingArgs(main, depending).setFillWithThis(fillWithThisIfDependingEmpty));
	}

	protected String[] getArrayDependingOnOtherFillWithMain(String[] main, String depending) {
		return getArrayDependingOnOther(new GetArrayDependingArgs(main, depending).setFillWithMain(true));
	}

	protected String[] getArrayDependingOnOtherDontFill(String[] main, String depending) {
		return getArrayDependingOnOther(new GetArrayDependingArgs(main, depending));
	}

	protected String[] getArrayDependingOnOther(GetArrayDependingArgs getArrayDependingArgs) {
		// Gives at most one entry per main item, and main must not be null. Items with a matching
		// depending value take it. Past its end, fillWithMain copies the main item, then a
		// non-empty fillWithThis is used, then fillWithLast repeats the previous entry, or null if
		// there is none. Otherwise nothing is added. E.g. main {a,b,c} with depending split to [x]
		// gives {x,x,x} with fillWithLast, or {x} with no fill.
		ArrayList<String> rawDepending = Util.splitToList(getArrayDependingArgs.getDepending());
		int sizeDepending = rawDepending.size();

		ArrayList<String> finalDepending = new ArrayList<String>();

		String[] main = getArrayDependingArgs.getMain();
		String fillWithThisIfDependingEmpty = getArrayDependingArgs.getFillWithThis();
		int index = 0;
		for (String mainItem : main) {
			if (sizeDepending <= index) {
				if (getArrayDependingArgs.isFillWithMain()) {
					finalDepending.add(mainItem);
				} else if (Util.isNotEmpty(fillWithThisIfDependingEmpty)) {
					finalDepending.add(fillWithThisIfDependingEmpty);
				} else {
					if (getArrayDependingArgs.isFillWithLast()) {
						if (finalDepending.size() > 0) {
							finalDepending.add(finalDepending.get(finalDepending.size() - 1));
						} else {
							finalDepending.add(null);
						}
					}

				}
			} else {
				finalDepending.add(rawDepending.get(index));
			}

			index++;
		}
		return finalDepending.toArray(new String[finalDepending.size()]);
	}

	protected <T> T getCheckedValue(String name, T value) {
		// Rejects null and anything Util.isEmpty counts as empty by throwing with the given name,
		// e.g. "Title not provided"; otherwise returns the value unchanged.
		if (value == null || Util.isEmpty(value)) throw new TaskerDynamicExecutionException(name + " not provided");

		return value;
	}

	/**
	 * Options for getArrayDependingOnOther; setters return this for chaining, and all fill modes
	 * start off.
	 */
	protected static class GetArrayDependingArgs {
		private String[]	main;
		private String		depending;
		private boolean		fillWithMain;
		private String		fillWithThis;
		private boolean		fillWithLast;

		public GetArrayDependingArgs(String[] main, String depending) {
			super();
			this.main = main;
			this.depending = depending;
		}

		public String[] getMain() {
			return main;
		}

		public String getDepending() {
			return depending;
		}

		public boolean isFillWithMain() {
			return fillWithMain;
		}

		public GetArrayDependingArgs setFillWithMain(boolean fillWithMain) {
			this.fillWithMain = fillWithMain;
			return this;
		}

		public String getFillWithThis() {
			return fillWithThis;
		}

		public GetArrayDependingArgs setFillWithThis(String fillWithThis) {
			this.fillWithThis = fillWithThis;
			return this;
		}

		public boolean isFillWithLast() {
			return fillWithLast;
		}

		public GetArrayDependingArgs setFillWithLast(boolean fillWithLast) {
			this.fillWithLast = fillWithLast;
			return this;
		}

	}

	public Object getInputWithVariableName(TInput dynamicInput) {
		return null;
	}

}
