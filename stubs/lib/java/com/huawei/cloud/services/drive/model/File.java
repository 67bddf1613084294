// Stands in for the Huawei Drive SDK's File model: the metadata of a drive file or folder.
package com.huawei.cloud.services.drive.model;

import com.huawei.cloud.base.util.DateTime;

import java.util.List;
import java.util.Map;

public class File {
    private String id;
    private String fileName;
    private String mimeType;
    private List<String> parentFolder;
    private DateTime createdTime;
    private DateTime editedTime;
    private Long size;
    private Map<String, String> appSettings;

    public String getId() {
        return id;
    }

    public File setId(String id) {
        this.id = id;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public File setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getMimeType() {
        return mimeType;
    }

    public File setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public List<String> getParentFolder() {
        return parentFolder;
    }

    public File setParentFolder(List<String> parentFolder) {
        this.parentFolder = parentFolder;
        return this;
    }

    public DateTime getCreatedTime() {
        return createdTime;
    }

    public File setCreatedTime(DateTime createdTime) {
        this.createdTime = createdTime;
        return this;
    }

    public DateTime getEditedTime() {
        return editedTime;
    }

    public File setEditedTime(DateTime editedTime) {
        this.editedTime = editedTime;
        return this;
    }

    public Long getSize() {
        return size;
    }

    public File setSize(Long size) {
        this.size = size;
        return this;
    }

    public Map<String, String> getAppSettings() {
        return appSettings;
    }

    public File setAppSettings(Map<String, String> appSettings) {
        this.appSettings = appSettings;
        return this;
    }
}
