package com.cysaro.dronalite.activities;

import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.OnServer;

import java.util.List;

import app.category.CategoryManager;
import app.notification.AppState;

/** For the content-list screens' tests: the demo user signed in, with the app meta and its categories and micro-apps fetched as the app fetches them. */
final class ContentLists {

    private ContentLists() {
    }

    static void signInWithMeta(Context context) {
        OnServer.freshApp(context);
        List<Intent> metaDone = OnServer.record(context, "action_app_meta_finished");
        OnServer.signIn(context);
        OnServer.idleUntil("the app meta", 10000, () -> metaDone.size() > 0);
        List<Intent> kbDone = OnServer.record(context, "action_knowledge_base_finished");
        AppState.getInstance().setExpanded(true);
        new CategoryManager(context).startNativeFetch(context);
        OnServer.idleUntil("the knowledge base", 10000, () -> kbDone.size() > 0);
    }
}
