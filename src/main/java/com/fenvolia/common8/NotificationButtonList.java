/*
 * The buttons added to a NotificationInfo, in the order they are shown.
 */
package com.fenvolia.common8;

import java.util.ArrayList;

public class NotificationButtonList extends ArrayList<NotificationButton> {
}
