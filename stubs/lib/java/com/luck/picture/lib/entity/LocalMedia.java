// Stands in for PictureSelector v3's LocalMedia: one picked item (path as picked, real file path, duration in ms).
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;
    private String realPath;
    private long duration;

    public LocalMedia() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
