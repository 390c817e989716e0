package app.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import pl.zalravik.db.models.MeterPackage;

import v3.PackageFixtures;

/**
 * CSV export and share (J9): one file per package with a header and one row per sample
 * (discharge rows leave R empty), shared with content URIs of the FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class CsvExporterTest {

    @Test
    public void twoPackagesGiveTwoFilesAndOneShareIntent() throws Exception {
        PackageFixtures.resetFileProvider();
        Activity activity = Robolectric.setupActivity(Activity.class);
        MeterPackage first = PackageFixtures.linear("Lin 1", "MIC-15k1", 1000L, 1e9f, 2e9f);
        first.realmGet$clients().first().realmGet$measuresValuesMic15k1().last().realmSet$flags(1 << 9);
        MeterPackage second = PackageFixtures.linear("Lin 2", "MIC-5005", 2000L, 3e9f);
        int[] finished = {0};

        new CsvExporter(activity, Arrays.asList(first, second), null, () -> finished[0]++).export();
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }

        assertEquals(1, finished[0]);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("pl.zalravik.micmobile", uris.get(0).getAuthority());
        File out = new File(FileStorage.getInstance().getOutputDir());
        assertEquals("\"t [ms]\",\"I [A]\",\"U [V]\",\"R [\u2126]\"\n"
                        + "\"1000\",\"0.25\",\"500.0\",\"1.0E9\"\n"
                        + "\"2000\",\"0.5\",\"501.0\",\"\"\n",
                new String(Files.readAllBytes(new File(out, "Lin 1.csv").toPath()), StandardCharsets.UTF_8));
        assertEquals("\"t [ms]\",\"I [A]\",\"U [V]\",\"R [\u2126]\"\n"
                        + "\"1000\",\"0.25\",\"500.0\",\"3.0E9\"\n",
                new String(Files.readAllBytes(new File(out, "Lin 2.csv").toPath()), StandardCharsets.UTF_8));
    }
}
