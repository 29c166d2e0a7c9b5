/*
 * Hashes strings through Digest and derives a fixed 20-byte key from the stored user key.
 */
package app.util;

/**
 * 处理哈希和其他操作。
 */
public final class KeyHelper {
    public static final KeyHelper INSTANCE = new KeyHelper();

    private KeyHelper() {}

    /**
     * 获取密钥字节，截断或补零到20字节
     *
     * @return 哈希后的密钥字节
     */
    public final byte[] getKeyBytes() {
        String keyString = UserManager.getKey();
        byte[] result = new byte[20];
        // The digest length picks the branch: a 32-byte hash keeps its first 20 bytes, a 16-byte
        // hash gets four trailing zeros, and a 20-byte hash is returned as the same array Digest
        // produced, not a copy.
        byte[] hashedKey = Digest.INSTANCE.digest(Digest.INSTANCE.toBytes(keyString));

        if (hashedKey.length > 20) {
            System.arraycopy(hashedKey, 0, result, 0, result.length);
        } else if (hashedKey.length == 20) {
            result = hashedKey;
        } else {
            for (int i = 0; i < 20; i++) {
                if (i < hashedKey.length) {
                    result[i] = hashedKey[i];
                } else {
                    // A new byte array already holds zeros, so this write only makes the padding
                    // explicit.
                    result[i] = 0;
                }
            }
        }
        return result;
    }

    /**
     * 将字符串转为字节后求hash
     *
     * @param strId 要计算hash的字符串
     * @return hash后的字节数组
     */
    public final byte[] hashId(String strId) {
        return Digest.INSTANCE.digest(Digest.INSTANCE.toBytes(strId));
    }
}
