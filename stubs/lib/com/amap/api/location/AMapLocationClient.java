// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient), fed from
// Android's own android.location.LocationManager. startLocation gets one fix: the newest cached
// position from the GPS/network providers, else a single fresh update (bounded by the option's
// timeout). With needAddress, the fix is turned into an address by android.location.Geocoder on a
// worker thread. The listener is always called on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private static volatile boolean privacyShown;
    private static volatile boolean privacyAgreed;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<LocationListener> activeUpdates = new ArrayList<>();
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    /** Bumped by every start/stop; a result from an older request is dropped. */
    private int generation;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Records that the privacy notice was shown. The stand-in has no server side to tell. */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    /** Records the user's privacy consent. The stand-in has no server side to tell. */
    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option != null ? option : new AMapLocationClientOption();
    }

    /** Starts one location request. Call on the main thread. */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public void startLocation() {
        cancelUpdates();
        final int request = ++generation;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            postResult(request, new AMapLocation(AMapLocation.ERROR_NO_FIX, "no location service"));
            return;
        }
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        try {
            Location best = null;
            for (String provider : providers) {
                Location last;
                try {
                    last = manager.getLastKnownLocation(provider);
                } catch (IllegalArgumentException e) {
                    continue; // a provider this device does not have
                }
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                deliverFix(request, best);
                return;
            }
            for (String provider : providers) {
                if (!manager.isProviderEnabled(provider)) {
                    continue;
                }
                LocationListener single = new SingleFixListener(request);
                try {
                    manager.requestSingleUpdate(provider, single, Looper.getMainLooper());
                    activeUpdates.add(single);
                } catch (IllegalArgumentException e) {
                    // A provider this device does not have.
                }
            }
        } catch (SecurityException e) {
            cancelUpdates();
            postResult(request, new AMapLocation(AMapLocation.ERROR_NO_PERMISSION, "no location permission"));
            return;
        }
        if (activeUpdates.isEmpty()) {
            postResult(request, new AMapLocation(AMapLocation.ERROR_NO_FIX, "no location provider enabled"));
            return;
        }
        mainHandler.postDelayed(() -> {
            if (request == generation) {
                cancelUpdates();
                deliver(request, new AMapLocation(AMapLocation.ERROR_NO_FIX, "timed out waiting for a fix"));
            }
        }, Math.max(1L, option.httpTimeOut));
    }

    /** Stops the request in flight, if any: its result is not reported. */
    public void stopLocation() {
        generation++;
        cancelUpdates();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void cancelUpdates() {
        if (activeUpdates.isEmpty()) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (LocationListener l : activeUpdates) {
            if (manager != null) {
                manager.removeUpdates(l);
            }
        }
        activeUpdates.clear();
    }

    private void deliverFix(final int request, final Location fix) {
        if (!option.needAddress || !Geocoder.isPresent()) {
            postResult(request, new AMapLocation(fix, null));
            return;
        }
        Thread worker = new Thread(() -> {
            Address address = null;
            try {
                @SuppressWarnings("deprecation")
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    address = found.get(0);
                }
            } catch (Exception e) {
                // No address service reachable: the fix is still reported, without an address.
            }
            postResult(request, new AMapLocation(fix, address));
        }, "AMapLocationClient-geocode");
        worker.setDaemon(true);
        worker.start();
    }

    private void postResult(final int request, final AMapLocation result) {
        mainHandler.post(() -> deliver(request, result));
    }

    private void deliver(int request, AMapLocation result) {
        if (request != generation) {
            return;
        }
        AMapLocationListener l = listener;
        if (l != null) {
            l.onLocationChanged(result);
        }
    }

    /** Takes the first fresh fix from any provider asked, then stops them all. */
    private final class SingleFixListener implements LocationListener {
        private final int request;

        SingleFixListener(int request) {
            this.request = request;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (request != generation || location == null) {
                return;
            }
            cancelUpdates();
            mainHandler.removeCallbacksAndMessages(null);
            deliverFix(request, location);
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
    }
}
