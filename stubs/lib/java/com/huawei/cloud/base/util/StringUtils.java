// Stands in for the Huawei Drive SDK's StringUtils.
package com.huawei.cloud.base.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }
}
