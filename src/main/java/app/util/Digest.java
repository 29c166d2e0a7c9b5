/*
 * Wraps SHA-256 hashing and UTF-8 encoding in one shared instance.
 */
package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256摘要（32字节）
 */
public final class Digest {
    public static final Digest INSTANCE = new Digest();

    private Digest() {}

    public final byte[] digest(byte[] data) {
        try {
            // A fresh MessageDigest per call leaves no state on the shared instance, and SHA-256
            // is required on every Java platform.
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public final byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
