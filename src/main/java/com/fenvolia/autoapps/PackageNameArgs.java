/*
 * Carries one package name, used by the license check.
 */
package com.fenvolia.autoapps;

public class PackageNameArgs extends AutoAppsArgs{
    public String packageName;

    public PackageNameArgs(String packageName) {
        this.packageName = packageName;
    }
}
