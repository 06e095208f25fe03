/*
 * Collects the messages for a messaging-style notification, together with HTML, group-conversation
 * and own name and icon settings. Messages are added one at a time or parsed from parallel
 * delimited strings or arrays, where index i of each array describes the same message. The
 * companion factories do the parsing and return null below API level 24 or when there are no
 * names. add merges such a parsed result into this instance.
 */
package com.fenvolia.common8

import android.support.annotation.Keep
import com.fenvolia.common.CommonHelpers

@Keep
class ArgsNotificationInfoMessaging @JvmOverloads constructor(
    var useHtml: Boolean = false,
    var isGroupConversation: Boolean = false,
    var myName: String? = null,
    var myIcon: String? = null
) {
    /**
     * Stays null until the first message is added.
     */
    var messages: NotificationInfoMessageList? = null

    /**
     * Passes an add action and a factory for a new list to getOrInit and stores what it returns
     * back into messages.
     */
    fun addMessage(message: NotificationInfoMessage) = apply { messages = NotificationTextHelper.getOrInit<NotificationInfoMessageList>(messages, { it.add(message) }, { NotificationInfoMessageList() }) }
    /**
     * The timestamp default is read from CommonHelpers at call time, and the message takes this
     * instance's useHtml.
     */
    fun addMessage(person: NotificationInfoPerson, text: String? = null, timestamp: Long = CommonHelpers.currentTimeMillis(), extra: String? = null): ArgsNotificationInfoMessaging {
        return addMessage(NotificationInfoMessage(useHtml, person, text, timestamp, extra))
    }

    /**
     * Only the parsed messages are kept, and nothing is added when get returns null; for example,
     * names "Ann,Bob" with texts "hi" adds two messages, Bob's with null text.
     */
    fun add(splitter: String = ",", names: String?, icons: String?, bots: String?, importants: String?, keys: String?, texts: String?, extras: String?) {
        get(useHtml, splitter, names, icons, bots, importants, keys, texts, extras)?.messages?.forEach {
            addMessage(it)
        }
    }

    companion object {
        @JvmStatic
        fun get(useHtml: Boolean, splitter: String, names: String?, icons: String?, bots: String?, importants: String?, keys: String?, texts: String?, extras: String?): ArgsNotificationInfoMessaging? {
            // Null strings stay null arrays, and pieces are not trimmed, so "a, b" yields " b".
            val split = { str:String? -> str?.split(splitter)?.toTypedArray()}

            return get(useHtml, split(names), split(icons), split(bots), split(importants), split(keys), split(texts), split(extras))
        }

        @JvmStatic
        fun get(useHtml: Boolean, names: Array<String>?, icons: Array<String>?, bots: Array<String>?, importants: Array<String>?, keys: Array<String>?, texts: Array<String>?, extras: Array<String>?): ArgsNotificationInfoMessaging? {
            val lessThanNougat = AndroidVersion.isBelow(24)
            if (lessThanNougat) {
                return null
            }
            if (names.isNullOrEmpty()) {
                return null
            }
            val args = ArgsNotificationInfoMessaging(useHtml)
            // Names set the count: missing entries in shorter arrays become null or false through
            // getOrNull, extra entries are ignored, and bots "true,yes" gives true then false.
            for (i in names.indices) {
                val name = names[i]
                val icon = icons?.getOrNull(i)
                val bot = bots?.getOrNull(i)?.toBoolean() ?: false
                val important = importants?.getOrNull(i)?.toBoolean() ?: false
                val key = keys?.getOrNull(i)
                args.addMessage(NotificationInfoPerson(useHtml, name, icon, bot, important, key), texts?.getOrNull(i), extra = extras?.getOrNull(i))
            }
            return args
        }
    }
}
