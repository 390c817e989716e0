package media;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.data.mediastore.ThumbFetcher;

/**
 * Fetchers of MediaStore thumbnails; hands on to Glide's ThumbFetcher.
 */
public final class ThumbnailFetcher {
   private ThumbnailFetcher() {
   }

   public static ThumbFetcher forImages(Context context, Uri uri) {
      return ThumbFetcher.buildImageFetcher(context, uri);
   }

   public static ThumbFetcher forVideos(Context context, Uri uri) {
      return ThumbFetcher.buildVideoFetcher(context, uri);
   }
}
