/*
 * Loads MediaStore image thumbnails as input streams. handles accepts only MediaStore image URIs.
 * buildLoadData supplies a thumbnail fetcher only for thumbnail-sized requests and returns null
 * otherwise, so the request gets no load data from this loader. The nested factory builds a new
 * loader on each call from its stored context.
 */
package model.stream;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

import model.LoaderFactoryRegistry;
import model.ModelLoader;
import model.ModelLoaderFactory;

import app.options.Options;

public class LocalUriLoader implements ModelLoader<Uri, InputStream> {
   private final Context context;

   public LocalUriLoader(Context context) {
      // The application context is kept so that the loader does not hold an activity or another
      // short-lived context.
      this.context = context.getApplicationContext();
   }

   @Override
   public LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
      if(MediaStoreUtil.isThumbnailSize(width, height)) {
         return new LoadData<>(new ObjectKey(uri), ThumbFetcher.buildImageFetcher(this.context, uri));
      }
      return null;
   }

   @Override
   public boolean handles(Uri uri) {
      return MediaStoreUtil.isMediaStoreImageUri(uri);
   }

   public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
      private final Context context;

      public Factory(Context context) {
         this.context = context;
      }

      @Override
      public ModelLoader<Uri, InputStream> build(LoaderFactoryRegistry registry) {
         return new LocalUriLoader(this.context);
      }
   }
}
