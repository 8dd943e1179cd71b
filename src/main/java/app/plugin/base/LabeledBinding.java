/*
 * NamedBinding subtype that only forwards the plugin name to its parent.
 */
package app.plugin.base;

public class LabeledBinding extends NamedBinding {

    public LabeledBinding(String pluginName) {
        super(pluginName);
    }
}
