/*
 * Exposes three of Glide's Downsampler options as the app's own OptionKey type: decode format,
 * preferred color space and whether hardware bitmaps are allowed. Each key is built from the
 * matching Glide option.
 */
package app.bitmap;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.PreferredColorSpace;

import app.options.OptionKey;

/**
 * The decode options of Glide's Downsampler, as option keys.
 */
public final class Downsampler {
   public static final OptionKey<DecodeFormat> DECODE_FORMAT =
         new OptionKey<>(com.bumptech.glide.load.resource.bitmap.Downsampler.DECODE_FORMAT);
   public static final OptionKey<PreferredColorSpace> PREFERRED_COLOR_SPACE =
         new OptionKey<>(com.bumptech.glide.load.resource.bitmap.Downsampler.PREFERRED_COLOR_SPACE);
   public static final OptionKey<Boolean> ALLOW_HARDWARE_CONFIG =
         new OptionKey<>(com.bumptech.glide.load.resource.bitmap.Downsampler.ALLOW_HARDWARE_CONFIG);

   /**
    * Holds only constants, so it is never instantiated.
    */
   private Downsampler() {
   }
}
