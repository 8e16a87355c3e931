package com.miterex.americana.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

/**
 * Reads the device location from the GPS and network providers. The constructor takes the newest
 * last known fix and asks the enabled providers for an update. It never throws: without the
 * location permission it simply has no location (latitude and longitude 0).
 */
public class GPSTracker extends Service implements LocationListener {

    private static final String TAG = "GPSTracker";

    // Minimum distance (meters) and time (milliseconds) between updates.
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;

    private final Context mContext;
    private LocationManager locationManager;
    private boolean canGetLocation = false;
    private Location location;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        try {
            locationManager = mContext == null ? null
                    : (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                canGetLocation = false;
                return;
            }

            boolean isGPSEnabled = isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isGPSEnabled && !isNetworkEnabled) {
                canGetLocation = false;
                return;
            }
            canGetLocation = true;

            Location networkLocation = null;
            Location gpsLocation = null;
            if (isNetworkEnabled) {
                requestUpdates(LocationManager.NETWORK_PROVIDER);
                networkLocation = lastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (isGPSEnabled) {
                requestUpdates(LocationManager.GPS_PROVIDER);
                gpsLocation = lastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // The newer fix wins; GPS on a tie, being the more precise one.
            if (gpsLocation != null && (networkLocation == null || gpsLocation.getTime() >= networkLocation.getTime())) {
                setLocation(gpsLocation);
            } else if (networkLocation != null) {
                setLocation(networkLocation);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot get the location", e);
        }
    }

    private boolean isProviderEnabled(String provider) {
        try {
            return locationManager.isProviderEnabled(provider);
        } catch (RuntimeException e) {
            // Unknown provider on this device.
            return false;
        }
    }

    private Location lastKnownLocation(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission for " + provider);
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void requestUpdates(String provider) {
        try {
            // The main looper, so the constructor also works on a thread without a looper.
            locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES,
                    this, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission for updates from " + provider);
        } catch (RuntimeException e) {
            Log.w(TAG, "no updates from " + provider, e);
        }
    }

    private void setLocation(Location newLocation) {
        location = newLocation;
        latitude = newLocation.getLatitude();
        longitude = newLocation.getLongitude();
    }

    /**
     * False when both the GPS and the network provider are disabled.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        if (location != null) {
            latitude = location.getLatitude();
        }
        return latitude;
    }

    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }
        return longitude;
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        if (newLocation == null) {
            return;
        }
        setLocation(newLocation);
        // One fresh fix is enough; stop listening so the tracker does not keep the context alive.
        try {
            locationManager.removeUpdates(this);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot remove updates", e);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
