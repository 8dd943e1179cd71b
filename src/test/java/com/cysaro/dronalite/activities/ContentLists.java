package com.cysaro.dronalite.activities;

import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.OnServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.category.CategoryManager;
import app.notification.AppState;

/** For the content-list screens' tests: the demo user signed in, with the app meta and its categories and micro-apps fetched as the app fetches them. */
final class ContentLists {

    /** A knowledge base whose one action button is a folder, as the server sends it (the stand-in's data has none). */
    private static final String FOLDER_KB = "{\"knowledge_base\":{\"cat_list_type\":\"grid\",\"action_button\":[{\"ab_id\":\"40\","
            + "\"title\":\"Team tools\",\"action\":\"folderview\",\"action_display_index\":\"3\",\"action_modify_date\":\"2026-12-01 10:00:00\","
            + "\"is_hidden\":0,\"supported_platform\":{\"android\":{\"mobile\":\"true\",\"tablet\":\"true\"}},\"folder_data\":{\"icons\":["
            + "{\"type\":\"ACTION\",\"data\":{\"ab_id\":\"41\",\"title\":\"Timesheet\",\"action\":\"webview\",\"action_display_index\":\"1\","
            + "\"action_modify_date\":\"2026-12-01 10:00:00\",\"is_hidden\":0}},"
            + "{\"type\":\"ACTION\",\"data\":{\"ab_id\":\"42\",\"title\":\"Old tool\",\"action\":\"webview\",\"action_display_index\":\"2\","
            + "\"action_modify_date\":\"2026-12-01 10:00:00\",\"is_hidden\":1}}]}}]}}";

    private ContentLists() {
    }

    /**
     * Starts from a fresh app and returns once both the app meta and the knowledge base have
     * arrived, allowing up to 60 seconds each.
     */
    static void signInWithMeta(Context context) {
        OnServer.freshApp(context);
        // Recording starts before sign-in, so the broadcast sent during sign-in is not missed.
        List<Intent> metaDone = OnServer.record(context, "action_app_meta_finished");
        OnServer.signIn(context);
        OnServer.idleUntil("the app meta", 60000, () -> metaDone.size() > 0);
        // Recorded before the fetch starts, for the same reason.
        List<Intent> kbDone = OnServer.record(context, "action_knowledge_base_finished");
        // Expanded, as the app's start leaves it before the knowledge base is fetched.
        AppState.getInstance().setExpanded(true);
        new CategoryManager(context).startNativeFetch(context);
        OnServer.idleUntil("the knowledge base", 60000, () -> kbDone.size() > 0);
    }

    /** The knowledge base comes in again with a folder "Team tools" (id 40) of micro-apps: "Timesheet" (41) and the hidden "Old tool" (42). */
    static void addFolder(Context context) {
        try {
            // The JSON is parsed in place with no request, replacing what the fetch stored.
            new CategoryManager(context).parseKnowledgeBase(new JSONObject(FOLDER_KB), context);
        } catch (JSONException e) {
            // A malformed FOLDER_KB fails the test here, so callers need not declare
            // JSONException.
            throw new AssertionError(e);
        }
    }
}
