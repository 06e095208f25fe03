/*
 * Posted by LoadLogsJob with the entries it read from LogDatabase.
 */
package com.fenvolia.log;

public class LogsLoadedEvent {
    private final LogEntryList entries;

    public LogsLoadedEvent(LogEntryList entries) {
        this.entries = entries;
    }

    public LogEntryList getEntries() {
        return entries;
    }
}
