/*
 * Horizontal placement of a table cell's content, with the matching Gravity for the cell root.
 * Content is centred vertically in every case.
 */
package com.fenvolia.common8;

import android.view.Gravity;

public enum Alignment {
    Left(Gravity.LEFT | Gravity.CENTER_VERTICAL),
    Center(Gravity.CENTER),
    Right(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

    private final int gravity;

    Alignment(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }
}
