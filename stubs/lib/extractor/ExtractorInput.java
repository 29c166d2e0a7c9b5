// Stand-in for ExoPlayer 1.x's ExtractorInput (not served by any registry): only the members this app calls.
package extractor;

import java.io.IOException;

/** A stream that is read from a position and can be peeked ahead of it. */
public interface ExtractorInput {

    /** The read position, in bytes from the start of the stream. */
    long getPosition();

    /** Moves the peek position back to the read position. */
    void resetPeekPosition();

    /**
     * Copies the next length bytes after the peek position into target at offset and advances the
     * peek position.
     *
     * @return false if the input ended before any byte and allowEndOfInput is true.
     * @throws java.io.EOFException if the input ends before length bytes in any other case.
     */
    boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException;
}
