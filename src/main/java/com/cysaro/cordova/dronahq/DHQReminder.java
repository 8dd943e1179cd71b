/*
 * Stores reminders for the currently opened app through DBManager and schedules their delivery as
 * WorkManager jobs that run NotifyWork, for calls coming from Cordova's JavaScript side. execute
 * hands each call to the Cordova thread pool, and runAction picks a branch by action name and
 * answers through the CallbackContext with a JSON object or array. Each reminder is keyed by the
 * last opened category id joined to the caller's identifier with an underscore. The same key names
 * both the database row and the unique work, so adding, editing and deleting keep the two in step.
 * scheduleOrUpdateReminder turns the repetition code into either a one-time or a periodic request.
 */
package com.cysaro.cordova.dronahq;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.reminder.NotifyWork;
import com.cysaro.dronalite.vo.ReminderModel;

import app.db.DBManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHQReminder extends CordovaPlugin {
    public static final String TAG = "DHQReminder";
    public static final String HEADERS_KEY = "headers";
    /**
     * Set from the Cordova activity at the start of each runAction call. deleteReminder uses it
     * directly, and scheduling uses its application context.
     */
    private Context context;
    private boolean doubleBackToExitPressedOnce = false;
    private boolean isDeepingLinkingEnabled = false;


    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Returns true at once, so Cordova treats every action as handled; the answer arrives
        // later through callbackContext from a pool thread. An action name that matches no case
        // below gets no callback at all.
        cordova.getThreadPool().execute(() -> runAction(action, args, callbackContext));
        return true;
    }

    private void runAction(String action, JSONArray args, final CallbackContext callbackContext){
        try {

            // Refreshed on every call before any branch runs, so deleteReminder and
            // scheduleOrUpdateReminder see the current activity.
            context = cordova.getActivity();

            Utils.logByLevel("e", "DronaHQ called from Javascript:", action);

            switch (action) {
                // Arguments by position are identifier, title, description, time, repetition code,
                // hidden payload and action type. optString yields an empty string and optInt
                // yields 0 for a missing slot.
                case "addReminder": {
                    try {
                        final String identifier = args.optString(0);
                        final String title = args.optString(1);
                        final String description = args.optString(2);
                        final String time = args.optString(3);
                        final String repetition = args.optString(4);
                        final String hiddenPayload = args.optString(5);
                        final int actionType = args.optInt(6);
                        final String appId = ActionButtonWebview.lastOpenedCategoryId;
                        // Composite key: category "42" and identifier "water" give "42_water", so
                        // the same identifier under another category is a separate reminder.
                        final String idReminder = appId+"_"+identifier;
                        // Duplicates are rejected with error_code 1 before the time is parsed or
                        // anything is written.
                        if (DBManager.getInstance().getReminder(idReminder) != null){
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("error_code", 1);
                            jsonObject.put("error_message", "Reminder already exist");
                            callbackContext.error(jsonObject);
                            return;
                        }
                        try {
                            // The time must match this pattern and is read in the device's default
                            // time zone. An empty or malformed string throws ParseException and
                            // gets the -1 answer in the catch below.
                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd'T'HH:mm:ss");
                            Date date = dateFormat.parse(time);
                            Date currentDate = new Date();
                            long diff = -1;
                            if(date != null) {
                                // Milliseconds until delivery, which becomes the initial delay of
                                // the work request; a time ten minutes ahead gives 600000.
                                diff = date.getTime() - currentDate.getTime();
                            } else {
                                // A null date returns with no callback.
                                return;
                            }
                            // A time that is not in the future gets the error callback.
                            if(diff <= 0) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("error_code", -1);
                                jsonObject.put("error_message", "Reminder time has already passed");
                                callbackContext.error(jsonObject);
                                return;
                            }

                            // Input handed to NotifyWork when the work runs. The same values go
                            // into the database row so that getReminder and getAllReminders can
                            // return them.
                            Data data = new Data.Builder()
                                .putString("title", title)
                                .putString("subtitle", description)
                                .putString("hidden_payload", hiddenPayload)
                                .putInt("action_type", actionType)
                                .putString("shortcut_app_id", appId)
                                .build();
                            ReminderModel reminderModel = new ReminderModel(idReminder, title, description, time, repetition, hiddenPayload, actionType);
                            // The row and the work share idReminder, which lets the delete actions
                            // find the work from the row's id.
                            DBManager.getInstance().insertReminder(reminderModel);
                            scheduleOrUpdateReminder(diff, repetition, idReminder, data);

                            JSONObject jsonObject = new JSONObject();
                            // Both spellings of the success key are sent, each with the value 0.
                            jsonObject.put("success", 0);
                            jsonObject.put("Success", 0);
                            jsonObject.put("message", "Reminder added successfully");
                            callbackContext.success(jsonObject);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("error_code", -1);
                            jsonObject.put("error_message", TextUtils.isEmpty(e.getMessage())?"Exception":e.getMessage());
                            callbackContext.error(jsonObject);
                        }
                    } catch (Exception e) {
                        // Any other exception, such as one from the database calls, is answered
                        // with error_code -1 and the exception message, or "Exception" when the
                        // message is empty.
                        e.printStackTrace();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("error_code", -1);
                        jsonObject.put("error_message", TextUtils.isEmpty(e.getMessage())?"Exception":e.getMessage());
                        callbackContext.error(jsonObject);
                        Utils.logException(e, "addReminder", TAG);
                    }
                }
                break;
                // Takes the same arguments and builds the same key as addReminder, but the row
                // must already exist. The row is overwritten and the work under the same name is
                // replaced.
                case "editReminder": {
                    try {
                        final String identifier = args.optString(0);
                        final String title = args.optString(1);
                        final String description = args.optString(2);
                        final String time = args.optString(3);
                        final String repetition = args.optString(4);
                        final String hiddenPayload = args.optString(5);
                        final int actionType = args.optInt(6);
                        final String appId = ActionButtonWebview.lastOpenedCategoryId;
                        final String idReminder = appId+"_"+identifier;
                        if (DBManager.getInstance().getReminder(idReminder) != null){
                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd'T'HH:mm:ss");
                            try {
                                Date date = dateFormat.parse(time);
                                Date currentDate = new Date();
                                long diff = -1;
                                if(date != null) {
                                    diff = date.getTime() - currentDate.getTime();
                                } else {
                                    return;
                                }
                                if(diff <= 0) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("error_code", -1);
                                    jsonObject.put("error_message", "Reminder time has already passed");
                                    callbackContext.error(jsonObject);
                                    return;
                                }

                                Data data = new Data.Builder()
                                        .putString("title", title)
                                        .putString("subtitle", description)
                                        .putString("hidden_payload", hiddenPayload)
                                        .putInt("action_type", actionType)
                                        .putString("shortcut_app_id", appId)
                                        .build();
                                ReminderModel reminderModel = new ReminderModel(idReminder, title, description, time, repetition, hiddenPayload, actionType);
                                // updateReminder rewrites the row, then scheduleOrUpdateReminder
                                // replaces whatever work is queued under the name. A change from
                                // repeating to one-time, or back, leaves only the new request.
                                DBManager.getInstance().updateReminder(reminderModel);
                                scheduleOrUpdateReminder(diff, repetition, idReminder, data);

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("success", 0);
                                jsonObject.put("Success", 0);
                                jsonObject.put("message", "Reminder updated successfully");
                                callbackContext.success(jsonObject);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("error_code", -1);
                                jsonObject.put("error_message", TextUtils.isEmpty(e.getMessage())?"Exception":e.getMessage());
                                callbackContext.error(jsonObject);
                            }
                        }else {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("error_code", 1);
                            jsonObject.put("error_message", "No reminder found");
                            callbackContext.error(jsonObject);
                        }
                    } catch (Exception e) {
                        // Unlike addReminder, this catch prints no stack trace; it only answers
                        // and logs.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("error_code", -1);
                        jsonObject.put("error_message", TextUtils.isEmpty(e.getMessage())?"Exception":e.getMessage());
                        callbackContext.error(jsonObject);
                        Utils.logException(e, "editReminder", TAG);
                    }
                }
                break;
                // Removes the row first, then cancels the unique work of the same name. A missing
                // row is answered with error_code 1.
                case "deleteReminder": {
                    try {
                        final String identifier = args.optString(0);
                        final String appId = ActionButtonWebview.lastOpenedCategoryId;
                        final String idReminder = appId+"_"+identifier;
                        if (DBManager.getInstance().getReminder(idReminder) != null){
                            DBManager.getInstance().deleteReminder2(idReminder);
                            deleteReminder(idReminder);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("success", 0);
                            jsonObject.put("Success", 0);
                            jsonObject.put("message", "Reminder removed successfully");
                            callbackContext.success(jsonObject);
                        }else{
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("error_code", 1);
                            jsonObject.put("error_message", "Can’t delete reminder (No reminder found)");
                            callbackContext.error(jsonObject);
                        }
                    } catch (Exception e) {
                        // This path answers with the plain number -1 instead of a JSON object.
                        callbackContext.error(-1);
                        Utils.logException(e, "addReminder", TAG);
                    }
                }
                break;
                case "deleteAllReminders": {
                    try {
                        final String appId = ActionButtonWebview.lastOpenedCategoryId;
                        // An empty list skips the loop and still reports success. A null list
                        // throws on size() and gets the -1 answer.
                        ArrayList<ReminderModel> reminderModelArrayList = DBManager.getInstance().getReminders(appId);
                        for (int i = 0; i < reminderModelArrayList.size(); i++) {
                            String reminderRequestId = reminderModelArrayList.get(i).getId();
                            // Each queued work is cancelled by its id before the rows are removed.
                            // Success sends the success callback.
                            deleteReminder(reminderRequestId);
                        }
                        DBManager.getInstance().deleteAllReminder(appId);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("success", 0);
                        jsonObject.put("Success", 0);
                        jsonObject.put("message", "Reminders removed successfully");
                        callbackContext.success(jsonObject);
                    } catch (Exception e) {
                        // If building or sending the error answer throws, that failure is only
                        // logged.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("error_code", -1);
                            jsonObject.put("error_message", TextUtils.isEmpty(e.getMessage())?"Exception":e.getMessage());
                            callbackContext.error(jsonObject);

                            Utils.logException(e, "deleteAllReminder", TAG);
                        } catch (Exception ex) {
                            Utils.logException(ex, "execute() run()", "DronaHQ");
                        }
                    }
                }
                break;
                case "getAllReminders": {
                    try {
                        final String appId = ActionButtonWebview.lastOpenedCategoryId;
                        JSONArray jsonArray = new JSONArray();
                        ArrayList<ReminderModel> reminderModelArrayList = DBManager.getInstance().getReminders(appId);
                        // A category with no reminders is reported as error_code 1, not as an
                        // empty array.
                        if (reminderModelArrayList != null && reminderModelArrayList.size() > 0){
                            for (int i = 0; i < reminderModelArrayList.size(); i++){
                                JSONObject jsonObject = new JSONObject();
                                ReminderModel reminderModel = reminderModelArrayList.get(i);
                                // Strips the category prefix and its underscore: with appId "42"
                                // and stored id "42_water", substring(3) yields "water".
                                String identifier = reminderModel.getId().substring(appId.length()+1);
                                jsonObject.put("identifier", identifier);
                                jsonObject.put("title", reminderModel.getTitle());
                                jsonObject.put("description", reminderModel.getDescription());
                                // time is the stored string, in the same pattern the caller sent.
                                jsonObject.put("time", reminderModel.getTime());
                                jsonObject.put("repetition", reminderModel.getRepetition());
                                jsonArray.put(jsonObject);
                            }
                            callbackContext.success(jsonArray);
                        }else{
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("error_code", 1);
                            jsonObject.put("error_message", "No reminder found");
                            callbackContext.error(jsonObject);
                        }
                    } catch (Exception e) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("error_code", -1);
                            jsonObject.put("error_message", TextUtils.isEmpty(e.getMessage())?"Exception":e.getMessage());
                            callbackContext.error(jsonObject);
                            Utils.logException(e, "getAllReminder", TAG);
                        } catch (Exception ex) {
                            Utils.logException(ex, "execute() run()", "DronaHQ");
                        }
                    }
                }
                break;
                case "getReminder": {
                    try {
                        final String identifier = args.optString(0);
                        final String appId = ActionButtonWebview.lastOpenedCategoryId;
                        final String idReminder = appId+"_"+identifier;
                        // One lookup serves both as the existence check and as the data source.
                        // The identifier in the answer is echoed from the argument, not read from
                        // the row.
                        ReminderModel reminderModel = DBManager.getInstance().getReminder(idReminder);
                        if (reminderModel != null){
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("identifier", identifier);
                            jsonObject.put("title", reminderModel.getTitle());
                            jsonObject.put("description", reminderModel.getDescription());
                            jsonObject.put("time", reminderModel.getTime());
                            jsonObject.put("repetition", reminderModel.getRepetition());
                            callbackContext.success(jsonObject);
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("error_code", 1);
                            jsonObject.put("error_message", "No reminder found");
                            callbackContext.error(jsonObject);
                        }
                    } catch (Exception e) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("error_code", -1);
                            jsonObject.put("error_message", TextUtils.isEmpty(e.getMessage())?"Exception":e.getMessage());
                            callbackContext.error(jsonObject);
                            Utils.logException(e, "getReminder", TAG);
                        } catch (Exception ex) {
                            Utils.logException(ex, "execute() run()", "DronaHQ");
                        }
                    }
                }
                break;

            }
        } catch (Exception e) {
            // Exceptions that escape a case's own handlers are logged only, and no callback is
            // sent for them.
            Utils.logException(e, "execute() run()", "DronaHQ");
        }
    }

    /**
     * Cancels by unique work name, so both one-time and periodic requests enqueued by
     * scheduleOrUpdateReminder are covered. An empty id cancels every WorkManager job of the app.
     * The ids built in runAction always contain an underscore, so they take the first branch.
     */
    private void deleteReminder(String idReminder){
        if (!TextUtils.isEmpty(idReminder)) {
            WorkManager.getInstance(context).cancelUniqueWork(idReminder);
        } else {
            WorkManager.getInstance(context).cancelAllWork();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void handleException(Exception e, String s) {
        Utils.logException(e, s, "DHQReminder-Cordova");
    }

    /**
     * Enqueues under the unique name idReminder with REPLACE, so a second call for the same id
     * cancels the earlier work instead of adding another job.
     */
    private void scheduleOrUpdateReminder(long diff, String repetition, String idReminder, Data data){
        // Any value other than "1" to "4" means a single delivery after diff ms. Those four are
        // treated as repeating. If repetition is null, matches throws here.
        if (!repetition.matches("[1-4]")){
            // One delivery after diff milliseconds; input data is attached for NotifyWork.
            final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotifyWork.class)
                    .setInitialDelay(diff, TimeUnit.MILLISECONDS)
                    .setInputData(data)
                    .build();
            WorkManager.getInstance(context.getApplicationContext())
                    .beginUniqueWork(idReminder, ExistingWorkPolicy.REPLACE, workRequest).enqueue();
        }else {
            // Repeat interval in days
            int time = 0;
            // "1" is daily, "2" is weekly, "3" is monthly and "4" is yearly. No other value
            // reaches this branch.
            switch (repetition){
                case "1":
                    time = 1;
                    break;
                case "2":
                    time = 7;
                    break;
                case "3":
                    // Monthly: number of days until the same day of the next month
                    Calendar calendar = Calendar.getInstance();
                    // MONTH is zero-based, so m runs from 1 to 12, and d is the day of the month.
                    // Both come from the current date, not from the reminder's time.
                    int m = calendar.get(Calendar.MONTH)+1;
                    int d = calendar.get(Calendar.DATE);
                    // Each branch picks the day count that lands on the same day of the next
                    // month, or on that month's last day when it is shorter. For example, a
                    // non-leap January 31 gives 28 and reaches February 28, while January 15 gives
                    // 31 and reaches February 15.
                    switch (m){
                        case 1:{
                            // When Utils.isLeapYear() is true, January 30 gets 30 and January 31
                            // gets 29, and both reach February 29.
                            if(Utils.isLeapYear()){
                                if (d >= 30){
                                    if (d == 31){
                                        time = 29;
                                    }else {
                                        time = 30;
                                    }
                                }else {
                                    time = 31;
                                }
                            }else {
                                if (d >= 30){
                                    if (d == 30){
                                        time = 29;
                                    }else {
                                        time = 28;
                                    }
                                }else {
                                    time = 31;
                                }
                            }
                            break;
                        }
                        // February gives 29 or 28 days, so February 10 reaches March 10.
                        case 2:{
                            if(Utils.isLeapYear()){
                                time = 29;
                            }else {
                                time = 28;
                            }
                            break;
                        }
                        // March, May, August and October are followed by a 30-day month, so their
                        // 31st gets 30: March 31 plus 30 is April 30. July and December are
                        // followed by 31-day months and keep 31.
                        case 12:
                        case 10:
                        case 8:
                        case 7:
                        case 5:
                        case 3:{
                            if (d >= 31 && m != 7 && m != 12){
                                time = 30;
                            }else {
                                time = 31;
                            }
                            break;
                        }
                        // April, June, September and November have 30 days, so 30 reaches the same
                        // day of the next month, for example April 30 to May 30.
                        default:{
                            time = 30;
                            break;
                        }
                    }
                    break;
                case "4":
                    // Yearly: a leap day ahead makes the year 366 days long
                    if(Utils.isLeapYear()){
                        Calendar today = Calendar.getInstance();
                        int todayMonth = today.get(Calendar.MONTH)+1;
                        int todayDay = today.get(Calendar.DATE);
                        // Only January, or February 1 to 28, counts as before the leap day. From
                        // February 29 on, the next year has 365 days.
                        if (todayMonth == 1 || (todayMonth == 2 && todayDay < (29))){
                            time = 366;
                        }else {
                            time = 365;
                        }
                    }else {
                        time = 365;
                    }
                    break;
            }

            // The day count is computed once here and stays the period of every later run; it is
            // not recomputed per month. The first run waits diff milliseconds, and later runs
            // follow every time days.
            final PeriodicWorkRequest workRequest =
                    new PeriodicWorkRequest.Builder(NotifyWork.class, time, TimeUnit.DAYS)
                            .setInitialDelay(diff, TimeUnit.MILLISECONDS)
                            .setInputData(data)
                            .build();

            WorkManager.getInstance(context.getApplicationContext())
                    .enqueueUniquePeriodicWork(idReminder, ExistingPeriodicWorkPolicy.REPLACE, workRequest);
        }
    }

}
