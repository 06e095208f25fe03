/*
 * Stores one value that each read returns and then clears. After setValue with "x", the first
 * getValue yields "x" and the next yields null until it is set again. The thisRef and property
 * arguments are ignored.
 */
package com.fenvolia.common.viewmodel;

import kotlin.reflect.KProperty;

/**
 * Holds a value that can be read only once: reading it clears it
 */
public final class ConsumableValue<T> {

        private  T value=null;

        public final T getValue(Object thisRef,  KProperty<?> property) {
            final T result = this.value;
            this.value = null;
            return result;
        }

        public final void setValue(Object thisRef,  KProperty<?> property, T value) {
            this.value = value;
        }


}
