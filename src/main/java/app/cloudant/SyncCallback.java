/*
 * Declares no methods; CloudantManager holds one and hands it to its listener.
 */
package app.cloudant;

public interface SyncCallback {
}
