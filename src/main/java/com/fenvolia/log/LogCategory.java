/*
 * Named group of log entries; LogCategoryList builds these from a flat entry list.
 */
package com.fenvolia.log;

public class LogCategory {
    private String name;
    private LogEntryList entries;

    public LogCategory(String name) {
        this.name = name;
        this.entries = new LogEntryList();
    }

    /**
     * Takes its name from the entry's category and holds that entry first.
     */
    public LogCategory(LogEntry log) {
        this(log.getCategory());
        addEntry(log);
    }

    @Override
    public boolean equals(Object o) {
        // Only names are compared, never the entries.
        LogCategory other = (LogCategory) o;
        return other.getName().equals(getName());
    }

    public String getName() {
        return name;
    }

    public LogEntryList getEntries() {
        return entries;
    }

    public void addEntry(LogEntry log) {
        getEntries().add(log);
    }
}
