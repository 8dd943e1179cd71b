/*
 * Runs Cloudant pull replication as a periodic WorkManager job and holds the worker thread until
 * the pull ends. The request repeats every 30 minutes, needs a network connection and may carry a
 * micro-app id. enqueueSync registers it under one unique name and replaces any earlier schedule.
 * restartIfNotRunning enqueues only when no pull is active, otherwise it just passes the id to the
 * manager. doWork hands syncLock to the manager, starts the pull and waits on the lock until the
 * manager or onStopped notifies it.
 */
package com.cysaro.dronalite.cloudant;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cysaro.dronalite.Utils.Utils;

import app.cloudant.CloudantManager;
import app.notification.FileUtils;
import app.db.AppInitializer;
import app.db.DBManager;

import java.util.concurrent.TimeUnit;

public class CloudantSyncWorker extends Worker {

    private static final String PARAM_MICRO_APP_ID = "param_micro_app_id";
    /**
     * One lock per worker instance, shared with CloudantManager through setLock: doWork waits on
     * it, and the manager and onStopped notify it.
     */
    public Object syncLock = new Object();

    public CloudantSyncWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * A null microAppId leaves the input data empty, so doWork later reads a null id.
     */
    public static PeriodicWorkRequest buildPeriodicRequest(String microAppId) {

        final PeriodicWorkRequest.Builder periodicRequestBuilder = new PeriodicWorkRequest.Builder(CloudantSyncWorker.class, 30, TimeUnit.MINUTES);
        if (microAppId != null) {
            final Data inputData = buildInputData(microAppId);
            periodicRequestBuilder.setInputData(inputData);
        }

        final Constraints.Builder constraintBuilder = new Constraints.Builder();
        constraintBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        periodicRequestBuilder.setConstraints(constraintBuilder.build());

        return periodicRequestBuilder.build();
    }

    public static Data buildInputData(String microAppId) {
        final Data.Builder inputDataBuilder = new Data.Builder();

        inputDataBuilder.putString(PARAM_MICRO_APP_ID,microAppId);

        return inputDataBuilder.build();
    }

    /**
     * When a pull is already active, a null or empty id is not passed on, so the manager keeps its
     * current plugin id.
     */
    public static void restartIfNotRunning(Context context,String microAppId) {
        Utils.logByLevel("e", "CloudantManager", "fnRestartIfNotRunning called");
        if (!CloudantManager.getInstance(context).isPullActive()) {
            enqueueSync(microAppId);
            Utils.logByLevel("e", "CloudantManager", "Not running - starting cloudant worker");
        } else {
            if (microAppId != null && microAppId.length() > 0) {
                CloudantManager.getInstance(context).setPluginId(microAppId);
                Utils.logByLevel("e", "CloudantManager", "Already running - setting MicroApp Id only");
            }
        }

    }

    /**
     * REPLACE cancels any job already under this name, including a worker waiting in doWork, whose
     * onStopped then releases the wait before the new request is scheduled.
     */
    public static void enqueueSync(String microAppId) {
        if (WorkManager.getInstance() != null) {
            WorkManager.getInstance().enqueueUniquePeriodicWork("cloudant_sync_job_tag", ExistingPeriodicWorkPolicy.REPLACE, buildPeriodicRequest(microAppId));
        }
    }

    @Override
    public void onStopped() {
        // WorkManager calls this when the job is cancelled or its constraints, such as the
        // network, are no longer met.
        super.onStopped();
        // Releases doWork's wait, which isStopped now ends
        synchronized (syncLock) {
            syncLock.notify();
        }

        Utils.logByLevel("e", "CloudantManager", "CloudantSyncWorker Stopped");
    }

    /**
     * Runs on a WorkManager background thread, so blocking in wait is allowed. When offline,
     * signed out or without Couch details it skips the sync and still returns success. Any
     * exception, including an interrupt during the wait, gives failure.
     */
    @Override
    public Result doWork() {
        try {
            Utils.logByLevel("e", "CloudantManager", "CloudantSyncWorker doWork Started");

            boolean networkAvailable = Utils.isNetworkUsable(getApplicationContext());
            boolean signedIn = FileUtils.isUserSignedIn(getApplicationContext());
            if(networkAvailable && signedIn) {
                AppInitializer.initialize(getApplicationContext());
                if(DBManager.getInstance().getCouchDbDetails().length()>0) {
                    // A missing key gives a null id, which is passed to setPluginId as is.
                    final String microAppId = (getInputData() == null) ? null : getInputData().getString(PARAM_MICRO_APP_ID);

                    CloudantManager.getInstance(getApplicationContext()).setPluginId(microAppId);
                    // The lock is handed over before the pull starts. The manager must notify this
                    // same object to release the worker.
                    CloudantManager.getInstance(getApplicationContext()).setLock(syncLock);
                    CloudantManager.getInstance(getApplicationContext()).startPullReplication();
                    // Block until the pull is no longer active (the manager notifies the lock when
                    // the sync is done) or the worker is stopped
                    synchronized (syncLock){
                        // Both conditions are checked again after every wake-up, so a spurious
                        // wakeup just waits again. If the pull has already ended before the first
                        // check, the worker does not wait at all.
                        while (!isStopped() && CloudantManager.getInstance(getApplicationContext()).isPullActive()) {
                            syncLock.wait();
                        }
                    }
                }else{
                    Utils.logByLevel("e", "CloudantManager", "Couch api not available for this environment");
                }
            }
            Utils.logByLevel("e", "CloudantManager", "CloudantSyncWorker doWork Completed");

            // Reached once the pull has ended or the worker was stopped, or when the sync was skipped.
            return Result.success();
        } catch (Exception ex) {
            Utils.logException(ex,"doWork","CloudantSyncWorker");
            Utils.logByLevel("e", "CloudantManager", "CloudantSyncWorker doWork Completed With Failure");

            return Result.failure();
        }
    }
}
