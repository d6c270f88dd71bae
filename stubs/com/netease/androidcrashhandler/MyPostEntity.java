/*
 * Small working replacement of the crash handler library: the form fields and files of one upload.
 */
package com.netease.androidcrashhandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyPostEntity {
    /** One file to upload: where it is, the name it is sent under, its content type. */
    static class FileInfo {
        final String path;
        final String name;
        final String contentType;

        FileInfo(String path, String name, String contentType) {
            this.path = path;
            this.name = name;
            this.contentType = contentType;
        }
    }

    final Map<String, String> params = new LinkedHashMap<String, String>();
    final List<FileInfo> files = new ArrayList<FileInfo>();

    MyPostEntity() {
    }

    /** A copy: later changes to either entity do not reach the other. */
    public MyPostEntity(MyPostEntity other) {
        synchronized (other) {
            params.putAll(other.params);
            files.addAll(other.files);
        }
    }

    public synchronized void setParam(String key, String value) {
        params.put(key, value);
    }

    public synchronized void setFile(String path, String name, String contentType) {
        files.add(new FileInfo(path, name, contentType));
    }
}
