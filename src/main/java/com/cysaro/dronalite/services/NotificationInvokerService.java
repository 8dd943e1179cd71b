/*
 * Processes notification data that the messaging service enqueued as the "bundle" extra. A missing
 * bundle does nothing. A signed-out user gets a sign-in prompt. A signed-in user gets app
 * initialization, a CategoryManager update task on the bundle, and a local
 * "action_notification_new_content" broadcast.
 */
package com.cysaro.dronalite.services;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.cysaro.dronalite.Utils.Utils;

import app.category.CategoryManager;
import app.db.AppInitializer;
import app.notification.FileUtils;

public class NotificationInvokerService extends JobIntentService {

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Bundle bundle = intent.getBundleExtra("bundle");

        CategoryManager categoryManager = new CategoryManager(NotificationInvokerService.this);

        if (bundle != null && !FileUtils.isUserSignedIn(NotificationInvokerService.this)) {
            Utils.showSignInRequired(NotificationInvokerService.this);
        } else if (bundle != null && FileUtils.isUserSignedIn(NotificationInvokerService.this)) {
            AppInitializer.initialize(this);
            categoryManager.startUpdateTask(NotificationInvokerService.this, bundle);
            // The broadcast is sent right after startUpdateTask returns, on the job's background
            // thread.
            Utils.sendLocalBroadcast("action_notification_new_content", this, null);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }
}
