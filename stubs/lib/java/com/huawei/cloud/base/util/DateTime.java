// Stands in for the Huawei Drive SDK's DateTime: a moment in ms since the epoch.
package com.huawei.cloud.base.util;

public final class DateTime {
    private final long value;

    public DateTime(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
