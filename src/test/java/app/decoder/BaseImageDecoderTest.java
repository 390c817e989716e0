/*
 * Checks that a BaseImageDecoder subclass, given only a target size and default Options, decodes
 * an image to the size its downsample strategy picks. BitmapDecoder hands the listener built by
 * the base class straight to ImageDecoder.decodeBitmap, so any scaling seen in the result comes
 * from that listener.
 */
package app.decoder;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import app.options.Options;
import app.resource.Resource;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A decoder built on BaseImageDecoder scales the image by the downsample strategy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseImageDecoderTest {

    static class BitmapDecoder extends BaseImageDecoder<Bitmap> {
        @Override
        protected Resource<Bitmap> decodeWithListener(ImageDecoder.Source source, int width, int height,
                ImageDecoder.OnHeaderDecodedListener listener) throws IOException {
            return new SimpleResource<>(ImageDecoder.decodeBitmap(source, listener));
        }
    }

    @Test
    public void decodesToTheScaledTargetSize() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 400×200 source encoded as lossless PNG, so the decoded header reports exactly that
        // size.
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Resource<Bitmap> decoded = new BitmapDecoder()
                .decode(ImageDecoder.createSource(ByteBuffer.wrap(png.toByteArray())), 100, 100, new Options());
        // The default strategy (centre outside) keeps the larger scale: 0.5.
        assertEquals(200, decoded.getData().getWidth());
        // Width scale 100/400 = 0.25 and height scale 100/200 = 0.5; taking 0.5 gives 400·0.5 =
        // 200 by 200·0.5 = 100.
        assertEquals(100, decoded.getData().getHeight());
    }
}
