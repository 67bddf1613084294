/*
 * Holds one stroke sample: its position, pen width, pressure, color and four side coordinate pairs
 * that PenPath fills in. The class is Serializable with a fixed serialVersionUID, and Jackson
 * skips isN. Every constructor sets isN to true.
 */
package com.lordalix.hinotes.widget.path;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class Point  implements Serializable{


	private static final long serialVersionUID = 10008L;
	public float x,y;
	public float lx,ly;
	public float rx,ry;
	public float bx,by;
	public float tx,ty;
	public float penWidth;
	public float degree;
	public float alpha;
	public float press;
	public float len;
	/**
	 * Jackson leaves this field out of JSON, so it is neither written nor read there.
	 */
	@JsonIgnore
	public boolean isN;//是否是画笔移动的点
	public int color;
	public Point(){
		isN = true;
	}

	public Point(float x,float y){
		this.x = x;
		this.y = y;
		isN = true;
	}
	
	public Point(float x,float y,float penWidth){
		this.x = x;
		this.y = y;
		this.penWidth = penWidth;
		isN = true;
	}
	public Point(float x,float y,float penWidth,float press){
		this.x = x;
		this.y = y;
		this.penWidth = penWidth;
		this.press = press;
		isN = true;
	}
	/**
	 * The long len parameter is widened into the float field.
	 */
	public Point(float x,float y,float penWidth,float press,long len){
		this.x = x;
		this.y = y;
		this.penWidth = penWidth;
		this.press = press;
		this.len = len;
		this.isN = true;
	}
	
	/**
	 * Copies every field from p except isN, which is set to true whatever the source holds.
	 */
	public Point(Point p){
		x = p.x;
		y = p.y;
		lx = p.lx;
		ly = p.ly;
		rx = p.rx;
		ry = p.ry;
		bx = p.bx;
		by = p.by;
		tx = p.tx;
		ty = p.ty;
		alpha = p.alpha;
		penWidth = p.penWidth;
		degree = p.degree;
		press = p.press;
		color = p.color;
		len = p.len;
		isN = true;
	}

	public float getPress() {
		return press;
	}

	public void setPress(float press) {
		this.press = press;
	}

	public float getPenWidth() {
		return penWidth;
	}

	public void setPenWidth(float penWidth) {
		this.penWidth = penWidth;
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

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public float getDegree() {
		return degree;
	}

	public void setDegree(float degree) {
		this.degree = degree;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getLen() {
		return len;
	}

	public void setLen(float len) {
		this.len = len;
	}

	/**
	 * Euclidean distance to (curX, curY); the abs calls make no difference once values are
	 * squared. For example, from (0,0) to (3,4) gives 5.
	 */
	public float distances(float curX, float curY) {
		return (float) Math.sqrt(Math.abs(curX - x) * Math.abs(curX - x) + Math.abs(curY - y) *
				Math.abs(curY - y));
	}

}
