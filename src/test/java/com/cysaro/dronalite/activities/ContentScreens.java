package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysaro.dronalite.OnServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import app.adapters.ListAdapter2;
import stubserver.StubServer;

/** For the tests of the content screens: the server stand-in with more items, the News list as the user opens it, a tap on one of its rows, and the texts a screen shows. */
final class ContentScreens {

    private ContentScreens() {
    }

    /** Starts the server stand-in (as OnServer.start does) on the demo data with these items added to the News category. */
    static void startServerWith(String... newsItems) throws Exception {
        startServerWithIn("11", newsItems);
    }

    /** As startServerWith, with the items added to that category. */
    static void startServerWithIn(String categoryId, String... items) throws Exception {
        // The path is relative to the working directory, so tests must run from the directory that
        // holds stubs/.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data.json"))).getAsJsonObject();
        for (String item : items) {
            // The category's array must already exist under "content"; if it is missing,
            // getAsJsonArray gives null and add throws. New items go after the existing ones.
            data.getAsJsonObject("content").getAsJsonArray(categoryId).add(JsonParser.parseString(item));
        }
        // The edited data goes to a temporary copy, so the shared data file is never changed.
        Path file = Files.createTempFile("data", ".json");
        Files.writeString(file, data.toString());
        // Set on OnServer, so that OnServer.stop shuts this server down.
        OnServer.server = new StubServer(file);
        // Port 0 lets the system pick a free port; start returns the port it bound, and the app
        // reads its server address from app.server.url.
        System.setProperty("app.server.url", "http://127.0.0.1:" + OnServer.server.start(0));
    }

    /** As startServerWith, with a content file served at /media/{name} (the "media" folder beside the data). */
    static void startServerWithMedia(String name, byte[] file, String... newsItems) throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data.json"))).getAsJsonObject();
        for (String item : newsItems) {
            data.getAsJsonObject("content").getAsJsonArray("11").add(JsonParser.parseString(item));
        }
        // A directory rather than a lone file, because the media file must lie in a "media" folder
        // beside data.json.
        Path dir = Files.createTempDirectory("data");
        Files.createDirectories(dir.resolve("media"));
        Files.write(dir.resolve("media").resolve(name), file);
        Files.writeString(dir.resolve("data.json"), data.toString());
        OnServer.server = new StubServer(dir.resolve("data.json"));
        System.setProperty("app.server.url", "http://127.0.0.1:" + OnServer.server.start(0));
    }

    /** Opens the News category list, waits for its items and taps the row at that position; returns the intent of the screen it starts. */
    static Intent tapInNews(int row, Class<? extends Activity> screen) {
        Context context = RuntimeEnvironment.getApplication();
        Intent open = new Intent(context, ListActivity.class).putExtra("categoryname", "News").putExtra("categoryid", "11");
        ListActivity list = Robolectric.buildActivity(ListActivity.class, open).setup().get();
        // Waits until the list holds more items than row, so the position exists.
        OnServer.idleUntil("the list", 60000, () -> list.displayItems.size() > row);
        // Read before the first tap, because that tap changes the panels.
        boolean panelsShow = list.categoriesList.getVisibility() == View.VISIBLE || list.filterList.getVisibility() == View.VISIBLE;
        // The row is built by a new ListAdapter2 over the list's own displayItems; its click
        // handler acts on list, as the shown row's would.
        View rowView = new ListAdapter2(list, list, 0, list.displayItems, list.appInfo).getView(row, null, list.mainListView);
        rowView.performClick();
        if (panelsShow) {
            rowView.performClick(); // the first tap only slid the list's option panels closed
        }
        return OnServer.awaitStart(list, screen);
    }

    /** The texts the user sees on a screen, one a line. */
    static String texts(View view) {
        // A hidden view counts as having no text, and so do all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder all = new StringBuilder();
        // Empty texts add no blank line.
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
