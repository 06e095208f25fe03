/*
 * Application class; all behaviour comes from CommonApplication, and it adds nothing of its own.
 */
package com.fenvolia.automeo.util;

import com.fenvolia.common.CommonApplication;

public final class AutoMeo extends CommonApplication {
}
