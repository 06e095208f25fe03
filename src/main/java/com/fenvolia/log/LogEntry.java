/*
 * One log row, holding date text, message and category, as filled from a database row or built as
 * a placeholder.
 */
package com.fenvolia.log;

import com.fenvolia.common.model.BaseItem;

public class LogEntry extends BaseItem<LogEntryList, LogEntry, LogEntryView> {
    private String date;
    private String message;
    private String category;

    /**
     * The date text is the item key, so two entries with identical timestamp text share a key.
     */
    @Override
    public Object getKey() {
        return date;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
