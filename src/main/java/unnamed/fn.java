package unnamed;

/**
 * Marker type of PackageFragment.Factory's public constructor, which is only ever given null.
 */
public final class fn {

    private fn() {
    }
}
