/*
 * Turns pen events into a variable-width filled stroke. onDown starts a stroke with one point
 * whose width is adjusted pressure / 100 times the pen width. onMove appends each new sample, plus
 * the points that measureNativePointLocation returns between it and the previous sample, and flags
 * the path for rebuilding when a config is set. onUp caps pressure and finishes through onMove.
 * draw rebuilds drawPath from the draw-point list through the shared PenDrawUtil only when it is
 * missing or flagged, then fills it. prePoint links consecutive samples, so onDown must run before
 * any onMove.
 */
package com.lordalix.hinotes.widget.path;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.lordalix.hinotes.been.GrConfig;
import com.lordalix.hinotes.util.graffiti.PenDrawUtil;

import java.util.ArrayList;
import java.util.List;

//签字笔
public class PenPath  extends BasePen{

    /**
     * The last sample added. onMove uses it as the curve control point and as the start of the
     * next segment, so it is null until onDown runs.
     */
    Point prePoint;

    @Override
    public void onDown(PenEvent event) {
        moveTo(event.x, event.y);
        dealWithPress(event);
        Point p = new Point(event.x, event.y);
        // Pressure has already been adjusted by dealWithPress at this point, so for example press
        // 50 and pen width 8 give a width of 4.
        p.setPenWidth(event.press / 100 * PenPath.this.getPenWith());
        p.setPress(event.press);

        this.prePoint = p;

        // A single sample has no direction yet, so all four side points collapse onto the touch
        // point.
        p.lx = event.x;
        p.ly = event.y;
        p.rx = event.x;
        p.ry = event.y;

        p.tx = event.x;
        p.ty = event.y;
        p.bx = event.x;
        p.by = event.y;
        p.isN = true;

        // A color of 0 counts as unset and falls back to GrConfig.PEN_COLOR.
        if (color == 0) {
            color = GrConfig.PEN_COLOR;
        }
        p.setColor(color);
        getNativePoints().add(p);

        getDrawPoints().add(p);

        drawPath = new Path();
    }

    /**
     * Shared by draw, onPreDraw, drawPoint and getSimplePath; after each draw call its color
     * becomes the stroke color.
     */
    PenDrawUtil penDrawUtil = new PenDrawUtil();

    @Override
    public void onMove(PenEvent event) {
        // Curves from the last point toward the midpoint, with the previous sample as the control
        // point. For example, previous (0,0) and event (10,4) give control (0,0) and end (5,2).
        quadTo(prePoint.x, prePoint.y, (prePoint.x + event.x) / 2, (prePoint.y + event.y) / 2);
        dealWithPress(event);
        //获取当前点宽度
        float cur_width = event.press / 100 * getPenWith();
        // While only the down point exists, it takes the first move's width and pressure, so the
        // stroke starts at the same width as its first segment.
        if (getNativePoints().size() == 1) {
            prePoint.setPenWidth(cur_width);
            prePoint.setPress(event.press);
        }
        Point p = new Point(event.x, event.y, cur_width);

        p.setPress(event.press);

        if (color == 0) {
            color = GrConfig.PEN_COLOR;
        }

        p.setColor(color);

        getNativePoints().add(p);
        p.isN = true;

        //计算点位置，求出相邻两点之间的轮廓点
        List<Point> points = measureNativePointLocation(prePoint, p);
        for (int i = 0; i < points.size(); i++) {
            Point tp = points.get(i);
            getDrawPoints().add(tp);
        }
        // The sample is appended after its in-between points, which keeps the draw points in
        // stroke order.
        getDrawPoints().add(p);


        if (getGrConfig()!=null){
            reCreatePathEnable = true;
        }


        prePoint = p;
    }

    @Override
    public void onUp(PenEvent event) {
        // Pressure is capped at 10 before dealWithPress, but the nib minimum can raise it again.
        // At nib 0, for example, it ends at 40; at nib 100 and speed 50 it stays 10, a width of
        // 0.1 times the pen width.
        event.isEnd=true;

        if (event.press > 10) {
            event.press = 10;
        }
        onMove(event);


    }


    @Override
    public void draw(Canvas canvas, int flag) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // The cached path is reused unless there is none yet or onMove flagged a rebuild.
        if (this.drawPath==null||reCreatePathEnable){
            reCreatePathEnable = false;
            if (drawPath==null){
                this.drawPath = new Path();
            }else{
                this.drawPath.reset();
            }

            rectF = null ;
            region = null ;
            // The color is cleared and then taken back from penDrawUtil, and a result of 0 marks
            // the stroke as empty.
            color = 0;
            penDrawUtil.setColor(0);

            drawPath = penDrawUtil.draw(getDrawPoints(), getGrConfig(),true);
            this.color = penDrawUtil.getColor();

            if (this.color==0){
                this.setEmpty(true);
            }else{
                this.setEmpty(false);
            }

        }


        paint.setColor(color);

        // With flag 3 and a nonzero path begin, the stroke is drawn at alpha 64 of 255; every
        // other case is drawn opaque.
        if (flag == 3 && this.getPathData().getBegin() != 0) {
            paint.setAlpha(64);
        } else {
            paint.setAlpha(255);
        }

        // A corner radius of 30 rounds the joints of the filled outline.
        CornerPathEffect effect = new CornerPathEffect(30);
        paint.setPathEffect(effect);

        canvas.drawPath(drawPath, paint);
    }



    @Override
    public void onPreDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // Builds the path with drawItem and fixed arguments instead of the config; drawPath is
        // replaced even when canvas is null.
        drawPath = penDrawUtil.drawItem(getDrawPoints(),0,0,1,true);
        paint.setColor(color);
        if (canvas != null) {
            canvas.drawPath(drawPath, paint);
        }
    }

    @Override
    public void drawPoint(Canvas canvas, Point point) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        CornerPathEffect effect = new CornerPathEffect(100);
        paint.setPathEffect(effect);

        if (point!=null){
            // Draws only the prefix up to and including the given point, so index 4 uses the first
            // 5 points. A point not in the list gives -1, and an empty list is passed.
            int index = this.getDrawPoints().indexOf(point);
            List<Point> points = new ArrayList<>();
            for (int i=0;i<index+1;i++){
                if (i<this.getDrawPoints().size()){
                    points.add(this.getDrawPoints().get(i));
                }else{
                    break;
                }
            }
            this.drawPath = penDrawUtil.draw(points, getGrConfig(),true);
        }else{
            this.drawPath = penDrawUtil.draw(getDrawPoints(), getGrConfig(),true);
        }

        if (canvas!=null){
            paint.setColor(penDrawUtil.getColor());
            canvas.drawPath(this.drawPath, paint);
        }

    }

    @Override
    public Path getSimplePath() {
        if (penDrawUtil!=null){
            return penDrawUtil.getSimplePath();
        }else
            return null;
    }


    /**
     * Scales pressure in place by the speed level (0 to 100 maps to a factor of 0.75 to 1.25; any
     * other level leaves it unchanged), clamps it to [5, 100], then raises it to the nib minimum
     * of 40, 30, 20 or 10, with none at level 100. For example, press 30 at speed 0 and nib 25
     * becomes 22.5, then 30.
     */
    private void dealWithPress(PenEvent event){
        int penSpeedLevel = this.getPressLevel();
        switch (penSpeedLevel) {
            case 0:
                event.press = event.press * 0.75f;
                break;
            case 25:
                event.press = event.press * 0.875f;
                break;
            case 50:
                event.press = event.press * 1.0f;
                break;
            case 75:
                event.press = event.press * 1.125f;
                break;
            case 100:
                event.press = event.press * 1.25f;
                break;
        }
        if (event.press > 100) {
            event.press = 100;
        }else if (event.press<5){
            event.press =5;
        }

        int nibLevel =this.getNibLevel();
        switch (nibLevel) {
            case 0:
                if (event.press < 40) {
                    event.press = 40;
                }
                break;
            case 25:
                if (event.press < 30) {
                    event.press = 30;
                }
                break;
            case 50:
                if (event.press < 20) {
                    event.press = 20;
                }
                break;
            case 75:
                if (event.press < 10) {
                    event.press = 10;
                }
                break;
            case 100:
                break;
        }
    }


    /**
     * Applies the same rules as the event version but returns the value. For example, 90 at speed
     * 100 gives 112.5, which is clamped to 100.
     */
    public static float dealWithPress(float press,int nibLevel,int penSpeedLevel){

        switch (penSpeedLevel) {
            case 0:
                press = press * 0.75f;
                break;
            case 25:
                press = press * 0.875f;
                break;
            case 50:
                press = press * 1.0f;
                break;
            case 75:
                press = press * 1.125f;
                break;
            case 100:
                press = press * 1.25f;
                break;
        }

        if (press > 100) {
            press = 100;
        }

        if (press<5){
            press =5;
        }

        switch (nibLevel) {
            case 0:
                if (press < 40) {
                    press = 40;
                }
                break;
            case 25:
                if (press < 30) {
                    press = 30;
                }
                break;
            case 50:
                if (press < 20) {
                    press = 20;
                }
                break;
            case 75:
                if (press < 10) {
                    press = 10;
                }
                break;
            case 100:
                break;
        }

        return press;
    }

}
