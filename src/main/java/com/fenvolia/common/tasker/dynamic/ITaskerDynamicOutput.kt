/*
 * Extension helpers that gather Tasker variable data. One merges name/value pairs into a string
 * map. One collects variable descriptors for a group of classes. One formats input options as
 * "id:name" strings.
 */
package com.fenvolia.common.tasker.dynamic

import com.fenvolia.common.CommonApplication
import com.fenvolia.common.tasker.BroadcastReceiverQuery
import com.fenvolia.common.tasker.IntentTaskerActionPlugin
import com.fenvolia.common.tasker.TaskerVariableClass

fun <T> HashMap<String,String>.addTaskerVars(varNamePrefix:String, t:T?):HashMap<String,String>
{
    return if(t==null){
        this
    } else {
        // A map is taken as ready-made name/value pairs. Any other object is turned into pairs by
        // getLocalVarAndValues using the given prefix.
        val varNameValue = if(t is HashMap<*,*>)
            t as HashMap<String,String>
        else
            IntentTaskerActionPlugin.getLocalVarAndValues(CommonApplication.instance, varNamePrefix, t)
        varNameValue.forEach {
            // Incoming values overwrite existing keys of the same name.
            this.put(it.key, it.value)
        }
        this
    }
}

fun ArrayList<TaskerVariableClass>.addTaskerVars(
    varNamePrefix: String,
    classes: Collection<Class<*>>,
    isArray: Boolean = false,
    arrayKeysVariableNameOnly: ArrayList<String>? = null,
    t:Any? = null
):ArrayList<TaskerVariableClass>
{
    for (currentClass in classes) {
        val vars = BroadcastReceiverQuery.getVars(CommonApplication.instance, varNamePrefix, currentClass, arrayKeysVariableNameOnly, true, t)
        // For array output, every variable from every class is marked as multiple.
        if(isArray){
            vars.forEach {
                it.isMultiple = true
            }
        }
        this.addAll(vars)
    }
    return this
}

fun List<TaskerInputOption>.toOptions() =
    map {
        // For example, id "a" with name "B" gives "a:B".
        it.id +":"+ it.name
    }.toTypedArray()
