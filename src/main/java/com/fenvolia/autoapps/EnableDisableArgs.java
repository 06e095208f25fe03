/*
 * The desired enabled state plus the app whose receiver should receive it.
 */
package com.fenvolia.autoapps;

public class EnableDisableArgs extends AutoAppsArgs {
    public boolean enabled;
    public AppInfo app;
}
