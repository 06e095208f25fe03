/*
 * The messages of a messaging-style notification, in the order they are shown.
 */
package com.fenvolia.common8;

import java.util.ArrayList;

public class NotificationInfoMessageList extends ArrayList<NotificationInfoMessage> {
}
