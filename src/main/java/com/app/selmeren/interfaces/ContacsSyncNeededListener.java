/*
 * Declares an empty class with no fields or methods.
 */
package com.app.selmeren.interfaces;

public class ContacsSyncNeededListener {
}
