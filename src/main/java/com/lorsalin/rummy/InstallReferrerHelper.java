/*
 * Connects once to the Play install referrer service and hands the result to the single callback
 * held by the shared instance: the referrer string on success, or the response code as text on
 * failure. setCallback must come before start, because the listener reads the field when the
 * connection answers, not when it is made.
 */
package com.lorsalin.rummy;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import util.ResultCallback;

/**
 * Asks the Play Store for the install referrer and reports it to the callback set by the
 * application.
 */
public class InstallReferrerHelper {
    private static final InstallReferrerHelper instance = new InstallReferrerHelper();
    private ResultCallback callback;

    public static InstallReferrerHelper getInstance() {
        return instance;
    }

    public void setCallback(ResultCallback resultCallback) {
        callback = resultCallback;
    }

    /**
     * Reports the referrer, or the response code as a failure, then ends the connection.
     */
    public void start(Context context) {
        InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // A failure here, or one thrown by the callback, is printed by the catch, and the
                // connection is still ended below.
                try {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        String referrer = client.getInstallReferrer().getInstallReferrer();
                        AppLog.d("InstallReferrerHelper", "install_referrer:" + referrer);
                        callback.onSuccess(referrer);
                    } else {
                        AppLog.e("InstallReferrerHelper", "install_referrer fail:" + responseCode);
                        // For example, a response code of 3 reaches onFail as the string "3".
                        callback.onFail(String.valueOf(responseCode));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                client.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A disconnect is only logged; no callback is made for it.
                AppLog.e("InstallReferrerHelper", "onInstallReferrerServiceDisconnected");
            }
        });
    }
}
