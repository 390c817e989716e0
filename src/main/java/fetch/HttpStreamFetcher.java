package fetch;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import model.UrlModel;

/**
 * Fetches the body of an http(s) URL as a stream.
 */
public class HttpStreamFetcher extends HttpUrlFetcher {
   public HttpStreamFetcher(UrlModel url, int timeout) {
      super(url, timeout);
   }
}
