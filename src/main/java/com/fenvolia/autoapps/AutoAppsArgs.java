/*
 * Base type for the argument objects that each action puts into its broadcast.
 */
package com.fenvolia.autoapps;

public abstract class AutoAppsArgs {
}
