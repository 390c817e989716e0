package model;

import com.bumptech.glide.load.model.GlideUrl;

import java.net.URL;

/**
 * A URL to load, usable as a cache key.
 */
public class UrlModel extends GlideUrl {
   public UrlModel(String url) {
      super(url);
   }

   public UrlModel(URL url) {
      super(url);
   }
}
