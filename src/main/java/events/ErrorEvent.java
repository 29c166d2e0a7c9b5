package events;

/**
 * Posted by app.util.EventReporter when something fails.
 */
public class ErrorEvent {
}
