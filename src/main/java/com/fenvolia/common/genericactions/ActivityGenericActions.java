/*
 * Trampoline activity that hands its launching intent to ServiceGenericActions, then finishes at
 * once without setting any content.
 */
package com.fenvolia.common.genericactions;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public final class ActivityGenericActions extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceGenericActions.startServiceForIntent(getIntent());
        finish();
    }
}
