// Stands in for the Huawei Drive SDK's MediaHttpDownloader: the byte range (inclusive) a download asks for; -1 as
// the last byte means to the end.
package com.huawei.cloud.base.media;

public final class MediaHttpDownloader {
    private long firstBytePosition;
    private long lastBytePosition = -1;

    public MediaHttpDownloader setContentRange(long firstBytePos, long lastBytePos) {
        if (lastBytePos < firstBytePos) {
            throw new IllegalArgumentException("lastBytePos " + lastBytePos + " < firstBytePos " + firstBytePos);
        }
        firstBytePosition = firstBytePos;
        lastBytePosition = lastBytePos;
        return this;
    }

    public long getFirstBytePosition() {
        return firstBytePosition;
    }

    public long getLastBytePosition() {
        return lastBytePosition;
    }
}
