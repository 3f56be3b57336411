/*
 * Paints a 6×4 bitmap from a character grid, runs two fills on one filler and compares each result
 * with a grid of expected characters.
 */
package com.talmelin.pazl_pixel_v1.lib.fill;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.talmelin.pazl_pixel_v1.AppTest;

import org.junit.Test;

public class QueueLinearFloodFillerTest extends AppTest {
    /**
     * Each character's index in KEYS selects its colour: '.' is transparent 0, 'A' and 'a' are
     * greys 4 apart per channel, 'W' is black and 'B' is white.
     */
    private static final String KEYS = ".AaWB";
    private static final int[] COLORS = {0, 0xFF808080, 0xFF848484, 0xFF000000, 0xFFFFFFFF};

    private static void assertGrid(String[] rows, Bitmap img) {
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                assertEquals("(" + x + ", " + y + ")", COLORS[KEYS.indexOf(rows[y].charAt(x))], img.getPixel(x, y));
            }
        }
    }

    @Test
    public void fillsTheFourConnectedPixelsWithinTheTolerance() {
        String[] rows = {"AAWAAA", "AaWABA", "WWWAAA", "AWAAAA"};
        Bitmap img = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 6; x++) {
                img.setPixel(x, y, COLORS[KEYS.indexOf(rows[y].charAt(x))]);
            }
        }
        QueueLinearFloodFiller ff = new QueueLinearFloodFiller(img);
        // 'a' differs from 'A' by 4 per channel, within 10, so it joins the fill; fill colour 0
        // differs in alpha by 255, beyond 250, so filled pixels never match again.
        ff.setTolerance(new int[] {10, 10, 10, 250});
        ff.setFillColor(0);

        // stops at the wall and at the corner that only touches diagonally
        ff.setTargetColor(img.getPixel(0, 0));
        ff.floodFill(0, 0);
        assertGrid(new String[] {"..WAAA", "..WABA", "WWWAAA", "AWAAAA"}, ff.getImage());

        // a second fill on the same image, round the pixel of another colour
        ff.setTargetColor(img.getPixel(3, 0));
        // img still holds the original pixels, so (3,0) reads 'A'; the filler keeps its own array,
        // so the result shows both fills.
        ff.floodFill(3, 0);
        assertGrid(new String[] {"..W...", "..W.B.", "WWW...", "AW...."}, ff.getImage());
    }
}
