/*
 * Stand-in for the xUtils 2 HTTP client, which no registry serves: the successful answer, whose
 * result is the downloaded file.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
