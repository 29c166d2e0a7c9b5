/*
 * Immutable: the queue position is fixed in the constructor and only read through getPosition.
 */
package event;

/**
 * The user is queued at the given position (posted by client.NettyClient).
 */
public class LineEvent {
    private final int position;

    public LineEvent(int position) {
        this.position = position;
    }

    public int getPosition() { return position; }
}
