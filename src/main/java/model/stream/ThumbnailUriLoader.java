/*
 * Loads MediaStore video thumbnails as input streams. handles accepts only MediaStore video URIs.
 * buildLoadData returns a video thumbnail fetcher only when the size counts as a thumbnail size
 * and the options ask for the default frame; otherwise it returns null. The factory creates a new
 * loader on each call from its context.
 */
package model.stream;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

import decode.FrameDecoder;

import model.LoaderFactoryRegistry;
import model.ModelLoader;
import model.ModelLoaderFactory;

import app.options.Options;

public class ThumbnailUriLoader implements ModelLoader<Uri, InputStream> {
   private final Context context;

   public ThumbnailUriLoader(Context context) {
      this.context = context.getApplicationContext();
   }

   private boolean isDefaultFrameRequested(Options options) {
      // The null check comes first, so an absent target-frame option counts as not the default
      // frame instead of reaching the comparison.
      return options.get(FrameDecoder.TARGET_FRAME) != null && options.get(FrameDecoder.TARGET_FRAME) == VideoDecoder.DEFAULT_FRAME;
   }

   @Override
   public LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
      // A size larger than a thumbnail, or any frame other than the default, yields no load data.
      if(!MediaStoreUtil.isThumbnailSize(width, height) || !this.isDefaultFrameRequested(options)) {
         return null;
      }
      return new LoadData<>(new ObjectKey(uri), ThumbFetcher.buildVideoFetcher(this.context, uri));
   }

   @Override
   public boolean handles(Uri uri) {
      return MediaStoreUtil.isMediaStoreVideoUri(uri);
   }

   public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
      private final Context context;

      public Factory(Context context) {
         this.context = context;
      }

      @Override
      public ModelLoader<Uri, InputStream> build(LoaderFactoryRegistry registry) {
         return new ThumbnailUriLoader(this.context);
      }
   }
}
