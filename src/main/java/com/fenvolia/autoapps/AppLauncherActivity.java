/*
 * Launcher entry that starts the app described by this package's resources, or its store page, and
 * then closes itself at once.
 */
package com.fenvolia.autoapps;

import android.app.Activity;
import android.os.Bundle;

public class AppLauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppInfo app = new AppInfo(this);
        startActivity(app.createLaunchIntent());
        finish();
    }
}
