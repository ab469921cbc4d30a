package com.app.selmeren.rewards;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's location as Google Play services' fused provider gives it: the last fix of the
 * device's GPS (which a test sets through Robolectric's LocationManager shadow). There is no Play
 * services app under Robolectric to answer the client. Tests that need it list this class in
 * their @Config shadows.
 */
@Implements(FusedLocationProviderClient.class)
public class DeviceLocation {

    @Implementation
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
