package model.stream;

import java.io.InputStream;
import java.net.URL;

import model.LoaderFactoryRegistry;
import model.ModelLoader;
import model.ModelLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;

import app.options.Options;

public class UrlLoader implements ModelLoader<URL, InputStream> {
   private final ModelLoader<GlideUrl, InputStream> urlLoader;

   public UrlLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
      this.urlLoader = urlLoader;
   }

   @Override
   public LoadData<InputStream> buildLoadData(URL url, int width, int height, Options options) {
      // Wraps the URL in a GlideUrl and delegates. Width, height and options pass through
      // unchanged.
      return this.urlLoader.buildLoadData(new GlideUrl(url), width, height, options);
   }

   @Override
   public boolean handles(URL url) {
      // Every URL is accepted.
      return true;
   }

   public static class Factory implements ModelLoaderFactory<URL, InputStream> {
      @Override
      public ModelLoader<URL, InputStream> build(LoaderFactoryRegistry registry) {
         // The delegate is whatever the registry builds for GlideUrl to InputStream.
         return new UrlLoader(registry.build(GlideUrl.class, InputStream.class));
      }
   }
}
