/*
 * Turns platform location fixes into BDLocation objects for listeners that expect that type. start
 * subscribes one shared LocationListener to whichever of the GPS and network providers the device
 * has, with a distance threshold of 0, and the callbacks arrive on the main looper. Each fix goes
 * to a single worker thread, which builds the BDLocation, adds a reverse-geocoded city and first
 * address line when it can, and posts delivery back to the main thread. Listeners may register or
 * unregister at any time, even during a delivery.
 */
package cn.galrevel.next3.service;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's location service (MyApp.locationService): takes fixes from Android's LocationManager
 * (GPS and network providers) while started, looks up each fix's city and address with Geocoder on a
 * worker thread, and hands it as a GPS or network BDLocation to the registered listeners on the main
 * thread.
 */
public class LocationService {

    private static final long MIN_TIME_MS = 1000;

    private final Context context;
    private final LocationManager locationManager;
    /**
     * The delivery loop iterates a snapshot of this copy-on-write list, so a listener may
     * unregister itself inside onReceiveLocation without a ConcurrentModificationException.
     */
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * One thread runs the lookups in the order the fixes arrived, because Geocoder.getFromLocation
     * blocks on I/O and must stay off the main thread.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lookUp(location);
        }
    };

    public LocationService(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerListener(BDAbstractLocationListener listener) {
        // A null or already registered listener is ignored, so each listener receives each fix
        // once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        // Only providers the device reports are requested, since requesting an absent provider
        // throws IllegalArgumentException.
        List<String> providers = locationManager.getAllProviders();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (providers.contains(provider)) {
                try {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, fixListener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // location permission refused: no fixes come
                }
            }
        }
    }

    public void stop() {
        // This removes the updates of every provider at once, because both were requested with
        // fixListener; fixes already queued on the worker are still delivered.
        locationManager.removeUpdates(fixListener);
    }

    private void lookUp(final Location location) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final BDLocation bdLocation = new BDLocation();
                // Any provider other than GPS, which here means the network provider, is reported
                // as a network fix.
                bdLocation.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                        ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
                // Android fixes are already WGS-84 coordinates, so they are labelled as such and
                // not converted.
                bdLocation.setCoorType("wgs84");
                bdLocation.setLatitude(location.getLatitude());
                bdLocation.setLongitude(location.getLongitude());
                try {
                    // At most one address is asked for; a null or empty result leaves city and
                    // address unset, just as an IOException does.
                    List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        Address address = found.get(0);
                        bdLocation.setCity(address.getLocality());
                        bdLocation.setAddrStr(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
                    }
                } catch (IOException e) {
                    // no geocoder answer: the fix goes on without city and address
                }
                // Delivery is posted to the main thread so listeners may touch views; bdLocation
                // is not changed after this point.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BDAbstractLocationListener listener : listeners) {
                            listener.onReceiveLocation(bdLocation);
                        }
                    }
                });
            }
        });
    }
}
