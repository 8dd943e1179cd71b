/*
 * Bindable whose constructor takes a plugin name and keeps no state.
 */
package app.plugin.base;

public class NamedBinding implements Bindable {

    public NamedBinding(String pluginName) {

    }
}
