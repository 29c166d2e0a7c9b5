package event;

/**
 * A bus event type that SearchActivity subscribes to.
 */
public class BusEvent {
}
