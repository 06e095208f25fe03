/*
 * Both subclasses reach the private constructor through the public one, which ignores its marker
 * argument.
 */
package com.fenvolia.reactive.rx.activityresult;

// Closed set of ways to describe the activity to start: by class or by intent
public abstract class ActivityTarget {
    private ActivityTarget() {
    }

    public ActivityTarget(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
        this();
    }

}
