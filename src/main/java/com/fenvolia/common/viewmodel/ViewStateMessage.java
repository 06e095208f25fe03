/*
 * A message for the user carried by a view state (ViewModelState.getError); the screen shows its
 * text once.
 */
package com.fenvolia.common.viewmodel;

public final class ViewStateMessage {
    private final String message;

    public ViewStateMessage(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return message;
    }
}
