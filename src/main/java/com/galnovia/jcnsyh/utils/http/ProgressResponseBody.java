/*
 * Wraps a response body so that each read by the consumer sends a progress message (what 3) to the
 * HttpCallbackHandler, carrying total bytes read, the content length and a done flag. HttpHelper
 * installs it from a network interceptor on post calls. Messages are sent only while something
 * reads the body.
 */
package com.galnovia.jcnsyh.utils.http;

import android.os.Bundle;
import android.os.Message;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Okio;

import java.io.IOException;

/**
 * 返回的响应内容带下载进度
 **/
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final HttpCallbackHandler listener;
    private okio.BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody body, HttpCallbackHandler listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public okio.BufferedSource source() {
        // Wrapped once so every read through source() is counted.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(body.source()));
        }
        return bufferedSource;
    }

    private okio.Source wrapSource(okio.Source source) {
        return new okio.ForwardingSource(source) {
            long totalBytesRead = 0L;
            long contentLength = 0L;

            @Override
            public long read(okio.Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                if (contentLength == 0L) {
                    contentLength = body.contentLength();
                }
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;

                Message msg = listener.obtainMessage(3);
                Bundle bd = new Bundle();
                bd.putLong("bytesRorW", totalBytesRead);
                bd.putLong("contentLength", contentLength);
                // done comes from end of stream, not from the length, so it also fires when the
                // length is -1. Example: a 2048-byte body read in two 1024-byte chunks sends 1024
                // false, then 2048 false, then 2048 true.
                bd.putBoolean("done", bytesRead == -1);
                msg.setData(bd);
                listener.sendMessage(msg);
                return bytesRead;
            }
        };
    }
}
