/*
 * Serializable holder of one target directory id.
 */
package com.lordalix.hinotes.been;

import java.io.Serializable;

public class DirData implements Serializable {
    /**
     * Changing this value makes previously serialized DirData objects fail to deserialize with
     * InvalidClassException.
     */
    private final static long serialVersionUID = 100011L;
    int targetDirId;

    public int getTargetDirId() {
        return targetDirId;
    }

    public void setTargetDirId(int targetDirId) {
        this.targetDirId = targetDirId;
    }
}
