// Stand-in for ExoPlayer 1.x's ExtractorOutput (not served by any registry): this app uses only the type.
package extractor;

/** Receives what an extractor finds in a stream. */
public interface DataSource {
}
