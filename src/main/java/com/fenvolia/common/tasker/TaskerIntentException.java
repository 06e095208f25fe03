/*
 * Error about a Tasker plugin intent, such as a plugin type that could not be created; it is
 * logged rather than thrown.
 */
package com.fenvolia.common.tasker;

public class TaskerIntentException extends Exception {
    public TaskerIntentException(String message) {
        super(message);
    }
}
