/*
 * Applies a Notification.MessagingStyle built from NotificationInfo's messaging arguments. It
 * leaves the builder unchanged below API 24, when the messaging args are absent, or when the
 * message list is null or empty. The user's own name and, on API 28 and above, a Person with an
 * optional icon become the style's sender. The title becomes the conversation title, every message
 * is added in list order, and the group flag is set.
 */
package com.fenvolia.common8;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Person;

import com.fenvolia.common.CommonHelpers;
import com.fenvolia.common.web.ImageManagerKt;

import java.util.Iterator;

public final class MessagingStyleApplier {
    private final NotificationInfo notificationInfo;

    @TargetApi(28)
    public final void applyMessagingStyle(Notification.Builder builder) {
        if (AndroidVersion.isBelow(24))
            return;

        ArgsNotificationInfoMessaging argsMessaging = this.notificationInfo.getArgsMessaging();
        if (argsMessaging == null) {
            return;
        } else {
            NotificationInfoMessageList messagesList = argsMessaging.getMessages();
            if (messagesList != null) {
                if (messagesList.size() == 0) {
                    return;
                } else {
                    CharSequence myName = argsMessaging.getMyName();
                    String selfName;
                    // A null or empty own name falls back to the default self name from
                    // NotificationTextHelper, which is "Me".
                    if (myName == null || myName.length() == 0) {
                        selfName = NotificationTextHelper.getSelfName();
                    } else {
                        selfName = argsMessaging.getMyName();
                        if (selfName == null) {
                            selfName = NotificationTextHelper.getSelfName();
                        }
                    }
                    // Formatted as HTML only when NotificationInfo asks for it, otherwise passed
                    // through as plain text.
                    CharSequence username = NotificationTextHelper.formatText(selfName, this.notificationInfo.isUseHtml());
                    Notification.MessagingStyle messagingStyle;
                    if (AndroidVersion.isAtLeast(28)) {
                        String myIcon = argsMessaging.getMyIcon();
                        // The Person gets a fixed key and is marked important and not a bot. Its
                        // icon is built from the icon string at 256 by 256 when one is given, and
                        // left null otherwise.
                        Person sender = new Person.Builder().setName(username).setImportant(true).setBot(false).setKey("ownuserandnooneelse")
                                .setIcon(myIcon != null ? ImageManagerKt.toIcon(myIcon, NotificationTextHelper.getIconSize(), NotificationTextHelper.getIconSize()) : null)
                                .build();
                        messagingStyle = new Notification.MessagingStyle(sender);
                    } else {
                        // Below API 28 the style takes the display name directly, so no icon is
                        // attached for the user.
                        messagingStyle = new Notification.MessagingStyle(username);
                    }

                    messagingStyle.setConversationTitle(NotificationTextHelper.formatText(this.notificationInfo.getTitle(), this.notificationInfo.isUseHtml()));
                    Iterator iterator = messagesList.iterator();
                    while (iterator.hasNext()) {
                        NotificationInfoMessage message = (NotificationInfoMessage) iterator.next();
                        // Only each entry's getMessage value is added, in iteration order.
                        messagingStyle.addMessage(message.getMessage());
                    }
                    if (AndroidVersion.isAtLeast(28))
                        messagingStyle.setGroupConversation(argsMessaging.isGroupConversation() || CommonHelpers.isNotEmpty(notificationInfo.getIconUrl()));
                    builder.setStyle(messagingStyle);
                    return;
                }
            } else {
                return;
            }
        }
    }

    public MessagingStyleApplier(NotificationInfo notificationInfo) {
        this.notificationInfo = notificationInfo;
    }
}
