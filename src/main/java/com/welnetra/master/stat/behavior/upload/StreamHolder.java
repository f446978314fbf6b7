/*
 * Keeps a log file's RandomAccessFile, the stream reading it, its path and its parsed content
 * together. The scheduler can then close them and delete the path as one unit after an upload.
 */
package com.welnetra.master.stat.behavior.upload;

import com.welnetra.base.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

class StreamHolder<T> {
    private RandomAccessFile file;
    private FileInputStream input;
    private String path;
    private T value;

    public void setFile(RandomAccessFile file) {
        this.file = file;
    }

    public void setInput(FileInputStream input) {
        this.input = input;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    /**
     * The path and value stay set after closing; closing the file also releases the lock taken on
     * it.
     */
    public void close() {
        try {
            if (input != null) {
                input.close();
            }
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            Logger.error(UploadScheduler.TAG, "error while close the current input stream in user behavior uploader", e);
        }
    }
}
