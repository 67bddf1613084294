package com.lordalix.hinotes.widget.path;

/**
 * One input sample in page units (1409 x 1869), pressure 0 to 100.
 */
public class PenEvent {
    public float x;
    public float y;
    public float press;
    public boolean isEnd;

    public PenEvent(float x, float y, float press) {
        this.x = x;
        this.y = y;
        this.press = press;
    }
}
