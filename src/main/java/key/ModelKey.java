package key;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;

import java.security.MessageDigest;

/**
 * A cache key made from one object; hands on to Glide's ObjectKey.
 */
public final class ModelKey implements Key {
   private final ObjectKey key;

   public ModelKey(Object object) {
      this.key = new ObjectKey(object);
   }

   @Override
   public void updateDiskCacheKey(MessageDigest messageDigest) {
      key.updateDiskCacheKey(messageDigest);
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof ModelKey && key.equals(((ModelKey) o).key);
   }

   @Override
   public int hashCode() {
      return key.hashCode();
   }
}
