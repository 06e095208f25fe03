/*
 * Supplies ActivityBlankRx's shared record list: invoke delegates to create, which returns a new,
 * empty ActivitiesAndSubjects.
 */
package com.fenvolia.reactive;

import kotlin.a.b.k;

final class ActivitiesFactory extends k implements kotlin.a.a.a_2 {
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
