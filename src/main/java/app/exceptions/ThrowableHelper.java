/*
 * Calls Throwable.addSuppressed through reflection, looking the method up once when a nested
 * holder class is first used. If no matching method exists, the call silently does nothing.
 * Anything thrown, including from the reflective call, propagates unchecked through sneakyThrow.
 * It also supplies a thread-local random source.
 */
package app.exceptions;

import java.lang.reflect.Method;

import app.base.RandomSource;
import app.base.ThreadLocalRandomSource;
import runtime.Checks;

public class ThrowableHelper {

    /**
     * Both arguments must be non-null. A missing method is a no-op, while
     * InvocationTargetException and the argument checks' failures are rethrown as they are.
     */
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Checks.checkParameterNotNull(cause, "cause");
            Checks.checkParameterNotNull(exception, "exception");
            Method addSuppressedMethod = AddSuppressedHolder.addSuppressedMethod;
            if (addSuppressedMethod != null) {
                addSuppressedMethod.invoke(cause, exception);
            }
        } catch (Throwable t) {
            // sneakyThrow always throws itself; the throw keyword only satisfies the compiler's
            // flow analysis.
            throw sneakyThrow(t);
        }
    }


    public RandomSource createDefault() {
        return new ThreadLocalRandomSource();
    }

    // Rethrows the throwable as it is, without declaring or wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The lookup runs in this class's static initializer, which the JVM runs once, on first access
     * to addSuppressedMethod.
     */
    private static final class AddSuppressedHolder {

        public static final Method addSuppressedMethod;

        static {
            final Method[] throwableMethods = Throwable.class.getMethods();

            Checks.checkNotNull(throwableMethods, "throwableMethods");
            int length = throwableMethods.length;

            int i = 0;

            Method found = null;
            // Scans the public methods for the first one named addSuppressed that takes exactly
            // one Throwable; found stays null otherwise.
            while (i < length) {
                Method method = throwableMethods[i];
                boolean matches = false;
                if (Checks.areEqual(method.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    Checks.checkNotNull(parameterTypes, "it.parameterTypes");
                    matches = Checks.areEqual(parameterTypes.length == 1 ? parameterTypes[0] : null, Throwable.class);
                }

                if (matches) {
                    found = method;
                    break;
                }
                i++;
            }

            addSuppressedMethod = found;
            length = throwableMethods.length;

            // the result of this lookup is not used
            for (i = 0; i < length; ++i) {
                if (Checks.areEqual(throwableMethods[i].getName(), "getSuppressed")) {
                    break;
                }
            }
        }

    }

}
