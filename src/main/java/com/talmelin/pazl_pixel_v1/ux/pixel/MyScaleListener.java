/*
 * Notified after each pinch step that rescales the pixel view.
 */
package com.talmelin.pazl_pixel_v1.ux.pixel;

public interface MyScaleListener {
    public void onScale();
}
