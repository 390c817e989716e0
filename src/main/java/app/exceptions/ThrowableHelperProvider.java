/*
 * Holds one process-wide ThrowableHelper, created when this class is first initialised.
 */
package app.exceptions;

/**
 * Holds the process-wide ThrowableHelper.
 */
public final class ThrowableHelperProvider {
    public static final ThrowableHelper instance = new ThrowableHelper();

    private ThrowableHelperProvider() {
    }
}
