package app.exceptions;

/**
 * Holds the process-wide ThrowableHelper.
 */
public final class SentinelProvider {
    public static final ThrowableHelper instance = new ThrowableHelper();

    private SentinelProvider() {
    }
}
