/*
 * Small working replacement of the crash handler library: told when an uncaught exception is
 * caught, before the crash is uploaded.
 */
package com.netease.androidcrashhandler;

public interface MyCrashCallBack {
    void crashCallBack();
}
