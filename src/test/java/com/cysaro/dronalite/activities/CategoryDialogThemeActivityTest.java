/*
 * Signs in with the app meta and knowledge base fetched, then parses a knowledge base holding
 * folder 40, which contains "Timesheet" (41) and the hidden "Old tool" (42). The test opens the
 * folder screen directly with the folder's name and id, collects the grid's cell titles through
 * its adapter, and taps the first cell. It then checks which ids the started web screen receives.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cysaro.dronalite.OnServer;
import com.cysaro.mondelezphil.R;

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

/**
 * A folder of micro-apps opened from the home screen: its visible children in a
 * grid, a child micro-app opening with the folder's id and its own.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryDialogThemeActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    @Before
    public void signIn() {
        // Order matters: addFolder parses its knowledge base after the one signInWithMeta fetched,
        // so the folder is in place when the screen reads its children.
        ContentLists.signInWithMeta(RuntimeEnvironment.getApplication());
        ContentLists.addFolder(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theFolderShowsItsVisibleAppsAndOpensOne() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CategoryDialogThemeActivity.class)
                .putExtra("catname", "Team tools").putExtra("catid", "40").putExtra("actionbuttonscreentype", 2);
        CategoryDialogThemeActivity folder = Robolectric.buildActivity(CategoryDialogThemeActivity.class, open).setup().get();

        assertEquals("Team tools", folder.menuTitleView.getText().toString());
        List<String> names = new ArrayList<>();
        // Cells are built straight from the adapter rather than from laid-out children, so every
        // item counts, however many fit on screen.
        for (int i = 0; i < folder.gridView.getAdapter().getCount(); i++) {
            View cell = folder.gridView.getAdapter().getView(i, null, folder.gridView);
            names.add(((TextView) cell.findViewById(R.id.catname)).getText().toString());
        }
        // Only "Timesheet" appears, because an is_hidden of 1 keeps "Old tool" out of the grid.
        assertEquals(List.of("Timesheet"), names);

        folder.gridView.getAdapter().getView(0, null, folder.gridView).performClick();
        Intent opened = OnServer.awaitStart(folder, ActionButtonWebview.class);
        // catId carries the folder's id ("40"), while folderCategoryId carries the tapped child's
        // id ("41").
        assertEquals("40", opened.getStringExtra("catId"));
        assertEquals("41", opened.getStringExtra("folderCategoryId"));
    }
}
