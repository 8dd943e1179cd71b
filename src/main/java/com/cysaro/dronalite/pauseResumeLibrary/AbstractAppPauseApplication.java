/*
 * Counts started activities across the app, calling onAppForeground when the count rises from zero
 * and onAppBackground when it drops back to zero; each activityStarted call must be paired with
 * one activityStopped.
 */
package com.cysaro.dronalite.pauseResumeLibrary;

import android.app.Application;

public abstract class AbstractAppPauseApplication extends Application {
    public int activityCount = 0;

    public void activityStarted() {
        if (activityCount == 0) {
            onAppForeground();
        }
        activityCount++;
    }

    public int getActivityCount() {
        return activityCount;
    }

    public void activityStopped() {
        activityCount--;
        if (activityCount == 0) {
            onAppBackground();
        }
    }

    public abstract void onAppBackground();

    public abstract void onAppForeground();
}
