package javax.media.core;

/**
 * Thrown by a feature that is not implemented.
 */
public final class NotImplementedException extends RuntimeException {
    public NotImplementedException(String s) {
        super(s);
    }
}
