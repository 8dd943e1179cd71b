/*
 * The Application subclass. onCreate stores the process-wide instance and sets up FileDownloader.
 * Volley requests share one queue that is created on first use. Foreground and background
 * callbacks from the pause/resume base class are copied into AppState.
 */
package com.cysaro.dronalite.queueTasks;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseApplication;

import app.notification.AppState;
import app.notification.ServerUrl;

/**
 * The application: holds the one Volley request queue of the process and reports foreground and
 * background transitions to AppState.
 */
public class ApplicationController extends AbstractAppPauseApplication {
    public static final String TAG = "ApplicationController";
    /**
     * Null until onCreate runs; getAppContext guards for that and returns null.
     */
    public static ApplicationController instance;
    public RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        com.liulishuo.filedownloader.FileDownloader.setup(this);
    }

    public static synchronized ApplicationController getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Every request's URL passes through ServerUrl.rewrite before Volley opens the
            // connection.
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(ServerUrl::rewrite));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // A null or empty tag falls back to TAG, so untagged requests share one tag for
        // cancelling.
        request.setTag(tag == null || tag.isEmpty() ? TAG : tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    @Override
    public void onAppForeground() {
        AppState.getInstance().setAppInForeground(true);
    }

    @Override
    public void onAppBackground() {
        AppState.getInstance().setAppInForeground(false);
    }
}
