/*
 * Turns a GlideUrl into HTTP load data for an input stream. An optional model cache canonicalizes
 * URLs: the first instance seen for an equal URL is stored and reused for later requests. The
 * timeout comes from the request options. The factory owns one cache, which every loader it builds
 * shares.
 */
package model.stream;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import java.io.InputStream;

import model.LoaderFactoryRegistry;
import com.bumptech.glide.load.model.ModelCache;
import model.ModelLoader;
import model.ModelLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;

import app.options.OptionKey;
import app.options.Options;

/**
 * Accepts every GlideUrl and builds an HTTP stream fetcher for it.
 */
public class StreamUrlLoader implements ModelLoader<GlideUrl, InputStream> {
   public static final OptionKey<Integer> TIMEOUT = OptionKey.create("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);
   private final ModelCache<GlideUrl, GlideUrl> modelCache;

   public StreamUrlLoader(ModelCache<GlideUrl, GlideUrl> modelCache) {
      this.modelCache = modelCache;
   }

   @Override
   public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
      if(this.modelCache != null) {
         // Width and height are fixed at 0, so one cache entry serves every requested size.
         GlideUrl cached = this.modelCache.get(url, 0, 0);
         if(cached == null) {
            this.modelCache.put(url, 0, 0, url);
         } else {
            url = cached;
         }
      }

      // The option is unboxed into an int, so it must resolve to a non-null value.
      int timeout = options.get(TIMEOUT);
      return new LoadData<>(url, new HttpUrlFetcher(url, timeout));
   }

   @Override
   public boolean handles(GlideUrl url) {
      return true;
   }

   public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
      private final ModelCache<GlideUrl, GlideUrl> cache = new ModelCache<>(500L);

      @Override
      public ModelLoader<GlideUrl, InputStream> build(LoaderFactoryRegistry registry) {
         return new StreamUrlLoader(this.cache);
      }
   }
}
