// Stands in for the Huawei Drive SDK's About model: the drive's storage quota, read by field name as in the SDK.
package com.huawei.cloud.services.drive.model;

public class About {
    private StorageQuota storageQuota;

    public Object get(String fieldName) {
        return "storageQuota".equals(fieldName) ? storageQuota : null;
    }

    public About setStorageQuota(StorageQuota storageQuota) {
        this.storageQuota = storageQuota;
        return this;
    }

    public static final class StorageQuota {
        private Long usedSpace;
        private Long userCapacity;

        public Object get(String fieldName) {
            switch (fieldName) {
                case "usedSpace":
                    return usedSpace;
                case "userCapacity":
                    return userCapacity;
                default:
                    return null;
            }
        }

        public StorageQuota setUsedSpace(Long usedSpace) {
            this.usedSpace = usedSpace;
            return this;
        }

        public StorageQuota setUserCapacity(Long userCapacity) {
            this.userCapacity = userCapacity;
            return this;
        }
    }
}
