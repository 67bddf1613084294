/*
 * Describes an image placed on a page by its centre point, rotation, scale factors, size, index
 * and file path, with PDF and lasso flags. The decoded Bitmap, isShow and flag are marked
 * @JsonIgnore, so an object read from JSON has a null bitmap and isShow true. copy keeps the
 * bitmap reference, while copyWithoutBitmap drops it.
 */
package com.lordalix.hinotes.been;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class PhotoBeen implements Serializable{
    private static final long serialVersionUID = 10006L;

    /**
     * Excluded from JSON only; getBitmap returns null on a JSON-restored object until setBitmap is
     * called.
     */
    @JsonIgnore
    Bitmap bitmap;

    /**
     * 中心点位置centerX和centerY
     */
    public float centerX, centerY;
    public float rotate;
    public String filePath;
    public float scaleW, scaleH;
    public boolean isPdf;
    public boolean isLasso;
    public int index;
    public float w, h;
    @JsonIgnore
    public boolean isShow = true;
    @JsonIgnore
    public final int flag = 2;

    public PhotoBeen() {
    }

    public PhotoBeen(float centerX, float centerY, float rotate, float scaleW, float scaleH, String filePath) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.rotate = rotate;
        this.filePath = filePath;
        this.scaleW = scaleW;
        this.scaleH = scaleH;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public float getScaleW() {
        return scaleW;
    }

    public void setScaleW(float scaleW) {
        this.scaleW = scaleW;
    }

    public float getScaleH() {
        return scaleH;
    }

    public void setScaleH(float scaleH) {
        this.scaleH = scaleH;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isLasso() {
        return isLasso;
    }

    public void setLasso(boolean lasso) {
        isLasso = lasso;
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

    public boolean isPdf() {
        return isPdf;
    }

    public void setPdf(boolean pdf) {
        isPdf = pdf;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

    }

    /**
     * Shares the same Bitmap reference instead of duplicating pixels; isLasso is not carried over,
     * so the copy starts with it false.
     */
    public PhotoBeen copy() {
        PhotoBeen info = new PhotoBeen(centerX, centerY, rotate, scaleW, scaleH, filePath);
        info.setIndex(index);
        info.setW(w);
        info.setH(h);
        info.setShow(isShow);
        info.setBitmap(bitmap);
        info.setPdf(isPdf);
        return info;
    }

    /**
     * Same fields as copy, but the bitmap stays null, so the copy holds no reference to the
     * decoded image.
     */
    public PhotoBeen copyWithoutBitmap() {
        PhotoBeen info = new PhotoBeen(centerX, centerY, rotate, scaleW, scaleH, filePath);
        info.setIndex(index);
        info.setW(w);
        info.setH(h);
        info.setShow(isShow);
        info.setPdf(isPdf);
        info.setBitmap(null);
        return info;
    }

    /**
     * Overloads rather than overrides Object.equals, so equals(Object) callers and hash
     * collections still compare identity. It compares centre, rotation, scales, PDF flag, path and
     * index with exact float equality, and it ignores w, h, isLasso, isShow and bitmap. A null
     * argument or a null filePath on it throws NullPointerException.
     */
    public boolean equals(PhotoBeen PhotoBeen) {
        return PhotoBeen.centerX == centerX
                && PhotoBeen.centerY == centerY
                && PhotoBeen.rotate == rotate
                && PhotoBeen.scaleH == scaleH
                && PhotoBeen.scaleW == scaleW
                && PhotoBeen.isPdf == isPdf()
                && PhotoBeen.filePath.equals(filePath)
                && PhotoBeen.index == index;
    }
}
