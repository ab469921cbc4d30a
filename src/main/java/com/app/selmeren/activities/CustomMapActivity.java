/*
 * Finds the device's position and lets the user return it, or an address near it, to the caller.
 * onCreate wires the views and calls checkPermissionAndLoadLocation, which either loads at once or
 * waits for onRequestPermissionsResult. loadCurrentLocation passes each fix it gets to
 * showLocation, which starts a Geocoder lookup whose answer fills placesNearByList. The adapter
 * was built on that same list, so the list is cleared and refilled in place and the adapter is
 * notified. currentLocation and currentPlace are shared by every step and are checked to drop
 * older fixes and outdated lookups. The send button or a list row ends the screen through
 * returnPlace.
 */
package com.app.selmeren.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.adapter.CustomMapAdapter;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.model.PlacesNearBy;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Picks a location to send in a chat: the device's current position, or one of the places the
 * device's Geocoder knows around it. No map is drawn; the coordinates and addresses are shown as
 * text. The chosen place goes back as PlacesNearBy JSON under Constants.Place_Object.
 */
public class CustomMapActivity extends AppCompatActivity implements CustomMapAdapter.AdapterListner {

    /**
     * Request code that onRequestPermissionsResult matches to pick out this screen's permission
     * answer from any other.
     */
    private static final int LOCATION_PERMISSION_CODE = 1101;
    /**
     * Largest number of addresses asked of the Geocoder for one fix; blank and duplicate ones are
     * dropped afterwards, so the list can hold fewer rows than this.
     */
    private static final int MAX_NEARBY_PLACES = 10;

    private Context context;
    private Tracker mTracker;
    private ProgressBar progressBarLocation;
    private TextView txtCurrentCoordinates, txtCurrentAddress, txtNearbyStatus;
    private Button btnSendCurrentLocation;
    private CustomMapAdapter customMapAdapter;
    /**
     * Backing list handed to CustomMapAdapter; the shown code only clears and refills it and never
     * replaces it, because the adapter holds this same reference.
     */
    private List<PlacesNearBy> placesNearByList = new ArrayList<>();
    /**
     * Created on the first load and reused by every refresh.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;
    // The fix on screen and the place built from it; null until the device gives a position.
    private Location currentLocation;
    private PlacesNearBy currentPlace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_map);
        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);

        setUpToolbar((Toolbar) findViewById(R.id.toolbar));

        progressBarLocation = findViewById(R.id.progressBarLocation);
        txtCurrentCoordinates = findViewById(R.id.txtCurrentCoordinates);
        txtCurrentAddress = findViewById(R.id.txtCurrentAddress);
        txtNearbyStatus = findViewById(R.id.txtNearbyStatus);
        btnSendCurrentLocation = findViewById(R.id.btnSendCurrentLocation);
        Button btnRefreshLocation = findViewById(R.id.btnRefreshLocation);
        RecyclerView recyclerNearbyPlaces = findViewById(R.id.recyclerNearbyPlaces);

        // The activity is the adapter's listener, so row taps arrive in sendPositionOfClick.
        customMapAdapter = new CustomMapAdapter(context, placesNearByList, this);
        recyclerNearbyPlaces.setLayoutManager(new LinearLayoutManager(context));
        recyclerNearbyPlaces.setAdapter(customMapAdapter);

        // Stays disabled until showLocation has built currentPlace; the null check in the click
        // handler is a second guard.
        btnSendCurrentLocation.setEnabled(false);
        btnSendCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPlace != null) {
                    returnPlace(currentPlace);
                }
            }
        });
        // Refresh reruns the whole permission check and load, so a permission refused earlier is
        // asked for again.
        btnRefreshLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionAndLoadLocation();
            }
        });

        checkPermissionAndLoadLocation();
    }

    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
            toolbar.setTitle(R.string.location);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Either precise or approximate access counts as permission for the location loads below.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void checkPermissionAndLoadLocation() {
        if (hasLocationPermission()) {
            loadCurrentLocation();
        } else {
            // Both permissions are asked for together, and the answer comes back in
            // onRequestPermissionsResult under LOCATION_PERMISSION_CODE.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_CODE) {
            // The grant is read again from the system rather than from grantResults, so getting
            // only the approximate permission is enough to go on.
            if (hasLocationPermission()) {
                loadCurrentLocation();
            } else {
                // On refusal the spinner stops and the coordinates line shows the reason in place
                // of a position.
                progressBarLocation.setVisibility(View.GONE);
                txtCurrentCoordinates.setText(R.string.location_permission_needed);
            }
        }
    }

    /**
     * The platform's last known fix shows at once; the fused client's answer replaces it when it
     * is at least as recent. Neither giving a position leaves "location not available".
     */
    @SuppressLint("MissingPermission")
    private void loadCurrentLocation() {
        // Clearing the fix first lets showLocation accept whatever fix comes next, and makes any
        // lookup still running for an older fix discard its answer when it finishes.
        currentLocation = null;
        currentPlace = null;
        btnSendCurrentLocation.setEnabled(false);
        progressBarLocation.setVisibility(View.VISIBLE);

        // Shown straight away so the user does not have to wait for the fused client's answer.
        Location deviceLocation = lastKnownDeviceLocation();
        if (deviceLocation != null) {
            showLocation(deviceLocation);
        }
        try {
            if (fusedLocationProviderClient == null) {
                fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
            }
            // Registering with the activity ties the listener to its lifecycle, so the platform
            // removes it when the activity stops.
            fusedLocationProviderClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    // A failed task is treated the same as a task that found no position.
                    Location location = task.isSuccessful() ? task.getResult() : null;
                    if (location != null) {
                        showLocation(location);
                    } else if (currentLocation == null) {
                        showNoLocation();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Same rule as in the listener. Example: a platform fix is shown and the fused client
            // throws, so that fix stays; with no platform fix, "not available" is shown.
            if (currentLocation == null) {
                showNoLocation();
            }
        }
    }

    /**
     * The newest last known fix among the enabled providers of the LocationManager, or null.
     */
    @SuppressLint("MissingPermission")
    private Location lastKnownDeviceLocation() {
        Location best = null;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers; a provider without a cached fix
            // returns null and is skipped.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Only a strictly newer fix wins, so on equal times the provider listed first is
                // kept. Example: fixes at 5000 ms and 7000 ms give the one at 7000 ms.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (Exception e) {
            // Any failure ends the search with whatever was found so far, which may be null.
            e.printStackTrace();
        }
        return best;
    }

    /**
     * Both callers reach this only while currentLocation is null, so the send button is still
     * disabled from loadCurrentLocation.
     */
    private void showNoLocation() {
        progressBarLocation.setVisibility(View.GONE);
        txtCurrentCoordinates.setText(R.string.location_not_available);
        txtCurrentAddress.setText("");
        txtNearbyStatus.setText("");
    }

    /**
     * Shows a fix (an older one than the fix on screen is ignored) and looks up the places around
     * it. The current place is named by its coordinates until the address is known.
     */
    private void showLocation(Location location) {
        // Equal times pass, so a fused fix replaces a platform fix with the same timestamp.
        // Example: with 1000 ms on screen, a fix at 1000 ms is shown and one at 999 ms is dropped.
        if (currentLocation != null && location.getTime() < currentLocation.getTime()) {
            return;
        }
        currentLocation = location;
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Locale.US keeps a decimal point in the numbers whatever the device language, so the
        // coordinates text looks the same in every locale.
        String coordinates = String.format(Locale.US, getString(R.string.lat_lng_format), latLng.latitude, latLng.longitude);
        currentPlace = new PlacesNearBy(coordinates, null, latLng);
        txtCurrentCoordinates.setText(coordinates);
        txtCurrentAddress.setText("");
        // Sending is allowed from the first fix on, without waiting for the Geocoder.
        btnSendCurrentLocation.setEnabled(true);
        lookUpNearbyPlaces(location, coordinates, latLng);
    }

    /**
     * Asks the device's Geocoder (off the main thread) for the addresses around the fix: the first
     * one becomes the current place's address, each distinct one a row of the list.
     */
    @SuppressLint("StaticFieldLeak")
    private void lookUpNearbyPlaces(final Location location, final String coordinates, final LatLng latLng) {
        // An outdated lookup returns without hiding the spinner, so it stays until the newest
        // fix's lookup comes back.
        progressBarLocation.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... voids) {
                try {
                    // When Geocoder.isPresent is false no lookup is made and null comes back,
                    // which onPostExecute shows as an empty list.
                    if (Geocoder.isPresent()) {
                        return new Geocoder(context, Locale.getDefault()).getFromLocation(latLng.latitude, latLng.longitude, MAX_NEARBY_PLACES);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Null stands both for no geocoder and for a failed lookup; onPostExecute treats
                // it like an empty answer.
                return null;
            }

            @Override
            protected void onPostExecute(List<Address> addresses) {
                // A newer fix may have replaced this one meanwhile; its own lookup shows instead.
                if (isFinishing() || currentLocation != location) {
                    return;
                }
                progressBarLocation.setVisibility(View.GONE);
                // Cleared even when the answer is null, so rows from an earlier fix never stay
                // beside a new one.
                placesNearByList.clear();
                // The address text is the key for duplicates, since Set.add returns false for a
                // text already seen. Example: texts A, A, blank, B give rows A and B and make A
                // the current address.
                Set<String> seen = new HashSet<>();
                if (addresses != null) {
                    for (Address address : addresses) {
                        String addressText = getAddressText(address);
                        if (TextUtils.isEmpty(addressText) || !seen.add(addressText)) {
                            continue;
                        }
                        // Only the first kept address names the current place; currentPlace is
                        // rebuilt as a new object rather than changed.
                        if (currentPlace.getPlaceAddress() == null) {
                            currentPlace = new PlacesNearBy(coordinates, addressText, latLng);
                            txtCurrentAddress.setText(addressText);
                        }
                        // An address without coordinates of its own falls back to the fix's
                        // position.
                        LatLng placeLatLng = address.hasLatitude() && address.hasLongitude()
                                ? new LatLng(address.getLatitude(), address.getLongitude()) : latLng;
                        // The feature name becomes the row's name exactly as the Geocoder gives
                        // it, which may be null.
                        placesNearByList.add(new PlacesNearBy(address.getFeatureName(), addressText, placeLatLng));
                    }
                }
                customMapAdapter.notifyDataSetChanged();
                // The same empty message covers both a lookup with no addresses and a failed
                // lookup.
                txtNearbyStatus.setText(placesNearByList.isEmpty() ? getString(R.string.no_nearby_places) : "");
            }
        }.execute();
    }

    /**
     * The address lines joined with ", "; without lines, the street, locality, region and country
     * that are known.
     */
    private static String getAddressText(Address address) {
        List<String> parts = new ArrayList<>();
        // getMaxAddressLineIndex is -1 when the address has no lines, so the loop then does not
        // run.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (!TextUtils.isEmpty(address.getAddressLine(i))) {
                parts.add(address.getAddressLine(i));
            }
        }
        // Example: with no lines, a null thoroughfare, locality L, no admin area and country C,
        // the result is "L, C".
        if (parts.isEmpty()) {
            for (String part : new String[]{address.getThoroughfare(), address.getLocality(),
                    address.getAdminArea(), address.getCountryName()}) {
                if (!TextUtils.isEmpty(part)) {
                    parts.add(part);
                }
            }
        }
        // With nothing known the result is empty, and onPostExecute skips such addresses.
        return TextUtils.join(", ", parts);
    }

    @Override
    public void sendPositionOfClick(int position) {
        // Positions outside the list are ignored rather than throwing.
        if (position >= 0 && position < placesNearByList.size()) {
            returnPlace(placesNearByList.get(position));
        }
    }

    private void returnPlace(PlacesNearBy place) {
        Intent data = new Intent();
        // Gson serialises the whole PlacesNearBy, including its LatLng, into one string extra.
        data.putExtra(Constants.Place_Object, new Gson().toJson(place));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen by its class name every time it comes to the front.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
    }
}
