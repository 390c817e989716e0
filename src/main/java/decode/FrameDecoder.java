package decode;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

import app.options.OptionKey;

/**
 * Options of the video frame decoder.
 */
public final class FrameDecoder {
   public static final OptionKey<Long> TARGET_FRAME = new OptionKey<>(VideoDecoder.TARGET_FRAME);

   private FrameDecoder() {
   }
}
