/*
 * Display modes for a list; toggling advances by ordinal and wraps around.
 */
package com.fenvolia.common.viewmodel;

public enum ListMode {
    Grid,
    List
}
