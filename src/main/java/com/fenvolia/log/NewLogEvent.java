/*
 * Posted by LogInsertJob after a log line is stored, so an open log screen reloads.
 */
package com.fenvolia.log;

public class NewLogEvent {
}
