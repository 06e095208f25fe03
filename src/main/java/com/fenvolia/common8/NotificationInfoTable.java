/*
 * Builds a custom table notification from RemoteViews. TableOptions holds rows of Cells plus
 * styling. getForTable inflates a collapsed and an expanded layout, fills their header texts,
 * background and icon, then builds one row view per Row and one cell view per Cell. Text cells are
 * sized from the column widths and image cells from the image size or the auto width. Auto widths
 * come from measuring each cell's rendered text or loaded bitmap, and the widest value in each
 * column is written back into every cell. The grid overload first lays a flat value array into
 * rows or columns, and the result is a NotificationInfo whose text joins the non-URL cell
 * contents.
 */
package com.fenvolia.common8;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fenvolia.common.CollectionHelper;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.DimensionConverter;
import com.fenvolia.common.FileUriUtils;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.callback.ActionCallback;
import com.fenvolia.common.web.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationInfoTable extends NotificationInfo {

    /**
     * Only the static factories are used, so instances of this class are never created from
     * outside.
     */
    private NotificationInfoTable() {
        super(CommonApplication.getInstance());
    }

    // Gives every cell the width of the widest content in its column
    private static void findAutoSizes(TableOptions tableOptions) {
        // The throwaway TextView only supplies a Paint with default metrics, so widths are
        // measured at the default text size, not at the configured one.
        TextView textView = new TextView(CommonApplication.getInstance());
        Rect bounds = new Rect();
        Paint paint = textView.getPaint();
        HashMap<Integer, Integer> widthPerColumn = new HashMap<>();
        for (Row row : tableOptions.getRows()) {
            int columnIndex = 0;
            for (Cell cell : row.getCells()) {
                int contentWidth;
                if (cell.isImage()) {
                    // isImage has already loaded the bitmap with a null width, so this call
                    // returns the cached bitmap instead of fetching it again.
                    Bitmap loadedBitmap = cell.loadBitmap(null);
                    contentWidth = loadedBitmap.getWidth();
                } else {
                    // Measures the HTML-rendered plain text, so markup tags add no width.
                    String textSpan = html(false, cell.getContent()).toString();
                    paint.getTextBounds(textSpan, 0, textSpan.length(), bounds);
                    contentWidth = bounds.width();
                }
                // Keeps the running maximum per column index. For example, widths 40, 70 and 55 in
                // column 0 leave 70.
                Integer existingWidth = widthPerColumn.get(columnIndex);
                if (existingWidth == null || existingWidth < contentWidth) {
                    existingWidth = contentWidth;
                }
                widthPerColumn.put(columnIndex, existingWidth);
                columnIndex++;
            }
        }
        // Second pass: the column maximum is written into the cell at that position in every row,
        // and rows with fewer cells simply skip the missing columns.
        for (Integer columnIndex : widthPerColumn.keySet()) {
            for (Row row : tableOptions.getRows()) {
                int cellIndex = 0;
                for (Cell cell : row.getCells()) {
                    if (cellIndex == columnIndex) {
                        cell.setWidth(widthPerColumn.get(columnIndex));

                    }
                    cellIndex++;
                }
            }
        }

    }

    @TargetApi(16)
    public static NotificationInfo getForTable(TableOptions tableOptions) {
        CommonApplication commonApplication = CommonApplication.getInstance();
        String packageName = commonApplication.getPackageName();
        RemoteViews collapsedContentView = new RemoteViews(packageName, R.layout.notification_table);
        RemoteViews expandedContentView = new RemoteViews(packageName, R.layout.notification_table_expanded);


        String title = tableOptions.getTitle();
        setTexts(collapsedContentView, tableOptions);
        setTexts(expandedContentView, tableOptions);
        setBackgroundColor(collapsedContentView, tableOptions);
        setBackgroundColor(expandedContentView, tableOptions);
        Integer textColor = tableOptions.getTextColor();
        Integer textSize = tableOptions.getTextSize();
        Integer imageSize = tableOptions.getImageSize();

        String iconUrl = tableOptions.getIconUrl();
        Bitmap largeIconBitmap = tableOptions.getLargeIcon();
        // Icon target sizes are 48dp for the collapsed layout and 32dp for the expanded one,
        // converted to pixels.
        Integer collapsedIconSize = DimensionConverter.dipToPixels(commonApplication, 48);
        Integer expandedIconSize = DimensionConverter.dipToPixels(commonApplication, 32);
        PendingIntent pendingIntent;
        String actionKey = tableOptions.getActionKey();
        ActionCallback<String, Boolean, PendingIntent> actionCallback = tableOptions.getActionCallback();
        // The table-level action key becomes the icon's click intent through the callback, with
        // false as the second argument. Any exception, including one from a missing callback,
        // leaves the icon unclickable.
        if (Util.isNotEmpty(actionKey)) {
            try {
                pendingIntent = actionCallback.call(actionKey, false);
            } catch (Exception e) {
                e.printStackTrace();
                pendingIntent = null;
            }
        } else {
            pendingIntent = null;
        }
        // When no bitmap was given, the first call downloads the icon at 48dp. Its return value
        // feeds the second call, so the image is fetched only once and reused for the expanded
        // layout.
        largeIconBitmap = setIcon(commonApplication, collapsedContentView, iconUrl, largeIconBitmap, collapsedIconSize, collapsedIconSize, pendingIntent);
        largeIconBitmap = setIcon(commonApplication, expandedContentView, iconUrl, largeIconBitmap, expandedIconSize, expandedIconSize, pendingIntent);
        // Calling getAutoColumnWidths here triggers the measuring pass on its first use.
        Integer[] columnWidths = tableOptions.getColumnWidths();
        Integer[] autoColumnWidths = tableOptions.getAutoColumnWidths();
        Alignment[] alignments = tableOptions.getAlignments();
        Alignment alignment = alignments[0];
        int rowIndex = 0;
        // Entries of getColumnWidths are consumed by row index as row heights. Rows past the end
        // of the array keep the last value: with {30, 40}, every row from the second one on gets
        // 40.
        Integer rowHeight = columnWidths[0];

        for (Row row : tableOptions.getRows()) {
            RemoteViews remoteViews = createRow(commonApplication);
            if (columnWidths.length > rowIndex) {
                rowHeight = columnWidths[rowIndex];
            }
            int cellIndex = 0;
            Integer columnWidth;
            // Each row restarts from the first auto width. Cells past the end of the array keep
            // the width of the last indexed column, and alignments carry over the same way.
            Integer imageWidth = columnWidth = autoColumnWidths[0];
            for (Cell cell : row.getCells()) {
                if (autoColumnWidths.length > cellIndex) {
                    columnWidth = autoColumnWidths[cellIndex];
                }
                if (alignments.length > cellIndex) {
                    alignment = alignments[cellIndex];
                }
                Bitmap cellBitmap;
                boolean isImage = cell.isImage();
                String content = cell.getContent();
                if (isImage) {
                    // A configured image size in dp overrides the column width for image cells.
                    // Otherwise the image is loaded at the column width.
                    if (imageSize != null) {
                        imageWidth = DimensionConverter.dipToPixels(commonApplication, imageSize);
                    } else {
                        imageWidth = columnWidth;
                    }
                    cellBitmap = cell.loadBitmap(imageWidth);
                } else {
                    cellBitmap = null;
                }
                int viewId = getElementToShowResId(content, alignment, isImage);
                PendingIntent intentInner = null;
                try {
                    Intent intent = cell.getIntent();
                    NotificationInfoActionType actionType = cell.getActionType();
                    // A cell without both its own intent and action type asks the callback with
                    // its fallback text and true. A failure here only leaves this cell
                    // unclickable.
                    if (intent == null || actionType == null) {
                        if (actionCallback != null) {
                            intentInner = actionCallback.call(cell.fallbackText, true);
                        }
                    } else {
                        intentInner = getActionPendingIntent(intent, actionType, null, false);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // createCell picks the clickable layout only when intentInner is not null.
                RemoteViews inner = createCell(commonApplication, rowHeight, columnWidth, alignment, viewId, isImage, intentInner);
                if (!isImage) {
                    inner.setTextViewText(viewId, html(false, content));
                    if (textColor != null) {
                        inner.setTextColor(viewId, textColor);
                    }
                    if (textSize != null) {
                        // The size is in scaled pixels.
                        inner.setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_SP, textSize);
                    }
                } else {
                    inner.setImageViewBitmap(viewId, cellBitmap);
                    // Place an image narrower than its column according to the column's alignment
                    if (imageWidth < columnWidth && AndroidVersion.isAtLeast(16)) {
                        // Example: column 100 and image 60 give a difference of 40 and a half of
                        // 20. Left puts 40 on the right, Center puts 20 on each side, Right puts
                        // 40 on the left, and top and bottom always get 20. With an odd difference
                        // such as 41, Center loses one pixel to integer division.
                        int alignTableCellDiff = columnWidth - imageWidth;
                        int alignTableCellDiffHalf = alignTableCellDiff / 2;
                        int paddingRight = 0;
                        int paddingLeft = 0;
                        switch (alignment) {
                            case Left:
                                paddingRight = alignTableCellDiff;
                                break;
                            case Center:
                                paddingRight = alignTableCellDiffHalf;
                                paddingLeft = alignTableCellDiffHalf;
                                break;
                            case Right:
                                paddingLeft = alignTableCellDiff;
                                break;
                        }
                        inner.setViewPadding(viewId, paddingLeft, alignTableCellDiffHalf, paddingRight, alignTableCellDiffHalf);
                    }
                }
                remoteViews.addView(R.id.row_root, inner);
                // The same cell view is also appended directly to the collapsed layout, without a
                // row wrapper, but only for non-empty cells of rows marked collapsed.
                if (Util.isNotEmpty(content) && row.isCollapsed()) {
                    collapsedContentView.addView(R.id.notification_table_root, inner);
                }
                cellIndex++;
            }
            expandedContentView.addView(R.id.notification_table_root, remoteViews);
            rowIndex++;
        }
        // Rows are joined with spaces, each row's cells are joined with spaces, and URL-like cells
        // (images) are left out of the summary.
        String text = Util.join(tableOptions.getRows(), " ", row -> Util.join(CollectionHelper.filterList(row.getCells(), cell -> !FileUriUtils.isUrlLike(cell.getContent())), " ", Cell::getContent));
        String id = tableOptions.getNotificationId();
        NotificationInfo info = new NotificationInfo(commonApplication).setId(id).setTitle(title).setText(text).setLargeIconBitmap(largeIconBitmap).setCollapsedView(collapsedContentView).setExpandedView(expandedContentView);
        // With an id, any notification already shown under that id is cancelled, and the calling
        // thread then blocks for one second before returning.
        if (Util.isNotEmpty(id)) {
            info.cancel();
            Util.sleep(1000L);
        }
        return info;
    }

    public static NotificationInfo getForTable(TableOptions tableOptions, int columns, String[] cellValues, String[] altTexts) {
        return getForTable(tableOptions, columns, cellValues, altTexts, null);
    }


    /**
     * Example with 3 columns and values a to g. Horizontally this gives rows [a,b,c], [d,e,f] and
     * [g]. Vertically value i goes to row i % 3, giving [a,d,g], [b,e] and [c,f]. In vertical
     * mode, rows already present in tableOptions are reused and appended to.
     */
    public static NotificationInfo getForTable(TableOptions tableOptions, int columns, String[] cellValues, String[] altTexts, Boolean vertical) {
        if (vertical == null) {
            vertical = false;
        }
        Row row = null;
        for (int cellIndex = 0; cellIndex < cellValues.length; ++cellIndex) {
            String cell = cellValues[cellIndex];
            String altText = null;
            // An altTexts array shorter than cellValues leaves the remaining fallback texts null.
            if (altTexts.length > cellIndex) {
                altText = altTexts[cellIndex];
            }
            // columns must be positive, because zero makes this modulo throw ArithmeticException.
            int cellRelative = cellIndex % columns;
            if (!vertical) {
                if (cellRelative == 0) {
                    row = new Row();
                    tableOptions.addRow(row);
                }
            } else if (cellRelative >= tableOptions.getRows().size()) {
                row = new Row();
                tableOptions.addRow(row);
            } else {
                row = tableOptions.getRows().get(cellRelative);
            }
            row.addCell(new Cell().setContent(cell).setFallbackText(altText));
        }
        // Drops the oldest rows from the front until at most maxRows remain. An unset maxRows
        // means no limit.
        while (tableOptions.getRows().size() > tableOptions.getMaxRows()) {
            tableOptions.getRows().remove(0);
        }
        return getForTable(tableOptions);
    }

    /**
     * Image cells always show the image view. Text cells show one of three text views chosen by
     * alignment, and the layout holds the other two.
     */
    private static int getElementToShowResId(String cellContent, Alignment alignment, boolean hasImage) {
        int viewId = R.id.text_left;
        if (!hasImage) {
            switch (alignment) {
                case Left:
                    viewId = R.id.text_left;
                    break;
                case Center:
                    viewId = R.id.text_center;
                    break;
                case Right:
                    viewId = R.id.text_right;
                    break;
            }
        } else {
            viewId = R.id.image;
        }
        return viewId;
    }

    /**
     * Without an icon URL the icon view is hidden even if a bitmap was supplied, but the click
     * intent is still attached. The bitmap is returned so the caller can reuse it.
     */
    private static Bitmap setIcon(CommonApplication commonApplication, RemoteViews remoteViews, String iconUrl, Bitmap largeIconBitmap, int width, int height, PendingIntent pendingIntent) {
        int notificationImage = R.id.notificationImage;
        if (Util.isNullOrEmpty(iconUrl)) {
            remoteViews.setViewVisibility(notificationImage, View.GONE);
        } else {
            if (largeIconBitmap == null) {
                largeIconBitmap = ImageManager.getImage(commonApplication, iconUrl, width, height);
            }
            remoteViews.setImageViewBitmap(notificationImage, largeIconBitmap);
        }
        if (pendingIntent != null) {
            remoteViews.setOnClickPendingIntent(notificationImage, pendingIntent);
        }
        return largeIconBitmap;
    }

    /**
     * Only a parsed background color is applied, on notification_root.
     */
    private static void setBackgroundColor(RemoteViews contentView, TableOptions tableOptions) {
        String backgroundColorString = tableOptions.getBackgroundKey();
        Integer backgroundColor = tableOptions.getBackgroundColor();
        if (backgroundColor == null && Util.isNullOrEmpty(backgroundColorString)) {
            return;
        }
        if (backgroundColor != null) {
            contentView.setInt(R.id.notification_root, "setBackgroundColor", backgroundColor);
        }
    }

    /**
     * The bullet separator is keyed on subText, so it shows only when there is a subtext, while
     * the text it displays is always the fixed bullet string.
     */
    private static void setTexts(RemoteViews contentView, TableOptions tableOptions) {
        Integer textColor = tableOptions.getTextColor();
        setText(contentView, textColor, null, htmlDetect(tableOptions.getTitle()), R.id.textViewTitle);
        CharSequence subText = htmlDetect(tableOptions.getSubText());
        setText(contentView, textColor, null, subText, R.id.textViewSubText);
        setText(contentView, textColor, null, subText, R.id.textViewDot, " \u2022 ");
        setText(contentView, textColor, null, htmlDetect(tableOptions.getExtraText()), R.id.extraText);
    }

    private static void setText(RemoteViews contentView, Integer textColor, Integer textSize, CharSequence charSequence, int viewId) {
        setText(contentView, textColor, textSize, charSequence, viewId, charSequence);
    }

    @TargetApi(16)
    private static void setText(RemoteViews contentView, Integer textColor, Integer textSize, CharSequence text, int viewId, CharSequence textSpanned) {
        // Empty text hides the view entirely instead of leaving a blank line.
        if (Util.isEmpty(text)) {
            contentView.setViewVisibility(viewId, View.GONE);
        } else {
            contentView.setTextViewText(viewId, textSpanned);
            if (textColor != null) {
                contentView.setTextColor(viewId, textColor);
            }
            // A text size is applied only on API 16 and above.
            if (textSize != null && AndroidVersion.isAtLeast(16)) {
                contentView.setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }
    }

    private static RemoteViews createRow(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.notification_table_row);
    }

    /**
     * Image cells are aligned through gravity on the cell root. Text cells are pinned to exactly
     * rowHeight by maxWidth by setting the minimum, maximum and exact height and width together.
     */
    private static RemoteViews createCell(Context context, int rowHeight, int maxWidth, Alignment alignment, int viewId, boolean isImage, PendingIntent clickIntent) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), clickIntent != null ? R.layout.notification_table_cell_clickable : R.layout.notification_table_cell_not_clickable);
        remoteViews.setViewVisibility(viewId, View.VISIBLE);
        if (isImage) {
            remoteViews.setInt(R.id.cell_root, "setGravity", alignment.getGravity());
        } else {
            remoteViews.setInt(viewId, "setMaxHeight", rowHeight);
            remoteViews.setInt(viewId, "setMaxWidth", maxWidth);
            remoteViews.setInt(viewId, "setHeight", rowHeight);
            remoteViews.setInt(viewId, "setWidth", maxWidth);
            remoteViews.setInt(viewId, "setMinHeight", rowHeight);
            remoteViews.setInt(viewId, "setMinWidth", maxWidth);
        }
        if (clickIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.cell_root, clickIntent);
        }
        return remoteViews;
    }


    public static class Row {
        private ArrayList<Cell> cells;
        private boolean collapsed;

        public ArrayList<Cell> getCells() {
            // The cell list is created on first access, so getCells never returns null.
            if (cells == null) {
                cells = new ArrayList<Cell>();
            }
            return cells;
        }


        public void addCell(Cell cell) {
            getCells().add(cell);
        }

        public boolean isCollapsed() {
            return collapsed;
        }
    }

    /**
     * The getters supply defaults: column widths [25], alignments [Left], maxRows
     * Integer.MAX_VALUE, and colors and text size parsed from their strings.
     */
    public static class TableOptions {

        public static final Integer DEFAULT_WIDTH = 25;
        public final static Integer NO_VALUE = null;
        private String title;
        private String subText;
        private String extraText;
        private Alignment[] alignments;

        private String iconUrl;
        private String backgroundColorString;
        private String textColorString;
        private String textSizeString;
        private ArrayList<Row> rows;
        private Integer maxRows;
        private Integer imageSize;
        private Bitmap largeIcon;
        private Integer columnWidths[];
        private Integer autoColumnWidths[];
        private String notificationId;
        private ActionCallback<String, Boolean, PendingIntent> actionCallback;
        private String actionKey;
        private String backgroundKey;

        public String getBackgroundKey() {
            return backgroundKey;
        }

        public String getActionKey() {
            return actionKey;
        }

        public Integer getMaxRows() {
            if (maxRows == null) {
                return Integer.MAX_VALUE;
            } else {
                return maxRows;
            }
        }

        public ActionCallback<String, Boolean, PendingIntent> getActionCallback() {
            return actionCallback;
        }


        public String getBackgroundColorString() {
            return backgroundColorString;
        }

        public Integer getBackgroundColor() {
            return Util.parseColor(getBackgroundColorString());
        }

        public String getTextColorString() {
            return textColorString;
        }

        public Integer getTextColor() {
            return Util.parseColor(getTextColorString());
        }

        public TableOptions addRow(Row row) {
            getRows().add(row);
            return this;
        }

        public Integer[] getColumnWidths() {
            if (columnWidths == null || columnWidths.length == 0) {
                return new Integer[]{DEFAULT_WIDTH};
            }
            return columnWidths;
        }

        public Integer[] getAutoColumnWidths() {
            // Measures only while no widths are stored and takes the results from the first row's
            // cells, so columns that appear only in later rows get no entry. The array is then
            // cached, so rows added after the first call are not measured again.
            if (autoColumnWidths == null || autoColumnWidths.length == 0) {
                findAutoSizes(this);
                ArrayList<Row> tableRows = getRows();
                if (tableRows.size() > 0) {
                    Row firstRow = tableRows.get(0);
                    ArrayList<Integer> list = CollectionHelper.mapList(firstRow.getCells(), TableOptions::cellWidth);
                    autoColumnWidths = list.toArray(new Integer[list.size()]);
                }
            }
            if (autoColumnWidths == null || autoColumnWidths.length == 0) {
                // Falls back to a single width of 50 when there are no rows to measure.
                autoColumnWidths = new Integer[]{50};
            }
            return autoColumnWidths;
        }

        private static Integer cellWidth(Cell cell) throws Exception {
            return cell.getWidth();
        }


        public ArrayList<Row> getRows() {
            if (rows == null) {
                rows = new ArrayList<Row>();
            }

            return rows;
        }

        public String getTitle() {
            return title;
        }

        public String getNotificationId() {
            return notificationId;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getSubText() {
            return subText;
        }

        public Alignment[] getAlignments() {
            if (alignments == null || alignments.length == 0) {
                alignments = new Alignment[]{Alignment.Left};
            }
            return alignments;
        }

        public String getExtraText() {
            return extraText;
        }

        public Integer getImageSize() {
            return imageSize;
        }

        public String getTextSizeString() {
            return textSizeString;
        }

        public Integer getTextSize() {
            // Falls back to NO_VALUE, which is null, so callers skip setting a size.
            return Util.parseInteger(getTextSizeString(), NO_VALUE);
        }

        public Bitmap getLargeIcon() {
            return largeIcon;
        }
    }


    public static class Cell {

        private String content;
        private String fallbackText;
        private Bitmap bitmap;
        private Integer minWidth = null;
        private Integer width = null;
        private Integer loadedWidth = null;
        private Intent intent;
        private NotificationInfo.NotificationInfoActionType actionType;
        /**
         * null until loadBitmap runs. It is true only for URL-like content whose image actually
         * loaded.
         */
        private Boolean imageFlag;

        public Intent getIntent() {
            return intent;
        }

        public NotificationInfoActionType getActionType() {
            return actionType;
        }

        public Integer getWidth() {
            return width;

        }

        public Cell setWidth(Integer width) {
            this.width = width;
            return this;
        }

        /**
         * The first call resolves the flag by loading the bitmap, which may hit the network
         * through ImageManager.
         */
        private boolean isImage() {
            if (imageFlag == null) {
                loadBitmap(null);
            }
            return imageFlag;
        }

        public Bitmap loadBitmap(Integer width) {
            // Reloads when nothing is cached or the requested width differs from the width it was
            // loaded at.
            if (bitmap == null || loadedWidth != width || (loadedWidth != null && !loadedWidth.equals(width))) {
                // Non-URL content is treated as text and leaves bitmap untouched. A URL whose
                // image fails to load is demoted to text.
                imageFlag = FileUriUtils.isUrlLike(getContent());
                if (imageFlag) {
                    loadedWidth = width;
                    // Only the width constrains the image, because the height bound is
                    // Integer.MAX_VALUE.
                    bitmap = ImageManager.getImage(CommonApplication.getInstance(), content, width, Integer.MAX_VALUE);
                    if (bitmap == null) {
                        imageFlag = false;
                    }
                }
            }

            return bitmap;
        }

        public String getContent() {
            return content;
        }

        public Cell setContent(String content) {
            this.content = content;
            return this;
        }

        public Cell setFallbackText(String fallbackText) {
            this.fallbackText = fallbackText;
            return this;
        }
    }
}
