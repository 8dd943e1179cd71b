/*
 * NamedBinding subtype that adds nothing beyond passing the plugin name upward.
 */
package app.plugin.base;

public class TaggedBinding extends NamedBinding {

    public TaggedBinding(String pluginName) {
        super(pluginName);
    }
}
