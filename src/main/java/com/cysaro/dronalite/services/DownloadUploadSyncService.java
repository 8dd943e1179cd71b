/*
 * Runs upload and download syncs as JobIntentService work. onCreate initializes the app, then each
 * enqueued intent goes through handleSyncIntent, which does nothing when the network is unusable.
 * The "serviceName" extra chooses the work, compared in any case. "download" or "upload" runs only
 * that sync, any other non-empty value runs nothing, and a missing or empty value runs uploads and
 * then downloads. Both syncs read their records from DBManager and pass non-empty lists to
 * SyncManager.
 */
package com.cysaro.dronalite.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.cysaro.cordova.dronahq.DronaHQ;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DownloadSyncVO;
import com.cysaro.dronalite.vo.UploadSyncVo;

import app.db.AppInitializer;
import app.db.DBManager;
import app.notification.SyncManager;

import java.util.ArrayList;

public class DownloadUploadSyncService extends JobIntentService {
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        handleSyncIntent(intent, this);
    }

    public final void syncDownloads() {
        // An empty list starts no download sync and, unlike the upload path, sends no event.
        ArrayList<DownloadSyncVO> downloads = DBManager.getInstance().getDueDownloadSyncs();
         if(downloads.size()>0)
        SyncManager.getInstance().startDownloadSync(downloads);
    }
    public final void syncUploads() {
        ArrayList<UploadSyncVo> uploadSyncVos = DBManager.getInstance().getAllUploadSyncs();
        if (uploadSyncVos.size() > 0)
            SyncManager.startUploadSync(uploadSyncVos);
        else {
            // When there is nothing to upload, an "upload" "complete" sync event with value "0" is
            // still sent.
            DronaHQ dronaHQ = new DronaHQ();
            dronaHQ.sendSyncEvent("upload", "complete", "0");
        }
    }

    public void handleSyncIntent(Intent intent, Context context) {
        try {
            if (Utils.isNetworkUsable(context)) {
                Bundle b = intent.getExtras();
                String sync_type = "";
                if (b != null) {
                    sync_type = intent.getExtras().getString("serviceName");
                }
                if (sync_type != null&&!sync_type.equals("")) {
                    if (sync_type.equalsIgnoreCase("download")) {
                        syncDownloads();
                    } else if (sync_type.equalsIgnoreCase("upload")) {
                        syncUploads();
                    }
                } else {
                    syncUploads();
                    syncDownloads();
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so onHandleWork returns normally and the work
            // item ends.
            Utils.logException(e, "onStartCommand", DownloadUploadSyncService.class.getSimpleName());
        }
    }

    public void initializeApp(Context applicationContext) {
        AppInitializer.initialize(applicationContext);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializeApp(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
