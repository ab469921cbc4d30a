/* Stand-in for com.google.android.libraries.places:places (not served in a version this build can
 * use): the kind of place an autocomplete looks for. */
package com.google.android.libraries.places.api.model;

/**
 * Kinds of place to search for.
 */
public enum TypeFilter {
    CITIES
}
