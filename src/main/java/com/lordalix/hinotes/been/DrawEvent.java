/*
 * Carries one touch sample (position, pressure, action and tool type), plus an optional reference
 * to the originating MotionEvent that only setEvent fills in.
 */
package com.lordalix.hinotes.been;

import android.view.MotionEvent;

public class DrawEvent {
    float x;
    float y;
    /**
     * Backs both getPressure/setPressure and getPress/setPress, so either pair reads and writes
     * the same value.
     */
    float press;
    int action;
    int toolType;
    /**
     * Null unless setEvent is called; neither constructor sets it.
     */
    MotionEvent event;
    public DrawEvent(){

    }
    public DrawEvent(float x, float y, float pressure, int action, int toolType){
        this.x = x;
        this.y = y;
        this.press = pressure;
        this.action = action;
        this.toolType = toolType;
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

    public float getPressure() {
        return press;
    }

    public void setPressure(float pressure) {
        this.press = pressure;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public float getPress() {
        return press;
    }

    public void setPress(float press) {
        this.press = press;
    }

    public int getToolType() {
        return toolType;
    }

    public void setToolType(int toolType) {
        this.toolType = toolType;
    }

    public MotionEvent getEvent() {
        return event;
    }

    public void setEvent(MotionEvent event) {
        this.event = event;
    }
}
