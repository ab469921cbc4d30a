/* Stand-in for com.google.android.libraries.places:places (not served in a version this build can
 * use): how the autocomplete screen is shown. */
package com.google.android.libraries.places.widget.model;

/**
 * Presentation of the autocomplete screen; OVERLAY shows it as a dialog over the caller.
 */
public enum AutocompleteActivityMode {
    OVERLAY
}
