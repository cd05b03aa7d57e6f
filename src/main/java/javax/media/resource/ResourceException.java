package javax.media.resource;

/**
 * Generic resource exception.
 */
public final class ResourceException extends Exception {
}
