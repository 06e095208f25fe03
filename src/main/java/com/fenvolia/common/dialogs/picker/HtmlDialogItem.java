/*
 * A DialogItem whose label holds HTML, keyed by source, with the icon of the installed app named
 * by source.
 */
package com.fenvolia.common.dialogs.picker;

public class HtmlDialogItem extends DialogItem{
    private String source;

    public HtmlDialogItem() {
    }

    public HtmlDialogItem(String html, String source) {
        super(source, html, AppIconRequestHandler.buildUri(source).toString());
        this.source = source;
    }
}
