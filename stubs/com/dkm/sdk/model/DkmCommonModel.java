package com.dkm.sdk.model;

import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the DKM SDK's analytics (outside code that can't be had): writes each event with
 * its params to the log under the tag DkmCommonModel.
 */
public class DkmCommonModel {

    public static void trackEvent(String event, HashMap<String, Object> params) {
        Log.i("DkmCommonModel", params == null ? event : event + " " + params);
    }
}
