/*
 * Pairs an id with a display name for one entry of a selectable list.
 */
package com.fenvolia.common.tasker

data class ListPreferenceValue(val id:String, val name:String)
