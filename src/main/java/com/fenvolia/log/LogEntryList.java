/*
 * Typed list of log entries, shared by the log screen, the jobs and the database.
 */
package com.fenvolia.log;

import java.util.ArrayList;

public class LogEntryList extends ArrayList<LogEntry> {
}
