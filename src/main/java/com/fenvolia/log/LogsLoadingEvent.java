/*
 * Posted when a LoadLogsJob is queued, before the entries are read.
 */
package com.fenvolia.log;

public class LogsLoadingEvent {
}
