package dhq__.ids;

/**
 * A class containing identifiers
 * for some of the layouts
 * that we use in this project.
 */
public final class LayoutIds {

    /**
     * The layout identifier.
     */
    public static final int layout = 2131558651;

}
