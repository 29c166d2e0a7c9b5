/*
 * Builds the byte payloads of the client's text commands. Every builder passes its command through
 * line(), which appends the newline terminator and encodes the text as UTF-8, so callers can hand
 * the array straight to the connection.
 */
package util;

import java.nio.charset.StandardCharsets;

/**
 * Commands sent to the claw machine's game server. The protocol is plain UTF-8 text, one command
 * per line ending in "\n":
 * <pre>
 *   client -> server               server -> client
 *   QUEUE                          LINE &lt;n&gt;   queued at position n (event.LineEvent)
 *   CATCH &lt;machineNo&gt;              START      the round has started (event.StartSuccessEvent)
 *   MOVE UP|DOWN|LEFT|RIGHT        GET        the doll was caught (event.GetDollEvent)
 *   STOP                           CANCEL     the round or the queue was cancelled (event.CancelEvent)
 * </pre>
 * QUEUE joins the queue, or leaves it when already queued. STOP drops the claw. A lost round has
 * no reply. client.NettyClient turns the replies into EventBus events.
 */
public final class NettyMessages {
    /**
     * These are the only values moveMessage is meant to receive; each is sent verbatim after "MOVE
     * ".
     */
    public static final String UP = "UP";
    public static final String DOWN = "DOWN";
    public static final String LEFT = "LEFT";
    public static final String RIGHT = "RIGHT";

    private NettyMessages() {
    }

    public static byte[] queueMessage() {
        return line("QUEUE");
    }

    public static byte[] catchMessage(String machineNo) {
        // machineNo is appended as given, so "A12" yields the bytes of "CATCH A12\n".
        return line("CATCH " + machineNo);
    }

    public static byte[] stopMessage() {
        return line("STOP");
    }

    /** direction is one of UP, DOWN, LEFT and RIGHT. */
    public static byte[] moveMessage(String direction) {
        return line("MOVE " + direction);
    }

    private static byte[] line(String command) {
        return (command + "\n").getBytes(StandardCharsets.UTF_8);
    }
}
