package app.options;

import java.security.MessageDigest;

/**
 * A key that feeds its identity into a cache-key digest.
 */
public interface DigestKey {
    void updateDigest(MessageDigest messageDigest);
}
