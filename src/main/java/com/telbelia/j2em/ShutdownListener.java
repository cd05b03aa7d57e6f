/*
 * Declares one no-argument callback, onShutdown, for other code to implement.
 */
package com.telbelia.j2em;

public interface ShutdownListener {
    void onShutdown();
}
