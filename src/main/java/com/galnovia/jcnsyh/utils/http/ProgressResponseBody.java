package com.galnovia.jcnsyh.utils.http;

import android.os.Bundle;
import android.os.Message;

import b.ab;
import b.t;

import c.m;

import java.io.IOException;

/**
 * 返回的响应内容带下载进度
 **/
public class ProgressResponseBody extends ab {
    private final ab body;
    private final HttpCallbackHandler listener;
    private c.e bufferedSource;

    public ProgressResponseBody(ab body, HttpCallbackHandler listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public t a() {
        return body.a();
    }

    @Override
    public long b() {
        return body.b();
    }

    @Override
    public c.e c() {
        // Wrapped once so every read through c() is counted.
        if (bufferedSource == null) {
            bufferedSource = m.a(wrapSource(body.c()));
        }
        return bufferedSource;
    }

    private c.t wrapSource(c.t source) {
        return new c.i(source) {
            long totalBytesRead = 0L;
            long contentLength = 0L;

            @Override
            public long a(c.c_2 sink, long byteCount) throws IOException {
                long bytesRead = super.a(sink, byteCount);
                // Read on the first read, and again on each read while it is still 0.
                if (contentLength == 0L) {
                    contentLength = body.b();
                }
                // -1 marks end of stream: it adds 0 and sets done. Reads of 4096, 4096, 1808, then
                // -1 report 4096, 8192, 10000, then 10000 with done.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;

                // A message goes out for every read, the final one included.
                Message msg = listener.obtainMessage(3);
                Bundle bd = new Bundle();
                bd.putLong("bytesRorW", totalBytesRead);
                bd.putLong("contentLength", contentLength);
                bd.putBoolean("done", bytesRead == -1);
                msg.setData(bd);
                listener.sendMessage(msg);
                return bytesRead;
            }
        };
    }
}
