package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cysaro.dronalite.OnServer;
import com.cysaro.mondelezphil.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.category.CategoryManager;

/**
 * A folder of micro-apps and categories opened from the home screen: its visible children in a
 * grid, a child micro-app opening with the folder's id and its own.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryDialogThemeActivityTest {

    /** A knowledge base whose one action button is a folder, as the server sends it (the stand-in's data has none). */
    static final String FOLDER_KB = "{\"knowledge_base\":{\"cat_list_type\":\"grid\",\"action_button\":[{\"ab_id\":\"40\","
            + "\"title\":\"Team tools\",\"action\":\"folderview\",\"action_display_index\":\"3\",\"action_modify_date\":\"2026-12-01 10:00:00\","
            + "\"is_hidden\":0,\"supported_platform\":{\"android\":{\"mobile\":\"true\",\"tablet\":\"true\"}},\"folder_data\":{\"icons\":["
            + "{\"type\":\"ACTION\",\"data\":{\"ab_id\":\"41\",\"title\":\"Timesheet\",\"action\":\"webview\",\"action_display_index\":\"1\","
            + "\"action_modify_date\":\"2026-12-01 10:00:00\",\"is_hidden\":0}},"
            + "{\"type\":\"ACTION\",\"data\":{\"ab_id\":\"42\",\"title\":\"Old tool\",\"action\":\"webview\",\"action_display_index\":\"2\","
            + "\"action_modify_date\":\"2026-12-01 10:00:00\",\"is_hidden\":1}}]}}]}}";

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    @Before
    public void signIn() throws Exception {
        ContentLists.signInWithMeta(RuntimeEnvironment.getApplication());
        new CategoryManager(RuntimeEnvironment.getApplication()).parseKnowledgeBase(new JSONObject(FOLDER_KB), RuntimeEnvironment.getApplication());
    }

    @Test
    public void theFolderShowsItsVisibleAppsAndOpensOne() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CategoryDialogThemeActivity.class)
                .putExtra("catname", "Team tools").putExtra("catid", "40").putExtra("actionbuttonscreentype", 2);
        CategoryDialogThemeActivity folder = Robolectric.buildActivity(CategoryDialogThemeActivity.class, open).setup().get();

        assertEquals("Team tools", folder.menuTitleView.getText().toString());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folder.gridView.getAdapter().getCount(); i++) {
            View cell = folder.gridView.getAdapter().getView(i, null, folder.gridView);
            names.add(((TextView) cell.findViewById(R.id.catname)).getText().toString());
        }
        assertEquals(List.of("Timesheet"), names);

        folder.gridView.getAdapter().getView(0, null, folder.gridView).performClick();
        Intent opened = OnServer.awaitStart(folder, ActionButtonWebview.class);
        assertEquals("40", opened.getStringExtra("catId"));
        assertEquals("41", opened.getStringExtra("folderCategoryId"));
    }
}
