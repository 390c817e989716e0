/*
 * Application entry point that prepares shared services once per process. In onCreate it runs the
 * startup initializer, then sets up the default Realm configuration, then file storage. That order
 * puts the configuration in place before activities call Realm.getDefaultInstance().
 */
package pl.zalravik.micmobile;

import android.app.Application;

import app.startup.StartupInitializer;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import app.util.FileStorage;

import pl.zalravik.db.Constants;
import pl.zalravik.db.Migration;

public class App extends Application {

    private static String deviceModel;

    public static final String getDeviceModel() {
        return deviceModel;
    }

    public static void setDeviceModel(String deviceModel) {
        App.deviceModel = deviceModel;
    }

    private void initRealm() {
        Realm.init(this);
        // Realm calls Migration when the file on disk has a lower schema version than DB_VERSION.
        RealmConfiguration config = new RealmConfiguration.Builder().name(Constants.DB_NAME)
                .migration(new Migration())
                .schemaVersion(Constants.DB_VERSION)
                .build();
        // Later calls to Realm.getDefaultInstance() use this configuration.
        Realm.setDefaultConfiguration(config);
    }

    private void initPlugins() {
        FileStorage.getInstance();
        FileStorage.init(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        StartupInitializer.init(this);

        initRealm();

        initPlugins();
    }

}
