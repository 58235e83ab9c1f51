// Stand-in for the Huawei HMS SDK's IOUtils, written for this app; not the vendor's code.
// Only the member the app calls.
package com.huawei.hms.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /** 关闭流，null 安全，忽略 IOException */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignore
        }
    }
}
