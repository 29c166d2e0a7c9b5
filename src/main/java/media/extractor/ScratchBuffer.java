/*
 * Groups one PageHeader with a 282-byte buffer so that readPageHeader can be called page after
 * page without allocating; reset returns both to their empty state.
 */
package media.extractor;

import common.ByteArrayBuffer;

/** The page header and header bytes an Ogg reader reuses from page to page. */
/* package */ final class ScratchBuffer {

  final PageHeaderReader.PageHeader pageHeader = new PageHeaderReader.PageHeader();

  /** Room for the 27 fixed bytes plus up to 255 lacing values. */
  final ByteArrayBuffer headerBytes = new ByteArrayBuffer(27 + 255);

  /** Forgets the last page. */
  void reset() {
    pageHeader.granulePosition = 0;
    pageHeader.headerSize = 0;
    pageHeader.bodySize = 0;
    headerBytes.reset();
  }
}
