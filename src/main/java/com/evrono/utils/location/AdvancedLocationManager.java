package com.evrono.utils.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singletone
 */
public class AdvancedLocationManager {
    /**
     * Single shared instance, created only by init(). Until init() runs, getInstance() returns
     * null.
     */
    private static AdvancedLocationManager instance;

    private LocationManager manager;
    private LocationListener listener;
    private Location currentBestLocation;

    private int minTime;
    private int minDistance;
    private int accuranceTimeout;

    /**
     * Callers get IDs that are positions in these lists. Removing a callback nulls its slot
     * instead of shrinking the list, so other IDs keep pointing at the same callback, and the next
     * add reuses the first null slot.
     */
    private volatile List<LocationCallback> locationChangedCallbacks;
    private volatile List<ProviderStatusChangedCallback> providerStatusChangedCallbacks;

    private boolean isWorking;

    /**
     * Slots work the same way as the callback lists, but removal also trims trailing null slots so
     * the list can become empty. The list is copied on write, so the intervals thread iterates a
     * snapshot while callers add and remove.
     */
    private volatile List<LocationInterval> locationIntervals;
    private volatile Thread intervalsThread;

    private AdvancedLocationManager(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        minTime = 0;
        minDistance = 0;
        // The default is two minutes: 1000 * 60 * 2 = 120000 ms.
        accuranceTimeout = 1000 * 60 * 2;
        locationChangedCallbacks = new ArrayList<>();
        providerStatusChangedCallbacks = new ArrayList<>();

        listener = new LocationListener() {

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
            public void onLocationChanged(Location location) {
                // Only an improved reading is stored and announced. A worse one is dropped without
                // notifying anyone.
                if (isBetterLocation(location)) {
                    currentBestLocation = location;
                    for (LocationCallback callback : locationChangedCallbacks) {
                        // removed callbacks leave a null slot behind
                        if (callback != null) {
                            callback.exec(location);
                        }
                    }
                }
            }
        };

        locationIntervals = new CopyOnWriteArrayList<>();
    }

    public static void init(Context context) {
        if (instance != null) {
            // A second init() is logged and ignored, so the first Context's LocationManager stays
            // in use.
            Log.e("AdvancedLocationManager", "init() was already called");
        } else {
            instance = new AdvancedLocationManager(context);
        }
    }

    public static AdvancedLocationManager getInstance() {
        if (instance == null) {
            // This only logs, so callers get null if init() has not run.
            Log.e("AdvancedLocationManager", "init() must be called before getting instance");
        }
        return instance;
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location  The new Location that you want to evaluate
     */
    private boolean isBetterLocation(Location location) {
        boolean isBetter;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            isBetter = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // With the default 120000 ms, a fix taken 150000 ms after the current one wins
            // whatever its accuracy.
            boolean isSignificantlyNewer = timeDelta > accuranceTimeout;
            boolean isSignificantlyOlder = timeDelta < -accuranceTimeout;
            boolean isNewer = timeDelta > 0;

            // If more than the accuracy timeout has passed since the current location, use the new location
            // because the user has likely moved
            if (isSignificantlyNewer) {
                isBetter = true;

                // If the new location is older by more than the accuracy timeout, it must be worse
            } else if (isSignificantlyOlder) {
                isBetter = false;

            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    // Inside the timeout window, a more accurate fix always wins. A newer fix wins
                    // if it is not less accurate. A newer but less accurate fix wins only from the
                    // same provider and when at most 200 m worse.
                    isBetter = true;
                } else if (isNewer && !isLessAccurate) {
                    isBetter = true;
                } else isBetter = isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
            }
        }
        return isBetter;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // This comparison handles null, and two null providers count as the same.
        return provider1 == null ? provider2 == null : provider1.equals(provider2);
    }

    /**
     * @param callback Function executed with the current best location once per interval
     * @param millis  The interval in milliseconds, rounded to 100 ms ticks
     * @return Returns the index where the callback was added
     * <p>
     * Pay attention interval may change
     */
    public int addLocationInterval(LocationCallback callback, long millis) {
        int ID;
        if(callback != null){
            // Adding 50 rounds to the nearest 100 ms tick: 1049 ms gives 10 ticks, and 1050 ms
            // gives 11.
            LocationInterval lr = new LocationInterval(callback, (millis + 50) / 100);
            ID = locationIntervals.indexOf(null);
            if(ID >= 0){
                locationIntervals.set(ID, lr);
            } else {
                locationIntervals.add(lr);
                ID = locationIntervals.size() - 1;
            }

            // check if active thread running
            if(intervalsThread == null || !intervalsThread.isAlive()){
                intervalsThread = new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Each pass ticks every interval and then sleeps 100 ms, so a
                                    // tick is 100 ms plus the callbacks' run time. The loop ends
                                    // once the list is empty or a newer thread has replaced it.
                                    while (intervalsThread == Thread.currentThread() && !locationIntervals.isEmpty()) {
                                        for(LocationInterval interval: locationIntervals){
                                            if(interval != null){
                                                // Interval callbacks run on this background thread,
                                                // not on the caller's thread.
                                                interval.tick(getCurrentBestLocation());
                                            }
                                        }
                                        Thread.sleep(100);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
                intervalsThread.start();
            }
        } else {
            ID = -1;
        }
        return ID;
    }

    /**
     * @param ID The index of the item which should be removed
     */
    public void removeLocationInterval(int ID) {
        if(ID>=0 && ID < locationIntervals.size()) {
            // The slot is nulled rather than removed, so the IDs of later intervals stay valid.
            locationIntervals.set(ID, null);
            // free space
            while (!locationIntervals.isEmpty() && locationIntervals.get(locationIntervals.size() - 1) == null){
                locationIntervals.remove(locationIntervals.size() - 1);
            }
            // if there is no any interval, it will be stopped
            if(locationIntervals.isEmpty()) {
                // Dropping the reference stops the running loop at its next check, even if an add
                // fills the list first, and makes the next add start a fresh thread.
                intervalsThread = null;
            }
        }
    }

    /**
     * @param ID The index of the item which the callback should be executed
     * Pay attention interval may change
     */
    public void forceExecLocationInterval(int ID) {
        if(ID >= 0 && ID < locationIntervals.size()) {
            if(locationIntervals.get(ID) != null) {
                // This runs on the caller's thread with the current fix, which may be null, and
                // leaves the tick counter unchanged.
                locationIntervals.get(ID).callback.exec(currentBestLocation);
            }
        }
    }

    /**
     * Add code here which should be executed if the location was changed
     *
     * @param callback Function which should be executed if the location was changed
     * @return Returns the index where the callback was added
     */
    public int addLocationChangedCallback(LocationCallback callback) {
        int ID = locationChangedCallbacks.indexOf(null);
        if(ID >= 0){
            locationChangedCallbacks.set(ID, callback);
        } else {
            locationChangedCallbacks.add(callback);
            ID = locationChangedCallbacks.size() - 1;
        }
        return ID;
    }

    /**
     * @param ID The index of the item which should be removed
     */
    public void removeLocationChangedCallback(int ID) {
        if(ID>=0 && ID < locationChangedCallbacks.size()) {
            locationChangedCallbacks.set(ID, null);
        }
    }

    /**
     * Add code here which should be executed if one of the providers status was changed
     *
     * @param callback Function which should be executed if the provided status was changed
     * @return Returns the index where the callback was added
     */
    public int addProviderStatusChangedCallback(ProviderStatusChangedCallback callback) {
        int ID;
        try {
            // indexOf gives -1 when no slot is free. set(-1) then throws, and the catch appends
            // instead.
            ID = providerStatusChangedCallbacks.indexOf(null);
            providerStatusChangedCallbacks.set(ID, callback);
        } catch (IndexOutOfBoundsException e) {
            // no free slot, append
            providerStatusChangedCallbacks.add(callback);
            ID = providerStatusChangedCallbacks.size() - 1;
        }
        return ID;
    }

    /**
     * @param ID The index of the item which should be removed
     */
    public void removeProviderStatusChangedCallback(int ID) {
        if(ID>=0 && ID < providerStatusChangedCallbacks.size()) {
            providerStatusChangedCallbacks.set(ID, null);
        }
    }

    /**
     * Starts GPS engine
     */
    public void start() {
        // Calling start() again is ignored while updates are running.
        if (isWorking) {
            return;
        }

        Log.d("LocationFinder", "started");
        // Request updates from every enabled provider
        List<String> providers = manager.getAllProviders();
        for (String provider : providers) {
            if (manager.isProviderEnabled(provider)) {
                // This is set only if some provider is enabled. With none enabled, isWorking stays
                // false and a later start() tries again.
                isWorking = true;
                manager.requestLocationUpdates(provider, minTime, minDistance, listener);
            }
        }

        // Use the last known location as a start location, when some provider is enabled
        String bestProvider = manager.getBestProvider(new Criteria(), true);
        if (bestProvider != null) {
            currentBestLocation = manager.getLastKnownLocation(bestProvider);
        }
    }

    /**
     * Stops the GPSEngine
     */
    public void stop() {
        if (!isWorking) {
            return;
        }

        isWorking = false;

        // remove the GPSListener and unsubscribes again from the Engine
        // to receive the location information
        manager.removeUpdates(listener);
    }

    /**
     * Restarts GPS engine
     */
    public void restart() {
        // stop() must come first, because start() returns early while isWorking is true.
        stop();
        start();
    }

    /**
     * Resets the current best location and restarts GPS engine
     */
    public void reset() {
        // The old fix is cleared so the first reading after the restart is not compared against
        // it.
        currentBestLocation = null;
        restart();
    }

    /**
     * Clears all location call backs
     */
    public void clearCallbacks() {
        // Only location-changed callbacks are cleared. Intervals and provider callbacks stay. IDs
        // issued earlier no longer refer to anything.
        locationChangedCallbacks.clear();
    }

    /**
     * @return Returns currentBest known location information about the user's location
     */
    public Location getCurrentBestLocation() {
        return currentBestLocation;
    }

    /**
     * @return Time difference in milliseconds after which a newer location is always preferred
     */
    public int getAccuranceTimeout() {
        return accuranceTimeout;
    }

    /**
     * @param accuranceTimeout Time difference in milliseconds after which a newer location is always preferred
     */
    public void setAccuranceTimeout(int accuranceTimeout) {
        this.accuranceTimeout = accuranceTimeout;
    }

    /**
     * @return The configured minimum time in milliseconds
     */
    public int getMinTime() {
        return minTime;
    }

    /**
     * @param minTime The minimum time in milliseconds
     */
    public void setMinTime(int minTime) {
        this.minTime = minTime;
    }

    /**
     * @return The configured minimum distance
     */
    public int getMinDistance() {
        return minDistance;
    }

    /**
     * @param minDistance The minimum distance
     */
    public void setMinDistance(int minDistance) {
        this.minDistance = minDistance;
    }

    public interface LocationCallback {
        /**
         * A encapsulated function for everytime performing the location changed events
         *
         * @param currentBestLocation The new best location of the location services
         */
        void exec(Location currentBestLocation);
    }

    public interface ProviderStatusChangedCallback {
        /**
         * A encapsulated function for everytime performing the provider status changed events
         *
         * @param provider The name of the provider
         * @param enabled the status of the provider
         */
        void exec(String provider, boolean enabled);
    }

    /**
     * Counts 100 ms ticks and fires on every interval-th one. With interval 10, the callback runs
     * on ticks 10, 20, and so on, roughly once a second.
     */
    private class LocationInterval {
        private LocationCallback callback;
        private long interval;
        private long ticks;
        public LocationInterval(LocationCallback callback, long interval){
            this.callback = callback;
            this.interval = interval;
        }

        public void tick(Location currentBestLocation) {
            ticks++;
            // The modulo keeps ticks in the range [0, interval), so the callback fires whenever
            // the count wraps to 0.
            ticks %= interval;
            if(ticks == 0){
               callback.exec(currentBestLocation);
            }
        }
    }
}
