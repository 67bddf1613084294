// Stands in for Glide's DiskCacheStrategy: whether downloaded data is kept in, and read back from, the disk cache.
// Only original data is cached here (no transformed resources), so RESOURCE behaves like NONE.
package com.bumptech.glide.load.engine;

import com.bumptech.glide.load.DataSource;

public final class DiskCacheStrategy {
    public static final DiskCacheStrategy ALL = new DiskCacheStrategy(true, false);
    public static final DiskCacheStrategy NONE = new DiskCacheStrategy(false, false);
    public static final DiskCacheStrategy DATA = new DiskCacheStrategy(true, false);
    public static final DiskCacheStrategy RESOURCE = new DiskCacheStrategy(false, false);
    public static final DiskCacheStrategy AUTOMATIC = new DiskCacheStrategy(true, true);

    private final boolean cachesData;
    private final boolean remoteOnly;

    private DiskCacheStrategy(boolean cachesData, boolean remoteOnly) {
        this.cachesData = cachesData;
        this.remoteOnly = remoteOnly;
    }

    public boolean isDataCacheable(DataSource dataSource) {
        if (!cachesData) {
            return false;
        }
        return remoteOnly ? dataSource == DataSource.REMOTE
                : dataSource != DataSource.DATA_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE;
    }

    public boolean decodeCachedData() {
        return cachesData;
    }
}
