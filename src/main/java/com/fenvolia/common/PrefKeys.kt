/*
 * Builds the shared-preference key of a property delegate (BooleanPrefDelegate, StringPrefDelegate
 * ...): the given pref name, or the property's name when there is none, followed by the suffix.
 * With an empty suffix the pref name is the key itself ("admobuserConsented"); a class name as
 * suffix gives each class its own key.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class PrefKeys {
    companion object {
        fun getKey(property: KProperty<*>, suffix: String, prefName: String?): String {
            return (prefName ?: property.name) + suffix
        }
    }
}
