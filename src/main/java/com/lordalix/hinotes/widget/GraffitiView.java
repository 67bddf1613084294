/*
 * Holds a page's elements in one list, guarded by that list's own lock, and maps page units to
 * view pixels through a shared GrConfig whose scale and offsets the VectorUtil viewport sets.
 * sfDraw paints the background, paper, template, elements and editing marks. Touches pass from
 * onTouchEvent to onDown, onMove and onUp, which pick a gesture from the editor's mode and keep it
 * in mTouchMode until the finger lifts or a second finger switches to zoom. Edits by touch and by
 * the add, replace and remove methods snapshot the list first and hand before and after to
 * LocusUtil as one history step. Recording playback, replay and video export share drawPlay, which
 * counts stroke draw points and pictures as progress units.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.been.GrConfig;
import com.lordalix.hinotes.been.LassoConfig;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.been.PathData;
import com.lordalix.hinotes.been.PhotoBeen;
import com.lordalix.hinotes.been.RecordBeen;
import com.lordalix.hinotes.been.TextBeen;
import com.lordalix.hinotes.util.LogUtil;
import com.lordalix.hinotes.util.cache.CacheUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.util.graffiti.EraserUtil;
import com.lordalix.hinotes.util.graffiti.LocusUtil;
import com.lordalix.hinotes.util.graffiti.PathUtil;
import com.lordalix.hinotes.util.graffiti.TextBox;
import com.lordalix.hinotes.util.graffiti.VectorUtil;
import com.lordalix.hinotes.widget.itf.OnDrawingListener;
import com.lordalix.hinotes.widget.itf.OnNotePlayStatusListener;
import com.lordalix.hinotes.widget.itf.OnRecordProgressChangeListener;
import com.lordalix.hinotes.widget.path.ActionPath;
import com.lordalix.hinotes.widget.path.PenEvent;
import com.lordalix.hinotes.widget.path.Point;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The page canvas. It holds the page's elements (ActionPath, PhotoBeen, TextBox) in page units
 * (1409 x 1869), maps them to the view through its GrConfig, draws the paper, the template and the
 * elements, and turns touches into strokes, erasing, lasso selection, zoom and pan according to
 * the editor's mode. Callers lock on the element list while they read it.
 */
public class GraffitiView extends View {
    /**
     * Pen type of new strokes: 2 ball point, 3 fountain pen, 4 pencil, 5 marker.
     */
    public static int GRAFFITI_MODE = 3;
    /**
     * Pressure and nib levels given to each new stroke in startPath; a change affects only strokes
     * started afterwards.
     */
    public static int PRESS_LEVEL = 50;
    public static int NIB_LEVEL = 75;
    /**
     * Pen width of new strokes in millimetres.
     */
    public static float PEM_WIDTH = 0.5f;
    /**
     * Page width in millimetres (A5).
     */
    public static float NATIVE_PAGE_WIDTH = 148f;
    /**
     * Which kinds of element the lasso may pick up; selectInLasso falls back to a fresh
     * LassoConfig when this is null.
     */
    public static LassoConfig LASSO_CONFIG = new LassoConfig();
    /**
     * Size of the editor's canvas, set when it is laid out.
     */
    public static int WIDTH;
    public static int HEIGHT;

    /**
     * Gesture kinds held in mTouchMode from a touch down until up or cancel. onMove and onUp
     * switch on them, and sfDraw reads MOVE, SCALE and ERASE to draw the moving selection and the
     * eraser ring.
     */
    static final int TOUCH_NONE = 0;
    static final int TOUCH_DRAW = 1;
    static final int TOUCH_ERASE = 2;
    static final int TOUCH_LASSO = 3;
    static final int TOUCH_MOVE = 4;
    static final int TOUCH_PAN = 5;
    static final int TOUCH_ZOOM = 6;
    static final int TOUCH_TAP = 7;
    static final int TOUCH_SCALE = 8;

    NoteEditActivity activity;
    IsEditEnbaleListener editEnableListener;
    /**
     * Page elements in drawing order, each an ActionPath, PhotoBeen or TextBox; later ones are
     * drawn over earlier ones, and findTextBox and findPhoto find them first. Every access in this
     * class holds this list's monitor, because the replay thread reads it through playCount and
     * loading replaces it.
     */
    final List<Object> elements = new ArrayList<>();
    GrConfig mConfig = new GrConfig();
    /**
     * The page's rectangle in view pixels. While null, sfDraw stops after the background and
     * onTouchEvent and onPenPoint ignore input.
     */
    PageRect mPageRect;
    VectorUtil mVectorUtil = new VectorUtil(this);
    Bitmap mPageBm;
    /**
     * Saved preview of the page, drawn over the paper only until mDataLoaded is set.
     */
    Bitmap mNativeBitmap;
    /**
     * Set by setLoadedElements; until then the preview bitmap stands over the page.
     */
    boolean mDataLoaded;
    int mBgColor = Color.parseColor("#F5F5F6");
    PageInfo mPageInfo;
    LocusUtil mLocusUtil;
    /**
     * While set, sfDraw draws the elements only: no background, paper or editing marks.
     */
    public boolean isOutBitmap;
    int mShowMode;
    boolean isRecordLayoutShow;
    /**
     * Milliseconds into the playing recording, as drawRecord shows them; -1 means no recording is
     * shown.
     */
    long mRecordPosition = -1;
    /**
     * Replay progress in drawPlay units; -1 means no replay. While it is 0 or more, touches are
     * refused and sfDraw draws through drawPlay only.
     */
    int mPlayProgress = -1;
    /**
     * The replay thread advances mSpeed * 2 units each step of about 16 ms.
     */
    int mSpeed = 3;
    Thread mPlayThread;
    OnRecordProgressChangeListener onRecordProgressChangeListener;
    OnDrawingListener onDrawingListener;

    int mTouchMode = TOUCH_NONE;
    ActionPath mCurrentPath;
    /**
     * Snapshot taken at the eraser's touch down, so the whole eraser stroke becomes one history
     * step.
     */
    List<Object> mBefore;
    /**
     * Whether any part of the current eraser stroke removed something; history is written only
     * then.
     */
    boolean mErased;
    /**
     * Touch-down point in view pixels; moves, taps and the scale gesture are measured from it.
     */
    float mDownX;
    float mDownY;
    long mDownTime;
    /**
     * Previous point in view pixels: during zoom the two fingers' midpoint, during erasing also
     * the centre of the ring drawn.
     */
    float mLastX;
    float mLastY;
    /**
     * Distance between the first two pointers at the previous event.
     */
    float mLastSpan;
    /**
     * Lasso trail in view pixels, drawn while dragging; mLassoPoints holds the same points in page
     * units for the hit test.
     */
    Path mLassoPath;
    final List<PointF> mLassoPoints = new ArrayList<>();
    final List<Object> mSelected = new ArrayList<>();
    /**
     * An element left undrawn while the editor edits it over the page (a text box).
     */
    Object mHidden;
    /**
     * Drag offset of the selection in page units; it is shown by sfDraw and applied to the
     * elements only on touch up.
     */
    float mMoveDx;
    float mMoveDy;
    /**
     * Set by the lasso's "adjust": the next drag resizes the selection around its centre.
     */
    boolean mAdjust;
    /**
     * Resize factor while TOUCH_SCALE runs, 1 otherwise; sfDraw and the selection rectangle both
     * use it.
     */
    float mAdjustScale = 1;
    /**
     * Reused for the paper fill and the page bitmaps.
     */
    final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public GraffitiView(Context context) {
        super(context);
    }

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraffitiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Asked on each touch down; false turns every gesture into mode 4, which pans and opens photos
     * on tap.
     */
    public interface IsEditEnbaleListener {
        boolean isEditable();
    }

    public void setActivity(NoteEditActivity activity) {
        this.activity = activity;
    }

    public void setEditEnableListener(IsEditEnbaleListener listener) {
        this.editEnableListener = listener;
    }

    /**
     * The live list, not a copy; callers must hold its lock while reading it.
     */
    public List<Object> getElements() {
        return elements;
    }

    void setPageInfo(PageInfo pageInfo) {
        this.mPageInfo = pageInfo;
    }

    void setLocusUtil(LocusUtil locusUtil) {
        this.mLocusUtil = locusUtil;
    }

    /**
     * Replaces the elements with the given ones (undo and redo).
     */
    public void replaceElements(List<Object> list) {
        // Each stroke is given this view's GrConfig before it is drawn again.
        synchronized (elements) {
            elements.clear();
            elements.addAll(list);
            for (Object o : elements) {
                if (o instanceof ActionPath) {
                    ((ActionPath) o).setGrConfig(mConfig);
                }
            }
        }
        // The selected objects may no longer be in the new list, so the selection is dropped.
        clearSelection();
        postInvalidate();
    }

    /**
     * Puts loaded elements on the page, after the saved preview has stood in for them.
     */
    void setLoadedElements(List<Object> list) {
        // Loaded elements are not written to history and strokes are not given the config here.
        synchronized (elements) {
            elements.clear();
            elements.addAll(list);
        }
        mDataLoaded = true;
        postInvalidate();
    }

    // ---- viewport ----

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size would give a zero fitting scale, so nothing is set until the view has a real
        // size.
        if (w == 0 || h == 0) {
            return;
        }
        // Only the editor's view, the one with an activity, publishes its size.
        if (activity != null) {
            WIDTH = w;
            HEIGHT = h;
        }
        // The base scale fits the whole page: for a 1080 x 1920 view and a page of 1000 x 1500
        // units the ratios are 1.08 and 1.28, so 1.08 is taken and the page fills the width.
        mVectorUtil.setBaseScale(Math.min(w / PathUtil.PAGE_WIDTH, h / PathUtil.PAGE_HEIGHT));
        // The editor restores the stored viewport from NOTE_LOCATION when there is one; any other
        // case fits the page.
        if (activity != null && VectorUtil.NOTE_LOCATION != null) {
            mVectorUtil.setPage(VectorUtil.NOTE_LOCATION.newPageRect());
        } else {
            initPage();
        }
    }

    /**
     * The default viewport: the whole page fitted into the view and centred.
     */
    public void initPage() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // With scale 1.08, a page of 1000 x 1500 units in a 1080 x 1920 view gets mDistanceX 0 and
        // mDistanceY (1920 - 1620) / 2 = 150, so the page sits centred vertically.
        float s = Math.min(w / PathUtil.PAGE_WIDTH, h / PathUtil.PAGE_HEIGHT);
        mVectorUtil.setBaseScale(s);
        mConfig.mScale = s;
        mConfig.mDistanceX = (w - PathUtil.PAGE_WIDTH * s) / 2;
        mConfig.mDistanceY = (h - PathUtil.PAGE_HEIGHT * s) / 2;
        mVectorUtil.setPage(null);
    }

    public void setPage(PageRect pageRect) {
        mVectorUtil.setPage(pageRect);
    }

    public PageRect getPageRect() {
        return mPageRect;
    }

    public void setPageRect(PageRect pageRect) {
        this.mPageRect = pageRect;
    }

    public GrConfig getConfig() {
        return mConfig;
    }

    /**
     * The zoom relative to the fitted page (1 is 100%).
     */
    public float getRelativeScale() {
        return mVectorUtil.getRelativeScale();
    }

    // ---- drawing ----

    public void setPageBm(Bitmap pageBm) {
        this.mPageBm = pageBm;
        postInvalidate();
    }

    public void setNativeBitmap(Bitmap nativeBitmap) {
        this.mNativeBitmap = nativeBitmap;
    }

    public void setBgColor(int bgColor) {
        this.mBgColor = bgColor;
        postInvalidate();
    }

    /**
     * Only schedules a redraw; this class keeps no cache bitmap of its own.
     */
    public void reFreshCacheBitmap() {
        postInvalidate();
    }

    /**
     * Reloads each picture's bitmap through PathUtil.loadPhoto under the list's lock, then
     * redraws.
     */
    public void refreshCachePicture() {
        synchronized (elements) {
            for (Object o : elements) {
                if (o instanceof PhotoBeen) {
                    PathUtil.loadPhoto((PhotoBeen) o);
                }
            }
        }
        postInvalidate();
    }

    public void invalidSurFace() {
        postInvalidate();
    }

    /**
     * Marks every stroke for rebuilding at the current viewport.
     */
    public void reDrawAllPen() {
        // Only sets each stroke's rebuild flag; the strokes' data stay as they are.
        synchronized (elements) {
            for (Object o : elements) {
                if (o instanceof ActionPath) {
                    ((ActionPath) o).getPathItf().setReCreatePathEnable(true);
                }
            }
        }
        postInvalidate();
    }

    /**
     * Ends any selection in progress, so every element is plainly on the page.
     */
    public void mergeAll() {
        // Clears the selection and its lasso marks and the lasso trail.
        clearSelection();
        mLassoPath = null;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        sfDraw(canvas);
    }

    public void sfDraw(Canvas canvas) {
        // Order matters: background, then paper colour, then the template, then the preview, each
        // over the one before. Output bitmaps skip all of it and get only elements.
        if (!isOutBitmap) {
            canvas.drawColor(mBgColor);
            if (mPageRect != null) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mPageInfo == null ? Color.WHITE : mPageInfo.getPageBgColor());
                canvas.drawRect(mPageRect, mPaint);
                if (mPageBm != null) {
                    canvas.drawBitmap(mPageBm, null, mPageRect, mPaint);
                }
                if (!mDataLoaded && mNativeBitmap != null) {
                    canvas.drawBitmap(mNativeBitmap, null, mPageRect, mPaint);
                }
            }
        }
        // Elements are placed through mPageRect's viewport, so nothing is drawn without it.
        if (mPageRect == null) {
            return;
        }
        // During a move or resize the selection is drawn apart, with its offset, so it is left out
        // of the main pass below.
        boolean moving = (mTouchMode == TOUCH_MOVE || mTouchMode == TOUCH_SCALE) && !isOutBitmap;
        synchronized (elements) {
            // Replay comes before recording playback; recording playback is on screen only.
            if (mPlayProgress >= 0) {
                drawPlay(canvas, elements, mConfig, mPlayProgress, mShowMode);
            } else if (mRecordPosition >= 0 && !isOutBitmap) {
                drawRecord(canvas);
            } else {
                List<Object> list = elements;
                // The list is copied only when something must be left out, so most frames draw the
                // live list.
                if (moving || mHidden != null) {
                    list = new ArrayList<>(elements);
                    if (moving) {
                        list.removeAll(mSelected);
                    }
                    list.remove(mHidden);
                }
                PathUtil.drawElements(canvas, list, mConfig, mShowMode);
            }
        }
        // Output bitmaps stop here, without the moving selection, live stroke or marks.
        if (isOutBitmap) {
            return;
        }
        if (moving) {
            RectF b = getSelectionBounds();
            canvas.save();
            // The page-unit offset is turned into pixels: 10 units at scale 2 move the selection
            // 20 px. The resize then happens around the selection's unmoved centre in the
            // translated canvas, which is the moved centre on screen.
            canvas.translate(mMoveDx * mConfig.mScale, mMoveDy * mConfig.mScale);
            canvas.scale(mAdjustScale, mAdjustScale, b.centerX(), b.centerY());
            PathUtil.drawElements(canvas, mSelected, mConfig, mShowMode);
            canvas.restore();
        }
        if (mCurrentPath != null) {
            // The stroke being written is drawn last, in show mode 0, over every element.
            mCurrentPath.draw(canvas, 0);
        }
        // Dashed mark paint, 12 px on and 8 px off, with a width of 2 dp.
        Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
        mark.setStyle(Paint.Style.STROKE);
        mark.setColor(Color.parseColor("#3783F5"));
        mark.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mark.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
        if (mLassoPath != null) {
            canvas.drawPath(mLassoPath, mark);
        }
        if (!mSelected.isEmpty()) {
            RectF r = getSelectionBounds();
            // A negative inset grows the rectangle: width 100 at scale 1.5 gives an inset of -25
            // on each side, so 150 wide; the offset applies only while moving.
            r.inset(r.width() * (1 - mAdjustScale) / 2, r.height() * (1 - mAdjustScale) / 2);
            r.offset(moving ? mMoveDx * mConfig.mScale : 0, moving ? mMoveDy * mConfig.mScale : 0);
            canvas.drawRect(r, mark);
        }
        if (mTouchMode == TOUCH_ERASE) {
            mark.setPathEffect(null);
            mark.setColor(Color.GRAY);
            // The ring's diameter is the eraser width in view pixels, the same area eraseAt
            // removes in page units.
            canvas.drawCircle(mLastX, mLastY, EraserUtil.getWidth() / 2f, mark);
        }
    }

    // ---- touch ----

    float toPageX(float x) {
        // Inverse of the page-to-view mapping used in getSelectionBounds: with scale 2 and
        // mDistanceX 40, view x 140 is page x 50.
        return (x - mConfig.mDistanceX) / mConfig.mScale;
    }

    float toPageY(float y) {
        return (y - mConfig.mDistanceY) / mConfig.mScale;
    }

    /** The first pointer's pressure, 0..1 as read from the event, as a pen's 1..100. */
    private float pressOf(MotionEvent event, float pressure) {
        // A stylus pressure of 0.37 becomes 37; values are held to 1..100. The tool type of the
        // first pointer decides for historical samples too.
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
            return Math.max(1, Math.min(100, pressure * 100));
        }
        // A finger has no pressure: it writes at the full pen width.
        return 100;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to the parent when there is no editor or page, or a
        // replay is shown.
        if (activity == null || mPageRect == null || mPlayProgress >= 0) {
            return false;
        }
        // Without a listener the page counts as editable.
        boolean editable = editEnableListener == null || editEnableListener.isEditable();
        int mode = editable ? activity.getEditMode() : 4;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mLastX = x;
                mLastY = y;
                mDownTime = System.currentTimeMillis();
                // The pager may still swipe in view mode; the tools keep the touch.
                if (mode != 4) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                onDown(mode, event);
                break;
            // A second finger drops the current gesture and starts zoom; a third finger restarts
            // the span from the first two.
            case MotionEvent.ACTION_POINTER_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                cancelGesture();
                mTouchMode = TOUCH_ZOOM;
                mLastSpan = span(event);
                mLastX = focusX(event);
                mLastY = focusY(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            // Zoom goes on after a finger lifts, but onMove needs two pointers, so with one left
            // nothing moves until up.
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
                // onUp reads mTouchMode before it is reset; zoom has no case there, so a zoom ends
                // without further action.
                onUp(event);
                mTouchMode = TOUCH_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelGesture();
                mTouchMode = TOUCH_NONE;
                break;
        }
        // Every event redraws, so trails, rings and previews follow the finger.
        postInvalidate();
        return true;
    }

    /**
     * Needs at least two pointers; callers check this or come from a pointer-down.
     */
    private static float span(MotionEvent e) {
        float dx = e.getX(0) - e.getX(1);
        float dy = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float focusX(MotionEvent e) {
        return (e.getX(0) + e.getX(1)) / 2;
    }

    private static float focusY(MotionEvent e) {
        return (e.getY(0) + e.getY(1)) / 2;
    }

    /**
     * Mode 1 writes, 2 erases, 3 works the lasso, 5 taps for text, and any other mode pans. Page
     * coordinates serve strokes and the lasso; selection hits use view pixels.
     */
    private void onDown(int mode, MotionEvent event) {
        float px = toPageX(event.getX());
        float py = toPageY(event.getY());
        switch (mode) {
            case 1:
                mTouchMode = TOUCH_DRAW;
                startPath(px, py, pressOf(event, event.getPressure()));
                break;
            case 2:
                mTouchMode = TOUCH_ERASE;
                // The list is copied before the first erase, so the history step holds what this
                // stroke removed.
                mBefore = snapshot();
                mErased = false;
                eraseAt(px, py);
                break;
            case 3:
                // An armed adjust comes first, and a drag anywhere resizes; otherwise a touch
                // inside the selection bounds, which are in view pixels as the event is, moves it;
                // otherwise a new lasso replaces the selection.
                if (mAdjust && !mSelected.isEmpty()) {
                    mTouchMode = TOUCH_SCALE;
                    mAdjustScale = 1;
                } else if (!mSelected.isEmpty() && getSelectionBounds().contains(event.getX(), event.getY())) {
                    mTouchMode = TOUCH_MOVE;
                    mMoveDx = 0;
                    mMoveDy = 0;
                } else {
                    clearSelection();
                    mTouchMode = TOUCH_LASSO;
                    mLassoPoints.clear();
                    mLassoPoints.add(new PointF(px, py));
                    mLassoPath = new Path();
                    mLassoPath.moveTo(event.getX(), event.getY());
                }
                break;
            case 5:
                mTouchMode = TOUCH_TAP;
                break;
            default:
                mTouchMode = TOUCH_PAN;
                break;
        }
    }

    private void onMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (mTouchMode) {
            case TOUCH_DRAW:
                // The samples batched between two events are fed first so a fast stroke keeps
                // every point; pressure is read from pointer 0's history.
                for (int h = 0; h < event.getHistorySize(); h++) {
                    mCurrentPath.onMove(new PenEvent(toPageX(event.getHistoricalX(h)), toPageY(event.getHistoricalY(h)), pressOf(event, event.getHistoricalPressure(0, h))));
                }
                mCurrentPath.onMove(new PenEvent(toPageX(x), toPageY(y), pressOf(event, event.getPressure())));
                break;
            case TOUCH_ERASE:
                // Steps along the move so a fast stroke of the eraser leaves no gap.
                float step = Math.max(2, EraserUtil.getWidth() / 4f);
                float dist = (float) Math.hypot(x - mLastX, y - mLastY);
                int n = Math.max(1, (int) (dist / step));
                for (int i = 1; i <= n; i++) {
                    eraseAt(toPageX(mLastX + (x - mLastX) * i / n), toPageY(mLastY + (y - mLastY) * i / n));
                }
                break;
            case TOUCH_LASSO:
                mLassoPoints.add(new PointF(toPageX(x), toPageY(y)));
                mLassoPath.lineTo(x, y);
                break;
            case TOUCH_MOVE:
                // Measured from the touch down, not summed per event, and kept in page units so a
                // zoom level does not change it.
                mMoveDx = (x - mDownX) / mConfig.mScale;
                mMoveDy = (y - mDownY) / mConfig.mScale;
                break;
            case TOUCH_SCALE:
                // The distance from the selection's centre, against that of the touch down.
                RectF b = getSelectionBounds();
                // Example: a touch down 50 px from the centre that is now 75 px away gives 1.5.
                // The floor of 1 px avoids dividing by zero at the centre, and the result never
                // falls below 0.1.
                float from = (float) Math.hypot(mDownX - b.centerX(), mDownY - b.centerY());
                mAdjustScale = Math.max(0.1f, (float) Math.hypot(x - b.centerX(), y - b.centerY()) / Math.max(1, from));
                break;
            case TOUCH_PAN:
                // Pans by the pixel change since the previous event.
                mVectorUtil.translate(x - mLastX, y - mLastY);
                break;
            case TOUCH_ZOOM:
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    float fx = focusX(event);
                    float fy = focusY(event);
                    // Zooming happens only with the SCALE_ENABLE setting (default true) and a span
                    // above zero; the midpoint's move still pans, so two fingers pan even with
                    // zoom off.
                    if (mLastSpan > 0 && SPUtil.getBoolean(SPKey.SCALE_ENABLE, true)) {
                        mVectorUtil.scale(span / mLastSpan, fx, fy);
                    }
                    mVectorUtil.translate(fx - mLastX, fy - mLastY);
                    mLastSpan = span;
                    // The previous point becomes the midpoint so the next pan delta goes midpoint
                    // to midpoint.
                    x = fx;
                    y = fy;
                    activity.onScaleChange(getRelativeScale());
                }
                break;
        }
        // Every mode keeps the previous point, which the erase steps and the eraser ring use.
        mLastX = x;
        mLastY = y;
    }

    private void onUp(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // A tap ends within 10 dp of its touch down: 30 px at density 3.
        boolean isTap = Math.hypot(x - mDownX, y - mDownY) < 10 * getResources().getDisplayMetrics().density;
        switch (mTouchMode) {
            case TOUCH_DRAW:
                endPath(toPageX(x), toPageY(y), pressOf(event, event.getPressure()));
                break;
            case TOUCH_ERASE:
                // Only an eraser stroke that removed something makes a history step.
                if (mErased) {
                    addLocus(mBefore);
                }
                mBefore = null;
                if (EraserUtil.isAutoToCancel) {
                    activity.onEraserAutoCancel();
                }
                break;
            case TOUCH_LASSO:
                mLassoPath = null;
                // A press held over 500 ms without moving asks to paste there; anything else
                // selects what the lasso encloses.
                if (isTap && System.currentTimeMillis() - mDownTime > 500) {
                    activity.onPasteRequest(this, x, y);
                } else {
                    selectInLasso();
                }
                break;
            case TOUCH_MOVE:
            case TOUCH_SCALE:
                // The elements are replaced only when something changed; the adjust ends so the
                // next drag moves again.
                if (mMoveDx != 0 || mMoveDy != 0 || mAdjustScale != 1) {
                    moveSelection(mMoveDx, mMoveDy, mAdjustScale);
                }
                mMoveDx = 0;
                mMoveDy = 0;
                mAdjustScale = 1;
                mAdjust = false;
                if (!mSelected.isEmpty()) {
                    activity.onLassoSelect(this, getSelectionBounds());
                }
                break;
            case TOUCH_TAP:
                if (isTap) {
                    // The text box under the tap, or null, goes to the editor with the page
                    // position, which decides between editing and creating.
                    activity.onTextTap(this, findTextBox(toPageX(x), toPageY(y)), toPageX(x), toPageY(y));
                }
                break;
            case TOUCH_PAN:
                if (isTap) {
                    // findPhoto takes view pixels, unlike findTextBox.
                    PhotoBeen photo = findPhoto(x, y);
                    if (photo != null) {
                        activity.onPhotoClick(this, photo, x, y);
                    }
                }
                break;
        }
    }

    /**
     * Begins a stroke of the chosen pen at a point in page units.
     */
    private void startPath(float px, float py, float press) {
        PathData data = new PathData(GRAFFITI_MODE);
        synchronized (elements) {
            // The new stroke's index is the list size, the place it takes when endPath appends it.
            data.setIndex(elements.size());
        }
        RecordBeen recording = activity.getRecording();
        if (recording != null) {
            // A stroke written while recording keeps its time in the recording.
            data.setRecordId(recording.getId());
            // The begin is mDownTime less the recording's start in ms, so mDownTime must be set
            // before this call, as onDown and onPenPoint do.
            data.setBegin(mDownTime - recording.getBeginTime());
        }
        mCurrentPath = new ActionPath(data);
        mCurrentPath.setPenWith(PEM_WIDTH);
        mCurrentPath.setPressLevel(PRESS_LEVEL);
        mCurrentPath.setNibLevel(NIB_LEVEL);
        // The colour comes from the shared GrConfig.PEN_COLOR at the moment the stroke starts.
        mCurrentPath.getPathItf().setColor(GrConfig.PEN_COLOR);
        mCurrentPath.setGrConfig(mConfig);
        mCurrentPath.onDown(new PenEvent(px, py, press));
    }

    /**
     * Ends the stroke at a point in page units and keeps it as one change of the page.
     */
    private void endPath(float px, float py, float press) {
        mCurrentPath.onUp(new PenEvent(px, py, press));
        // Only strokes tied to a recording get a duration, from touch down to now in ms;
        // drawRecord spreads the stroke's draw points over it.
        if (mCurrentPath.getNativePathData().getRecordId() != -1) {
            mCurrentPath.getNativePathData().setDuration(System.currentTimeMillis() - mDownTime);
        }
        // The snapshot is taken before the stroke is added, so the history step holds just this
        // stroke.
        List<Object> before = snapshot();
        synchronized (elements) {
            elements.add(mCurrentPath);
        }
        // Cleared so sfDraw stops drawing the live copy over the stored one.
        mCurrentPath = null;
        addLocus(before);
    }

    /**
     * A point of the pen's real-time writing, in page units: the pen draws as a finger does with
     * the chosen pen, and status 0 (the pen lifted) ends its stroke.
     */
    public void onPenPoint(int status, float x, float y, float press) {
        if (activity == null || mPageRect == null) {
            return;
        }
        // Pen points come in page units, so no conversion is applied. The first point sets
        // mDownTime for the recording times; a status 0 point with no stroke open is ignored.
        if (status != 0 && mCurrentPath == null) {
            mDownTime = System.currentTimeMillis();
            startPath(x, y, press);
        } else if (status != 0) {
            mCurrentPath.onMove(new PenEvent(x, y, press));
        } else if (mCurrentPath != null) {
            endPath(x, y, press);
        }
        postInvalidate();
    }

    /**
     * A stroke in progress is dropped without history, while erasures already applied are written
     * so history matches the list. The lasso trail and the move and resize preview are dropped;
     * the caller resets mTouchMode.
     */
    private void cancelGesture() {
        if (mTouchMode == TOUCH_ERASE && mErased) {
            addLocus(mBefore);
        }
        mCurrentPath = null;
        mLassoPath = null;
        mMoveDx = 0;
        mMoveDy = 0;
        mAdjustScale = 1;
    }

    private void eraseAt(float px, float py) {
        // The eraser width is in view pixels; halved and divided by the scale it becomes a page
        // radius: 40 px at scale 2 gives 10 units.
        float radius = EraserUtil.getWidth() / 2f / mConfig.mScale;
        synchronized (elements) {
            // After any change every stroke in the list is given this view's config again.
            if (EraserUtil.erase(elements, px, py, radius)) {
                mErased = true;
                for (Object o : elements) {
                    if (o instanceof ActionPath) {
                        ((ActionPath) o).setGrConfig(mConfig);
                    }
                }
            }
        }
    }

    /**
     * A shallow copy: the element objects are shared with the live list, so an undoable change
     * must replace an element with a copy rather than edit it in place, as moveSelection does.
     */
    List<Object> snapshot() {
        synchronized (elements) {
            return new ArrayList<>(elements);
        }
    }

    /**
     * Records the change from before to the current elements in the page's history.
     */
    void addLocus(List<Object> before) {
        // Without a LocusUtil no history is kept.
        if (mLocusUtil != null) {
            mLocusUtil.addLocus(before, snapshot());
        }
    }

    /**
     * Adds elements as one change (paste, picture, text).
     */
    public void addElements(List<Object> list) {
        List<Object> before = snapshot();
        synchronized (elements) {
            for (Object o : list) {
                if (o instanceof ActionPath) {
                    ((ActionPath) o).setGrConfig(mConfig);
                }
                elements.add(o);
            }
        }
        addLocus(before);
        postInvalidate();
    }

    /**
     * Replaces one element by another as one change: a null old element adds, a null new one
     * removes.
     */
    public void replaceElement(Object oldElement, Object newElement) {
        List<Object> before = snapshot();
        synchronized (elements) {
            // Old and new both present: the new one takes the old one's index and place in drawing
            // order. An absent or null old one with a new one appends it; an old one with a null
            // new one removes it. Either way one history step is written.
            int i = oldElement == null ? -1 : elements.indexOf(oldElement);
            if (newElement instanceof ActionPath) {
                ((ActionPath) newElement).setGrConfig(mConfig);
            }
            if (i >= 0 && newElement != null) {
                elements.set(i, newElement);
            } else {
                if (i >= 0) {
                    elements.remove(i);
                }
                if (newElement != null) {
                    elements.add(newElement);
                }
            }
        }
        addLocus(before);
        postInvalidate();
    }

    /**
     * Passing null draws every element again.
     */
    public void hideElement(Object element) {
        mHidden = element;
        postInvalidate();
    }

    /**
     * Removes elements as one change.
     */
    public void removeElements(List<Object> list) {
        List<Object> before = snapshot();
        synchronized (elements) {
            elements.removeAll(list);
        }
        // Removed elements also leave the selection.
        mSelected.removeAll(list);
        addLocus(before);
        postInvalidate();
    }

    // ---- lasso ----

    private void selectInLasso() {
        // Fewer than three points enclose no area, so the selection stays empty.
        if (mLassoPoints.size() < 3) {
            return;
        }
        // The path is in page units so it can test element coordinates directly.
        Path path = new Path();
        path.moveTo(mLassoPoints.get(0).x, mLassoPoints.get(0).y);
        for (PointF p : mLassoPoints) {
            path.lineTo(p.x, p.y);
        }
        path.close();
        Region region = new Region();
        // The region covers only page coordinates from -2000 to 4000 on each axis; lasso area
        // outside that selects nothing.
        region.setPath(path, new Region(-2000, -2000, 4000, 4000));
        LassoConfig config = LASSO_CONFIG == null ? new LassoConfig() : LASSO_CONFIG;
        synchronized (elements) {
            for (Object o : elements) {
                // A stroke is taken when at least half its points fall inside, with coordinates
                // cut to whole units: 5 of 10 points is enough, 4 is not. Pictures and text boxes
                // are taken when their centre is inside.
                if (o instanceof ActionPath && config.isGraffiti) {
                    List<Point> points = ((ActionPath) o).getNativePathData().getPoints();
                    int inside = 0;
                    for (Point p : points) {
                        if (region.contains((int) p.x, (int) p.y)) {
                            inside++;
                        }
                    }
                    if (points.size() > 0 && inside * 2 >= points.size()) {
                        mSelected.add(o);
                    }
                } else if (o instanceof PhotoBeen && config.isPicture) {
                    PhotoBeen photo = (PhotoBeen) o;
                    if (region.contains((int) photo.getCenterX(), (int) photo.getCenterY())) {
                        mSelected.add(o);
                    }
                } else if (o instanceof TextBox && config.isText) {
                    RectF b = ((TextBox) o).getBounds();
                    if (region.contains((int) b.centerX(), (int) b.centerY())) {
                        mSelected.add(o);
                    }
                }
            }
        }
        // Sets each selected element's lasso flag, and reports the bounds to the editor only when
        // something was taken.
        markSelection(true);
        if (!mSelected.isEmpty()) {
            activity.onLassoSelect(this, getSelectionBounds());
        }
    }

    private void markSelection(boolean lasso) {
        for (Object o : mSelected) {
            if (o instanceof ActionPath) {
                ((ActionPath) o).setLasso(lasso);
            } else if (o instanceof PhotoBeen) {
                ((PhotoBeen) o).setLasso(lasso);
            } else if (o instanceof TextBox) {
                ((TextBox) o).setLasso(lasso);
            }
        }
    }

    public void clearSelection() {
        mAdjust = false;
        // The flags are cleared before the list is emptied so no element keeps its lasso mark.
        markSelection(false);
        mSelected.clear();
        postInvalidate();
    }

    public List<Object> getSelected() {
        // A copy, so callers can hold it while the selection changes.
        return new ArrayList<>(mSelected);
    }

    /**
     * The selection's bounds in view pixels.
     */
    public RectF getSelectionBounds() {
        // The union is built in page units and then mapped: page 10..20 at scale 2 and offset 40
        // gives 60..80 px. No selection gives an empty rectangle at the origin, which contains no
        // point.
        RectF r = null;
        for (Object o : mSelected) {
            RectF b = boundsOf(o);
            if (r == null) {
                r = new RectF(b);
            } else {
                r.union(b);
            }
        }
        if (r == null) {
            return new RectF();
        }
        return new RectF(r.left * mConfig.mScale + mConfig.mDistanceX, r.top * mConfig.mScale + mConfig.mDistanceY,
                r.right * mConfig.mScale + mConfig.mDistanceX, r.bottom * mConfig.mScale + mConfig.mDistanceY);
    }

    /**
     * An element's bounds in page units.
     */
    public static RectF boundsOf(Object o) {
        if (o instanceof ActionPath) {
            return ((ActionPath) o).getBounds();
        } else if (o instanceof TextBox) {
            return ((TextBox) o).getBounds();
        } else if (o instanceof PhotoBeen) {
            PhotoBeen p = (PhotoBeen) o;
            // The size comes from the stored width when above zero, otherwise from the bitmap,
            // times the picture's scale and halved around its centre: width 200 at scale 0.5 gives
            // centre ± 50.
            float w = (p.getW() > 0 ? p.getW() : (p.getBitmap() == null ? 0 : p.getBitmap().getWidth())) * p.getScaleW() / 2;
            float h = (p.getH() > 0 ? p.getH() : (p.getBitmap() == null ? 0 : p.getBitmap().getHeight())) * p.getScaleH() / 2;
            return new RectF(p.getCenterX() - w, p.getCenterY() - h, p.getCenterX() + w, p.getCenterY() + h);
        }
        return new RectF();
    }

    /**
     * A copy of an element moved by (dx, dy) page units.
     */
    public static Object copyElement(Object o, float dx, float dy) {
        // An element of any other type comes back as the same object, not a copy.
        if (o instanceof ActionPath) {
            return ((ActionPath) o).copy(dx, dy);
        } else if (o instanceof TextBox) {
            return ((TextBox) o).copy(dx, dy);
        } else if (o instanceof PhotoBeen) {
            PhotoBeen p = ((PhotoBeen) o).copy();
            p.setCenterX(p.getCenterX() + dx);
            p.setCenterY(p.getCenterY() + dy);
            return p;
        }
        return o;
    }

    /**
     * The next drag resizes the selection around its centre.
     */
    public void startAdjust() {
        // Armed only when something is selected.
        mAdjust = !mSelected.isEmpty();
    }

    /**
     * Resizes a copy made by copyElement around (cx, cy) page units: place, stroke width, picture
     * scale and text size.
     */
    static void scaleElement(Object n, float cx, float cy, float s) {
        // Points move about (cx, cy): with cx 100, x 120 and s 1.5 a point goes to 130. Each
        // point's width and the stroke's width are scaled too, and the draw points are rebuilt
        // from the moved points.
        if (n instanceof ActionPath) {
            PathData data = ((ActionPath) n).getNativePathData();
            for (Point p : data.getPoints()) {
                p.x = cx + (p.x - cx) * s;
                p.y = cy + (p.y - cy) * s;
                p.penWidth *= s;
            }
            data.setPenWidth(data.getPenWidth() * s);
            ((ActionPath) n).getPathItf().rebuildDrawPoints();
        } else if (n instanceof TextBox) {
            TextBeen b = ((TextBox) n).getTextBeen();
            b.setX(cx + (b.getX() - cx) * s);
            b.setY(cy + (b.getY() - cy) * s);
            b.setW(b.getW() * s);
            b.setH(b.getH() * s);
            b.setSize(b.getSize() * s);
        } else if (n instanceof PhotoBeen) {
            PhotoBeen p = (PhotoBeen) n;
            p.setCenterX(cx + (p.getCenterX() - cx) * s);
            p.setCenterY(cy + (p.getCenterY() - cy) * s);
            p.setScaleW(p.getScaleW() * s);
            p.setScaleH(p.getScaleH() * s);
        }
    }

    /**
     * Moves the selection by (dx, dy) page units and resizes it by scale around its centre, as
     * one change.
     */
    private void moveSelection(float dx, float dy, float scale) {
        // The centre is the unscaled selection's centre moved by (dx, dy), the same point the
        // preview in sfDraw resized around.
        List<Object> before = snapshot();
        List<Object> moved = new ArrayList<>();
        RectF b = getSelectionBounds();
        float cx = toPageX(b.centerX()) + dx;
        float cy = toPageY(b.centerY()) + dy;
        synchronized (elements) {
            for (Object o : mSelected) {
                // An element removed since it was selected is skipped; each copy takes its
                // original's index to keep the drawing order.
                int i = elements.indexOf(o);
                if (i < 0) {
                    continue;
                }
                Object n = copyElement(o, dx, dy);
                if (scale != 1) {
                    scaleElement(n, cx, cy, scale);
                }
                if (n instanceof ActionPath) {
                    ((ActionPath) n).setGrConfig(mConfig);
                }
                elements.set(i, n);
                moved.add(n);
            }
        }
        // Clearing unflags the originals, and the copies then become the selection so it follows
        // the moved elements.
        clearSelection();
        mSelected.addAll(moved);
        markSelection(true);
        addLocus(before);
    }

    public void deleteSelected() {
        // Copied first, because clearSelection empties the selection.
        List<Object> selected = getSelected();
        clearSelection();
        removeElements(selected);
    }

    TextBox findTextBox(float px, float py) {
        synchronized (elements) {
            // Searches from the top-most element down, in page units.
            for (int i = elements.size() - 1; i >= 0; i--) {
                Object o = elements.get(i);
                if (o instanceof TextBox && ((TextBox) o).getBounds().contains(px, py)) {
                    return (TextBox) o;
                }
            }
        }
        return null;
    }

    PhotoBeen findPhoto(float x, float y) {
        synchronized (elements) {
            for (int i = elements.size() - 1; i >= 0; i--) {
                Object o = elements.get(i);
                if (o instanceof PhotoBeen && ((PhotoBeen) o).getBitmap() != null) {
                    PhotoBeen photo = (PhotoBeen) o;
                    // The tap in view pixels is mapped back through the inverse of the picture's
                    // drawing matrix into bitmap pixels, then tested against the bitmap's size;
                    // pictures with no bitmap are skipped.
                    Matrix inverse = new Matrix();
                    PathUtil.photoMatrix(photo, mConfig).invert(inverse);
                    float[] pt = {x, y};
                    inverse.mapPoints(pt);
                    if (new Rect(0, 0, photo.getBitmap().getWidth(), photo.getBitmap().getHeight()).contains((int) pt[0], (int) pt[1])) {
                        return photo;
                    }
                }
            }
        }
        return null;
    }

    // ---- change state ----

    public boolean isHadUpdate() {
        return mLocusUtil != null && mLocusUtil.isHadUpdate();
    }

    // ---- record ----

    public void adapterRecordShowLayout() {
        isRecordLayoutShow = true;
        postInvalidate();
    }

    public void adapterRecordHideLayout() {
        isRecordLayoutShow = false;
        postInvalidate();
    }

    public void clearRecordCanvas() {
        mRecordPosition = -1;
        postInvalidate();
    }

    /**
     * Show mode 0 is normal; 3 (record) dims the strokes written during a recording.
     */
    public void setShowMode(int showMode) {
        this.mShowMode = showMode;
        postInvalidate();
    }

    public int getShowMode() {
        return mShowMode;
    }

    /**
     * The editor's audio position in ms, or 0 when nothing plays.
     */
    public long seekRecordPosition() {
        // A player that rejects these calls with IllegalStateException reports 0.
        try {
            if (activity != null && activity.getPlay() != null && activity.getPlay().isPlaying()) {
                return activity.getPlay().getCurrentPosition();
            }
        } catch (IllegalStateException e) {
            return 0;
        }
        return 0;
    }

    public void starPlayRecord(long position) {
        // A position of 0 or more makes sfDraw use drawRecord while no replay is shown.
        mRecordPosition = position;
        postInvalidate();
    }

    public void stopPlayRecord() {
        mRecordPosition = -1;
        postInvalidate();
    }

    /**
     * The page while one of the note's recordings plays: the strokes written during it appear as
     * far as the record position has come, as they were written; the others are drawn as the show
     * mode has them. The position follows the player while it plays.
     */
    private void drawRecord(Canvas canvas) {
        // While the player runs, the position is read again and another frame is asked for 40 ms
        // later, so the strokes follow the audio. This runs inside sfDraw's lock on the list.
        if (activity.getPlay().isPlaying()) {
            mRecordPosition = seekRecordPosition();
            postInvalidateDelayed(40);
        }
        int id = activity.getPlayRecordId();
        for (Object o : elements) {
            if (!(o instanceof ActionPath)) {
                // Pictures and text are drawn one at a time so they keep their place in the
                // drawing order.
                PathUtil.drawElements(canvas, Collections.singletonList(o), mConfig, mShowMode);
                continue;
            }
            ActionPath path = (ActionPath) o;
            PathData data = path.getNativePathData();
            // Strokes of other recordings, or already finished, are drawn whole: those of this
            // recording in mode 0, the others in the show mode. Unfinished ones of this recording
            // are drawn in the show mode, with the written part over them.
            if (data.getRecordId() != id || mRecordPosition >= data.getBegin() + data.getDuration()) {
                path.draw(canvas, data.getRecordId() == id ? 0 : mShowMode);
            } else {
                path.draw(canvas, mShowMode);
                if (mRecordPosition > data.getBegin()) {
                    // Example: begin 1000 ms, duration 2000 ms, position 2000 ms and 60 draw
                    // points draws 30 points. The floor of 1 guards a zero duration.
                    path.drawTo(canvas, (int) (path.getDrawPoints().size() * (mRecordPosition - data.getBegin()) / Math.max(1, data.getDuration())));
                }
            }
        }
    }

    public void setOnRecordProgressChangeListener(OnRecordProgressChangeListener listener) {
        this.onRecordProgressChangeListener = listener;
    }

    public void setOnDrawingListener(OnDrawingListener listener) {
        this.onDrawingListener = listener;
    }

    // ---- replay ----

    public void setSpeed(int speed) {
        this.mSpeed = speed;
    }

    /**
     * Replay length: each picture counts 1 and each stroke its number of draw points.
     */
    int playCount() {
        synchronized (elements) {
            return playCount(elements);
        }
    }

    /**
     * Text boxes count 0 because drawPlay draws them at any progress.
     */
    static int playCount(List<Object> list) {
        int count = 0;
        for (Object o : list) {
            if (o instanceof ActionPath) {
                count += ((ActionPath) o).getDrawPoints().size();
            } else if (o instanceof PhotoBeen) {
                count++;
            }
        }
        return count;
    }

    /**
     * Draws the elements written up to the replay progress; returns how many are drawn whole.
     */
    static int drawPlay(Canvas canvas, List<Object> list, GrConfig config, int progress, int showMode) {
        // Example: strokes of 40 and 30 points then a picture, at progress 50: the first is drawn
        // whole, leaving 10; the second is drawn to 10 points, leaving -20; the picture is
        // skipped. The result is 1.
        int remaining = progress;
        int whole = 0;
        Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        for (Object o : list) {
            if (o instanceof ActionPath) {
                ActionPath path = (ActionPath) o;
                int n = path.getDrawPoints().size();
                if (remaining >= n) {
                    path.draw(canvas, showMode);
                    whole++;
                } else if (remaining > 0) {
                    path.drawTo(canvas, remaining);
                }
                remaining -= n;
            } else if (o instanceof PhotoBeen) {
                PhotoBeen photo = (PhotoBeen) o;
                if (remaining >= 1 && photo.getBitmap() != null) {
                    canvas.drawBitmap(photo.getBitmap(), PathUtil.photoMatrix(photo, config), photoPaint);
                    whole++;
                }
                // A picture with no bitmap still uses its unit but is not counted as drawn.
                remaining--;
            } else if (o instanceof TextBox) {
                ((TextBox) o).draw(canvas, config);
                // Text boxes are drawn and counted whatever the progress.
                whole++;
            }
        }
        return whole;
    }

    /**
     * Shows the page written up to the given replay progress.
     */
    public void seekPlay(int progress) {
        // Any value puts the view into replay drawing; 0 shows only the text boxes.
        mPlayProgress = Math.max(0, progress);
        postInvalidate();
    }

    /**
     * Replays the writing from the given progress on a new thread, a few draw points a frame
     * (more at a higher speed). The thread stops when interrupted; onStop is called either way.
     */
    public Thread play(final int from, final OnNotePlayStatusListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                // The total is read once when the thread starts; speed 3 advances 6 units a step,
                // about 375 units a second.
                int total = playCount();
                int progress = Math.max(0, from);
                try {
                    while (progress < total) {
                        progress = Math.min(total, progress + mSpeed * 2);
                        // Written from this thread and read by sfDraw on the UI thread.
                        mPlayProgress = progress;
                        postInvalidate();
                        listener.onProgress(progress);
                        Thread.sleep(16);
                    }
                } catch (InterruptedException e) {
                    // stopped by the caller
                } finally {
                    // Called with null whether the replay finished or was interrupted.
                    listener.onStop(null);
                }
            }
        });
        mPlayThread = thread;
        thread.start();
        return thread;
    }

    /**
     * Saves the replay as an H.264 video in the share folder on a new thread: the page (with its
     * paper when withPage) at VIDEO_WIDTH x VIDEO_HEIGHT, 30 frames a second, speed * 4 draw
     * points a frame as play draws them, then the finished page for a second. onProgress gets the
     * number of page items drawn whole, onStop the video's path, or null when saving failed or the
     * thread was interrupted.
     */
    public Thread saveRePlayVideo(final boolean withPage, final int speed, final OnNotePlayStatusListener listener) {
        final List<Object> stored = new ArrayList<>();
        synchronized (elements) {
            for (Object o : elements) {
                // Stores the elements' plain data, PathData and TextBeen, so the video can rebuild
                // them at its own scale without touching this view's viewport.
                stored.add(o instanceof ActionPath ? ((ActionPath) o).getNativePathData()
                        : o instanceof TextBox ? ((TextBox) o).getTextBeen() : o);
            }
        }
        final String path = CacheUtil.getShareTempPath(getContext()) + "replay_" + System.currentTimeMillis() + ".mp4";
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                boolean saved = false;
                try {
                    saved = encodeReplay(stored, withPage, speed, path, listener);
                } catch (IOException | RuntimeException e) {
                    LogUtil.e("GraffitiView", "replay video: " + e);
                }
                if (!saved) {
                    new File(path).delete();
                }
                listener.onStop(saved ? path : null);
            }
        });
        // This thread is not kept in mPlayThread, so onDismiss does not stop it; the caller
        // interrupts the returned thread.
        thread.start();
        return thread;
    }

    public static final int VIDEO_WIDTH = 480;
    public static final int VIDEO_HEIGHT = 640;

    /**
     * Draws the replay's frames and hands them, as YUV 4:2:0 semi-planar pictures, to the H.264
     * encoder, whose output the muxer writes to path. False when interrupted.
     */
    private boolean encodeReplay(List<Object> stored, boolean withPage, int speed, String path, OnNotePlayStatusListener listener) throws IOException {
        GrConfig config = new GrConfig();
        // Fits the page into the 480 x 640 frame and centres it, as initPage does for the view.
        config.mScale = Math.min(VIDEO_WIDTH / PathUtil.PAGE_WIDTH, VIDEO_HEIGHT / PathUtil.PAGE_HEIGHT);
        config.mDistanceX = (VIDEO_WIDTH - PathUtil.PAGE_WIDTH * config.mScale) / 2;
        config.mDistanceY = (VIDEO_HEIGHT - PathUtil.PAGE_HEIGHT * config.mScale) / 2;
        List<Object> list = PathUtil.toElements(stored, config);
        Bitmap paper = Bitmap.createBitmap(VIDEO_WIDTH, VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas paperCanvas = new Canvas(paper);
        paperCanvas.drawColor(Color.WHITE);
        if (withPage && mPageInfo != null) {
            RectF page = new RectF(config.mDistanceX, config.mDistanceY, VIDEO_WIDTH - config.mDistanceX, VIDEO_HEIGHT - config.mDistanceY);
            Paint paint = new Paint();
            paint.setColor(mPageInfo.getPageBgColor());
            paperCanvas.drawRect(page, paint);
            // Page type 1 gets no template; other types get one from PathUtil.getPageBm at the
            // page's size in the frame.
            Bitmap template = mPageInfo.getPage() == 1 ? null
                    : PathUtil.getPageBm(getContext(), page.width(), page.height(), mPageInfo.takePageResources());
            if (template != null) {
                paperCanvas.drawBitmap(template, null, page, paint);
            }
        }
        int total = playCount(list);
        int step = Math.max(1, speed * 4);
        // One frame per step, rounded up, plus 30 frames that hold the finished page for a second:
        // 1000 units at speed 3 step 12, giving 84 + 30 = 114 frames.
        int frames = (total + step - 1) / step + 30;
        Bitmap frame = Bitmap.createBitmap(VIDEO_WIDTH, VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        int[] argb = new int[VIDEO_WIDTH * VIDEO_HEIGHT];
        // Reused every frame: the Y plane takes a byte per pixel and the interleaved U and V half
        // that again, 460800 bytes in all.
        byte[] yuv = new byte[VIDEO_WIDTH * VIDEO_HEIGHT * 3 / 2];

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, VIDEO_WIDTH, VIDEO_HEIGHT);
        // The encoder is asked for semi-planar YUV, the layout toYuv420SemiPlanar writes; 2
        // Mbit/s, and a key frame each second.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaMuxer muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Stays -1 until the encoder reports its output format and the muxer starts.
        int track = -1;
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // Runs frames + 1 times: the last pass queues an empty end-of-stream buffer. An
            // interrupt returns false before the next frame, and finally frees the codec and
            // muxer.
            for (int i = 0; i <= frames; i++) {
                if (Thread.currentThread().isInterrupted()) {
                    return false;
                }
                boolean end = i == frames;
                if (!end) {
                    // The paper is copied in first each frame because drawPlay draws only
                    // elements.
                    canvas.drawBitmap(paper, 0, 0, null);
                    listener.onProgress(drawPlay(canvas, list, config, Math.min(total, (i + 1) * step), 0));
                    frame.getPixels(argb, 0, VIDEO_WIDTH, 0, 0, VIDEO_WIDTH, VIDEO_HEIGHT);
                    toYuv420SemiPlanar(argb, yuv);
                }
                // A timeout of -1 blocks until the encoder frees an input buffer.
                int in = codec.dequeueInputBuffer(-1);
                ByteBuffer buffer = codec.getInputBuffer(in);
                buffer.clear();
                if (!end) {
                    buffer.put(yuv);
                }
                // Presentation times in microseconds at 30 frames a second: frame 45 is at
                // 1500000.
                codec.queueInputBuffer(in, 0, end ? 0 : yuv.length, i * 1000000L / 30,
                        end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                // Output is drained after each input so the encoder's output buffers do not fill
                // up.
                track = drain(codec, muxer, info, track, end);
            }
            return true;
        } finally {
            codec.stop();
            codec.release();
            // MediaMuxer.stop throws if the muxer was never started, so it is stopped only when a
            // track exists.
            if (track >= 0) {
                muxer.stop();
            }
            muxer.release();
        }
    }

    /**
     * Writes the encoder's output to the muxer, starting it at the output format; at the end of
     * the stream waits for the last buffer. Returns the muxer's track.
     */
    private static int drain(MediaCodec codec, MediaMuxer muxer, MediaCodec.BufferInfo info, int track, boolean end) {
        while (true) {
            // Before the end it polls with no wait and returns once nothing is ready; at the end
            // it waits 10 ms per try and loops until the end-of-stream buffer comes.
            int out = codec.dequeueOutputBuffer(info, end ? 10000 : 0);
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The output format comes once, before the first encoded buffer; the muxer's track
                // is added and the muxer started then.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (out >= 0) {
                // Codec config buffers are not written, since the muxer gets that data from the
                // output format; empty buffers are skipped too.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    muxer.writeSampleData(track, codec.getOutputBuffer(out), info);
                }
                codec.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return track;
                }
            } else if (!end) {
                return track;
            }
        }
    }

    /**
     * BT.601 YUV 4:2:0 with the U and V samples of each 2 x 2 block interleaved after the Y plane.
     */
    static void toYuv420SemiPlanar(int[] argb, byte[] yuv) {
        // The interleaved U and V samples start right after the Y plane.
        int uv = VIDEO_WIDTH * VIDEO_HEIGHT;
        for (int y = 0; y < VIDEO_HEIGHT; y++) {
            for (int x = 0; x < VIDEO_WIDTH; x++) {
                int c = argb[y * VIDEO_WIDTH + x];
                int r = (c >> 16) & 0xFF;
                int g = (c >> 8) & 0xFF;
                int b = c & 0xFF;
                // Integer limited-range luma: white gives ((220 * 255 + 128) >> 8) + 16 = 235,
                // black gives 16. Values over 127 wrap to negative bytes with the right bits.
                yuv[y * VIDEO_WIDTH + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken from the top-left pixel of each 2 x 2 block, not averaged; U
                // comes before V, and grey gives 128 for both.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    public boolean isRunning() {
        // Only the thread from play counts; a video export is not tracked here.
        return mPlayThread != null && mPlayThread.isAlive();
    }

    /**
     * Stops a running replay.
     */
    public void onDismiss() {
        if (mPlayThread != null) {
            // The replay thread ends at its next sleep and calls onStop from its finally;
            // mPlayProgress keeps its last value.
            mPlayThread.interrupt();
            mPlayThread = null;
        }
    }
}
