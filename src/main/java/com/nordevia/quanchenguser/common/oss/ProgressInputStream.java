/*
 * Wraps another InputStream and reports bytes read to an OSS progress callback, roughly every
 * hundredth of totalSize and once when totalSize is reached. Only single-byte read() is
 * overridden, and InputStream's default bulk read calls it per byte, so every byte is counted.
 */
package com.nordevia.quanchenguser.common.oss;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends InputStream{
    private InputStream stream;
    private OSSProgressCallback progressCallback;
    private long totalSize;

    private long currentSize = 0;
    private long step = 1;

    public ProgressInputStream(InputStream inputStream, OSSProgressCallback progressCallback, long totalSize){
        this.stream = inputStream;
        this.progressCallback = progressCallback;
        this.totalSize = totalSize;

        // totalSize 1000 gives step 10, reporting at 10, 20 … 1000; sizes up to 100 keep step 1,
        // so it never becomes 0.
        if (totalSize > 100){
            step = totalSize / 100;
        }
    }


    @Override
    public int read() throws IOException {
        int result = stream.read();
        if (result == -1){
            return result;
        }
        currentSize ++;
        if (currentSize % step == 0 || currentSize == totalSize){
            progressCallback.onProgress(null,currentSize,totalSize);
        }
        return result;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
