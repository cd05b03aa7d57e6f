/*
 * Mutable holder for the screen width, height, scale and optional scanline values.
 */
package com.telbelia.j2em.standalone;

final class ScreenInfo {

    public int width;
    public int height;
    public int scale;
    public float[] scanlines;
}
