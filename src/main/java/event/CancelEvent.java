package event;

/**
 * The round or the queue was cancelled (posted by client.NettyClient).
 */
public class CancelEvent {
}
