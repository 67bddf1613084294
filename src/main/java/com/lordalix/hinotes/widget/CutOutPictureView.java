/*
 * The picture is scaled uniformly to fit the view and centred by mMatrix, which is rebuilt from
 * the view size on every draw and crop. Marks are kept in view coordinates. getBitmap maps them
 * into picture pixels with the inverse matrix, crops to their bounds and clips to their shape. A
 * new picture or a new mode clears the mark. Until setPhotoBeen yields a bitmap, the view draws
 * nothing and ignores touches.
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
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lordalix.hinotes.been.PhotoBeen;
import com.lordalix.hinotes.util.graffiti.PathUtil;

/**
 * Crops a picture: it shows the picture fitted in the view, and a drag marks either a rectangle
 * (MODE_RECT) or a free outline (MODE_FREE). getBitmap returns the marked part, or the whole
 * picture when nothing is marked.
 */
public class CutOutPictureView extends View {
    public static int MODE_FREE = 1;
    public static int MODE_RECT = 2;

    int mEdMode = MODE_RECT;
    PhotoBeen mPhotoBeen;
    Bitmap mBitmap;
    /**
     * Transform from picture pixels to view pixels, rebuilt by updateMatrix.
     */
    final Matrix mMatrix = new Matrix();
    Path mPath;
    RectF mRect;
    /**
     * Press point; the rectangle's opposite corner follows the finger.
     */
    float mDownX;
    float mDownY;
    final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CutOutPictureView(Context context) {
        super(context);
    }

    public CutOutPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CutOutPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEdMode(int edMode) {
        this.mEdMode = edMode;
        mPath = null;
        mRect = null;
        invalidate();
    }

    public void setPhotoBeen(PhotoBeen photoBeen) {
        this.mPhotoBeen = photoBeen;
        // The picture is loaded through PathUtil before the bitmap is read. If mBitmap is still
        // null afterwards, onDraw, onTouchEvent and getBitmap all treat the view as empty.
        PathUtil.loadPhoto(photoBeen);
        mBitmap = photoBeen.getBitmap();
        mPath = null;
        mRect = null;
        invalidate();
    }

    private void updateMatrix() {
        mMatrix.reset();
        // Before layout the width is 0, so the matrix is left as the identity.
        if (mBitmap == null || getWidth() == 0) {
            return;
        }
        // Example: a 1000x500 picture in a 400x400 view scales by 0.4 to 400x200, then moves 0
        // right and 100 down to centre it.
        float s = Math.min(getWidth() / (float) mBitmap.getWidth(), getHeight() / (float) mBitmap.getHeight());
        mMatrix.postScale(s, s);
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * s) / 2, (getHeight() - mBitmap.getHeight() * s) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
        mark.setStyle(Paint.Style.STROKE);
        mark.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mark.setColor(Color.parseColor("#3783F5"));
        // The dash lengths, 12 on and 8 off, are raw pixels, unlike the dp-scaled stroke width.
        mark.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
        if (mRect != null) {
            canvas.drawRect(mRect, mark);
        }
        if (mPath != null) {
            canvas.drawPath(mPath, mark);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                if (mEdMode == MODE_FREE) {
                    mPath = new Path();
                    mPath.moveTo(x, y);
                    // Only one kind of mark exists at a time, so starting one drops the other.
                    mRect = null;
                } else {
                    mRect = new RectF(x, y, x, y);
                    mPath = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (mEdMode == MODE_FREE && mPath != null) {
                    mPath.lineTo(x, y);
                    // Lifting the finger closes the outline back to its start, so it encloses an
                    // area for clipping.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        mPath.close();
                    }
                } else if (mRect != null) {
                    // min and max keep the rectangle normalised whichever way the finger drags, so
                    // width() and height() are never negative.
                    mRect.set(Math.min(mDownX, x), Math.min(mDownY, y), Math.max(mDownX, x), Math.max(mDownY, y));
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * The marked part of the picture at its own resolution, transparent outside a free outline.
     */
    public Bitmap getBitmap() {
        if (mBitmap == null) {
            return null;
        }
        updateMatrix();
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        Path area = new Path();
        if (mPath != null) {
            area.addPath(mPath);
        } else if (mRect != null && mRect.width() > 1 && mRect.height() > 1) {
            area.addRect(mRect, Path.Direction.CW);
        } else {
            // Returns a new mutable ARGB_8888 copy of the whole picture, so the caller never holds
            // mBitmap itself.
            return mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        // The mark is now in picture pixels. Example: with scale 0.4 and a top offset of 100, the
        // view rectangle (40,140)-(200,220) becomes (100,100)-(500,300).
        area.transform(inverse);
        RectF bounds = new RectF();
        area.computeBounds(bounds, true);
        // intersect clips bounds to the picture in place. A mark wholly outside the picture, or
        // one under 1 px after clipping, falls back to the whole picture.
        if (!bounds.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()) || bounds.width() < 1 || bounds.height() < 1) {
            return mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        // The (int) cast drops fractional pixels from the size.
        Bitmap result = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The translate moves the bounds' top-left corner to the result's origin. Because the clip
        // is set after it, the path stays in picture coordinates, and pixels outside a free
        // outline stay transparent.
        canvas.translate(-bounds.left, -bounds.top);
        canvas.clipPath(area);
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        return result;
    }
}
