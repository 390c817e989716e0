/*
 * Tests the stream model loaders on their own. In the first test, UriLoader hands http URIs to a
 * URL loader, and a real body is fetched from a local HTTP server. The second checks how the URL
 * loader's timeout option keeps set values and falls back to its default. The third checks that
 * the media-store loaders take only their own content URIs and small request sizes.
 */
package model.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import org.robolectric.RuntimeEnvironment;
import app.options.Options;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.signature.ObjectKey;
import com.sun.net.httpserver.HttpServer;
import decode.FrameDecoder;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import model.LoaderFactoryRegistry;
import model.ModelLoader;
import com.bumptech.glide.load.model.GlideUrl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The stream loaders: which models they take, the load data they build, and an http fetch end to end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadersTest {

    @Test
    public void uriLoaderBuildsAnHttpLoadThatFetchesTheBody() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when forming the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.jpg", exchange -> {
            byte[] body = "img".getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The model cache has room for 10 entries, and the key-identity check further down
            // depends on it returning the cached URL.
            StreamUrlLoader streams = new StreamUrlLoader(new ModelCache<>(10));
            // The stub registry returns the same StreamUrlLoader for any model and data class, so
            // every URI the factory's loader accepts goes to that one loader.
            ModelLoader<Uri, InputStream> loader = new UriLoader.Factory().build(new LoaderFactoryRegistry() {
                @Override
                @SuppressWarnings("unchecked")
                public <M, D> ModelLoader<M, D> build(Class<M> modelClass, Class<D> dataClass) {
                    return (ModelLoader<M, D>) streams;
                }
            });
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.jpg";
            Uri uri = Uri.parse(url);
            assertTrue(loader.handles(uri));
            // A content URI is not taken, so local media never reaches the HTTP path.
            assertFalse(loader.handles(Uri.parse("content://media/external/images/media/1")));

            ModelLoader.LoadData<InputStream> data = loader.buildLoadData(uri, 100, 100, new Options());
            assertEquals(new GlideUrl(url), data.sourceKey);
            assertTrue(data.fetcher instanceof HttpUrlFetcher);
            // Different sizes still yield the very same key instance, served from the model cache.
            assertSame(data.sourceKey, loader.buildLoadData(uri, 1, 1, new Options()).sourceKey);

            AtomicReference<String> body = new AtomicReference<>();
            // The body is read inside the callback but checked only after loadData returns, so the
            // test expects delivery on this thread before the call ends.
            data.fetcher.loadData(Priority.HIGH, new DataFetcher.DataCallback<InputStream>() {
                @Override
                public void onDataReady(InputStream in) {
                    try {
                        body.set(new String(in.readAllBytes(), StandardCharsets.US_ASCII));
                    } catch (java.io.IOException e) {
                        throw new AssertionError(e);
                    }
                }

                @Override
                public void onLoadFailed(Exception e) {
                    throw new AssertionError(e);
                }
            });
            // Cleanup comes after the callback has already consumed the stream.
            data.fetcher.cleanup();
            assertEquals("img", body.get());
        } finally {
            // Stopping with delay 0 closes the server at once, and the finally block runs it even
            // when an assertion failed.
            server.stop(0);
        }
    }

    @Test
    public void optionsKeepSetValuesAndFallBackToDefaults() {
        Options options = new Options().set(StreamUrlLoader.TIMEOUT, 1000);
        assertEquals(Integer.valueOf(1000), options.get(StreamUrlLoader.TIMEOUT));
        // An unset option falls back to its default of 2500.
        assertEquals(Integer.valueOf(2500), new Options().get(StreamUrlLoader.TIMEOUT));
        Options copy = new Options();
        // putAll copies the set values, and equality and hash follow those values, not the
        // instance.
        copy.putAll(options);
        assertEquals(options, copy);
        assertEquals(options.hashCode(), copy.hashCode());
    }

    @Test
    public void mediaStoreLoadersTakeThumbnailSizesOnly() {
        LocalUriLoader images = new LocalUriLoader(RuntimeEnvironment.getApplication());
        ThumbnailUriLoader videos = new ThumbnailUriLoader(RuntimeEnvironment.getApplication());
        Uri image = Uri.parse("content://media/external/images/media/1");
        Uri video = Uri.parse("content://media/external/video/media/2");
        assertTrue(images.handles(image));
        assertFalse(images.handles(video));
        assertTrue(videos.handles(video));
        assertEquals(new ObjectKey(image), images.buildLoadData(image, 200, 200, new Options()).sourceKey);
        // A 2000 by 2000 request is refused with null, because these loaders only take
        // thumbnail-sized requests.
        assertNull(images.buildLoadData(image, 2000, 2000, new Options()));
        assertNotNull(videos.buildLoadData(video, 200, 200, new Options()));
        // Asking for a specific video frame also yields null, even at a size that was accepted a
        // line earlier.
        assertNull(videos.buildLoadData(video, 200, 200, new Options().set(FrameDecoder.TARGET_FRAME, 5L)));
    }
}
