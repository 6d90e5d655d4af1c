// Stand-in for the Google Analytics Tracker, whose classes no registry here serves: it logs each hit
// with the current screen name and sends nothing over the network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i("Tracker", "send screen " + screenName + " " + params);
    }
}
