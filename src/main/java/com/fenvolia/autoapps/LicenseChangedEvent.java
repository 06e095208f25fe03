/*
 * EventBus signal posted when the hub reports this app as licensed.
 */
package com.fenvolia.autoapps;

public class LicenseChangedEvent {
}
