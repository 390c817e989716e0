/*
 * Wraps one non-null object as a resource whose reported size is fixed at 1 and whose recycle does
 * nothing.
 */
package app.decoder;

import com.bumptech.glide.util.Preconditions;

import app.resource.Resource;

public class SimpleResource<T> implements Resource<T> {
   protected final T data;

   public SimpleResource(T data) {
      // Null data is rejected here, so getResourceClass can call getClass without a check.
      this.data = Preconditions.checkNotNull(data);
   }

   @Override
   public final T getData() {
      return this.data;
   }

   @Override
   public Class<T> getResourceClass() {
      // Unchecked cast of the runtime class of the data.
      return (Class<T>) this.data.getClass();
   }

   @Override
   public final int getSize() {
      return 1;
   }

   @Override
   public void recycle() {
   }
}
