package media.extractor;

import common.ByteArrayBuffer;
import common.Preconditions;
import extractor.ExtractorInput;

/** Seeks to a given granule in the stream. */
/* package */ final class TimestampSeeker {

  private PageHeaderReader.PageHeader scratchPageHeader;

  private final ByteArrayBuffer scratchBuffer;

  private long audioDataLength;

  private long totalGranules;

  /** Construct a seeker. */
  public TimestampSeeker() {
    scratchPageHeader = new PageHeaderReader.PageHeader();
    scratchBuffer = new ByteArrayBuffer(282);
    // -1 means no bounds have been set, so getSeekPosition fails its check until setTimeBounds is
    // called.
    audioDataLength = -1;
  }

  /**
   * Reads the page header at the peek position of {@code input} and estimates the position to read
   * next.
   *
   * @param targetGranule The sample index to seek to.
   * @param input The {@link ExtractorInput} to read from.
   * @return The position to read the next page from, or -1 if the target lies shortly after the
   *     current page, in which case the peek position of {@code input} is reset.
   */
  public long getSeekPosition(long targetGranule, ExtractorInput input) {
    // setTimeBounds accepts only positive values, so after it runs this check passes and the
    // division below never divides by zero.
    Preconditions.checkState(audioDataLength != -1 && totalGranules != 0);
    PageHeaderReader.readPageHeader(input, scratchPageHeader, scratchBuffer, false);
    long granuleDistance = targetGranule - scratchPageHeader.granulePosition;
    // A target 1 to 72000 granules past this page is treated as near. The peek is rewound and -1
    // tells the caller to scan forward.
    if (granuleDistance <= 0 || granuleDistance > 72000L) {
      // Step back over this page, twice its size when the target lies before it.
      int multiplier = granuleDistance <= 0 ? 2 : 1;
      // Example: header 27 and body 1000 with the target before the page step back 2054 bytes;
      // with the target far ahead, 1027 bytes.
      long bytesToSeek = multiplier * (scratchPageHeader.headerSize + scratchPageHeader.bodySize);
      return input.getPosition()
          - bytesToSeek
          + ((granuleDistance * audioDataLength) / totalGranules);
    } else {
      input.resetPeekPosition();
      return -1;
    }
  }

  /**
   * Set the timing data.
   *
   * <p>Needs to be called before {@link #getSeekPosition(long, ExtractorInput)}.
   *
   * @param audioDataLength The length of the audio data in bytes, which scales the granule
   *     distance into a byte offset.
   * @param totalGranules The total number of granules in the stream.
   */
  public void setTimeBounds(long audioDataLength, long totalGranules) {
    // Both values must be positive, which excludes the -1 marker and a zero divisor.
    Preconditions.checkArgument(audioDataLength > 0 && totalGranules > 0);
    this.audioDataLength = audioDataLength;
    this.totalGranules = totalGranules;
  }
}
