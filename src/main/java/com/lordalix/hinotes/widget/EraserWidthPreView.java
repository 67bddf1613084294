/*
 * Draws a round preview of the eraser size: a light filled circle with an eraser bitmap centred on
 * it, scaled by a progress factor, plus a blue ring when selected. The bitmap is decoded once at
 * construction and a scaled copy is built and discarded on every draw. setProgress and setSelect
 * only store state and invalidate, so onDraw reads the new values on the next frame.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.util.DimeUtil;

public class EraserWidthPreView extends View {
    /**
     * Mutable ARGB_8888 copy of the drawable, decoded once; it is the source for every scaled copy
     * in onDraw.
     */
    Bitmap mBitmap;
    /**
     * Multiplier on the fit-to-width scale; at 1 the eraser image spans the full view width.
     */
    float mProgress=1f;
    boolean mIsSelect =false;
    public EraserWidthPreView(Context context) {
        super(context);
        initView();
    }

    public EraserWidthPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EraserWidthPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        mBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.eraser_width_preview).copy(Bitmap.Config.ARGB_8888,true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#F9F9FA"));
        // The radius is half the width, so the fill circle touches the left and right edges.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);


        // 得到新的图片
        float scale= (float)getWidth()/(float) mBitmap.getWidth();
        // Scale starts as view width over bitmap width, e.g. 100 px over 200 px gives 0.5, then
        // progress 0.4 makes it 0.2.
        Matrix matrix = new Matrix();
        scale*=mProgress;
        // Floor keeps the eraser visible at tiny progress: progress 0.05 with base 0.5 gives
        // 0.025, which is raised to 0.1.
        if(scale<0.1f){
            scale=0.1f;
        }
        matrix.setScale(scale, scale);
        Bitmap eraser = Bitmap.createBitmap(mBitmap,0 , 0,mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        // Centres the scaled image: with view 100, bitmap 200 and scale 0.5, left is 50 - 100*0.5
        // = 0.
        canvas.drawBitmap(eraser, getWidth()/2-mBitmap.getWidth()/2*scale,getHeight()/2- mBitmap.getHeight()/2*scale, paint);
        // The scaled copy is created anew on each draw, so it is recycled right after use.
        eraser.recycle();

        if(mIsSelect){
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#3783F5"));
            paint.setStrokeWidth(DimeUtil.getDpSize(getContext(),1));
            Path path = new Path();
            // Radius is inset by half the 1dp stroke so the whole ring stays inside the view
            // bounds.
            path.addCircle(getWidth()/2,getHeight()/2,getWidth()/2-DimeUtil.getDpSize(getContext(),1)/2, Path.Direction.CCW);
            canvas.drawPath(path,paint);
        }
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        this.mProgress = progress;
        invalidate();
    }


    public boolean isSelect() {
        return mIsSelect;
    }

    public void setSelect(boolean select) {
        this.mIsSelect = select;
        invalidate();
    }
}
