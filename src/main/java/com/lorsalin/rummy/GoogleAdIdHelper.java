package com.lorsalin.rummy;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Looks up the advertising id; blocking, so callers run it off the main thread.
 */
public class GoogleAdIdHelper {
    /**
     * Any failure of the lookup is thrown on to the caller.
     */
    public static String getAdId(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
