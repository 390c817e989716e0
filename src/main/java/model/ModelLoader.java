package model;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;

import app.options.Options;

/**
 * Turns a model (a URL, a URI, ...) into the key and fetcher that load its data.
 */
public interface ModelLoader<M, D> {

   LoadData<D> buildLoadData(M model, int width, int height, Options options);

   boolean handles(M model);

   class LoadData<D> extends com.bumptech.glide.load.model.ModelLoader.LoadData<D> {
      public LoadData(Key sourceKey, DataFetcher<D> fetcher) {
         super(sourceKey, fetcher);
      }
   }
}
