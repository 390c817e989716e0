package media;

import android.net.Uri;

/**
 * MediaStore URI and thumbnail size checks; hands on to Glide's MediaStoreUtil.
 */
public final class MediaStoreUtil {
   private MediaStoreUtil() {
   }

   public static boolean isThumbnailSize(int width, int height) {
      return com.bumptech.glide.load.data.mediastore.MediaStoreUtil.isThumbnailSize(width, height);
   }

   public static boolean isImageUri(Uri uri) {
      return com.bumptech.glide.load.data.mediastore.MediaStoreUtil.isMediaStoreImageUri(uri);
   }

   public static boolean isVideoUri(Uri uri) {
      return com.bumptech.glide.load.data.mediastore.MediaStoreUtil.isMediaStoreVideoUri(uri);
   }
}
