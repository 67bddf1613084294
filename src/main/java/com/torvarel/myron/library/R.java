package com.torvarel.myron.library;

/**
 * 常量存储的Java文件
 */
public final class R {
    private R() {
    }


    public static final class string {
        public static final int app_name = 0x7f120065;

        private string() {
        }

    }
}
