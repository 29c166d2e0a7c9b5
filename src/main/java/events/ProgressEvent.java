/*
 * Immutable: progress is fixed when the event is created.
 */
package events;

/**
 * Posted by app.util.EventReporter with the current progress.
 */
public class ProgressEvent {
    public final int progress;

    public ProgressEvent(int progress) {
        this.progress = progress;
    }
}
