/*
 * Fills a multi-select preference's entries and entry values by mapping each input to a
 * ListPreferenceValue.
 */
package com.fenvolia.common.tasker

import android.preference.MultiSelectListPreference

fun <T>setListPreferenceValues(preference:MultiSelectListPreference?, inputs:Array<T>, getValuesFunc:(T)-> ListPreferenceValue)
{
    if(preference==null) return
    val values = inputs.map { getValuesFunc(it) }
    val names = values.map { it.name }.toTypedArray() as Array<CharSequence>
    val ids = values.map { it.id }.toTypedArray() as Array<CharSequence>
    // Ids and names come from the same mapped list, so index i in each refers to the same input.
    preference.entryValues = ids
    preference.entries = names
}
