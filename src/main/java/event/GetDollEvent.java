package event;

/**
 * The doll was caught (posted by client.NettyClient).
 */
public class GetDollEvent {
}
