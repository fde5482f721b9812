package unnamed;

/**
 * Null checks and a null-safe equality, used by PackageFragment.
 */
public final class fo {

    private fo() {
    }

    /** Refuses a null parameter, named by parameterName. */
    public static void b(Object value, String parameterName) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter specified as non-null is null: " + parameterName);
        }
    }

    /** Refuses a null value, named by the expression that gave it. */
    public static void a(Object value, String expression) {
        if (value == null) {
            throw new IllegalStateException(expression + " must not be null");
        }
    }

    /** True when both are null or first equals second. */
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
