// Stand-in for ExoPlayer 1.x's PositionHolder (not served by any registry): this app uses only the type.
package extractor;

/** Where an extractor asks to continue reading. */
public final class PositionHolder {
    public long position;
}
