// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient: a device whose fixes come from
// Android's LocationManager (GPS provider, main looper), with the address from Android's Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation fix = toBDLocation(location);
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(fix);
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
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, deviceListener, Looper.getMainLooper());
    }

    public void stop() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(deviceListener);
    }

    private BDLocation toBDLocation(Location location) {
        BDLocation fix = new BDLocation();
        // Coordinates are copied unconverted, whereas the Baidu SDK reports them in the coordinate
        // type set in LocationClientOption rather than as raw GPS values.
        fix.latitude = location.getLatitude();
        fix.longitude = location.getLongitude();
        fix.radius = location.getAccuracy();
        fix.direction = location.getBearing();
        // The address is filled whenever a Geocoder exists; the Baidu client adds one only when
        // its option asks for it.
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.latitude, fix.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    fix.city = orEmpty(address.getLocality());
                    fix.district = orEmpty(address.getSubLocality());
                    fix.street = orEmpty(address.getThoroughfare());
                    fix.locationDescribe = orEmpty(address.getFeatureName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fix;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
