package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysaro.dronalite.OnServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.adapters.ListAdapter2;

/** For the tests of the content screens: the News list as the user opens it, a tap on one of its rows, and the texts a screen shows. */
final class ContentScreens {

    private ContentScreens() {
    }

    /** Opens the News category list, waits for its items and taps the row at that position; returns the intent of the screen it starts. */
    static Intent tapInNews(int row, Class<? extends Activity> screen) {
        Context context = RuntimeEnvironment.getApplication();
        Intent open = new Intent(context, ListActivity.class).putExtra("categoryname", "News").putExtra("categoryid", "11");
        ListActivity list = Robolectric.buildActivity(ListActivity.class, open).setup().get();
        OnServer.idleUntil("the list", 10000, () -> list.displayItems.size() > row);
        boolean panelsShow = list.categoriesList.getVisibility() == View.VISIBLE || list.filterList.getVisibility() == View.VISIBLE;
        View rowView = new ListAdapter2(list, list, 0, list.displayItems, list.appInfo).getView(row, null, list.mainListView);
        rowView.performClick();
        if (panelsShow) {
            rowView.performClick(); // the first tap only slid the list's option panels closed
        }
        return OnServer.awaitStart(list, screen);
    }

    /** The texts the user sees on a screen, one a line. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
