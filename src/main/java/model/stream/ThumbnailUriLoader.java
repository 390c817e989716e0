package model.stream;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

import decode.FrameDecoder;

import key.ModelKey;

import media.MediaStoreUtil;
import media.ThumbnailFetcher;

import model.LoaderFactoryRegistry;
import model.ModelLoader;
import model.ModelLoaderFactory;

import app.options.Options;

public class ThumbnailUriLoader implements ModelLoader<Uri, InputStream> {
   private final Context context;

   public ThumbnailUriLoader(Context context) {
      this.context = context.getApplicationContext();
   }

   /**
    * True only when TARGET_FRAME is present and equals -1. An absent option gives false.
    */
   private boolean isFullSizeRequested(Options options) {
      boolean requested;
      if(options.get(FrameDecoder.TARGET_FRAME) != null && options.get(FrameDecoder.TARGET_FRAME).longValue() == -1L) {
         requested = true;
      } else {
         requested = false;
      }

      return requested;
   }

   @Override
   public LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
      LoadData<InputStream> loadData;
      if(!MediaStoreUtil.isThumbnailSize(width, height) || !this.isFullSizeRequested(options)) {
         loadData = null;
      } else {
         loadData = new LoadData<>(new ModelKey(uri), ThumbnailFetcher.forVideos(this.context, uri));
      }

      return loadData;
   }

   @Override
   public boolean handles(Uri uri) {
      // Only video URIs are accepted.
      return MediaStoreUtil.isVideoUri(uri);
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
