/*
 * Decodes an ImageDecoder source into a resource by handing subclasses a header listener that sets
 * up the platform decoder from the request options. decode reads the decode format, downsample
 * strategy, hardware permission and preferred color space from Options and captures them in that
 * listener. Once the image header is known, the listener chooses the allocator, memory policy,
 * target size and color space. Subclasses supply decodeWithListener, which receives the listener
 * along with the requested size.
 */
package app.decoder;

import android.annotation.SuppressLint;
import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.PreferredColorSpace;

import java.io.IOException;

import app.options.Options;
import app.options.ResourceDecoder;

import app.resource.Resource;

import app.bitmap.DownsampleStrategy;
import app.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;

public abstract class BaseImageDecoder<T> implements ResourceDecoder<ImageDecoder.Source, T> {
   final HardwareConfigState configState = HardwareConfigState.getInstance();
   /**
    * Implemented by subclasses to run the decode with the given listener; width and height are the
    * requested size and either may be Integer.MIN_VALUE.
    */
   protected abstract Resource<T> decodeWithListener(ImageDecoder.Source source, int width, int height, ImageDecoder.OnHeaderDecodedListener listener) throws IOException;

   @Override
   public final boolean handles(ImageDecoder.Source source, Options options) {
      // Accepts every source, whatever the options.
      return true;
   }

   @Override
   public final Resource<T> decode(ImageDecoder.Source source, int width, int height, Options options) throws IOException {
      final DecodeFormat decodeFormat = options.get(Downsampler.DECODE_FORMAT);
      final DownsampleStrategy downsampleStrategy = options.get(DownsampleStrategy.OPTION);
      // A missing ALLOW_HARDWARE_CONFIG counts as false, so the Boolean is never unboxed from
      // null.
      final boolean hardware = options.get(Downsampler.ALLOW_HARDWARE_CONFIG) != null && options.get(Downsampler.ALLOW_HARDWARE_CONFIG);
      final PreferredColorSpace colorSpace = options.get(Downsampler.PREFERRED_COLOR_SPACE);
      return this.decodeWithListener(source, width, height, new ImageDecoder.OnHeaderDecodedListener() {
         @Override
         @SuppressLint("Override")
         public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
            // Hardware memory is used only when the shared HardwareConfigState approves the
            // requested size and the option; otherwise software memory is used.
            if (BaseImageDecoder.this.configState.isHardwareConfigAllowed(width, height, hardware, false))
               decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
            else
               decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);

            // Only the RGB_565 preference changes the memory policy; other formats keep the
            // decoder default.
            if (decodeFormat == DecodeFormat.PREFER_RGB_565)
               decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);

            decoder.setOnPartialImageListener(new ImageDecoder.OnPartialImageListener() {
               @Override
               public boolean onPartialImage(ImageDecoder.DecodeException e) {
                  // Returning false makes a partial or corrupt image fail the decode with its
                  // exception instead of yielding an incomplete bitmap.
                  return false;
               }
            });
            Size size = info.getSize();
            // Integer.MIN_VALUE requests the original size
            int targetWidth = width == Integer.MIN_VALUE ? size.getWidth() : width;
            int targetHeight = height == Integer.MIN_VALUE ? size.getHeight() : height;
            // The strategy's factor scales the source size, so a 4000x3000 image with a factor of
            // 0.25 is decoded at 1000x750.
            float scaleFactor = downsampleStrategy.getScaleFactor(size.getWidth(), size.getHeight(), targetWidth, targetHeight);
            int resizeWidth = Math.round(size.getWidth() * scaleFactor);
            int resizeHeight = Math.round(size.getHeight() * scaleFactor);
            // The message is only built when verbose logging is enabled for the tag.
            if (Log.isLoggable("ImageDecoder", Log.VERBOSE)) {
               Log.v("ImageDecoder", "Resizing from [" + size.getWidth() + "x" + size.getHeight() + "] to [" + resizeWidth + "x" + resizeHeight + "] scaleFactor: " + scaleFactor);
            }

            decoder.setTargetSize(resizeWidth, resizeHeight);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
               // Display P3 is chosen only on P and above, when it was requested and the image's
               // own color space is wide gamut; every other case gets sRGB.
               boolean isP3Eligible = colorSpace == PreferredColorSpace.DISPLAY_P3 && info.getColorSpace() != null && info.getColorSpace().isWideGamut();
               decoder.setTargetColorSpace(ColorSpace.get(isP3Eligible ? ColorSpace.Named.DISPLAY_P3 : ColorSpace.Named.SRGB));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               // On O, sRGB is set whatever color space was preferred.
               decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
            }

         }
      });
   }
}
