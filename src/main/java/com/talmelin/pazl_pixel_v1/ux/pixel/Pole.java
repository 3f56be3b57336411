/*
 * Turns a bitmap into the puzzle grid: non-white colours are counted and numbered from 1 by
 * falling frequency, and each pixel becomes a PPixel at index x + y * width with its number and a
 * grey hint. The view reads cells through getPixel and writes them through setPixel, which also
 * updates preview, so calcPreview or calcRestore must build preview before painting starts.
 */
package com.talmelin.pazl_pixel_v1.ux.pixel;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Pole implements Serializable {
    public PPixel[] pixels;

    public int width, height;

    private HashMap<Integer, Integer> colorsA;
    public ArrayList<Integer> colors;
    public Bitmap preview;

    public Pole(Bitmap pix) {
        this.width = pix.getWidth();
        this.height = pix.getHeight();
        this.colors = new ArrayList<>();
        loadBitmap(pix);
    }

    private void loadBitmap(Bitmap pix) {
        int w = this.width;
        int h = this.height;

        pixels = new PPixel[w * h];

        int[] pxls = new int[ w * h ];
        pix.getPixels(pxls, 0, w, 0, 0, w, h);

        // Считаем цвета
        this.calcColor( pxls );
        // Считаем изображение
        this.calcImage( pxls );
    }

    //------------------------
    // Scan colors
    //-------------------------
    private void calcColor(int[] pixels) {
        // find keys
        HashMap<Integer, Integer> aColorMap = new HashMap<>();
        int color;

        for( int i=0; i<pixels.length; i++){
            if (pixels[i] != Color.WHITE) {
                if (aColorMap.get(pixels[i]) == null) {
                    aColorMap.put(pixels[i], 1);
                } else {
                    aColorMap.put(pixels[i], (aColorMap.get(pixels[i]) + 1));
                }
            }
        }

        // sort
        List<Map.Entry<Integer, Integer>> entries = new ArrayList<>(aColorMap.entrySet());

        // Highest count first, so number 1 is the most common colour; equal counts keep the map's
        // iteration order. Counts of 50 blue and 30 red give blue 1, red 2.
        Collections.sort(entries, new Comparator<Map.Entry<Integer, Integer>>() {
            @Override
            public int compare(final Map.Entry<Integer, Integer> entry1, final Map.Entry<Integer, Integer> entry2) {
                return entry2.getValue() - entry1.getValue();
            }
        });

        this.colorsA = new HashMap<>();

        for (int i = 0; i < entries.size(); i++) {
            color = entries.get(i).getKey();
            colorsA.put(color, i + 1);
            colors.add( color );
        }
    }

    private void calcImage(int[] pixels) {
        int px, gr;

        for( int i=0; i<pixels.length;i++){
            this.pixels[i] = new PPixel();
            this.pixels[i].origColor = pixels[i];
            if (pixels[i] == Color.WHITE ) {
                this.pixels[i].num = 0;
            } else {
                this.pixels[i].num = colorsA.get(pixels[i]);
            }
            px = pixels[i];
            // Weights sum to 256, so the shift divides by 256: pure red gives 255 * 77 >> 8 = 76.
            // A result of 0 is raised to 10.
            gr = (  ( (px >> 16) & 0xFF) * 77
                    + ( (px >> 8) & 0xFF) * 150
                    + (px & 0xFF) * 29 ) >>> 8;
            if (gr == 0) gr = 10;
            // A grey target would equal its own hint and count as painted, so the hint moves away.
            if (Color.rgb(gr, gr, gr) == px) gr = (gr > 127) ? gr - 10 : gr + 10;
            this.pixels[i].bwColor = Color.rgb(gr, gr, gr);

        }
    }

    public void calcPreview() {
        this.preview = Bitmap.createBitmap( this.width, height, Bitmap.Config.ARGB_8888 );
        int[] aPixs = new int[ this.width * height ];
        // Заполняем цветом
        for (int i=0; i<this.pixels.length; i++) {
            aPixs[i] = (this.pixels[i].color == Color.WHITE) ? this.pixels[i].bwColor : this.pixels[i].color;
        }
        preview.setPixels( aPixs, 0, this.width, 0, 0, this.width, this.height );
    }

    /**
     * The image must be at least width x height; its pixels become both the preview and each
     * cell's painted colour, restoring saved progress.
     */
    public void calcRestore( Bitmap image) {
        this.preview = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        int[] aPixs = new int[ this.width * this.height ];
        image.getPixels( aPixs, 0, this.width, 0, 0, this.width, this.height );
        preview.setPixels(aPixs, 0, this.width, 0, 0, this.width, this.height);

        // Восстанавливаем данные
        for (int i=0; i<aPixs.length; i++) {
            this.pixels[i].color = aPixs[i];
        }

    }

    /**
     * Out-of-range and white-target cells are ignored. A cell holding its target colour stays
     * fixed once every cell of that colour is done; otherwise painting WHITE resets it to its hint
     * and other colours are stored as given.
     */
    public void setPixel(int x, int y, int color) {
        if (x >= this.width || y >= this.height || x < 0 || y < 0) return;
        int p = (x) + (y * this.width);
        if (this.pixels[p].origColor == Color.WHITE) return;

        if (this.pixels[p].color == this.pixels[p].origColor && testPixel( this.pixels[p].color )) {
            return;
        } else {
            this.pixels[p].color = (color == Color.WHITE) ? this.pixels[p].bwColor : color;
        }

        preview.setPixel( x, y, this.pixels[p].color );
    }

    /**
     * Finished cells, white targets and out-of-range points all read as WHITE, so fills and pour
     * taps stop at them.
     */
    public int getPixel(int x, int y) {
        if (x >= this.width || y >= this.height || x < 0 || y < 0) return Color.WHITE;
        int p = (x) + (y * this.width);
        if (this.pixels[p].getNum() == 0) return Color.WHITE;
        return this.pixels[p].origColor;
    }

    /**
     * True when no cell with this target colour is still unfinished; walks the whole grid on each
     * call.
     */
    public boolean testPixel(int color) {
        for (PPixel p : this.pixels) {
            if (p.testPixel( color )) return false;
        }
        return true;
    }

}
