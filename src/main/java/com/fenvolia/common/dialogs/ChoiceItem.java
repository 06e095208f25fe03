/*
 * One selectable entry: a label shown in the list, a value reported to string callbacks, and a
 * checked flag that SingleChoiceDialog uses to find the preselected row.
 */
package com.fenvolia.common.dialogs;

public class ChoiceItem {
    private boolean checked;
    private String label;
    private String value;

    public ChoiceItem(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
