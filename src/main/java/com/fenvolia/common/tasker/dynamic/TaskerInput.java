/*
 * Marks a public getter of a TaskerDynamicInput as one input of a dynamic Tasker action; the
 * configuration screen builds one preference per marked getter, sorted by Order. Attributes left
 * out keep the "unset" values that TaskerDynamicInput.isNull recognises: 141412421 for resource
 * ids and "!)!$)=!\"/$)=/)!=" for strings (Options unset when its first element is that string).
 * Names of methods (OptionsDynamic, OptionsBlurb) are looked up on the root input.
 */
package com.fenvolia.common.tasker.dynamic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TaskerInput {
	/** String resource shown as the preference title and as the label in the blurb. */
	int Name();

	/** String resource with the value used while the input has none. */
	int DefaultValue() default 141412421;

	int Order() default 0;

	/** The getter returns a nested TaskerDynamicInput shown as a category. */
	boolean IsCategory() default false;

	/** The getter returns a nested TaskerDynamicInput shown as its own screen. */
	boolean IsScreen() default false;

	/** The value of this input separates the items of every list input. */
	boolean IsSeparator() default false;

	/** Choices as "value:label" strings. */
	String[] Options() default {"!)!$)=!\"/$)=/)!="};

	/** Name of a root method returning the choices (String[] or TaskerInputOption[]). */
	String OptionsDynamic() default "!)!$)=!\"/$)=/)!=";

	/** Name of a root method turning a stored value into the text shown in the blurb. */
	String OptionsBlurb() default "!)!$)=!\"/$)=/)!=";

	boolean IsOptionsMultiple() default false;

	/** Suffix added to the keys of the inputs of a nested group. */
	String ObjectKey() default "!)!$)=!\"/$)=/)!=";

	boolean IsFile() default false;

	/** Mime type offered by the file picker. */
	String FileType() default "*/*";

	boolean IsFileMultiple() default false;

	/** The file picker also offers icons (app icons and ipack icons). */
	boolean IsFileIpack() default false;

	boolean IsFileURL() default false;

	boolean IsFileLocal() default true;

	boolean IsColor() default false;

	boolean HasColorTransparency() default false;

	boolean IsSound() default false;

	boolean IsVibration() default false;

	boolean IsAppPackage() default false;

	boolean IsAppName() default false;
}
