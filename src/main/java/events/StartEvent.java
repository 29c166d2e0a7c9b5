package events;

/**
 * Posted by app.util.EventReporter when something starts.
 */
public class StartEvent {
}
