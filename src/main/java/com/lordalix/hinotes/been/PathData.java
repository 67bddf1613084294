package com.lordalix.hinotes.been;

import com.lordalix.hinotes.widget.path.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored form of one stroke (page row type 1). It is Java-serialized into the page table and
 * written as JSON in shared pages, so it keeps plain getters and setters.
 */
public class PathData implements Serializable {
    /**
     * Changing this makes previously serialized strokes fail to load.
     */
    private static final long serialVersionUID = 10009L;

    /**
     * Pen type: 2 ballpoint, 3 fountain pen, 4 pencil, 5 marker.
     */
    int mode;
    /**
     * How the stroke was entered; 80894 marks a stroke imported from the pen's offline storage.
     */
    int inputMode;
    /**
     * Z-order of the element on its page.
     */
    int index;
    int color;
    float penWidth;
    int pressLevel;
    int nibLevel;
    /**
     * Recording the stroke was written during (-1 none), with its offset and length in ms.
     */
    int recordId = -1;
    long begin;
    long duration;
    List<Point> points = new ArrayList<>();

    public PathData() {
    }

    public PathData(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getInputMode() {
        return inputMode;
    }

    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getPenWidth() {
        return penWidth;
    }

    public void setPenWidth(float penWidth) {
        this.penWidth = penWidth;
    }

    public int getPressLevel() {
        return pressLevel;
    }

    public void setPressLevel(int pressLevel) {
        this.pressLevel = pressLevel;
    }

    public int getNibLevel() {
        return nibLevel;
    }

    public void setNibLevel(int nibLevel) {
        this.nibLevel = nibLevel;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The live list; never null.
     */
    public List<Point> getPoints() {
        if (points == null)
            points = new ArrayList<>();
        return points;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }
}
