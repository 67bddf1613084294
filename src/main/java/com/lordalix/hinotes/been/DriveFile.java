/*
 * Brings a file listing from Google Drive, Huawei Drive or Baidu into one shape: a string id for
 * the first two, a numeric bdId for Baidu, plus name, times in ms and size. A field the source
 * leaves null stays 0, so a time or size of 0 means unknown.
 */
package com.lordalix.hinotes.been;

import com.lordalix.hinotes.been.netbeen.BaiduFileListBeen;

/**
 * One file on a cloud drive. Times are in ms so they compare directly with a note's create and
 * update times.
 */
public class DriveFile {
    /**
     * Google or Huawei file id.
     */
    String id;
    /**
     * Baidu fs_id.
     */
    long bdId;
    String fileName;
    long createTime;
    long updateTime;
    long size;

    public DriveFile() {
    }

    /**
     * DateTime.getValue() is already ms since the epoch. Each optional field is null-checked
     * first, which keeps size from unboxing a null Long.
     */
    public DriveFile(com.google.api.services.drive.model.File file) {
        id = file.getId();
        fileName = file.getName();
        if (file.getCreatedTime() != null)
            createTime = file.getCreatedTime().getValue();
        if (file.getModifiedTime() != null)
            updateTime = file.getModifiedTime().getValue();
        if (file.getSize() != null)
            size = file.getSize();
    }

    /**
     * Same rules as the Google constructor. Here the update time comes from the edited time.
     */
    public DriveFile(com.huawei.cloud.services.drive.model.File file) {
        id = file.getId();
        fileName = file.getFileName();
        if (file.getCreatedTime() != null)
            createTime = file.getCreatedTime().getValue();
        if (file.getEditedTime() != null)
            updateTime = file.getEditedTime().getValue();
        if (file.getSize() != null)
            size = file.getSize();
    }

    /**
     * Baidu keeps the local times in seconds as they were uploaded.
     */
    public DriveFile(BaiduFileListBeen.ListDTO dto) {
        // A Baidu file fills bdId and leaves id null, so code that matches files must pick the id
        // field that fits its drive.
        bdId = dto.getFs_id();
        fileName = dto.getServer_filename();
        // Seconds times 1000 gives ms; for example 1,650 s becomes 1,650,000 ms.
        createTime = dto.getLocal_ctime() * 1000;
        updateTime = dto.getLocal_mtime() * 1000;
        size = dto.getSize();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getBdId() {
        return bdId;
    }

    public void setBdId(long bdId) {
        this.bdId = bdId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getSize() {
        return size;
    }
}
