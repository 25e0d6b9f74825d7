package com.galnovia.jcnsyh.utils.http;

import android.os.Bundle;
import android.os.Message;

import b.t;
import b.z;

import c.m;
import c.s;

import java.io.IOException;

/**
 * 文件上传带进度更新
 **/
public class ProgressRequestBody extends z {
    private final z body;
    private final HttpCallbackHandler listener;
    private c.d bufferedSink;

    public ProgressRequestBody(z body, HttpCallbackHandler listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public t a() {
        return body.a();
    }

    @Override
    public long b() throws IOException {
        return body.b();
    }

    @Override
    public void a(c.d sink) throws IOException {
        // Wrapped once on the first write and kept for later calls.
        if (bufferedSink == null) {
            bufferedSink =  m.a(wrapSink(sink));
        }
        body.a(bufferedSink);
        // Flushed so buffered bytes reach the underlying sink before this returns.
        bufferedSink.flush();
    }

    private s wrapSink(s sink) {
        return new c.h(sink) {

            long bytesWritten = 0L;
            long contentLength = 0L;

            @Override
            public void a_(c.c_2 source, long byteCount) throws IOException {
                super.a_(source, byteCount);
                // Read on the first chunk, and again on each chunk while it is still 0.
                if (contentLength == 0) {
                    contentLength = ProgressRequestBody.this.b();
                }
                bytesWritten += byteCount;

                // Message 3 with keys bytesRorW, contentLength and done, the same as for
                // downloads. done is true only when the running count equals contentLength
                // exactly.
                Message msg = listener.obtainMessage(3);
                Bundle bd = new Bundle();
                bd.putLong("bytesRorW", bytesWritten);
                bd.putLong("contentLength", contentLength);
                bd.putBoolean("done", bytesWritten == contentLength);
                msg.setData(bd);
                listener.sendMessage(msg);
            }

        };
    }
}
