/*
 * Common contract for items that sit under a parent directory: parent id, status, and create,
 * update and delete times. It extends Comparable, so each implementation defines its own natural
 * order.
 */
package com.lordalix.hinotes.been;

public interface NDInfo extends Comparable<NDInfo> {

    int getParentDirId();

    void setParentDirId(int dirId);

    int getStatus();

    void setStatus(int status);

    long getCreateTime();

    void setCreateTime(long createTime);

    long getUpdateTime();

    void setUpdateTime(long updateTime);

    long getDeleteTime();

    void setDeleteTime(long deleteTime);
}
