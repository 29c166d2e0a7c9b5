package event;

/**
 * The round has started (posted by client.NettyClient).
 */
public class StartSuccessEvent {
}
