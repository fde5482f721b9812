package unnamed;

/**
 * The string helper whose single instance PackageFragment reads as fp.a.
 */
public final class fp {

    public static final fp a = new fp();

    private fp() {
    }
}
