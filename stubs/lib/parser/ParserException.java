// Stand-in for ExoPlayer 1.x's ParserException (not served by any registry): only the members this app calls.
package parser;

/** Thrown when a stream's bytes cannot be parsed. Unchecked, as callers declare no IOException. */
public class ParserException extends RuntimeException {

    /**
     * ExoPlayer's own ParserException is a checked IOException.
     */
    public ParserException(String message) {
        super(message);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }
}
