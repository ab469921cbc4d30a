/*
 * Empty type with no fields or methods; AllTaskAdapter uses it only as its list element type.
 */
package com.app.selmeren.activities.TASK_MANAGER;

public class AllTaskModel {
}
