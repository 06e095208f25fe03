/*
 * Debug logging for IntentServiceQuery (called from Java as IntentServiceQueryKt.logDebug).
 */
package com.fenvolia.common.tasker

import android.util.Log

fun logDebug(text: String) {
    Log.d("IntentServiceQuery", text)
}
