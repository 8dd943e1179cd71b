/*
 * Parses the app's config.xml with Cordova's ConfigXmlParser and checks that four plugin service
 * names map to the app's plugin classes.
 */
package org.apache.cordova;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The web views' plugin managers create the app's plugins from config.xml. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class CordovaHostTest {

    @Test
    public void configXmlRegistersTheAppsPlugins() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(RuntimeEnvironment.getApplication());
        // Keyed by service name, so if the file named a service twice, the later entry's class
        // would win.
        Map<String, String> plugins = new HashMap<>();
        for (PluginEntry entry : parser.getPluginEntries()) {
            plugins.put(entry.service, entry.pluginClass);
        }
        // A service missing from config.xml gives null here, so the assertion fails with null as
        // the actual value.
        assertEquals("com.cysaro.cordova.dronahq.DronaHQ", plugins.get("DronaHQ"));
        assertEquals("com.cysaro.cordova.dronahq.DronaHQApp", plugins.get("DronaHQApp"));
        assertEquals("com.cysaro.cordova.dronahq.DronaHQStorage", plugins.get("DronaHQStorage"));
        assertEquals("com.cysaro.cordova.dronahq.DHQReminder", plugins.get("DHQReminder"));
    }

}
