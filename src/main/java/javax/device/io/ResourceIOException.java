/*
 * An IOException subclass built with or without a detail message; it is final.
 */
package javax.device.io;

import java.io.IOException;

public final class ResourceIOException extends IOException {

    public ResourceIOException() {
        super();
    }

    public ResourceIOException(final String message) {
        super(message);
    }
}
