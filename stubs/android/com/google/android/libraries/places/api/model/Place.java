/* Stand-in for com.google.android.libraries.places:places (not served in a version this build can
 * use: only 6.x, too new). Google's place search is not rebuilt: a Place here is what the user typed
 * into the stand-in AutocompleteActivity. */
package com.google.android.libraries.places.api.model;

/**
 * A place: its name and address (null when the field was not asked for).
 */
public final class Place {

    private final String name;
    private final String address;

    public Place(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The fields a caller asks to get back.
     */
    public enum Field {
        ID, NAME, ADDRESS
    }
}
