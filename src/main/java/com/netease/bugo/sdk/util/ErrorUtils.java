/*
 * Turns a throwable into its full printed stack trace, and defines ScriptError, a checked
 * exception that carries a script file name alongside its message.
 */
package com.netease.bugo.sdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorUtils {

    public static String getStackTrace(Throwable t) {
        // The StringWriter collects everything printStackTrace writes, causes included, as one
        // string.
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * An error of a Lua script; its report uploads the script file.
     */
    public static class ScriptError extends Exception {
        private final String fileName;

        public ScriptError(String fileName, String message) {
            super(message);
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }
    }
}
