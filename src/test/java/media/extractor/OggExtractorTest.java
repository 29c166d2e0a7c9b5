/*
 * Exercises BitReader, BaseExtractor and TimestampSeeker with hand-built input. page builds just
 * the header of one Ogg page, and Input serves it through peeks only, with a fixed position and a
 * count of peek resets.
 */
package media.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import extractor.DataSource;
import extractor.ExtractorInput;
import extractor.PositionHolder;
import extractor.TrackOutput;

import java.io.EOFException;

import org.junit.Test;

public class OggExtractorTest {

    /** One Ogg page header: granule position and the lacing values of a body of bodySize bytes. */
    static byte[] page(long granule, int bodySize) {
        // One lacing value per full 255 body bytes plus a final one: 1000 bytes give 4 segments,
        // namely 255, 255, 255 and 235.
        int segments = bodySize / 255 + 1;
        // 27 fixed header bytes plus the lacing values, without the body, so a 1000-byte body
        // gives a 31-byte array.
        byte[] page = new byte[27 + segments];
        page[0] = 'O'; page[1] = 'g'; page[2] = 'g'; page[3] = 'S';
        // Granule position, little-endian in bytes 6 to 13; the other header fields stay zero.
        for (int i = 0; i < 8; i++) page[6 + i] = (byte) (granule >>> (8 * i));
        page[26] = (byte) segments;
        for (int i = 0; i < segments; i++) page[27 + i] = (byte) Math.min(255, bodySize - 255 * i);
        return page;
    }

    /** An input over a byte array whose read position is fixed at position. */
    static final class Input implements ExtractorInput {
        /**
         * position is what getPosition always reports, peek is the offset of the next peek, and
         * resets counts resetPeekPosition calls.
         */
        final byte[] data; final long position; int peek; int resets;
        Input(byte[] data, long position) { this.data = data; this.position = position; }
        public long getPosition() { return position; }
        public void resetPeekPosition() { peek = 0; resets++; }
        public boolean peekFully(byte[] target, int offset, int length, boolean allowEnd) throws EOFException {
            // A peek that would run past the data throws, except that with allowEnd a peek
            // starting exactly at the end returns false.
            if (peek + length > data.length) {
                if (allowEnd && peek == data.length) return false;
                throw new EOFException();
            }
            System.arraycopy(data, peek, target, offset, length);
            peek += length;
            return true;
        }
    }

    @Test
    public void bitReaderReadsLeastSignificantBitsFirstWithinItsLimit() {
        // 0x05 read from bit 0 up gives true, then false, then bits 2 and 3 (1 and 0), which read
        // as 1. The next 12 bits are the four zero high bits of 0x05 and all of 0xF0, which puts
        // 0xF0 four places up as 0xF00.
        BitReader reader = new BitReader(new byte[] {0x05, (byte) 0xF0});
        assertTrue(reader.readBit());
        assertFalse(reader.readBit());
        assertEquals(1, reader.readBits(2));
        assertEquals(0xF00, reader.readBits(12));
        assertEquals(16, reader.getPosition());
        BitReader one = new BitReader(new byte[] {1});
        try {
            // Nine bits from one byte overrun the limit, and the throw leaves the position at 0.
            one.skipBits(9);
            throw new AssertionError("skipped past the limit");
        } catch (IllegalStateException expected) {
            assertEquals(0, one.getPosition());
        }
    }

    @Test
    public void baseExtractorKeepsItsOutputsAndResetEmptiesItsBuffers() {
        BaseExtractor extractor = new BaseExtractor() {
            int read(ExtractorInput input, PositionHolder seekPosition) { return 0; }
        };
        DataSource source = new DataSource() {};
        TrackOutput output = new TrackOutput() {};
        extractor.init(source, output);
        assertSame(source, extractor.dataSource);
        assertSame(output, extractor.output);
        extractor.buffer.setLimit(100);
        extractor.scratch.pageHeader.bodySize = 7;
        // reset empties the buffer and the page header but keeps the array of 255 × 255 bytes, the
        // largest body that one page's lacing values can describe.
        extractor.reset();
        assertEquals(0, extractor.buffer.limit());
        assertEquals(0, extractor.scratch.pageHeader.bodySize);
        assertEquals(65025, extractor.buffer.data.length);
    }

    @Test
    public void seekerRewindsForANearTargetAndEstimatesOtherwise() {
        TimestampSeeker seeker = new TimestampSeeker();
        try {
            // Without time bounds the seeker refuses to estimate.
            seeker.getSeekPosition(1, new Input(page(0, 1000), 10000));
            throw new AssertionError("sought without bounds");
        } catch (IllegalStateException expected) {
        }
        seeker.setTimeBounds(100000, 1000000);
        Input near = new Input(page(0, 1000), 10000);
        assertEquals(-1, seeker.getSeekPosition(50000, near));
        assertEquals(1, near.resets);
        // header 27 + 4 lacing values, body 1000: one page back, then 200000 * 100000 / 1000000 ahead
        assertEquals(10000 - 1031 + 20000, seeker.getSeekPosition(200000, new Input(page(0, 1000), 10000)));
        // a target before the page steps back two pages
        assertEquals(10000 - 2 * 1031 - 500, seeker.getSeekPosition(1000, new Input(page(6000, 1000), 10000)));
        try {
            seeker.setTimeBounds(0, 1);
            throw new AssertionError("accepted a zero bound");
        } catch (IllegalArgumentException expected) {
        }
    }
}
