package com.netease.bugo.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 调试和日志用的小工具.
 */
public class DebugInfo {

    /**
     * null and "" count as empty; " " does not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * A copy of the array with value at index. Example: insert(0, {a, b}, x) gives {x, a, b}.
     */
    public static Object[] insert(int index, Object[] array, Object value) {
        // index must be 0 to array.length, else arraycopy throws IndexOutOfBoundsException. array
        // is left unchanged.
        Object[] result = new Object[array.length + 1];
        System.arraycopy(array, 0, result, 0, index);
        result[index] = value;
        System.arraycopy(array, index, result, index + 1, array.length - index);
        return result;
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readBytes(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closed even when a read fails.
            stream.close();
        }
    }

    /**
     * The caller's place, e.g. "com.a.Foo.bar(Foo.java:12)".
     */
    public static String getInfo() {
        // Frame 0 is this method, so 1 is its caller; a helper in between would be reported
        // instead.
        return new Throwable().getStackTrace()[1].toString();
    }

    /**
     * The caller's file and line as a short log tag, e.g. "Foo.java:12".
     */
    public static String getTag() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        return caller.getFileName() + ":" + caller.getLineNumber();
    }
}
