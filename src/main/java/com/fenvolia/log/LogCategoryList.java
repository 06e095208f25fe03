/*
 * Groups entries into categories in first-seen order and keeps entry order within each category.
 */
package com.fenvolia.log;

import java.util.ArrayList;

public class LogCategoryList extends ArrayList<LogCategory> {
    public LogCategoryList(LogEntryList entries) {
        super();
        for (LogEntry log : entries) {
            addEntry(log);
        }
    }

    public LogCategoryList() {
        super();
    }

    public LogCategory addEntry(LogEntry log) {
        // Linear search per entry; example: entries in categories A, B, A give [A with 2 entries,
        // B with 1].
        for (LogCategory tab : this) {
            if (tab.getName().equals(log.getCategory())) {
                tab.addEntry(log);
                return tab;
            }
        }
        LogCategory tab = new LogCategory(log);
        add(tab);
        return tab;
    }

    /**
     * Returns the matching category's live list, or a new empty list when no name matches, never
     * null.
     */
    public LogEntryList getEntriesByCategory(String category) {
        for (LogCategory tab : this) {
            if (category.equals(tab.getName())) {
                return tab.getEntries();
            }
        }
        return new LogEntryList();
    }
}
