package model.stream;

import java.io.InputStream;
import java.net.URL;

import model.LoaderFactoryRegistry;
import model.ModelLoader;
import model.ModelLoaderFactory;
import model.UrlModel;

import app.options.Options;

public class UrlLoader implements ModelLoader<URL, InputStream> {
   private final ModelLoader<UrlModel, InputStream> urlLoader;

   public UrlLoader(ModelLoader<UrlModel, InputStream> urlLoader) {
      this.urlLoader = urlLoader;
   }

   @Override
   public LoadData<InputStream> buildLoadData(URL url, int width, int height, Options options) {
      // Wraps the URL in a UrlModel and delegates. Width, height and options pass through
      // unchanged.
      return this.urlLoader.buildLoadData(new UrlModel(url), width, height, options);
   }

   @Override
   public boolean handles(URL url) {
      // Every URL is accepted.
      return true;
   }

   public static class Factory implements ModelLoaderFactory<URL, InputStream> {
      @Override
      public ModelLoader<URL, InputStream> build(LoaderFactoryRegistry registry) {
         // The delegate is whatever the registry builds for UrlModel to InputStream.
         return new UrlLoader(registry.build(UrlModel.class, InputStream.class));
      }
   }
}
