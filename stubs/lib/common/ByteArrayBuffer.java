// Stand-in for ExoPlayer 1.x's ParsableByteArray (not served by any registry): only the members this app calls.
package common;

/** Reads values from a byte array, from a position up to a limit. */
public final class ByteArrayBuffer {

    public final byte[] data;

    private int position;
    private int limit;

    /** A buffer over a new array of the given size, readable to its end. */
    public ByteArrayBuffer(int limit) {
        this(new byte[limit], limit);
    }

    public ByteArrayBuffer(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
    }

    /** Empties the buffer: position and limit go back to 0. */
    public void reset() {
        position = 0;
        limit = 0;
    }

    public int limit() {
        return limit;
    }

    public void setLimit(int limit) {
        Preconditions.checkArgument(limit >= 0 && limit <= data.length);
        this.limit = limit;
    }

    public void skipBytes(int bytes) {
        require(bytes);
        position += bytes;
    }

    public int readUnsignedByte() {
        require(1);
        return data[position++] & 0xFF;
    }

    /** Reads four bytes, most significant first. */
    public long readUnsignedInt() {
        require(4);
        long value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (data[position++] & 0xFF);
        }
        return value;
    }

    /** Reads eight bytes, least significant first. */
    public long readLittleEndianLong() {
        require(8);
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value |= (data[position++] & 0xFFL) << (8 * i);
        }
        return value;
    }

    /**
     * Every read and skip here checks the limit and throws IllegalStateException past it, whereas
     * ExoPlayer's ParsableByteArray reads bytes without checking the limit.
     */
    private void require(int bytes) {
        Preconditions.checkState(bytes >= 0 && position + bytes <= limit);
    }
}
