package app.res;

/**
 * Holds a single integer resource id as a compile-time constant.
 */
public final class ResourceIds {
    public static final int resourceId = 2131034112;
}
