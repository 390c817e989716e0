/*
 * Adapts web URIs to the GlideUrl stream loader. handles accepts only the http and https schemes.
 * buildLoadData rebuilds the URI as a GlideUrl and delegates all loading to the loader that the
 * factory obtained from the registry.
 */
package model.stream;

import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import model.LoaderFactoryRegistry;
import model.ModelLoader;
import model.ModelLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;

import app.options.Options;

public class UriLoader implements ModelLoader<Uri, InputStream> {
   /**
    * Matching is exact and case-sensitive, so a scheme written as HTTP in upper case does not
    * match.
    */
   private static final Set<String> SUPPORTED_SCHEMES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));
   private final ModelLoader<GlideUrl, InputStream> urlLoader;

   public UriLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
      this.urlLoader = urlLoader;
   }

   @Override
   public LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
      // Fetching is delegated to the GlideUrl loader through the URI's string form.
      return this.urlLoader.buildLoadData(new GlideUrl(uri.toString()), width, height, options);
   }

   @Override
   public boolean handles(Uri uri) {
      // A URI without a scheme gives null, which the set does not contain, so that URI is
      // rejected.
      return SUPPORTED_SCHEMES.contains(uri.getScheme());
   }

   public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
      @Override
      public ModelLoader<Uri, InputStream> build(LoaderFactoryRegistry registry) {
         return new UriLoader(registry.build(GlideUrl.class, InputStream.class));
      }
   }
}
