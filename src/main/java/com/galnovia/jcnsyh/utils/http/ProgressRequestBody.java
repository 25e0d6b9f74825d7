/*
 * Wraps a request body so that each chunk written to the network sends a progress message (what 3)
 * to the HttpCallbackHandler, carrying bytes written so far, the total length and a done flag.
 * contentType and contentLength come from the wrapped body. writeTo puts a counting ForwardingSink
 * under a new buffer, writes the body through it and flushes.
 */
package com.galnovia.jcnsyh.utils.http;

import android.os.Bundle;
import android.os.Message;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Okio;
import okio.Sink;

import java.io.IOException;

/**
 * 文件上传带进度更新
 **/
public class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private final HttpCallbackHandler listener;
    private okio.BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody body, HttpCallbackHandler listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(okio.BufferedSink sink) throws IOException {
        // Wrapped on every write, so a repeated write goes to the sink it is given.
        bufferedSink = Okio.buffer(wrapSink(sink));
        body.writeTo(bufferedSink);
        // Flushing pushes the last buffered bytes through the counting sink before writeTo
        // returns, so the final progress message is sent.
        bufferedSink.flush();
    }

    private Sink wrapSink(Sink sink) {
        return new okio.ForwardingSink(sink) {

            // These counters belong to the sink created for one writeTo, so a repeated write
            // counts again from zero.
            long bytesWritten = 0L;
            long contentLength = 0L;

            @Override
            public void write(okio.Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The length is fetched on the first chunk. A reported length of -1, meaning
                // unknown, is kept as is.
                if (contentLength == 0) {
                    contentLength = ProgressRequestBody.this.contentLength();
                }
                bytesWritten += byteCount;

                Message msg = listener.obtainMessage(3);
                Bundle bd = new Bundle();
                bd.putLong("bytesRorW", bytesWritten);
                bd.putLong("contentLength", contentLength);
                // done is true only when the count equals the length exactly, as with 4096 of
                // 4096. With a length of -1 it never becomes true.
                bd.putBoolean("done", bytesWritten == contentLength);
                msg.setData(bd);
                listener.sendMessage(msg);
            }

        };
    }
}
