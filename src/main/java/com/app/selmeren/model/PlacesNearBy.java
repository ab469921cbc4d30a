package com.app.selmeren.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place picked on the map screen, handed back as JSON and read with Gson: name, address and
 * position.
 */
public class PlacesNearBy {
    private String placeName;
    private String placeAddress;
    private LatLng latLng;

    public PlacesNearBy(String placeName, String placeAddress, LatLng latLng) {
        this.placeName = placeName;
        this.placeAddress = placeAddress;
        this.latLng = latLng;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getPlaceAddress() {
        return placeAddress;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
