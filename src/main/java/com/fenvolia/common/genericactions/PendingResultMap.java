/*
 * Maps each action id to the CompletableSubject reporting that action's outcome.
 */
package com.fenvolia.common.genericactions;

import java.util.HashMap;

public class PendingResultMap extends HashMap<String, io.reactivex.subjects.CompletableSubject> {
}
