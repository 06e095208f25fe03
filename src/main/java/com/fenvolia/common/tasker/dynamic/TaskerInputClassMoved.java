/*
 * Put on a TaskerDynamicInput class whose fields moved into nested objects: each moved key is the
 * new dotted path of the field (e.g. "settings.color"), and settings stored in the old layout are
 * rewritten to it before they are deserialized.
 */
package com.fenvolia.common.tasker.dynamic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TaskerInputClassMoved {
	String[] MovedKeys();
}
