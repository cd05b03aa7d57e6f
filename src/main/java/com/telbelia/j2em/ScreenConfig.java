/*
 * Static screen settings shared across the package; the engine writes the dimensions and the
 * canvas reads them.
 */
package com.telbelia.j2em;

public final class ScreenConfig {
    public static boolean enabled = true;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean paused = false;
}
