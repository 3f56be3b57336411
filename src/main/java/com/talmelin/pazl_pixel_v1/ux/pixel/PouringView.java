/*
 * An image view that draws a count as text near its top-right corner, blue while active and black
 * otherwise. The count is read from shared preferences at construction and can be replaced later.
 * The number is not drawn while the free flag is set.
 */
package com.talmelin.pazl_pixel_v1.ux.pixel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talmelin.pazl_pixel_v1.lib.SPK;

public class PouringView extends ImageView {
    private Context context = null;
    private Paint mPaint = new Paint();
    private int total = 0;

    private boolean isActive = false;
    private boolean isfree = false;

    public PouringView(Context context) {
        super(context);
        init(context);
    }

    public PouringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PouringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        SharedPreferences settings = context.getSharedPreferences(SPK.SP_KEY, Activity.MODE_PRIVATE);
        // Defaults to 50 when nothing has been saved under this key.
        total  = settings.getInt(SPK.SP_TOTAL_POURING, 50);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = canvas.getWidth();
        int y = canvas.getHeight();
        if(isActive){
            mPaint.setColor(Color.BLUE);
        }else{
            mPaint.setColor(Color.BLACK);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(20);
        if(!isfree) {
            String txt = Integer.toString(total);
            // Text starts 50 pixels left of the right edge, with its baseline 24 pixels down.
            x = x - 50;
            canvas.drawText(txt, x, 24, mPaint);
        }
    }

    public void setActive(boolean is_active) {
        this.isActive = is_active;
        // Redraws so the colour change shows at once.
        invalidate();
    }

    public void setTotal(int total){
        // Negative counts are clamped to zero; this setter and setIsFree do not call invalidate,
        // so a new value shows on the next redraw.
        if(total < 0){
            total = 0;
        }
        this.total = total;
    }

    public boolean isActive(){
        return this.isActive;
    }
    public void setIsFree(boolean isfree){
        this.isfree = isfree;
    }
}
