/*
 * One outcome reported by a repository: Loading while items are being fetched, Success with the
 * items, or Error for a failure. Each carries the items it has (data) and an optional message for
 * the user; an error's message defaults to the throwable's. The constructors taking a mask are the
 * default-argument forms: a set bit uses the default of that argument.
 */
package com.fenvolia.common.viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class RefreshResult<T> {
    private final T data;
    private final String message;

    private RefreshResult(T data, String message) {
        this.data = data;
        this.message = message;
    }

    public final T getData() {
        return data;
    }

    public final String getMessage() {
        return message;
    }

    public static final class Loading<T> extends RefreshResult<T> {
        public Loading(T data) {
            super(data, null);
        }
    }

    public static final class Success<T> extends RefreshResult<T> {
        public Success(T data, String message) {
            super(data, message);
        }

        // Default arguments: bit 1 leaves the message empty
        public Success(T data, String message, int defaults, DefaultConstructorMarker marker) {
            this(data, (defaults & 2) != 0 ? null : message);
        }
    }

    public static final class Error<T> extends RefreshResult<T> {
        public Error(Throwable error, T data, String message) {
            super(data, message);
        }

        // Default arguments: bit 1 gives no data, bit 2 takes the message from the error
        public Error(Throwable error, T data, String message, int defaults, DefaultConstructorMarker marker) {
            this(error, (defaults & 2) != 0 ? null : data, (defaults & 4) != 0 ? error.getMessage() : message);
        }
    }
}
