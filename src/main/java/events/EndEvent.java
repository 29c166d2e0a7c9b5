package events;

/**
 * Posted by app.util.EventReporter when something ends.
 */
public class EndEvent {
}
