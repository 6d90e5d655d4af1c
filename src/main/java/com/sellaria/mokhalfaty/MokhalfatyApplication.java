package com.sellaria.mokhalfaty;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application class. It holds the analytics Tracker that the screens share.
 */
public class MokhalfatyApplication extends Application {

    private Tracker mTracker;

    /**
     * Gets the default Tracker, made on the first call and the same one after.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
