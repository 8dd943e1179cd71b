/*
 * Inserts the metadata held by AppState into the database on IntentService's worker thread. Any
 * exception is logged without its details.
 */
package com.cysaro.dronalite.services;

import android.app.IntentService;
import android.content.Intent;

import com.cysaro.dronalite.Utils.Utils;

import app.db.DBManager;
import app.notification.AppState;

public class InsertInDataBaseService extends IntentService {
  public InsertInDataBaseService() {
    super(InsertInDataBaseService.class.getName());
    // Redelivery makes the system restart the service with the same intent if its process dies
    // before onHandleIntent returns.
    setIntentRedelivery(true);
  }

  @Override
  public void onHandleIntent(Intent intent) {
    try {
      DBManager.getInstance().insertMetaData(AppState.getInstance().getMeta());

    } catch (Exception exception) {
      Utils.logByLevel("e", InsertInDataBaseService.class.getSimpleName(), "onHandleIntent");
    }
  }
}
