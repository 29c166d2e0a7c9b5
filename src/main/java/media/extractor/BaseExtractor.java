/*
 * Holds the state that extractors share: a fixed-size byte buffer, a scratch buffer, and the data
 * source and track output given to init. Subclasses supply read.
 */
package media.extractor;

import common.ByteArrayBuffer;

import extractor.DataSource;
import extractor.ExtractorInput;
import extractor.PositionHolder;
import extractor.TrackOutput;

import java.io.EOFException;

import parser.ParserException;

abstract class BaseExtractor {

  protected final ByteArrayBuffer buffer;

  protected DataSource dataSource;

  protected TrackOutput output;

  protected final ScratchBuffer scratch;

  BaseExtractor() {
    buffer = new ByteArrayBuffer(new byte[65025], 0);
    scratch = new ScratchBuffer();
  }

  /**
   * Clears only the two buffers; the data source and output from init are kept.
   */
  void reset() {
    scratch.reset();
    buffer.reset();
  }

  abstract int read(ExtractorInput input, PositionHolder seekPosition)
      throws EOFException, ParserException;

  /**
   * dataSource and output stay null until this runs.
   */
  void init(DataSource dataSource, TrackOutput output) {
    this.dataSource = dataSource;
    this.output = output;
  }

}
