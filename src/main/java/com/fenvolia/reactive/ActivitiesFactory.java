/*
 * Supplies ActivityBlankRx's shared record list: invoke delegates to create, which returns a new,
 * empty ActivitiesAndSubjects.
 */
package com.fenvolia.reactive;

import kotlin.jvm.internal.Lambda;

final class ActivitiesFactory extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final ActivitiesFactory INSTANCE = new ActivitiesFactory();

    public Object invoke() {
        return create();
    }

    public final ActivityBlankRx.ActivitiesAndSubjects create() {
        return new ActivityBlankRx.ActivitiesAndSubjects();
    }

    ActivitiesFactory() {
        super(0);
    }
}
