/*
 * Marks a getter as the source of a Tasker variable. TaskerVariableClass reads these attributes at
 * runtime: an empty Name means the name comes from the method, and Dynamic names a method whose
 * return value supplies the name.
 */
package com.fenvolia.common.tasker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TaskerVariable {
	public String Name() default "";
	public int MinApi() default 0;
	public int MaxApi() default 999999;
	public String Label();
	public String Dynamic() default "";
	public boolean Multiple() default false;
	public String Metadata() default "";
	public String HtmlLabel() default "";
}
