/*
 * Sends a single location fix to the remote side. init must come first, because it sets the
 * context and the LocationManager. start either asks for any missing location permission, whose
 * answer comes back through LocationPermissionRequest to onPermissionGranted or
 * onPermissionDenied, or starts updates directly. Updates are requested from both the GPS and the
 * network providers. The first fix from either provider is packed as latitude, longitude and
 * accuracy, sent through the player's input sender, and ends all updates.
 */
package com.draletro.core.inner;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.helper.LightPermissionManager;
import com.draletro.core.utils.ByteOrderUtils;
import com.draletro.play.utils.PermissionUtils;
import com.draletro.player.PlayerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationHelper {
    private Context context;
    private LocationManager locationManager;
    private static LocationHelper instance;

    private LocationListener gpsListener;
    private LocationListener networkListener;

    /**
     * Both fine and coarse location must be granted before updates start.
     */
    private static String[] requiredPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Tracks whether both listeners are registered, so they are added only once and removed only
     * once.
     */
    private AtomicBoolean listening = new AtomicBoolean(false);

    private LocationHelper() {
    }

    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    public void stop() {
        stopUpdates();
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // Resets the flag without removing any listeners.
        listening.set(false);
    }

    private boolean hasPermissions() {
        for (String requiredPermission : requiredPermissions) {
            if (PermissionUtils.checkSelfPermission(context, requiredPermission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public void start() {
        VIULogger.water(3, "LocationHelper", "start");
        ArrayList<String> permissions = new ArrayList<>();
        for (String requiredPermission : requiredPermissions) {
            if (PermissionUtils.checkSelfPermission(context, requiredPermission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(requiredPermission);
            }
        }

        if (permissions.size() > 0) {
            VIULogger.water(3, "LocationHelper", "location permission not grand, to Request permission");
            String[] permission = new String[permissions.size()];

            permissions.toArray(permission);
            // The request goes out with code 21000001, and start returns; updates begin only after
            // a later grant.
            LightPermissionManager.requestOrDispatchPermission(new LocationPermissionRequest(permission, 21000001));
            return;
        }

        startUpdates();
    }

    private void startUpdates() {
        VIULogger.water(3, "LocationHelper", "isGPSProviderEnabled: " + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                + ", isNetworkProviderEnabled: " + locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

        // compareAndSet keeps repeated starts or grants from registering a second pair of
        // listeners.
        if (listening.compareAndSet(false, true)) {
            gpsListener = new GpsListener();
            // Both providers use a 1000 ms minimum interval and a 10 m minimum distance.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 10f, gpsListener);

            networkListener = new NetworkListener();
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 10f, networkListener);
        }
    }

    private void stopUpdates() {
        if (listening.compareAndSet(true, false)) {
            locationManager.removeUpdates(networkListener);
            locationManager.removeUpdates(gpsListener);
        }
    }

    private void sendLocation(Location location) {
        // Latitude and longitude are narrowed from double to float to fit the packet.
        byte[] locatePacket = PacketCreator.createFloatVectorPacket(
                (float) location.getLatitude(),
                (float) location.getLongitude(),
                location.getAccuracy());
        VIULogger.water(3, "LocationHelper", "SEND LocateInfo: " + ByteOrderUtils.bytesToString(locatePacket));
        PlayerManager.getInstance().getInputSender().send(locatePacket);

        // Stopping after the first send means each start delivers at most one fix, from whichever
        // provider reports first.
        stopUpdates();
    }

    public void onPermissionGranted(String[] permissions) {
        // 订阅权限被授予, 订阅定位信息
        // check if required permission's are granted
        VIULogger.water(3, "LocationHelper", "grand: " + Arrays.toString(permissions));
        // A grant may cover only some of the permissions, so all required ones are checked again
        // before updates start.
        if (!hasPermissions()) {
            return;
        }

        startUpdates();
    }

    public void onPermissionDenied(String[] permissions) {
        VIULogger.water(3, "LocationHelper", "deny: " + Arrays.toString(permissions));
    }


    public class NetworkListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            VIULogger.water(5, "LocationHelper", "Network onLocationChanged:");
            dispatchLocation(LocationHelper.this, location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            VIULogger.water(5, "LocationHelper", "Network onProviderEnabled provider=" + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            VIULogger.water(5, "LocationHelper", "Network onProviderDisabled provider=" + provider);
        }
    }

    private static void dispatchLocation(LocationHelper helper, Location location) {
        helper.sendLocation(location);
    }

    public class GpsListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            VIULogger.water(5, "LocationHelper", "GPS onLocationChanged:");
            dispatchLocation(LocationHelper.this, location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            VIULogger.water(5, "LocationHelper", "GPS onProviderEnabled provider = " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            VIULogger.water(5, "LocationHelper", "GPS onProviderDisabled provider = " + provider);
        }
    }
}
