/*
 * Binds a LogEntryList to a ListView, with rows made by the given factory; all behaviour comes
 * from ControlListAdapter.
 */
package com.fenvolia.log;

import android.app.Activity;
import android.widget.ListView;

import com.fenvolia.common.adapters.ItemViewFactory;
import com.fenvolia.common.ads2.ControlListAdapter;

public class LogListAdapter extends ControlListAdapter<LogEntryList, LogEntry, LogEntryView> {
    public LogListAdapter(Activity activity, LogEntryList items, ItemViewFactory<LogEntryView, LogEntry, LogEntryList> viewFactory, ListView listView) {
        super(activity, items, viewFactory, listView);
    }
}
