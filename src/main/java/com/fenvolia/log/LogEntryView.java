/*
 * Row view for one log entry. It inflates control_log, shows the entry's date and message, and
 * shares the message when tapped.
 */
package com.fenvolia.log;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.Util;
import com.fenvolia.common.adapters.BaseItemView;
import com.fenvolia.common.ads2.ItemHandler;

public class LogEntryView extends BaseItemView<LogEntry,LogEntryList, LogEntryView> {
    public LogEntryView(Activity activity, LogEntry item, ItemHandler<LogEntryList, LogEntry> itemHandler) {
        super(activity, item, itemHandler);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.ResourceLayouts.control_log;
    }

    @Override
    public void bindItem(final LogEntry item) {
        // The listener is set on every bind, so it captures the item being bound; only the message
        // is shared, titled with the app name, and the date and category are left out.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.shareText(activity, "Sharing Log", Util.getAppName() + " Log", item.getMessage());
            }
        });
        TextView textViewDate = (TextView) findViewById(AppResources.ResourceIds.textViewDate);
        TextView textViewMessage = (TextView) findViewById(AppResources.ResourceIds.textViewMessage);
        textViewDate.setText(item.getDate());
        textViewMessage.setText(item.getMessage());

    }
}
