// Stand-in for ExoPlayer 1.x's TrackOutput (not served by any registry): this app uses only the type.
package extractor;

/** Receives the samples of one track. */
public interface TrackOutput {
}
