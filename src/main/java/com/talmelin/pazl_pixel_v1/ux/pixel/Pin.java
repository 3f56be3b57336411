/*
 * A grid coordinate queued by the flood fill in ColorSurfaceView.
 */
package com.talmelin.pazl_pixel_v1.ux.pixel;

public class Pin {
    public Integer x;
    public Integer y;
    public Pin(Integer x, Integer y) {
        this.x = x;
        this.y = y;
    }

    public Pin() {
    }
}
