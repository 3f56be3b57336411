/*
 * One puzzle cell: target colour, grey hint, painted colour with WHITE meaning unpainted, and
 * palette number. The getters show the hint until the cell is painted and report number 0 once it
 * holds its target colour.
 */
package com.talmelin.pazl_pixel_v1.ux.pixel;

import android.graphics.Color;

import java.io.Serializable;

public class PPixel implements Serializable {
    public int origColor, bwColor;
    public int color = Color.WHITE;
    public int num;

    public int getColor() {
        return (this.color == Color.WHITE) ? this.bwColor : this.color;
    }

    public int getTextColor(int origColor) {
        if (origColor == this.origColor && this.getColor() != Color.WHITE) {
            return Color.GREEN;
        } else {
            return Color.BLACK;
        }
    }

    public int getNum() {
        return (origColor == color) ? 0 : num;
    }

    public boolean isAlpha() {
        return this.bwColor == this.color ;
    }

    public boolean testPixel(int origColor) {
        return (this.origColor == origColor && this.color != origColor);
    }
}
