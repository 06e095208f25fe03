/*
 * The verdict and the package whose receiver it is addressed to.
 */
package com.fenvolia.autoapps;

public class LicenseResponseArgs extends AutoAppsArgs {
    public boolean licensed;
    public String packageName;
}
