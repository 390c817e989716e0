package app.startup;

import android.app.Application;

/**
 * App-wide work that App runs first, before the database is configured. The app needs none today;
 * Realm and the file storage are set up by App itself.
 */
public final class StartupInitializer {

    private StartupInitializer() {
    }

    public static void init(Application application) {
    }
}
