// Stands in for the Huawei Drive SDK's MediaHttpUploader. The stand-in drive stores content locally in one step, so
// the choice between direct and resumable upload changes nothing.
package com.huawei.cloud.base.media;

public final class MediaHttpUploader {

    public MediaHttpUploader setDirectUploadEnabled(boolean directUploadEnabled) {
        return this;
    }
}
