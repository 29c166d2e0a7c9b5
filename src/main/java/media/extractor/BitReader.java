package media.extractor;

import common.Preconditions;

/**
 * Wraps a byte array, providing methods that allow it to be read as a bitstream.
 */
/* package */ final class BitReader {

  public final byte[] data;

  private int byteOffset;
  private int bitOffset;
  private int bitLimit;

  /**
   * @param data The array to wrap.
   */
  public BitReader(byte[] data) {
    this(data, data.length);
  }

  /**
   * @param data The array to wrap.
   * @param limit The limit in bytes.
   */
  public BitReader(byte[] data, int limit) {
    this.data = data;
    // The limit is given in bytes, but all position checks are in bits: a 10-byte limit allows 80
    // bits.
    bitLimit = limit * 8;
  }

  /**
   * Skips {@code numBits} bits, so that the next call to {@link #readBit()}, {@link #readBits(int)}
   * or similar will read at the new offset.
   *
   * @param numBits The number of bits to skip.
   */
  public void skipBits(int numBits) {
    // Bounds are checked before moving, so a failed skip leaves the position unchanged.
    Preconditions.checkState(getPosition() + numBits <= bitLimit);
    byteOffset += (numBits / 8);
    bitOffset += (numBits % 8);
    if (bitOffset > 7) {
      byteOffset++;
      bitOffset -= 8;
    }
  }

  /**
   * Reads a single bit.
   *
   * @return Whether the bit was set, false for 0, true for 1.
   */
  public boolean readBit() {
    return readBits(1) == 1;
  }

  public int readBits(int numBits) {
    Preconditions.checkState(getPosition() + numBits <= bitLimit);

    // Zero bits returns 0 without moving the position.
    if (numBits == 0) {
      return 0;
    }

    int returnValue = 0;

    // Read any high bits at the start.
    int highBitsToRead = 0;
    if (bitOffset != 0) {
      highBitsToRead = Math.min(numBits, 8 - bitOffset);
      // Bits are taken least-significant first. With bitOffset 3 and numBits 2, the mask is 0x03
      // and the shift takes bits 3 and 4 of the byte.
      returnValue = (0xFF >>> (8 - highBitsToRead)) & (data[byteOffset] >>> bitOffset);
      bitOffset += highBitsToRead;
      if (bitOffset == 8) {
        byteOffset++;
        bitOffset = 0;
      }
    }

    // Read any full bytes.
    int remainingBits = numBits - highBitsToRead;
    if (remainingBits > 7) {
      int fullBytes = remainingBits / 8;
      // highBitsToRead counts the bits already collected, so each full byte lands just above them.
      for (int i = 0; i < fullBytes; i++, byteOffset++, highBitsToRead += 8) {
        returnValue |= (data[byteOffset] & 0xFF) << highBitsToRead;
      }
      remainingBits -= (fullBytes * 8);
    }

    // Read any low bits at the end.
    if (remainingBits > 0) {
      int lowBitsToSkip = 8 - remainingBits;
      // Example: 3 remaining bits give lowBitsToSkip 5 and mask 0x07.
      byte lowBitsMask = (byte) (0xFF >> lowBitsToSkip);
      returnValue |= (data[byteOffset] & lowBitsMask) << highBitsToRead;
      // bitOffset is 0 at this point, so it ends at 1..7 and never crosses a byte.
      bitOffset += remainingBits;
    }

    return returnValue;
  }

  public int getPosition() {
    return byteOffset * 8 + bitOffset;
  }

}
