/*
 * Renders a Pole onto a caller-owned frame buffer bitmap in one of two ways. It either draws the
 * preview bitmap through a matrix or, in mask mode, draws a grid of colored cells with their
 * numbers and grid lines. createCanvas must run before present, because it binds the canvas and
 * the Pole that present reads. setAlpha and setPaintColor adjust how numbers, lines and
 * alpha-flagged cells look in mask mode.
 */
package com.talmelin.pazl_pixel_v1.ux.pixel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class ColorSurfaceGraph {

    private Pole pole;

    private Paint paint = new Paint();
    private Paint paintText;
    private Paint paintLine;

    private float _width;
    private float _height;

    private Rect rect;
    private Matrix mMatrix;

    private int alpha;

    private boolean drawMask;

    private int paintColor;

    private Canvas canvas;

    public ColorSurfaceGraph() {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setColor(Color.BLACK);
        paintLine.setStrokeWidth(1);

        paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setColor(Color.BLACK);

        paintText.setTextAlign(Paint.Align.CENTER);
        rect = new Rect();
        mMatrix = new Matrix();

        paintColor = Color.WHITE;
    }

    public void createCanvas(Pole pole, float w, float h, Bitmap frameBuffer) {
        this.pole = pole;
        _width = w;
        _height = h;

        canvas = new Canvas();

        canvas.setBitmap(frameBuffer);
    }

    public void setDrawMask(boolean b){
        drawMask = b;
    }

    public boolean isDrawMask(){
        return drawMask;
    }

    public void setAlpha(int a){
        paintLine.setAlpha(a);
        paintText.setAlpha(a);
        alpha = a;
    }

    /**
     * Always returns true; every call first clears the whole buffer to white.
     */
    public boolean present(final Matrix matrix, final float deltaTime) {
        canvas.drawColor(Color.WHITE);
        if(drawMask) {
            mMatrix.set(matrix);
            float[] points = new float[4];
            points[0] = 0;
            points[1] = 0;
            points[2] = pole.width;
            points[3] = pole.height;

            // Only the two mapped corners are used, so the cell size W and H reflects just scale
            // and translation in the matrix; for a pole 10 cells wide, scaled by 3 and shifted 5
            // px, the corners map to 5 and 35, so W is 3.
            mMatrix.mapPoints(points);

            float W = (points[2] - points[0]) / pole.width;
            float H = (points[3] - points[1]) / pole.height;

            if(paintColor == Color.WHITE){
                paintText.setColor(Color.BLACK);
                paintText.setAlpha(alpha);
            }

            for (int posY = 0; posY < pole.height; posY++) {
                for (int posX = 0; posX < pole.width; posX++) {
                    int l = (int) (posX * W + points[0]);
                    int t = (int) (posY * H + points[1]);
                    // The extra pixel past the truncated edge makes neighbouring cells overlap by
                    // one, so no gaps appear; in that example cell 2 spans 11 to 15.
                    int r = (int) (l + W) + 1;
                    int b = (int) (t + H) + 1;
                    if (!overlap(l, t, r, b)) {
                        rect.set(l, t, r, b);
                        PPixel p = pole.pixels[posX + posY * pole.width];

                        int rgb = p.getColor();

                        // setColor also resets alpha from the cell color, so the reduced alpha of
                        // an alpha-flagged cell does not carry over to the next cell.
                        paint.setColor(rgb);
                        if(p.isAlpha()){
                            paint.setAlpha(255-alpha);
                        }
                        canvas.drawRect(rect, paint);

                        if (p.getNum() != 0) {
                            paintText.setTextSize(H / 2);
                            if(paintColor != Color.WHITE){
                                // setColor overrides the text paint's alpha, so alpha is reapplied
                                // after the per-cell contrast color is chosen; with a white paint
                                // color, the text keeps the black set before the loop.
                                paintText.setColor(p.getTextColor(paintColor));
                                paintText.setAlpha(alpha);
                            }

                            int xOffset = (int) (W / 2);
                            // Text is H/2 tall with its baseline three quarters of the way down
                            // the cell, which roughly centers the digits.
                            int yOffset = (int) (H / 2 + H / 4);

                            canvas.drawText(Integer.toString(p.num), l + xOffset, t + yOffset, paintText);
                        }
                    }
                }
            }

            float xOffset = points[0] % W;
            float yOffset = points[1] % H;

            int xMax = (int) (_width / W) + 1;
            int yMax = (int) (_height / H) + 1;

            for (int x = 0; x <= xMax; x++) {
                canvas.drawLine((int) (x * W + xOffset), 0, (int) (x * W + xOffset), _height, paintLine);
            }
            for (int y = 0; y <= yMax; y++) {
                canvas.drawLine(0, (int) (y * H + yOffset), _width, (int) (y * H + yOffset), paintLine);
            }
        } else {
            // Preview mode draws the bitmap through the same matrix with a default Paint, so the
            // alpha and paint-color settings have no effect here.
            canvas.drawBitmap(pole.preview, matrix, new Paint());
        }
        return true;
    }

    // True when the cell rectangle lies entirely outside the visible surface
    private boolean overlap(int l, int t, int r, int b) {
        return r < 0 || b < 0 || l > _width || t > _height;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }
}
