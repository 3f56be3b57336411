/*
 * Shows a Pole as a zoomable, pannable grid and lets touches paint its cells. A render thread
 * draws through ColorSurfaceGraph into an RGB_565 framebuffer stretched onto the surface, using
 * matrix to map pole cells to view pixels. Touch handling on the UI thread edits that matrix and
 * maps screen points back to cells through its inverse. A tap or a long-press drag paints single
 * cells with the current colour; in pouring mode a tap builds a flood-fill queue that the render
 * thread paints one cell per frame. setPole must come before the surface is created, since surface
 * setup reads the pole size.
 */
package com.talmelin.pazl_pixel_v1.ux.pixel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class ColorSurfaceView extends SurfaceView implements Runnable, SurfaceHolder.Callback, View.OnTouchListener {

    private final String TAG = "S_VIEW";
    private SurfaceHolder holder;
    private Bitmap framebuffer;

    private ColorSurfaceGraph graph;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mLongDetector;
    private ScaleListener scaleListener;

    private Thread renderThread = null;
    volatile boolean running = false;

    // Can be NONE, DRAG, ZOOM or LONG_DRAG
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int LONG_DRAG = 3;
    static final int ZOOM = 2;
    /**
     * Largest finger travel in view pixels between down and up that still counts as a tap rather
     * than a pan.
     */
    static final float CLICK = 8f;
    int mode = NONE;

    /**
     * matrix maps pole cells to view pixels, invertMatrix is scratch space for its inverse in
     * clickInPole, and m receives the nine values read in fixTrans.
     */
    private Matrix matrix, invertMatrix;
    private float[] m;

    /**
     * last holds the previous pointer position for pan deltas; start keeps the down position for
     * the tap test.
     */
    private PointF last = new PointF();
    private PointF start = new PointF();
    /**
     * saveScale is the zoom relative to the fitted size, kept between minScale and maxScale;
     * sizeInit sets maxScale from the pole width.
     */
    private float minScale = 1f;
    private float maxScale = 3f;
    private float saveScale = 1f;
    /**
     * The pole's on-screen size at saveScale 1, so origWidth * saveScale is the current content
     * width.
     */
    protected float origWidth, origHeight;
    private float _width, _height;
    private MyScaleListener myScaleListener;

    int oldMeasuredWidth = 0, oldMeasuredHeight = 0;
    private Context context;

    /**
     * pins is the flood-fill queue read from pinsPos onward, pourSt marks cells already found by
     * the current fill, keyed by x + width * y, and pinsLock is set while paintOver rebuilds them.
     */
    private Boolean pinsLock = false;
    private int pouringColor;
    private HashMap<Integer, Boolean> pourSt = new HashMap<>();
    private ArrayList<Pin> pins = new ArrayList<>();
    private int color;
    /**
     * penPaint forces drag-painting on every touch event; isPouring makes a tap start a flood fill
     * instead of painting one cell.
     */
    private boolean penPaint;
    private boolean isPouring;

    private Pole pole;
    private ITouchPoint iTouchPoint;
    private int pinsPos;

    public void setPouring(boolean pouring) {
        this.isPouring = pouring;
    }



    /**
     * touchPoint reports a painted colour to the host; touchPour is asked before a flood fill and
     * can stop it by returning false.
     */
    public static interface ITouchPoint {
        void touchPoint(int color);
        boolean touchPour();
    }

    public void setiTouchPoint(ITouchPoint iTouchPoint) {
        this.iTouchPoint = iTouchPoint;
    }

    public ColorSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public ColorSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all constructors; registering the surface callback is what later starts rendering,
     * and the view acts as its own touch listener.
     */
    private void init(Context _context) {
        this.penPaint = false;
        this.isPouring = false;
        this.context = _context;
        holder = this.getHolder();
        holder.addCallback(this);
        graph = new ColorSurfaceGraph();
        scaleListener = new ScaleListener();
        mScaleDetector = new ScaleGestureDetector(_context, scaleListener);
        // A long press switches to LONG_DRAG, so later moves paint instead of pan until the finger
        // lifts.
        mLongDetector = new GestureDetector(_context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                activateLongDrag();
            }
        });
        matrix = new Matrix();
        invertMatrix = new Matrix();
        m = new float[9];
        setOnTouchListener(this);
        this.color = Color.WHITE;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see each event first, so onScaleBegin or onLongPress can change mode
        // before the switch below acts on it.
        mScaleDetector.onTouchEvent(event);
        mLongDetector.onTouchEvent(event);
        PointF curr = new PointF(event.getX(), event.getY());

        // Reapplied on every event, so pen mode survives the NONE set when a finger lifts.
        if (penPaint) {
            mode = LONG_DRAG;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(curr);
                start.set(last);
                if (mode != LONG_DRAG) mode = DRAG;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    float deltaX = curr.x - last.x;
                    float deltaY = curr.y - last.y;
                    // Panning is frozen on an axis where the content fits in the view; fixTrans
                    // then clamps the result to the allowed range.
                    float fixTransX = getFixDragTrans(deltaX, _width, origWidth * saveScale);
                    float fixTransY = getFixDragTrans(deltaY, _height, origHeight * saveScale);
                    matrix.postTranslate(fixTransX, fixTransY);
                    fixTrans();
                    last.set(curr.x, curr.y);
                }
                if (mode == LONG_DRAG) {
                    clickInPole(curr.x, curr.y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == LONG_DRAG) {
                    mode = NONE;
                } else if (mode == DRAG) {
                    mode = NONE;
                    // Travel from down to up: a shift of 3 px by 4 px gives 5, under CLICK, so it
                    // counts as a tap at the lift point.
                    float xDiff = curr.x - start.x;
                    float yDiff = curr.y - start.y;
                    float moveLen = (float) Math.sqrt(xDiff*xDiff + yDiff*yDiff);
                    if (CLICK > moveLen) {
                        // Click
                        clickInPole(curr.x, curr.y);
                    }
                }
                break;
            // Lifting one finger of a pinch ends the gesture, so the remaining finger neither pans
            // nor taps.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
        }

        // Rechecked after every event because a pinch changes saveScale.
        calcDrawMask();

        return true;
    }

    /**
     * Turns the cell mask on once saveScale passes 55% of maxScale and fades it to full alpha at
     * 80%. With maxScale 10 and saveScale 7: 70 - 55 = 15, times 4 is 60, times 2.55 gives alpha
     * 153; at saveScale 5 the value is -5 and the mask goes off. touchPoint paints single cells
     * only while the mask is on, so this also gates painting.
     */
    private void calcDrawMask() {
        float alpha = (saveScale*100 / maxScale) - 55;
        if (alpha > 0f) {
            graph.setDrawMask( true );
            alpha = alpha*100/25;
            int k = (int)(alpha * 2.55f);
            if (k>255) k = 255;
            graph.setAlpha( k );
        } else {
            graph.setDrawMask( false );
        }
    }

    /**
     * Sends the view's corners through the inverse matrix and interpolates between them. At scale
     * 10 with no translation the corners map to 0 and width / 10, so a tap at x = 35 gives 3.5,
     * truncated to column 3.
     */
    private void clickInPole(float X, float Y) {
        invertMatrix.set(matrix);
        invertMatrix.invert(invertMatrix);
        float[] a = new float[]{0, 0, _width, _height};
        invertMatrix.mapPoints(a);
        float pw = (a[2] - a[0]), ph = (a[3] - a[1]);
        X =(int)(pw / _width * X + a[0]);
        Y =(int)(ph / _height * Y + a[1]);
        touchPoint( (int)X, (int)Y );
    }

    private void touchPoint(int pointerX, int pointerY) {

        // Only a cell getPixel reports as unfinished (not WHITE) can start a fill, and the host
        // must approve it; a white cell does nothing.
        if (isPouring) {
            if (this.mode == DRAG) return;
            int pixColor = pole.getPixel(pointerX, pointerY);
            if (pixColor != Color.WHITE) {
                if (this.iTouchPoint.touchPour()) {
                    paintOver(pointerX, pointerY);
                }
                return;
            }
        } else {
            // Single-cell painting needs the zoom level at which the mask is drawn.
            if (!graph.isDrawMask()) return;
            pole.setPixel(pointerX, pointerY, this.color);
            if (iTouchPoint != null) iTouchPoint.touchPoint(this.color);
        }
    }

    /**
     * Reads the current translation and shifts it back into the range given by getFixTrans; runs
     * after every pan and scale step.
     */
    void fixTrans() {
        matrix.getValues(m);
        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];

        float fixTransX = getFixTrans(transX, _width, origWidth * saveScale);
        float fixTransY = getFixTrans(transY, _height, origHeight * saveScale);

        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    /**
     * Returns the shift that pulls trans into range: smaller content must stay inside the view,
     * larger content must cover it. View 1000 and content 1500 allow [-500, 0], so trans 100
     * returns -100 and trans -700 returns 200; an in-range value returns 0.
     */
    float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }

    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }

    //------------------------
    // Заливка
    //-------------------------
    private synchronized void paintOver(int x, int y) {
        // Breadth-first flood fill from the tapped cell over 4-connected neighbours that getPixel
        // reports with the same target colour, which excludes finished and white cells. Each round
        // checks the neighbours of the current frontier, marks each hit in pourSt so later rounds
        // skip it, and appends the frontier to pins. It stops when a round finds nothing or once
        // pins holds more than 500 entries.
        int origColor = pole.getPixel(x, y);
        // The tapped cell's target colour is what the render thread paints into every queued cell.
        pouringColor = origColor;
        pinsLock = true;
        pinsPos = 0;
        pourSt.clear();
        pins.clear();
        pins.add(new Pin(x, y));
        ArrayList<Pin> pinN = new ArrayList<>(), pinL = new ArrayList<>();

        pinL.addAll(pins);
        while (true) {
            for (Pin pin : pinL) {
                if (testPin(pin.x + 1, pin.y, origColor)) {
                    pinN.add(new Pin(pin.x + 1, pin.y));
                    putPix(pin.x + 1, pin.y);
                }
                if (testPin(pin.x - 1, pin.y, origColor)) {
                    pinN.add(new Pin(pin.x - 1, pin.y));
                    putPix(pin.x - 1, pin.y);
                }
                if (testPin(pin.x, pin.y + 1, origColor)) {
                    pinN.add(new Pin(pin.x, pin.y + 1));
                    putPix(pin.x, pin.y + 1);
                }
                if (testPin(pin.x, pin.y - 1, origColor)) {
                    pinN.add(new Pin(pin.x, pin.y - 1));
                    putPix(pin.x, pin.y - 1);
                }
            }
            pins.addAll(pinL);
            pinL.clear();
            pinL.addAll(pinN);
            if (pinN.size() == 0) break;
            // The cap is checked only after a round, so the queue can pass 500 by one frontier.
            if (pins.size() > 500) break;
            pinN.clear();
        }
        pinsLock = false;
    }

    private boolean testPin(int x, int y, int origColor) {
        // A neighbour qualifies if getPixel, which gives WHITE out of bounds, still shows the
        // fill's colour and this fill has not marked it yet.
        return (pole.getPixel( x, y ) == origColor && pourSt.get((x + (pole.width * y))) == null);
    }

    private void putPix(int x, int y) {
        pourSt.put((x + (pole.width * y)), true);
    }

    /**
     * Called once per render frame and paints one queued cell, under the same lock as paintOver,
     * which rebuilds the queue on the UI thread. This also runs every frame while the queue is
     * empty, so iTouchPoint must be set before the render thread starts.
     */
    private synchronized void pouring(float deltaTime) {
        // Skips the frame while paintOver is building the queue.
        if (pinsLock) return;
        if (pinsPos >= pins.size()) {
            pins.clear();
            iTouchPoint.touchPoint(pouringColor);
            return;
        }

        // One cell per frame, so a 500-cell fill takes 500 frames to appear.
        Pin pin = pins.get( pinsPos );
        pole.setPixel(pin.x , pin.y, pouringColor);
        pinsPos ++;

    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Sizes the framebuffer to the view, hands it and the pole to the graph, then starts
        // rendering.
        _width = this.getWidth();
        _height = this.getHeight();

        framebuffer = Bitmap.createBitmap( (int)_width, (int)_height, Bitmap.Config.RGB_565 );
        oldMeasuredWidth = (int) _width;
        oldMeasuredHeight = (int) _height;

        graph.createCanvas(pole, _width, _height, framebuffer);
        onResume();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Starts a render thread only when none is running, after refitting the pole and resetting
     * zoom and mask; a call while running does nothing.
     */
    public void onResume() {
        if (!running) {
            sizeInit();
            saveScale = 1f;
            graph.setDrawMask(false);
            running = true;
            renderThread = new Thread(this);
            renderThread.start();
        }
    }

    private void sizeInit() {
        // Fits the whole pole in the view and centres it. A 1080 x 1920 view with a 100 x 50 pole
        // gives s = min(10.8, 38.4) = 10.8, content 1080 x 540 and a vertical offset of (1920 -
        // 540) / 2 = 690.
        float s = Math.min(_width / pole.width, _height / pole.height);
        matrix.setScale(s, s);

        float yDiff = _height - (s * pole.height);

        float xDiff = _width - (s * pole.width);
        yDiff = yDiff / 2;
        xDiff = xDiff / 2;
        matrix.postTranslate(xDiff, yDiff);

        origWidth = _width - 2 * xDiff;
        origHeight = _height - 2 * yDiff;

        // For the 100-cell-wide pole above this is 10, and at that zoom ten columns span the view
        // width.
        maxScale = pole.width / 10f;
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears the flag the loop in run checks and waits for the thread to finish.
        running = false;
        try {
            renderThread.join();
        } catch (InterruptedException e) {
        }
    }

    public void onPause() {
        running = false;
        try {
            renderThread.join();
        } catch (InterruptedException e) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        //
        // Rescales image on rotation
        //
        if (_width != viewWidth || _height != viewHeight) {
            // Only a real size change on a view whose render thread exists triggers a reset; zero
            // sizes are ignored.
            if (viewWidth == 0 || viewHeight == 0) return;
            if (renderThread == null) return;

                // The thread is joined before gesture state and the matrix are replaced;
                // surfaceCreated then rebuilds the framebuffer and canvas and, with running now
                // false, onResume starts a new thread.
                running = false;
                try {
                    renderThread.join();
                } catch (InterruptedException e) {
                }
                scaleListener = new ScaleListener();
                mScaleDetector = new ScaleGestureDetector(context, scaleListener);

                last = new PointF();
                start = new PointF();
                mode = NONE;
                saveScale = 1f;
                _height = viewHeight;
                _width = viewWidth;
                matrix = new Matrix();
                surfaceCreated((SurfaceHolder) null);
        }


    }

    @Override
    public void run() {
        Rect dstRect = new Rect(); // Destination rectangle on the screen
        float deltaTime;
        // deltaTime is the time between iterations in seconds, passed to the graph and to pouring.
        long startTime = System.nanoTime();

        while (running) {
            // While the surface is invalid the loop spins without sleeping.
            if (!holder.getSurface().isValid())
                continue;

            deltaTime = (System.nanoTime() - startTime) / 1000000000.0f;
            startTime = System.nanoTime();

            try {
                // The framebuffer is copied to the screen only when present returns true.
                if (graph.present(matrix, deltaTime)) {
                    Canvas canvas = holder.lockCanvas();
                    canvas.getClipBounds(dstRect);
                    // Rescale the framebuffer onto the screen
                    canvas.drawBitmap(framebuffer, null, dstRect, null);
                    holder.unlockCanvasAndPost(canvas);
                }

                // Fill painting advances on every iteration, even when nothing was drawn.
                pouring( deltaTime );
            } catch (Exception e) {
                // An exception in one frame is printed and the loop keeps going.
                e.printStackTrace();
            }
        }
    }

    public void setPole(Pole pole) {
        this.pole = pole;
    }

    /**
     * Entering ZOOM keeps a pinch from panning or counting as a tap.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mode = ZOOM;
            return true;
        }
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            // Called without a null check, so setScaleListener must run before the first pinch.
            myScaleListener.onScale();
            return true;
        }

        /**
         * Clamps saveScale to [minScale, maxScale] and adjusts the factor to land exactly on the
         * bound: at saveScale 8 with maxScale 10, factor 1.5 would give 12, so it becomes 10 / 8 =
         * 1.25. While the content does not exceed the view on either axis the pivot is the view
         * centre, otherwise the pinch focus.
         */
        public void scale(float mScaleFactor, float focusX, float focusY) {
            float scaleFactor = mScaleFactor;
            float origScale = saveScale;
            saveScale *= scaleFactor;
            if (saveScale >= maxScale) {
                saveScale = maxScale;
                scaleFactor = maxScale / origScale;
            } else if (saveScale <= minScale) {
                saveScale = minScale;
                scaleFactor = minScale / origScale;
            }
            if (origWidth * saveScale <= _width || origHeight * saveScale <= _height) {
                matrix.postScale(scaleFactor, scaleFactor, _width / 2, _height / 2);
            }
            else {
                matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            }
            fixTrans();
        }
    }

    public void setColor(int c) {
        // Keeps the view's paint colour and the graph's in step.
        this.color = c;
        graph.setPaintColor(c);
    }

    public void setPen (boolean b) {
        penPaint = b;
    }

    public int getColor() {
        return this.color;
    }

    public void activateLongDrag() {
        // Lasts until the next lift, which resets mode.
        this.mode = LONG_DRAG;
    }

    public void scaleToMax() {
        // From any saveScale of at least 1 this factor overshoots, so the clamp in scale lands
        // exactly on maxScale.
        this.scaleListener.scale( maxScale, _width / 2, _height / 2);
        calcDrawMask();
        this.invalidate();
    }

    public void scaleToMin() {
        // The factor 1 / saveScale brings zoom back to exactly 1, the fitted size.
        this.scaleListener.scale( 1f / saveScale, _width / 2, _height / 2);
        calcDrawMask();
        this.invalidate();
    }

    public boolean isScaled() {
        return saveScale > 1f;
    }

    public void setScaleListener(MyScaleListener scaleListener) {
        this.myScaleListener = scaleListener;

    }

}
