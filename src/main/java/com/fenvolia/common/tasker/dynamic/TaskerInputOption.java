/*
 * Holds one selectable option for a Tasker input: an id that becomes the stored value, a display
 * name, and whether it starts selected. The name can be given directly or looked up from a string
 * resource through CommonHelpers.getStringRes. toDefaultValueString turns the default-selection
 * flag into the value to preselect.
 */
package com.fenvolia.common.tasker.dynamic;

import com.fenvolia.common.CommonHelpers;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class TaskerInputOption {
    private String id;
    private String name;
    private boolean selectedByDefault;

    public TaskerInputOption(String id, String name, boolean selectedByDefault) {
        this.id = id;
        this.name = name;
        this.selectedByDefault = selectedByDefault;
    }

    // Default-argument constructor: bit 4 of the mask means selectedByDefault was omitted
    public TaskerInputOption(String id, String name, boolean selectedByDefault, int mask, DefaultConstructorMarker marker) {
        this(id, name, (mask & 4) != 0 ? false : selectedByDefault);
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean getSelectedByDefault() {
        return this.selectedByDefault;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSelectedByDefault(boolean selectedByDefault) {
        this.selectedByDefault = selectedByDefault;
    }

    public TaskerInputOption(String id, int nameResId, boolean selectedByDefault) {
        this(id, CommonHelpers.getStringRes(nameResId), selectedByDefault);
    }

    // Default-argument constructor: bit 4 of the mask means selectedByDefault was omitted
    public TaskerInputOption(String id, int nameResId, boolean selectedByDefault, int mask, DefaultConstructorMarker marker) {
        this(id, nameResId, (mask & 4) != 0 ? false : selectedByDefault);
    }

    /**
     * Returns the id only when the option is selected by default and null otherwise, so a caller
     * gets just the ids that should start selected; for example, id "on" with the flag true gives
     * "on", and with the flag false gives null.
     */
    public final String toDefaultValueString() {
        return this.selectedByDefault ? this.id : null;
    }
}
