/*
 * Peeks the fixed 27 bytes of an Ogg page header and then its lacing table, and fills a reusable
 * PageHeader with the granule position, header length and body length. The caller supplies the
 * scratch buffer, which is overwritten on each call. Through quiet, the caller also chooses
 * whether bad or missing data returns false or throws.
 */
package media.extractor;

import common.ByteArrayBuffer;

import extractor.ExtractorInput;

import java.io.IOException;

import parser.ParserException;

/** Reads the header of an Ogg page. */
/* package */ final class PageHeaderReader {

  /** "OggS", the capture pattern that starts every page. */
  private static final long CAPTURE_PATTERN = 0x4f676753L;

  /** Size of a page header without its lacing table. */
  private static final int FIXED_HEADER_SIZE = 27;

  /** The parts of a page header that the readers use. */
  static final class PageHeader {

    long granulePosition;

    /** 27 plus the number of lacing values. */
    int headerSize;

    /** The sum of the lacing values. */
    int bodySize;
  }

  private PageHeaderReader() {}

  /**
   * Peeks the page header at the peek position of {@code input} into {@code header}.
   *
   * @param scratch A buffer of at least 27 + 255 bytes.
   * @param quiet Whether a missing or bad header returns false instead of throwing.
   * @return Whether a header was read.
   * @throws ParserException If the header is missing or bad and {@code quiet} is false.
   */
  static boolean readPageHeader(
      ExtractorInput input, PageHeader header, ByteArrayBuffer scratch, boolean quiet) {
    try {
      scratch.reset();
      if (!input.peekFully(scratch.data, 0, FIXED_HEADER_SIZE, quiet)) {
        return false;
      }
      scratch.setLimit(FIXED_HEADER_SIZE);
      // The first four bytes must match the capture pattern, and the next byte, the version, must
      // be 0.
      if (scratch.readUnsignedInt() != CAPTURE_PATTERN || scratch.readUnsignedByte() != 0) {
        if (quiet) {
          return false;
        }
        throw new ParserException("not an Ogg page header (version 0)");
      }
      // Header type, then the 64-bit granule position.
      scratch.skipBytes(1);
      header.granulePosition = scratch.readLittleEndianLong();
      // Stream serial number, page sequence number and CRC.
      scratch.skipBytes(12);
      int segmentCount = scratch.readUnsignedByte();
      // A page has 0 to 255 lacing values, so headerSize runs from 27 to 282; a count of 0 gives
      // an empty table and bodySize 0.
      header.headerSize = FIXED_HEADER_SIZE + segmentCount;

      scratch.reset();
      input.peekFully(scratch.data, 0, segmentCount, false);
      scratch.setLimit(segmentCount);
      int bodySize = 0;
      // Lacing values add up: 255, 255 and 10 give a 520-byte body with a 30-byte header.
      for (int i = 0; i < segmentCount; i++) {
        bodySize += scratch.readUnsignedByte();
      }
      header.bodySize = bodySize;
      return true;
    } catch (IOException e) {
      // quiet also covers read failures, so a short or broken input gives false rather than an
      // exception.
      if (quiet) {
        return false;
      }
      throw new ParserException(e);
    }
  }
}
