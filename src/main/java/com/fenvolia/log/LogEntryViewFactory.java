/*
 * Creates one LogEntryView per entry for the list adapter, passing the activity and item handler
 * through unchanged.
 */
package com.fenvolia.log;

import android.app.Activity;

import com.fenvolia.common.adapters.ItemViewFactory;
import com.fenvolia.common.ads2.ItemHandler;

public class LogEntryViewFactory implements ItemViewFactory<LogEntryView, LogEntry, LogEntryList> {
    @Override
    public LogEntryView create(Activity activity, LogEntry item, ItemHandler<LogEntryList, LogEntry> itemHandler) {
        return new LogEntryView(activity, item, itemHandler);
    }

}
