// Stands in for the Huawei Drive SDK's FileContent: a local file to upload, with its MIME type (may be null).
package com.huawei.cloud.base.http;

import java.io.File;

public final class FileContent {
    private final String type;
    private final File file;

    public FileContent(String type, File file) {
        this.type = type;
        this.file = file;
    }

    public String getType() {
        return type;
    }

    public File getFile() {
        return file;
    }
}
