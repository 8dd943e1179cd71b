/*
 * Declares no methods; the binding classes share it as a common type.
 */
package app.plugin.base;

public interface Bindable {
}
