package dhq__.callback;

/**
 * The callback parameter of CategoryManager.loadData; every caller passes null.
 */
public interface DataCallback {
}
