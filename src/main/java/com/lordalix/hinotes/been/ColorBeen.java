/*
 * Holds a single color int; the no-argument constructor leaves it 0 until setColor is called.
 */
package com.lordalix.hinotes.been;

public class ColorBeen {
    int color;

    public ColorBeen(int color) {
        this.color = color;
    }

    public ColorBeen() {
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
