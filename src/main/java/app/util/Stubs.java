/*
 * noOp accepts a context and a type and does nothing.
 */
package app.util;

import android.content.Context;

public class Stubs {
    public static void noOp(Context ctx, int type) {
    }
}
