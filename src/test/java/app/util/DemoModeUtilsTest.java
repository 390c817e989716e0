package app.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;

import pl.zalravik.db.models.MeterPackage;

import v3.PackageFixtures;

/**
 * The demo package (J7): the bundled resource is imported and only it is marked, so deleting
 * the demo when real data arrive keeps the user's packages.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoModeUtilsTest {

    @Test
    public void demoIsImportedMarkedAndDeletedAloneLater() throws Exception {
        PackageFixtures.store(PackageFixtures.linear("User 5010", "MIC-5010", 1000L, 1e9f));
        PackageFixtures.store(PackageFixtures.tree("User tree", 2000L));
        Activity activity = Robolectric.setupActivity(Activity.class);
        Realm realm = Realm.getDefaultInstance();
        List<Boolean> results = new ArrayList<>();

        DemoModeUtils.setupDemoPackage(activity, realm, results::add);

        assertEquals("[true]", results.toString());
        MeterPackage demo = realm.where(MeterPackage.class).equalTo("isItDemoPackage", Boolean.TRUE).findFirst();
        assertEquals("DEMO MIC-10k1", demo.realmGet$name());
        assertEquals(2, demo.realmGet$clients().first().realmGet$subObjects().first()
                .realmGet$subObjects().size());
        assertEquals(1, realm.where(MeterPackage.class).equalTo("isItDemoPackage", Boolean.TRUE).findAll().size());
        assertTrue(DemoModeUtils.isDemoPackage());

        CountDownLatch done = new CountDownLatch(1);
        DemoModeUtils.deleteDemoPackageAsync(success -> done.countDown());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(getMainLooper()).idle();

        List<String> names = new ArrayList<>();
        for (MeterPackage mp : realm.where(MeterPackage.class).findAll()) {
            names.add(mp.realmGet$name());
        }
        assertEquals("[User 5010, User tree]", names.toString());
        realm.close();
    }
}
