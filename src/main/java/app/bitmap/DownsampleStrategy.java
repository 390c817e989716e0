/*
 * Wraps a Glide downsample strategy so that the app's option system can carry it. The scale factor
 * is worked out entirely by the wrapped Glide strategy and returned unchanged.
 */
package app.bitmap;

import app.options.OptionKey;

/**
 * Chooses how far an image is scaled; hands on to one of Glide's strategies.
 */
public final class DownsampleStrategy {
   /**
    * The key uses Glide's own option name, and its value wraps Glide's DEFAULT strategy.
    */
   public static final OptionKey<DownsampleStrategy> OPTION = OptionKey.create(
         "com.bumptech.glide.load.resource.bitmap.Downsampler.DownsampleStrategy",
         new DownsampleStrategy(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.DEFAULT));
   private final com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy;

   public DownsampleStrategy(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
      this.strategy = strategy;
   }

   /**
    * Passes all four sizes straight to the wrapped strategy and returns its factor as is.
    */
   public float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
      return strategy.getScaleFactor(sourceWidth, sourceHeight, requestedWidth, requestedHeight);
   }
}
