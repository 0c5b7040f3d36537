/*
 * A drawing surface that paints finger strokes into a bitmap, lets the user pan and pinch-zoom it,
 * and crops the parent activity's two overlay images to the same visible region. Touches enter
 * through onTouch, which uses the touching, secondPointerDown and moved flags to sort a gesture
 * into a tap, a single-finger drag or a two-finger pinch. A drag either extends two smoothed
 * paths, or stamps brush bitmaps through plot, strokeTo and drawStrokePoint, or pans the zoom
 * window, depending on the control type. Path strokes keep a screen-space copy for live preview
 * and a bitmap-space copy that is drawn into the bitmap and recorded in the undo cache on release;
 * stamp tools draw straight into the bitmap, which is then snapshotted. setImageZoomObj must come
 * before the view is sized, since onSizeChanged reads the parent's default colour, and
 * setControlType before setColor, since switching on a null control type throws.
 */
package com.miritor.howtodrawprincessqueens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.miritor.howtodrawprincessqueens.utility.Constants;

/**
 * Registers itself as its own touch listener, so all gesture state lives in the fields below and
 * is changed only by onTouch and the methods it calls.
 */
public class DrawPathZoom extends View implements View.OnTouchListener {
    /**
     * Values stored in mode; onTouch assigns TAP and NONE, while the gesture branching itself
     * reads touching, secondPointerDown and moved.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int TAP = 3;
    public static final Bitmap.Config BITMAP_QUALITY = Bitmap.Config.ARGB_8888;
    private static final String TAG = "DrawPathZoom";
    /**
     * Target rectangle covering the whole view, into which onDraw scales the zoomed part of the
     * bitmap; onSizeChanged sets it to 0..w-1 by 0..h-1.
     */
    public final Rect mRectDestination = new Rect();
    /**
     * mZoomState maps between screen and drawing-bitmap coordinates; mZoomOverlay tracks the same
     * centre and scale during a pinch so that overlay crops match what is shown.
     */
    public ZoomState mZoomState = new ZoomState();
    public ZoomState mZoomOverlay = new ZoomState();
    double currentX, currentY;
    private Bitmap mBitmap;
    private DrawPictureAct parent;
    /**
     * Screen-coordinate copy of the current stroke, used only for the live preview in onDraw;
     * mPath2 holds the same stroke in bitmap coordinates and is what gets committed.
     */
    private Path mPath;
    private Bitmap overlay;
    private Bitmap overlayBack;
    /**
     * Draws into mBitmap and is rebuilt every time mBitmap is replaced, so it must never outlive
     * the bitmap it wraps.
     */
    private Canvas canvas;
    private int width;
    private int height;
    /**
     * Last screen point added to mPath, or the anchor for panning; mX2 and mY2 are the matching
     * bitmap-space point for mPath2.
     */
    private int mX;
    private int mY;
    /**
     * Finger spacing captured at ACTION_POINTER_DOWN; zoom scales curZoom by the ratio of the
     * current spacing to this one.
     */
    private float oldDist;
    private double curZoom;
    private int x, y;
    /**
     * Raw position of the first finger at ACTION_DOWN, from which the 15-pixel drag threshold is
     * measured.
     */
    private float xOriginal, yOriginal;
    /**
     * Pinch midpoint already converted to bitmap coordinates, used as the zoom centre.
     */
    private PointF mid = new PointF();
    /**
     * Gesture flags, each 0 or 1: touching is set by the first finger, secondPointerDown when a
     * second finger joins, and moved once a drag or zoom has happened, which rules out a tap.
     */
    private int secondPointerDown = 0;
    private int touching = 0;
    private boolean moved = false;
    int mode = 0;
    /**
     * Lets onTouch and restartImage fetch the parent's overlay image lazily, the first time either
     * runs.
     */
    public boolean initOverlay = false;
    /**
     * Scratch rectangle that strokeTo fills and returns, so each call overwrites the previous
     * result.
     */
    private final RectF tmpDirtyRectF = new RectF();
    private Paint mBlurPaint = new Paint();
    private final Paint mPaint = new Paint();
    private final Paint erasePaint = new Paint();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * currentPaint draws the committed stroke in bitmap space; currentPaint2 is its copy with the
     * stroke width multiplied by the zoom scale for the screen preview. For example a width of 10
     * at zoom 2 previews at 20 screen pixels, which matches 10 magnified bitmap pixels.
     */
    private Paint currentPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
    private Paint currentPaint2 = new Paint (Paint.ANTI_ALIAS_FLAG);
    /**
     * Brush radius; base paints use twice this as stroke width, so the default 5 gives a width of
     * 10.
     */
    private int pencilSize = 5;
    public boolean mFlagPencil = true;
    private boolean mFlagEraser = false;
    private ControlType mControlType;
    private Path mPath2;
    private int mX2;
    private int mY2;
    private DrawingUndoCache undoCache = new DrawingUndoCache();
    private int historySize, pointerCount;
    /**
     * Guards the one-time snapshot of a preloaded picture into the undo cache when
     * Constants.current_path is non-empty.
     */
    int count =0;

    /////////airbrush
    private Bitmap mAirbrushBits;
    /**
     * Each frame is the full source rectangle of its brush bitmap, so drawStrokePoint scales the
     * whole stamp into the dot's square.
     */
    private Rect mAirbrushBitsFrame;

    private Bitmap mAirbrushBits2;
    private Rect mAirbrushBitsFrame2;

    private Bitmap mAirbrushBits3;
    private Rect mAirbrushBitsFrame3;

    private Bitmap mAirbrushBits4;
    private Rect mAirbrushBitsFrame4;
    private Bitmap mFountainPenBits;
    private Rect mFountainPenBitsFrame;

    private Bitmap mFountainPenBits2;
    private Rect mFountainPenBitsFrame2;


    ////////////// emboss marker
    public enum ControlType{DRAW,ERASE,ZOOM1X,DOTDRAW,WHITEBOARD_MARKER,FELTTIP_MARKER,FELTTIP_MARKER1,AIRBRUSH_MARKER,FOUNTAINPEN_MARKER,AIRBRUSH_MARKER_2,FOUNTAINPEN_MARKER_2,AIRBRUSH_MARKER_3,AIRBRUSH_MARKER_4}
    /**
     * Whiteboard-marker paint; its style and emboss filter are set lazily in setColor and
     * setPenColor.
     */
    private Paint mEmbossPaint = new Paint();
    private BlurMaskFilter mBlur;
    private EmbossMaskFilter mEmboss;
    /**
     * Adjusted pressure is raised to this power before it is used as the interpolation factor in
     * plot.
     */
    private float mPressureExponent = 2.0f;
    private PressureCooker mPressureCooker;

    final RectF tmpRF = new RectF();

    /**
     * Last stamped point and radius; mLastR below zero means there is no previous sample, so the
     * next strokeTo draws a single dot. reset restores that state.
     */
    private float mLastX = 0;
    private float mLastY = 0;
    private float mLastLen = 0;
    private float mLastR = -1;

    /**
     * Alpha from 0 to 255 chosen per brush in setPenColor and applied to strokePaint.
     */
    int mInkDensity = 255;

    public DrawPathZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "DrawPathZoom() : ");
        setOnTouchListener(this);
        // Keeps a drawing cache of the view so its rendered content can be read back as a bitmap.
        setDrawingCacheEnabled(true);
    }

    /**
     * Recycles the drawing bitmap and the overlay and empties the undo history; canvas becomes
     * null while mBitmap and overlay still refer to the recycled bitmaps.
     */
    public void clearView() {
        if (mBitmap != null) {
            //recycle the bitmap
            mBitmap.recycle();
        }
        undoCache.clear();
        canvas = null;
        if (overlay != null) {
            //recycle the bitmap
            overlay.recycle();
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Takes over the given bitmap and recycles the one it replaces. The overlay zoom state is
     * rebuilt from the new bitmap, then given the drawing bitmap's height so its crops line up
     * with the drawing.
     */
    public void setOverlay(Bitmap bitmap) {
        if (overlay != null) {
            overlay.recycle();
        }
        overlay = bitmap;
        mZoomOverlay.initZoomState(overlay);
        mZoomOverlay.setBitmapHeight(mZoomState.getBitmapHeight());
    }

    /**
     * Works like setOverlay but reinitialises the same mZoomOverlay, so whichever overlay was set
     * last defines that state's dimensions.
     */
    public void setOverlayBack(Bitmap bitmap) {
        if (overlayBack != null) {
            overlayBack.recycle();
        }
        overlayBack = bitmap;
        mZoomOverlay.initZoomState(overlayBack);
        mZoomOverlay.setBitmapHeight(mZoomState.getBitmapHeight());
    }

    /**
     * Only takes effect for the initial picture if called before onSizeChanged, which builds the
     * canvas around it.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Runs when the view gets its size: records it, loads the brush stamp bitmaps, configures the
     * base paints and prepares the drawing bitmap and canvas. A new PressureCooker and new stamp
     * bitmaps are created on every size change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged() : ");
        width = w;
        height = h;

        // The destination covers the whole view, so a zoomed area is stretched over all of it.
        mRectDestination.left = 0;
        mRectDestination.top = 0;
        mRectDestination.right = w - 1;
        mRectDestination.bottom = h - 1;

        mPressureCooker = new PressureCooker(getContext());
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        // ARGB_8888 keeps the stamps' alpha, which shapes the soft edge of each airbrush and
        // fountain-pen dot.
        opts.inPreferredConfig = BITMAP_QUALITY;

        mAirbrushBits = BitmapFactory.decodeResource(getResources(), R.drawable.airbrush_light, opts);
        if (mAirbrushBits == null) {
            Log.e(TAG, "SmoothStroker: Couldn't load airbrush bitmap");
        }
        mAirbrushBitsFrame = new Rect(0, 0,
                mAirbrushBits.getWidth(), mAirbrushBits.getHeight());


        mAirbrushBits2 = BitmapFactory.decodeResource(getResources(), R.drawable.airbrush_light2, opts);
        if (mAirbrushBits2 == null) {
            Log.e(TAG, "SmoothStroker: Couldn't load airbrush bitmap");
        }
        mAirbrushBitsFrame2 = new Rect(0, 0, mAirbrushBits2.getWidth(), mAirbrushBits2.getHeight());

        mAirbrushBits3 = BitmapFactory.decodeResource(getResources(), R.drawable.airbrush_light3, opts);
        if (mAirbrushBits3 == null) {
            Log.e(TAG, "SmoothStroker: Couldn't load airbrush bitmap");
        }
        mAirbrushBitsFrame3 = new Rect(0, 0,
                mAirbrushBits3.getWidth(), mAirbrushBits3.getHeight());

        mAirbrushBits4 = BitmapFactory.decodeResource(getResources(), R.drawable.airbrush_light4, opts);
        if (mAirbrushBits4 == null) {
            Log.e(TAG, "SmoothStroker: Couldn't load airbrush bitmap");
        }
        mAirbrushBitsFrame4 = new Rect(0, 0,
                mAirbrushBits4.getWidth(), mAirbrushBits4.getHeight());
        mFountainPenBits = BitmapFactory.decodeResource(getResources(), R.drawable.fountainpen, opts);
        if (mFountainPenBits == null) {
            Log.e(TAG, "SmoothStroker: Couldn't load fountainpen bitmap");
        }
        mFountainPenBitsFrame = new Rect(0, 0,
                mFountainPenBits.getWidth(), mFountainPenBits.getHeight());
        mFountainPenBits2 = BitmapFactory.decodeResource(getResources(), R.drawable.fountainpen2, opts);
        if (mFountainPenBits2 == null) {
            Log.e(TAG, "SmoothStroker: Couldn't load fountainpen bitmap");
        }
        mFountainPenBitsFrame2 = new Rect(0, 0,
                mFountainPenBits2.getWidth(), mFountainPenBits2.getHeight());

        // The eraser starts as a white round stroke of the current width; setEraser later gives it
        // a CLEAR transfer mode.
        erasePaint.setColor(Color.WHITE);
        erasePaint.setAntiAlias(true);
        erasePaint.setDither(true);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeWidth(pencilSize * 2);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);

        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(pencilSize * 2);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(parent.DEFAULT_COLOR);

        // Both working paints start as copies of strokePaint until the first ACTION_DOWN picks the
        // tool's paint.
        currentPaint.set(strokePaint);
        currentPaint2.set(strokePaint);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        // Without a supplied bitmap a transparent one of the view's size is created.
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(width, height, BITMAP_QUALITY);
            mBitmap.eraseColor(Color.TRANSPARENT);
            canvas = new Canvas(mBitmap);
            mPath = new Path();
            mPath2 = new Path();
        } else {
            // The canvas draws into the bitmap already set; a decoded one is immutable and is
            // copied first.
            if (!mBitmap.isMutable()) {
                mBitmap = mBitmap.copy(BITMAP_QUALITY, true);
            }
            canvas = new Canvas(mBitmap);
            mPath = new Path();
            mPath2 = new Path();
            // With a preloaded picture the current bitmap is stored in the undo cache once, and
            // drawing continues on a new view-sized copy drawn at the origin, so later strokes
            // leave the cached bitmap untouched.
            if (count == 0 && !Constants.current_path.isEmpty()) {
                undoCache.addBitmap(mBitmap);
                Bitmap oldBitmap = mBitmap;
                mBitmap = Bitmap.createBitmap(width, height, BITMAP_QUALITY);
                canvas = new Canvas(mBitmap);
                canvas.drawBitmap(oldBitmap, 0, 0, mPaint);
                count++;
            }

        }
        // The zoom state is built from the final bitmap, after any copy above.
        mZoomState.initZoomState(mBitmap);
    }

    /**
     * Paints white, then the bitmap, then the live preview path in screen coordinates over it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        // At scale 1 the bitmap is drawn unscaled at the origin; otherwise only the zoomed area is
        // stretched over mRectDestination.
        if (mZoomState.getZoomScale() == 1.0)
            canvas.drawBitmap(mBitmap, 0, 0, null);
        else {
            canvas.drawBitmap(mBitmap, mZoomState.getZoomedArea(), mRectDestination, null);
        }
        // On SDK above 23 the preview is drawn only for DRAW, ERASE, WHITEBOARD_MARKER and
        // FELTTIP_MARKER; stamp brushes already paint into the bitmap as the finger moves.
        if(Build.VERSION.SDK_INT > 23) {
            if (mControlType == ControlType.DRAW || mControlType == ControlType.ERASE || mControlType == ControlType.WHITEBOARD_MARKER || mControlType == ControlType.FELTTIP_MARKER)
                canvas.drawPath(mPath, currentPaint2);
        }
        else {
            canvas.drawPath(mPath, currentPaint2);
        }
    }

    /**
     * Handles every touch and always returns true, so the view consumes the whole event stream.
     * Coordinates are taken both in screen space and in bitmap space; ACTION_DOWN starts paths and
     * picks paints, ACTION_MOVE draws, pans or zooms, and ACTION_UP commits the stroke.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) throws OutOfMemoryError {
        if (!initOverlay) {
            initOverlay = true;
            setOverlay(parent.getOverlayImage());
        }

        x = (int) event.getX();
        y = (int) event.getY();
        // xActual and yActual are bitmap coordinates; at zoom 2 with the zoomed area's left at
        // 100, a touch at x 300 maps to 300/2+100 = 250.
        int xActual = x, yActual = y;
        historySize = event.getHistorySize();
        pointerCount = event.getPointerCount();
        //map the touch point into bitmap coordinates when zoomed
        if (mZoomState.getZoomScale() != 1.0) {
            xActual = (int) normalizeX(x);
            yActual = (int) normalizeY(y);
        }
        //check wether is click or drag
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                //a single touch that did not move is a tap
                if (touching == 1 && secondPointerDown == 0 && !moved) {
                    Log.d(TAG, "TAP DFETECTED");
                    mode = TAP;
                    touching = 0;
                    secondPointerDown = 0;
                    //do we have draw control?
                    if (mControlType == ControlType.DOTDRAW) {
                        // DOTDRAW marks a tap with a filled circle of radius pencilSize in
                        // mPaint's colour.
                        canvas.drawCircle(xActual, yActual, pencilSize, mPaint);
                    }
                    else if(getControlType() == ControlType.FOUNTAINPEN_MARKER || getControlType() == ControlType.FOUNTAINPEN_MARKER_2 || getControlType() == ControlType.AIRBRUSH_MARKER || getControlType() == ControlType.AIRBRUSH_MARKER_2 || getControlType() == ControlType.AIRBRUSH_MARKER_3 || getControlType() == ControlType.AIRBRUSH_MARKER_4) {
                        // Stamp brushes leave one stamp at the tap; the stamp input is pressure
                        // plus contact size.
                        plot(event.getX(0), event.getY(0), event.getPressure(0) + event.getSize(0));
                    }
                } else {
                    mode = NONE;
                    touching = 0;
                    secondPointerDown = 0;
                }

                // ZOOM1X commits nothing. Stamp tools and DOTDRAW have already drawn into the
                // bitmap, so it is snapshotted into the undo cache and drawing continues on a
                // fresh copy; path tools instead draw mPath2 and record it as a path.
                if (mControlType != ControlType.ZOOM1X) {
                    if(mControlType != ControlType.DRAW && mControlType!= ControlType.ERASE && mControlType != ControlType.WHITEBOARD_MARKER && mControlType != ControlType.FELTTIP_MARKER && mControlType != ControlType.FELTTIP_MARKER1) {
                        try {
                            undoCache.addBitmap(mBitmap);
                            Bitmap oldBitmap = mBitmap;
                            mBitmap = Bitmap.createBitmap(width, height, BITMAP_QUALITY);
                            canvas = new Canvas(mBitmap);
                            canvas.drawBitmap(oldBitmap, 0, 0, mPaint);
                        } catch (OutOfMemoryError e) {
                            Log.d(TAG, "Exception In onTouch() ACTION_UP : OutOfMemoryError : " + e.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The stamp points recorded at ACTION_DOWN are dropped, so the next path
                        // stroke does not commit them as dots.
                        mPath = new Path();
                        mPath2 = new Path();
                    }else if(mControlType == ControlType.DRAW || mControlType == ControlType.ERASE || mControlType == ControlType.WHITEBOARD_MARKER || mControlType == ControlType.FELTTIP_MARKER || mControlType == ControlType.FELTTIP_MARKER1) {
                        // Same one-time snapshot of a preloaded picture as in onSizeChanged, in
                        // case no earlier pass took it.
                        if (count == 0 && !Constants.current_path.isEmpty()) {
                            undoCache.addBitmap(mBitmap);
                            Bitmap oldBitmap = mBitmap;
                            mBitmap = Bitmap.createBitmap(width, height, BITMAP_QUALITY);
                            canvas = new Canvas(mBitmap);
                            canvas.drawBitmap(oldBitmap, 0, 0, mPaint);
                            count++;
                        }
                        // The committed stroke uses bitmap coordinates and the unscaled paint, so
                        // its width in bitmap pixels does not depend on the zoom at which it was
                        // drawn.
                        canvas.drawPath(mPath2, currentPaint);
                        undoCache.addPath(mPath2, currentPaint);
                        // Fresh paths clear the preview and start the next stroke empty.
                        mPath = new Path();
                        mPath2 = new Path();
                    }

                }

                invalidate();
                // Makes the next stamp stroke start with a single dot instead of joining the end
                // of this one.
                reset();
                break;
            case MotionEvent.ACTION_DOWN:
                xOriginal = event.getX();
                yOriginal = event.getY();
                mX = x;
                mY = y;
                // Drawing tools begin both paths at the touch point, mPath in screen coordinates
                // and mPath2 in bitmap coordinates.
                if(mControlType == ControlType.DRAW || mControlType == ControlType.ERASE || mControlType == ControlType.WHITEBOARD_MARKER || mControlType == ControlType.FELTTIP_MARKER || mControlType == ControlType.FELTTIP_MARKER1 || mControlType == ControlType.FOUNTAINPEN_MARKER || mControlType == ControlType.AIRBRUSH_MARKER || mControlType == ControlType.AIRBRUSH_MARKER_2 || mControlType == ControlType.AIRBRUSH_MARKER_3 || mControlType == ControlType.AIRBRUSH_MARKER_4 || mControlType == ControlType.FOUNTAINPEN_MARKER_2) {
                    // The zero-length lineTo combined with a round cap lets a tap render as a dot.
                    // On SDK above 23 the DRAW, ERASE, WHITEBOARD_MARKER and FELTTIP_MARKER tools
                    // get only moveTo, so a tap with no movement leaves no mark.
                    if(Build.VERSION.SDK_INT > 23) {
                        if (mControlType == ControlType.AIRBRUSH_MARKER || mControlType == ControlType.FOUNTAINPEN_MARKER || mControlType == ControlType.AIRBRUSH_MARKER_2 || mControlType == ControlType.FOUNTAINPEN_MARKER_2) {
                            mPath.moveTo(x, y);
                            mPath.lineTo(x, y);
                            mPath2.moveTo(xActual, yActual);
                            mPath2.lineTo(xActual, yActual);
                            mX2 = xActual;
                            mY2 = yActual;
                            mX = x;
                            mY = y;
                        } else if (mControlType == ControlType.DRAW || mControlType == ControlType.ERASE || mControlType == ControlType.WHITEBOARD_MARKER || mControlType == ControlType.FELTTIP_MARKER) {
                            mX2 = xActual;
                            mY2 = yActual;
                            mX = x;
                            mY = y;
                            mPath.moveTo(x, y);
                            mPath2.moveTo(xActual, yActual);
                        } else {
                            mPath.moveTo(x, y);
                            mPath.lineTo(x, y);
                            mPath2.moveTo(xActual, yActual);
                            mPath2.lineTo(xActual, yActual);
                            mX2 = xActual;
                            mY2 = yActual;
                            mX = x;
                            mY = y;
                        }
                    }
                    else{
                        mPath.moveTo(x, y);
                        mPath.lineTo(x, y);
                        mPath2.moveTo(xActual, yActual);
                        mPath2.lineTo(xActual, yActual);
                        mX2 = xActual;
                        mY2 = yActual;
                        mX = x;
                        mY = y;
                    }
                    // Paint.set copies the colour filter but not the record of which filter this
                    // paint already applied natively; cleared so the copied filter is applied again.
                    currentPaint.setColorFilter(null);
                    currentPaint2.setColorFilter(null);
                    // The tool's base paint is copied in at every stroke start, so colour, size
                    // and mask changes take effect from the next stroke. Stamp brushes use
                    // strokePaint, whose alpha and colour filter tint the stamp bitmap.
                    switch (mControlType) {
                        case DRAW:
                            currentPaint.set(strokePaint);
                            currentPaint2.set(currentPaint);
                            currentPaint2.setStrokeWidth(currentPaint.getStrokeWidth() * (float)mZoomState.getZoomScale());
                            break;
                        case ERASE:
                            currentPaint.set(erasePaint);
                            currentPaint2.set(currentPaint);
                            currentPaint2.setStrokeWidth(currentPaint.getStrokeWidth()* (float)mZoomState.getZoomScale());
                            break;
                        case WHITEBOARD_MARKER:
                            currentPaint.set(mEmbossPaint);
                            currentPaint2.set(currentPaint);
                            currentPaint2.setStrokeWidth(currentPaint.getStrokeWidth()* (float)mZoomState.getZoomScale());
                            break;
                        case FELTTIP_MARKER:
                            currentPaint.set(strokePaint);
                            currentPaint2.set(currentPaint);
                            currentPaint2.setStrokeWidth(currentPaint.getStrokeWidth()* (float)mZoomState.getZoomScale());
                            break;
                        case FELTTIP_MARKER1:
                            currentPaint.set(mBlurPaint);
                            currentPaint2.set(currentPaint);
                            currentPaint2.setStrokeWidth(currentPaint.getStrokeWidth()* (float)mZoomState.getZoomScale());
                            break;
                        case AIRBRUSH_MARKER:
                        case AIRBRUSH_MARKER_2:
                        case AIRBRUSH_MARKER_3:
                        case AIRBRUSH_MARKER_4:
                            currentPaint.set(strokePaint);
                            currentPaint2.set(currentPaint);
                            currentPaint2.setStrokeWidth(currentPaint.getStrokeWidth()* (float)mZoomState.getZoomScale());
                            break;
                        case FOUNTAINPEN_MARKER:
                        case FOUNTAINPEN_MARKER_2:
                            currentPaint.set(strokePaint);
                            currentPaint2.set(currentPaint);
                            currentPaint2.setStrokeWidth(currentPaint.getStrokeWidth()* (float)mZoomState.getZoomScale());
                            break;
                    }
                }
                // Only the first finger of a gesture starts a single-touch gesture and clears
                // moved.
                if (touching == 0 && secondPointerDown == 0) {
                    touching = 1;
                    secondPointerDown = 0;
                    moved = false;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getX();
                currentY = event.getY();

                // Manhattan distance from the down point; moving 10 right and 6 down gives 16,
                // which counts as a drag. It is measured from the down point on every move, so
                // moves that come back within 15 pixels of it are ignored.
                double delta = Math.abs(currentX - xOriginal) + Math.abs(currentY - yOriginal);
                //a single finger moved far enough: draw or pan
                if ((touching == 1) && (secondPointerDown == 0) && (delta >= 15)) {
                    System.out.println(touching);
                    System.out.println(secondPointerDown);
                    System.out.println(delta);
                    Log.d(TAG, "DRAG DETECTED");
                    if (mControlType == ControlType.DOTDRAW) {
                        // DOTDRAW places a circle at every move event that passes the threshold.
                        canvas.drawCircle(xActual, yActual, pencilSize, mPaint);
                    } else {
                        drag(x, y, event);
                    }
                    moved = true;
                } else if (touching == 1 && secondPointerDown == 1 && event.getPointerCount() == 2) {
                    Log.d(TAG, "ZOOM DETECTED");
                    zoom(event);
                    moved = true;
                }

                invalidate();
                break;
            // Any finger lifting ends the gesture: with touching at 0, moves of the remaining
            // finger are ignored and the final ACTION_UP is not a tap.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                touching = 0;
                secondPointerDown = 0;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Baseline spacing, midpoint and scale for the pinch are captured here, and again
                // for every extra finger that goes down.
                oldDist = spacing(event);
                midPoint(mid, event);
                curZoom = mZoomState.getZoomScale();
                // Only a single-touch gesture turns into a pinch; a third finger leaves the flags
                // as they are.
                if ((touching == 1) && (secondPointerDown == 0)) {//second finger down: switch to pinch zoom
                    touching = 1;
                    secondPointerDown = 1;
                }
                break;

        }
        invalidate();
        return true;
    }

    /**
     * New scale is curZoom times the spacing ratio, clamped to [1, 5]. At curZoom 1.5, spacing
     * growing from 200 to 300 gives 2.25, and 100 to 600 would give 9, which becomes 5. An oldDist
     * of zero gives an infinite ratio, which the clamp turns into 5. Both zoom states are centred
     * on the pinch midpoint, and both overlays are cropped to the new zoomed area and pushed to
     * the parent's image views.
     */
    private void zoom(MotionEvent event)
    {
        try {
            float newDist = spacing(event);
            double tempzoom = curZoom * (newDist / oldDist);
            Log.d(TAG, "newDist==" + newDist);
            Log.d(TAG, "oldDist==" + oldDist);
            Log.d(TAG, "tempzoom==" + tempzoom);
            if (tempzoom <= 1)
                tempzoom = 1;
            else if (tempzoom >= 5)
                tempzoom = 5;
            mZoomState.setZoomState(mid.x, mid.y, tempzoom);
            mZoomOverlay.setZoomState(mid.x, mid.y, tempzoom);


            Rect za = mZoomOverlay.getZoomedArea();
            // The crop must lie inside overlay and overlayBack; createBitmap throws otherwise, and
            // the catch below only prints it.
            Bitmap b = Bitmap.createBitmap(overlay, za.left, za.top, za.width(), za.height());
            setImageViewBitmap(parent.imageView, b);

            Bitmap b2 = Bitmap.createBitmap(overlayBack, za.left, za.top, za.width(), za.height());
            setImageViewBitmap(parent.guide9boxIv, b2);
        } catch (OutOfMemoryError e1) {
            Log.d(TAG, "Exception In zoom() : " + e1.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts per control type: path tools extend the smoothed paths, stamp tools stamp every sample
     * the event carries, and anything else pans the zoomed view.
     */
    private void drag(float currentX, float currentY, MotionEvent event)
    {
        try {
            if(mControlType == ControlType.DRAW || mControlType== ControlType.ERASE || mControlType == ControlType.WHITEBOARD_MARKER || mControlType == ControlType.FELTTIP_MARKER || mControlType == ControlType.FELTTIP_MARKER1) {
                float dx = Math.abs(currentX - mX);
                float dy = Math.abs(currentY - mY);
                // Moves under 5 pixels on both axes are skipped. Otherwise the previous point
                // becomes the control point and the midpoint the end, which rounds corners; from
                // 100 to 110, the curve ends at 105 with its control at 100.
                if (dx >= 5f || dy >= 5f) {
                    mPath.quadTo(mX, mY, (currentX + mX) / 2, (currentY + mY) / 2);
                    // mPath2 repeats the same curve in bitmap coordinates; the stored bitmap point
                    // is truncated to int.
                    mPath2.quadTo(mX2, mY2, (float)((normalizeX(currentX)+mX2) / 2), (float)((normalizeY(currentY) + mY2) / 2));
                    mX = (int) currentX;
                    mY = (int) currentY;
                    mX2 = (int) normalizeX(currentX);
                    mY2 = (int) normalizeY(currentY);
                }
            }
            else if(mControlType == ControlType.AIRBRUSH_MARKER || mControlType == ControlType.AIRBRUSH_MARKER_2 || mControlType == ControlType.AIRBRUSH_MARKER_3 || mControlType == ControlType.AIRBRUSH_MARKER_4 || mControlType == ControlType.FOUNTAINPEN_MARKER || mControlType == ControlType.FOUNTAINPEN_MARKER_2){
                // Historical samples batched into this event are stamped oldest first, then the
                // current ones, so fast strokes stay continuous.
                for(int i= 0; i<historySize ; i++){
                    for(int j=0;j<pointerCount; j++){
                        plot(event.getHistoricalX(j, i), event.getHistoricalY(j, i), event.getHistoricalPressure(j, i) + event.getHistoricalSize(j,i));
                    }
                }
                for(int j=0;j<pointerCount; j++){
                    plot(event.getX(j), event.getY(j), event.getPressure(j) + event.getSize(j));
                }
            }
            else {
                // Panning only happens while zoomed. Finger movement is divided by the scale to
                // get bitmap pixels and the centre moves the opposite way; at zoom 2, dragging 40
                // pixels right moves the centre 20 bitmap pixels left, so the content follows the
                // finger.
                if (mZoomState.getZoomScale() != 1.0) {
                    float dx = (float) ((currentX - mX) / mZoomState.getZoomScale());
                    float dy = (float) ((currentY - mY) / mZoomState.getZoomScale());
                    Rect za = mZoomState.getZoomedArea();
                    int zhcen = (za.left + za.right) / 2;
                    int zvcen = (za.top + za.bottom) / 2;
                    mZoomState.setZoomState((int) (zhcen - dx), (int) (zvcen - dy), mZoomState.getZoomScale());
                    Rect za1 = mZoomState.getZoomedArea();
                    // The overlays are re-cropped to mZoomState's new area so the guides move with
                    // the drawing.
                    Bitmap b = Bitmap.createBitmap(overlay, za1.left, za1.top, za1.width(), za1.height());
                    setImageViewBitmap(parent.imageView, b);
                    Bitmap b2 = Bitmap.createBitmap(overlayBack, za1.left, za1.top, za1.width(), za1.height());
                    setImageViewBitmap(parent.guide9boxIv, b2);
                    // The pan anchor advances only here, so each move pans by its distance from
                    // the previous move.
                    mX = (int) currentX;
                    mY = (int) currentY;
                }
            }
        } catch (OutOfMemoryError e1) {
            Log.d(TAG, "Exception In drag() : " + e1.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setImageViewBitmap(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Euclidean distance between the first two pointers; the event must hold at least two, which
     * the callers guarantee by calling it at ACTION_POINTER_DOWN or with exactly two pointers.
     */
    private float spacing(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Float.valueOf("" + Math.sqrt(x * x + y * y));
    }

    /**
     * The screen midpoint is converted to bitmap space because setZoomState is given bitmap
     * coordinates.
     */
    private void midPoint(PointF point, MotionEvent event)
    {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set((float) normalizeX(x / 2), (float) normalizeY(y / 2));
    }

    /**
     * Screen to bitmap conversion: divide by the scale, then add the zoomed area's left edge;
     * normalizeY does the same with the top edge.
     */
    private double normalizeX(double xSource)
    {
        return (((xSource) / mZoomState.getZoomScale()) + mZoomState.getLeft());
    }

    private double normalizeY(double ySource)
    {
        return (((ySource) / mZoomState.getZoomScale()) + mZoomState.getTop());
    }


    /**
     * Replaces the drawing with a blank view-sized bitmap, empties the undo history, resets both
     * zoom states to scale 1 and refreshes the overlay crops. It does nothing until the view has
     * been sized.
     */
    public void restartImage()
    {
        //recycle the bitmap
        if (mBitmap != null)
            mBitmap.recycle();
        if (width != 0 && height != 0) {
            mBitmap = Bitmap.createBitmap(width, height, BITMAP_QUALITY);
            canvas = new Canvas(mBitmap);
            undoCache.clear();
            Paint clipPaint = new Paint(Paint.DITHER_FLAG);
            clipPaint.setColor(Color.TRANSPARENT);
            clipPaint.setAntiAlias(true);
            canvas.drawPaint(clipPaint);
            // Scale 1 sends onDraw down the unscaled path.
            mZoomState.setZoomState(1.0,1.0,1.0);
            mZoomOverlay.setZoomState(1.0,1.0,1.0);
            if (!initOverlay) {
                initOverlay = true;
                setOverlay(parent.getOverlayImage());
            }
            Rect za1 = mZoomState.getZoomedArea();
            Bitmap b = Bitmap.createBitmap(overlay, za1.left, za1.top, za1.width(), za1.height());
            setImageViewBitmap(parent.imageView, b);
            Bitmap b2 = Bitmap.createBitmap(overlayBack, za1.left, za1.top, za1.width(), za1.height());
            setImageViewBitmap(parent.guide9boxIv, b2);
            invalidate();
        }
    }

    public void setPenSize(float min, float max)
    {
    }
    /**
     * Sets the radius and gives all four base paints a stroke width of twice it, so 8 gives 16;
     * the working paints pick it up at the next ACTION_DOWN, and stamp brushes use the radius
     * directly in plot.
     */
    public void setPenSize(int value){
        pencilSize = value;
        erasePaint.setStrokeWidth(value * 2);
        strokePaint.setStrokeWidth(value * 2);
        mEmbossPaint.setStrokeWidth(value * 2);
        mBlurPaint.setStrokeWidth(value * 2);

    }

    /**
     * The parent supplies the default colour, the overlay image and the two image views, so it
     * must be set before the view is sized or touched.
     */
    public void setImageZoomObj(DrawPictureAct activity) {
        parent = activity;
    }

    /**
     * The CLEAR transfer mode makes erase strokes turn pixels transparent instead of painting
     * white, and it stays on erasePaint for all later ERASE strokes.
     */
    public void setEraser()
    {
        mFlagEraser = true;
        mFlagPencil = false;
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        currentPaint.set(erasePaint);
        currentPaint2.set(currentPaint);
    }

    /**
     * Removing the transfer mode also undoes the DST_OUT mode that setPenColor sets for colour 0.
     */
    public void setPencil()
    {
        mFlagPencil = true;
        mFlagEraser = false;
        strokePaint.setXfermode(null);
        currentPaint.set(strokePaint);
        currentPaint2.set(currentPaint);
    }

    /**
     * Fills the bitmap white and drops the current paths without changing the undo history.
     */
    protected void clear()
    {
        mPath = new Path();
        mPath2 = new Path();
        canvas.drawColor(Color.WHITE);
        invalidate();
    }

    /**
     * Re-crops the front overlay to the currently visible area; resetOverlayBack does the same for
     * the back overlay.
     */
    public void resetOverlay()
    {
        Rect za1 = mZoomState.getZoomedArea();
        Bitmap b = Bitmap.createBitmap(overlay, za1.left, za1.top, za1.width(), za1.height());
        setImageViewBitmap(parent.imageView, b);
    }

    public void resetOverlayBack()
    {
        Rect za1 = mZoomState.getZoomedArea();
        Bitmap b = Bitmap.createBitmap(overlayBack, za1.left, za1.top, za1.width(), za1.height());
        setImageViewBitmap(parent.guide9boxIv, b);
    }

    /**
     * Read at every down, move and up event and by setPenColor, so a change applies from the next
     * gesture and should come before setColor.
     */
    public void setControlType(ControlType controlType)
    {
        Log.d(TAG, "setControlType() : ");
        mControlType = controlType;
    }

    public ControlType getControlType()
    {
        return mControlType;
    }


    /**
     * Sets mPaint's colour for dots, creates the emboss and blur filters and styles their paints
     * the first time, then applies the colour through setPenColor.
     */
    public void setColor(int color)
    {
        Log.d(TAG, "setColor() : ");
        mPaint.setColor(color);
        if (mEmboss == null) {
            // Light direction {1,1,1}, ambient 0.4, specular 6 and blur radius 3.5 give the
            // whiteboard marker its raised look.
            mEmboss = new EmbossMaskFilter(new float[] {1, 1, 1},
                    0.4f, 6, 3.5f);
            mEmbossPaint.setAntiAlias(true);
            mEmbossPaint.setDither(true);
            mEmbossPaint.setStyle(Paint.Style.STROKE);
            mEmbossPaint.setStrokeJoin(Paint.Join.ROUND);
            mEmbossPaint.setStrokeCap(Paint.Cap.ROUND);
            mEmbossPaint.setStrokeWidth(pencilSize * 2);
        }
        if (mBlur == null) {
            // A normal blur of radius 8 softens the edges of the FELTTIP_MARKER1 stroke.
            mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
            mBlurPaint.setAntiAlias(true);
            mBlurPaint.setDither(true);
            mBlurPaint.setStyle(Paint.Style.STROKE);
            mBlurPaint.setStrokeJoin(Paint.Join.ROUND);
            mBlurPaint.setStrokeCap(Paint.Cap.ROUND);
            mBlurPaint.setStrokeWidth(pencilSize * 2);
        }
        setPenColor(color);
    }

    /**
     * Sets the ink alpha for the current tool and colours its paint: WHITEBOARD_MARKER and
     * FELTTIP_MARKER1 get their own paints and filters, while the other tools go through
     * strokePaint below.
     */
    public void setPenColor(int color) {
        Log.d(TAG , "mPenColor : "+color);
        switch(getControlType()){
            case WHITEBOARD_MARKER:
                mInkDensity = 255;
                mEmbossPaint.setMaskFilter(mEmboss);
                mEmbossPaint.setColor(color);
                mEmbossPaint.setAlpha(mInkDensity);
                break;
            case FELTTIP_MARKER:
                mInkDensity = 80;
                break;
            case FELTTIP_MARKER1:
                mInkDensity = 255;
                mBlurPaint.setMaskFilter(mBlur);
                mBlurPaint.setColor(color);
                mBlurPaint.setAlpha(mInkDensity);
                break;
            case AIRBRUSH_MARKER:
            case AIRBRUSH_MARKER_2:
            case AIRBRUSH_MARKER_3:
            case AIRBRUSH_MARKER_4:
                mInkDensity = 128;
                break;
            case FOUNTAINPEN_MARKER:
            case FOUNTAINPEN_MARKER_2:
                mInkDensity = 255;
                break;
            default:
                mInkDensity = 255;
                break;
        }
        // Colour 0 is fully transparent; with DST_OUT and opaque black, strokes remove the
        // existing pixels, acting as an eraser.
        if (color == 0) {
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            strokePaint.setColor(Color.BLACK);
        } else {
            Log.d(TAG, "In ELSE");
            strokePaint.setXfermode(null);
            strokePaint.setColor(Color.BLACK);
            strokePaint.setAlpha(mInkDensity);
            // The paint draws black at the ink alpha and the SRC_ATOP filter replaces the black
            // with the chosen colour while keeping alpha, so an airbrush at 128 paints the colour
            // at about half opacity through the stamp's shape.
            strokePaint.setColorFilter(new PorterDuffColorFilter(color,PorterDuff.Mode.SRC_ATOP));
        }
    }

    /**
     * The cache is stepped back first, then the canvas is whitened and the remaining cached
     * content is replayed into it.
     */
    public void Undo() {
        undoCache.undo();
        clearCanvas();
        undoCache.drawCache(canvas, 0, 0, mPaint);
        invalidate();
    }

    /**
     * Fills with opaque white, unlike restartImage, which leaves the new bitmap transparent.
     */
    private void clearCanvas() {
        Paint clipPaint = new Paint(Paint.DITHER_FLAG);
        clipPaint.setColor(Color.WHITE);
        clipPaint.setAntiAlias(true);
        canvas.drawPaint(clipPaint);
    }

    /**
     * Both ends of the lerp are pencilSize, so for any finite pressure the radius equals
     * pencilSize. Raw event coordinates are converted to bitmap space while zoomed, because
     * strokeTo draws into the bitmap's canvas.
     */
    private void plot(float x, float y, float p)
    {
        try {
            float r = lerp(pencilSize, pencilSize, (float) Math.pow(mPressureCooker.getAdjustedPressure(p), mPressureExponent));
            if (mZoomState.getZoomScale() != 1.0) {
                strokeTo(canvas, (float) normalizeX(x), (float) normalizeY(y), r);
            } else
                strokeTo(canvas, x, y, r);
        } catch (OutOfMemoryError e1) {
            Log.d(TAG, "Exception In plot() : " + e1.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps the current tool's brush bitmap scaled into the square of side 2r centred on (x, y),
     * with currentPaint supplying the tint and alpha. Other control types draw nothing, but the
     * dirty rectangle still grows.
     */
    final void drawStrokePoint(Canvas c, float x, float y, float r, RectF dirty) throws OutOfMemoryError {
        Log.d(TAG, "drawStrokePoint() : "+getControlType());
        switch (getControlType()) {
            case AIRBRUSH_MARKER:
                tmpRF.set(x - r, y - r, x + r, y + r);
                if (mAirbrushBits == null || mAirbrushBitsFrame == null)
                    throw new RuntimeException("Slate.drawStrokePoint: no airbrush bitmap - frame=" + mAirbrushBitsFrame);
                c.drawBitmap(mAirbrushBits, mAirbrushBitsFrame, tmpRF, currentPaint);
                Log.d(TAG , "currentPaint : "+currentPaint.getColor());
                break;
            case AIRBRUSH_MARKER_2:
                tmpRF.set(x - r, y - r, x + r, y + r);
                if (mAirbrushBits2 == null || mAirbrushBitsFrame2 == null)
                    throw new RuntimeException("Slate.drawStrokePoint: no airbrush bitmap - frame=" + mAirbrushBitsFrame);
                c.drawBitmap(mAirbrushBits2, mAirbrushBitsFrame2, tmpRF, currentPaint);
                Log.d(TAG , "currentPaint : "+currentPaint.getColor());
                break;
            case AIRBRUSH_MARKER_3:
                tmpRF.set(x - r, y - r, x + r, y + r);
                if (mAirbrushBits3 == null || mAirbrushBitsFrame3 == null)
                    throw new RuntimeException("Slate.drawStrokePoint: no airbrush bitmap - frame=" + mAirbrushBitsFrame);
                c.drawBitmap(mAirbrushBits3, mAirbrushBitsFrame3, tmpRF, currentPaint);
                Log.d(TAG , "currentPaint : "+currentPaint.getColor());
                break;
            case AIRBRUSH_MARKER_4:
                tmpRF.set(x - r, y - r, x + r, y + r);
                if (mAirbrushBits4 == null || mAirbrushBitsFrame4 == null)
                    throw new RuntimeException("Slate.drawStrokePoint: no airbrush bitmap - frame=" + mAirbrushBitsFrame);
                c.drawBitmap(mAirbrushBits4, mAirbrushBitsFrame4, tmpRF, currentPaint);
                Log.d(TAG , "currentPaint : "+currentPaint.getColor());
                break;
            case FOUNTAINPEN_MARKER:
                tmpRF.set(x - r, y - r, x + r, y + r);
                if (mFountainPenBits == null || mFountainPenBitsFrame == null)
                    throw new RuntimeException("Slate.drawStrokePoint: no fountainpen bitmap - frame=" + mFountainPenBitsFrame);
                c.drawBitmap(mFountainPenBits, mFountainPenBitsFrame, tmpRF, currentPaint);
                break;
            case FOUNTAINPEN_MARKER_2:
                tmpRF.set(x - r, y - r, x + r, y + r);
                if (mFountainPenBits2 == null || mFountainPenBitsFrame2 == null)
                    throw new RuntimeException("Slate.drawStrokePoint: no fountainpen bitmap - frame=" + mFountainPenBitsFrame2);
                c.drawBitmap(mFountainPenBits2, mFountainPenBitsFrame2, tmpRF, currentPaint);
                break;
        }
        dirty.union(x - r, y - r, x + r, y + r);
    }

    /**
     * @return a RectF that represents the box around this bit of the stroke
     */


    public RectF strokeTo(Canvas c, float x, float y, float r) throws OutOfMemoryError {
        // Joins the previous sample to this one with overlapping stamps, interpolating position
        // and radius, and returns the area touched.
        Log.d(TAG, "strokeTo() : ");
        RectF dirty = tmpDirtyRectF;
        dirty.setEmpty();
            Log.d(TAG, "x : " + x);
            Log.d(TAG, "y : " + y);
        Log.d(TAG,"r : "+ r);
        if (mLastR < 0) {
            // no history, draw a single point
            drawStrokePoint(c, x, y, r, dirty);
        } else {
            // interpolate stroke points between the last sample and this one
            mLastLen = dist(mLastX, mLastY, x, y);
            // The loop starts at d2 = 0, so the previous point is stamped again; when the two
            // points coincide it runs once with f = 0, which avoids dividing zero by zero. The new
            // point itself is stamped only if a step lands exactly on mLastLen.
            for (float d2 = 0; d2 <= mLastLen; ) {
                float f = (d2 == 0) ? 0 : d2 / mLastLen;
                float ri = lerp(mLastR, r, f);
                float xi = lerp(mLastX, x, f);
                float yi = lerp(mLastY, y, f);
                drawStrokePoint(c, xi, yi, ri, dirty);

                // increment by at least a dot; more for larger radii
                if (ri > 16) {
                    d2 += Math.sqrt(0.1f * Math.pow(ri - 16, 2) + 1);
                } else {
                    d2 += 1;
                }
            }
        }

        // The next call joins from this point, until reset marks the stroke as finished.
        mLastX = x;
        mLastY = y;
        mLastR = r;
        // This is the shared tmpDirtyRectF, so callers must read it before the next strokeTo.
        return dirty;
    }



    /**
     * @return the distance between the two points (x1,y1) and (x2,y2)
     */
   final float dist(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * A negative radius marks "no previous sample" for strokeTo.
     */
    public void reset() {
        mLastY = mLastX = 0;
        mLastR = -1;
    }


    /**
     * @return a+f*(b-a)
     */
    public float lerp(double a, double b, float f) {
        // With a = 4, b = 12 and f = 0.25 this gives 4 + 0.25*8 = 6; f outside [0, 1]
        // extrapolates.
        return (float) ((f * (b - a)) + a);
    }

    /**
     * Returns min below the range and max above it, so clamp(1, 5, 7) is 5.
     */
    @SuppressWarnings("unused")
    public static float clamp(float min, float max, float x) {
        return (x < min) ? min : (x > max) ? max : x;
    }

}
