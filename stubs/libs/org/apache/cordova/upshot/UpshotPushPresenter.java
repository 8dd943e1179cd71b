/*
 * Stand-in for UpshotPushPresenter of the Upshot Cordova plugin, which is not served here. Without
 * the Upshot SDK there is nothing to present its pushes with, so they are dropped.
 */
package org.apache.cordova.upshot;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public class UpshotPushPresenter {
    private static final UpshotPushPresenter instance = new UpshotPushPresenter();

    public static UpshotPushPresenter getInstance() {
        return instance;
    }

    public void sendNotification(Map<String, String> data, Bundle bundle, Context context) {
    }
}
