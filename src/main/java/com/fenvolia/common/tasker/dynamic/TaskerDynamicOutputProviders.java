/*
 * The output providers of a dynamic Tasker action, run in list order when the action fires.
 */
package com.fenvolia.common.tasker.dynamic;

import java.util.ArrayList;

public class TaskerDynamicOutputProviders extends ArrayList<TaskerDynamicOutputProvider> {
}
