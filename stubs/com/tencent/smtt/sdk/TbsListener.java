/*
 * Stand-in of the X5 web renderer SDK: the listener of the X5 core's download and install.
 */
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int progress);
}
