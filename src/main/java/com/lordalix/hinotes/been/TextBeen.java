/*
 * Serializable value object for a text box: its text, corner and size, z-order index and style. A
 * new box has empty, non-null text at font size 20 in opaque black, with bold, italic and
 * underline all off.
 */
package com.lordalix.hinotes.been;

import java.io.Serializable;

/**
 * The stored form of a text box (page row type 3): its text, place and style.
 */
public class TextBeen implements Serializable {
    /**
     * Changing this makes previously serialized text boxes fail to load.
     */
    private static final long serialVersionUID = 10010L;

    /**
     * Starts as "" rather than null, so a new box can be measured and drawn before any text is
     * set.
     */
    String text = "";
    /**
     * Top-left corner and box size in page coordinates.
     */
    float x, y;
    float w, h;
    /**
     * Z-order among the page's elements, on the same scale as a stroke's index.
     */
    int index;
    float size = 20;
    /**
     * ARGB value: alpha 0xFF is fully opaque, and the zero RGB bytes give black.
     */
    int color = 0xFF000000;
    boolean bold;
    boolean italic;
    boolean underline;

    public TextBeen() {
    }

    public String getText() {
        return text;
    }

    /**
     * Accepts null, so the non-null default only holds until this is called.
     */
    public void setText(String text) {
        this.text = text;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = h;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        // No range check, so a size of 0 or below is stored as given.
        this.size = size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }
}
