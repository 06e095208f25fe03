/*
 * A Gson deserializer that rebuilds an NotificationExtender as the concrete subclass named
 * in the JSON, then lets GsonUtil's shared Gson read the whole object as that class.
 */
package com.fenvolia.common8

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.fenvolia.common.GsonUtil
import java.lang.reflect.Type

class ExtenderDeserializer : JsonDeserializer<NotificationExtender> {
    // The concrete extender class is named by the "className" field of the JSON object.
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): NotificationExtender? {
        val jsonObject = json?.asJsonObject ?: return null
        val className = jsonObject.get("className") ?: return null
        val classNameString = className.asString ?: return null
        // Loads without initializing, through this class's loader; an unknown name makes
        // Class.forName throw ClassNotFoundException, which is not caught here.
        val extenderClass = Class.forName(classNameString, false, ExtenderDeserializer::class.java.classLoader)
        // A named class that is not an extender yields null instead of an instance.
        if (!NotificationExtender::class.java.isAssignableFrom(extenderClass)) return null
        return GsonUtil.getGson().fromJson(json, extenderClass) as NotificationExtender
    }
}
