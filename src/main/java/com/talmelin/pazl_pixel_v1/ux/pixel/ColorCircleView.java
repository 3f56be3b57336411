/*
 * Custom view that draws a palette swatch: a filled circle in the chosen color on a light grey
 * background, a black ring while active, and the swatch number centered on the circle, or an X
 * when the number is null or the swatch is fixed. setVal also picks black or white text from the
 * color's brightness so the number stays readable.
 */
package com.talmelin.pazl_pixel_v1.ux.pixel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorCircleView extends View {

    private Paint paintA;
    private Paint paintB;
    private Paint paintText;

    private boolean active;
    private int color;
    private Integer num;
    private int textColor;

    private boolean fix;

    public ColorCircleView(Context context) {
        super(context);
        init();
    }

    public ColorCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        active = false;
        num = 0;
        color = 0xFFFFFF00;
        textColor = 0xFF000000;
        paintA = new Paint();
        paintA.setAntiAlias(true);
        paintA.setColor(Color.BLACK);
        paintA.setStyle(Paint.Style.FILL);
        paintB = new Paint();
        paintB.setAntiAlias(true);
        paintB.setStyle(Paint.Style.FILL);
        paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setTextAlign(Paint.Align.CENTER);

        fix = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.parseColor("#FFE0E0E0"));
        float _width = getWidth();
        float _height = getHeight();
        float centerX = _width/2;
        float centerY = _height/2;
        // Radius scales with height only, so in a view 90 px high the circle is 30 px, the active
        // ring 34 px, and the text 30 px with its baseline 10 px below center so it looks
        // vertically centered.
        float radius = _height/3;

        if (active) canvas.drawCircle(centerX, centerY, radius + 4, paintA);
        paintB.setColor(color);
        paintText.setColor(textColor);
        canvas.drawCircle(centerX, centerY, radius, paintB);
        paintText.setTextSize(radius);

        if(num == null || fix){
            canvas.drawText("X",centerX,centerY + (radius/3),paintText);
        } else {
            canvas.drawText(Integer.toString(num),centerX,centerY + (radius/3),paintText);
        }
    }

    /**
     * Unlike setActive and setFix, this does not call invalidate, so the new number and color
     * appear at the next redraw.
     */
    public void setVal(Integer num, int color){
        this.num = num;
        this.color = color;

        // Brightness uses the integer luma weights 77, 150 and 29, which sum to 256, so the shift
        // by 8 yields 0 to 255; yellow 0xFFFFFF00 gives 226 and black text, while pure blue
        // 0xFF0000FF gives 28 and white text.
        int R = (color >> 16) & 0xFF;
        int G = (color >> 8)  & 0xFF;
        int B = (color) & 0xFF;
        int Y = (77 * R + 150 * G + 29 * B) >>> 8;

        if (Y > 40){
            this.textColor = 0xFF000000;
        } else {
            this.textColor = 0xFFFFFFFF;
        }
    }

    public void setActive(boolean b){
        active = b;
        invalidate();
    }

    public Integer getNum(){
        return num;
    }

    public int getColor(){
        return color;
    }

    public void setFix(boolean b){
        fix = b;
        invalidate();
    }

    public boolean isFix(){
        return fix;
    }
}
